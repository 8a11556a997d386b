package com.main.acube.olive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.main.acube.olive.model.AdminLogin.AdminLoginResponseModel;
import com.main.acube.olive.service.APIClient;
import com.main.acube.olive.service.APIInterface;
import com.main.acube.olive.service.GlobalApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.TicketServer;

/**
 * Runs each test against a fresh stand-in server from stubs/, seeded from stubs/seed.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected TicketServer server;
    protected GlobalApplication app;

    @Before
    public void startServer() throws Exception {
        server = TicketServer.start();
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
        // As on a phone where the user granted what LoginActivity asks for.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, and the clock, until done holds: responses arrive from OkHttp's
     * threads, and Picasso hands on a loaded image after a delay.
     */
    protected static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void expectToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another, checks its class and returns its intent. */
    protected static Intent expectStarted(Activity activity, Class<? extends Activity> started) {
        waitUntil(started.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the request to end, and a list's adapter to hold the given number of rows, and lays them out. */
    protected static ListView rows(Activity activity, int count) {
        ListView listView = activity.findViewById(R.id.listView);
        waitUntil(count + " rows", () -> !ShadowDialog.getLatestDialog().isShowing()
                && listView.getAdapter() != null && listView.getAdapter().getCount() == count);
        shadowOf(listView).populateItems();
        return listView;
    }

    /** Whether Picasso has put the loaded image, not the placeholder, into the view. */
    protected static boolean loaded(ImageView imageView) {
        return imageView.getDrawable() != null && imageView.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** As LoginActivity leaves a customer: the user's id and number kept. */
    protected void loginAsCustomer(int userId, String mobile) {
        app.setUserID(userId);
        app.setPhoneNum(mobile);
    }

    /** As AdminLoginActivity leaves an admin: the token from auth kept as "bearer token". */
    protected void loginAsAdmin() throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("name", "admin");
        params.addProperty("password", "olive@123");
        AdminLoginResponseModel response = APIClient.getClient(app).create(APIInterface.class).doCheckAdminLogin(params).execute().body();
        app.setAccessToken("bearer " + response.getData().getToken());
    }
}
