/*
 * Robolectric tests of the two login screens against the seeded ticket server that JobTestBase
 * starts for each test. Customer login sends a ten-digit mobile number and, depending on the
 * reply, opens the tabs with the user's id and number kept, opens admin login, or shows a failure
 * toast. Admin login sends a name and password and keeps a bearer token. The input checks and the
 * network check run before any request, so those cases read the toast at once without waiting.
 */
package com.main.acube.olive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.main.acube.olive.activity.AdminLoginActivity;
import com.main.acube.olive.activity.AdminTicketListActivity;
import com.main.acube.olive.activity.LoginActivity;
import com.main.acube.olive.activity.TabBarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends JobTestBase {

    @Test
    public void launcherFromManifestIsLoginScreen() throws Exception {
        // Checks the manifest's launcher entry, then starts the activity from that same intent, as
        // the system would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(shown(login, R.id.etMobileNum) && shown(login, R.id.btnLogin));
    }

    @Test
    public void customerLogsInByMobileNumber() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etMobileNum, "9876543210");
        click(login, R.id.btnLogin);
        expectStarted(login, TabBarActivity.class);
        // Id 1 is the id the seeded server returns for this number.
        assertEquals(Integer.valueOf(1), app.getUserID());
        assertEquals("9876543210", app.getPhoneNum());
    }

    @Test
    public void adminNumberOpensAdminLoginAndUnknownNumberFails() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etMobileNum, "9000000000");
        click(login, R.id.btnLogin);
        expectStarted(login, AdminLoginActivity.class);

        // The same screen is used again after the jump to admin login, because Robolectric only
        // records started activities and does not run them.
        type(login, R.id.etMobileNum, "9111111111");
        click(login, R.id.btnLogin);
        expectToast("Login Failed.");
        // expectStarted already took the earlier intent off the queue, so null here shows that the
        // failed login opened nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void badNumbersAndNoNetworkSendNothing() {
        LoginActivity login = start(LoginActivity.class);
        // Nine digits and a number containing letters both fail the local check; the toast is read
        // at once because no request is made.
        for (String number : new String[]{"987654321", "98765abcde"}) {
            type(login, R.id.etMobileNum, number);
            click(login, R.id.btnLogin);
            assertEquals("Please enter valid 10 digit mobile number.", ShadowToast.getTextOfLatestToast());
        }
        // With no active network, Utils.isNetworkConnected returns false.
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(login, R.id.etMobileNum, "9876543210");
        click(login, R.id.btnLogin);
        assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
        // No loading dialog was ever shown, which shows that no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adminLogsInWithNameAndPassword() {
        AdminLoginActivity adminLogin = start(AdminLoginActivity.class);
        type(adminLogin, R.id.etUserName, "admin");
        type(adminLogin, R.id.etPassword, "olive@123");
        click(adminLogin, R.id.btnLogin);
        expectStarted(adminLogin, AdminTicketListActivity.class);
        // The stored value is "bearer " followed by 36 hex digits and hyphens.
        assertTrue(app.getAccessToken().matches("bearer [0-9a-f-]{36}"));
    }

    @Test
    public void adminLoginRefusesWrongAndEmptyCredentialsAndGoesBack() {
        AdminLoginActivity adminLogin = start(AdminLoginActivity.class);
        type(adminLogin, R.id.etUserName, "admin");
        type(adminLogin, R.id.etPassword, "wrong");
        click(adminLogin, R.id.btnLogin);
        expectToast("Login Failed.");
        // A refused login leaves no token kept.
        assertNull(app.getAccessToken());

        // A password of spaces alone is rejected locally with its own message, read at once
        // because no request is made.
        type(adminLogin, R.id.etPassword, "  ");
        click(adminLogin, R.id.btnLogin);
        assertEquals("Please enter valid credentials.", ShadowToast.getTextOfLatestToast());

        click(adminLogin, R.id.btnBack);
        expectStarted(adminLogin, LoginActivity.class);
    }
}
