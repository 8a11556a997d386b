/*
 * Robolectric tests of the admin screens against the seeded server from JobTestBase: the ticket
 * list and its status filter, the detail view, status updates and deletion. Tests that need
 * authorization call loginAsAdmin first, which keeps a bearer token that APIClient then sends with
 * every request; without it, listing and status updates are refused, while the detail view and
 * deletion still work here. The list hands a ticket to the detail screen through
 * GlobalApplication.ticketID, so the tests open a ticket by setting that id directly.
 */
package com.main.acube.olive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.main.acube.olive.JobTestBase;
import com.main.acube.olive.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdminJobsTest extends JobTestBase {

    @Test
    public void allTicketsListedAndRowOpensDetail() throws Exception {
        loginAsAdmin();
        AdminTicketListActivity list = start(AdminTicketListActivity.class);
        ListView listView = rows(list, 6);
        // Rows come back in seed order, and each status has its own text colour, so status and
        // colour are checked side by side.
        String[] statuses = {"Waiting", "Inprogress", "Solved", "Solved", "Solved", "Hold"};
        String[] colours = {"#fbbc05", "#4285f4", "#f4f4f4", "#f4f4f4", "#f4f4f4", "#ea4335"};
        for (int i = 0; i < 6; i++) {
            View row = listView.getChildAt(i);
            // Each row's label is the ticket id text, numbered from one.
            assertEquals("TKT000" + (i + 1), text(row, R.id.Member_Name));
            assertEquals(statuses[i], text(row, R.id.Status));
            assertEquals(Color.parseColor(colours[i]), ((TextView) row.findViewById(R.id.Status)).getCurrentTextColor());
        }
        // The server's creation time is shown reformatted as day-month-year with a 12-hour clock.
        assertEquals("01-12-2026 10:00 AM", text(listView.getChildAt(0), R.id.Date_member));
        assertFalse(shown(list, R.id.llNoService));

        // Clicking the sixth row must store its id, 6, for the detail screen.
        listView.getChildAt(5).performClick();
        expectStarted(list, AdminTicketDetailActivity.class);
        assertEquals(Integer.valueOf(6), app.getTicketID());
    }

    @Test
    public void listWithoutTokenIsRefused() {
        AdminTicketListActivity list = start(AdminTicketListActivity.class);
        // Without a token the list request is refused, and the screen shows its fetch failure.
        expectToast("Failed to fetch services.");
    }

    @Test
    public void filterListsEachStatusAndAllAgain() throws Exception {
        loginAsAdmin();
        AdminTicketListActivity list = start(AdminTicketListActivity.class);
        rows(list, 6);
        int[] buttons = {R.id.btnWaiting, R.id.btnConfirm, R.id.btnInProgress, R.id.btnHold, R.id.btnSolved};
        String[] statuses = {"Waiting", "Service confirm", "Inprogress", "Hold", "Solved"};
        // Matches per status in the seeded data: one waiting, none confirmed, one in progress, one
        // on hold and three solved, six in all.
        int[] counts = {1, 0, 1, 1, 3};
        for (int i = 0; i < buttons.length; i++) {
            click(list, R.id.btnFilter);
            clickInDialog(buttons[i]);
            // rows waits for the filtered request to finish before the rows are checked.
            ListView listView = rows(list, counts[i]);
            for (int row = 0; row < counts[i]; row++)
                assertEquals(statuses[i], text(listView.getChildAt(row), R.id.Status));
            // The empty-list panel shows exactly when the filter matches nothing, which here is
            // only for the confirmed status.
            assertEquals(counts[i] == 0, shown(list, R.id.llNoService));
        }
        click(list, R.id.btnFilter);
        // Choosing all services brings back the full six rows.
        clickInDialog(R.id.btnAllSevice);
        rows(list, 6);
        assertFalse(shown(list, R.id.llNoService));
    }

    @Test
    public void detailShowsTicketImagesAndVoiceNote() {
        app.setTicketID(1);
        AdminTicketDetailActivity detail = start(AdminTicketDetailActivity.class);
        // Waits until both the audio toggle has appeared and Picasso has filled the first image,
        // since these finish at different times.
        waitUntil("detail", () -> shown(detail, R.id.tgPlayAudio) && loaded(detail.iv1));
        View screen = detail.getWindow().getDecorView();
        assertEquals("Ravi Kumar", text(screen, R.id.tvName));
        assertEquals("9876543210", text(screen, R.id.tvPhone));
        assertEquals("12 MG Road, Kochi", text(screen, R.id.tvAddress));
        assertEquals("Washing machine does not start.", text(screen, R.id.tvComment));
        assertEquals("Waiting", text(screen, R.id.btnStatus));
        click(detail, R.id.iv1);
        // The full-image URL is the server address from the olive.server property followed by the
        // image's path.
        assertEquals(System.getProperty("olive.server") + "api/v1/image/image1.jpg",
                expectStarted(detail, FullImageActivity.class).getStringExtra("imgUrl"));
        click(detail, R.id.btnBack);
        expectStarted(detail, AdminTicketListActivity.class);
    }

    @Test
    public void statusChangeIsSavedAndListed() throws Exception {
        loginAsAdmin();
        app.setTicketID(1);
        AdminTicketDetailActivity detail = start(AdminTicketDetailActivity.class);
        // Waiting for the loaded status makes sure the detail request has finished before the
        // status is changed.
        waitUntil("detail", () -> text(detail.getWindow().getDecorView(), R.id.btnStatus).equals("Waiting"));
        click(detail, R.id.btnStatus);
        clickInDialog(R.id.btnSolved);
        // Picking in the dialog only changes the button text; nothing is saved until submit.
        assertEquals("Solved", text(detail.getWindow().getDecorView(), R.id.btnStatus));
        click(detail, R.id.btnSubmit);
        expectToast("Service updated successfully.");
        expectStarted(detail, AdminTicketListActivity.class);

        // A fresh list shows that the change is stored on the server and not just on the open
        // screen.
        AdminTicketListActivity list = start(AdminTicketListActivity.class);
        assertEquals("Solved", text(rows(list, 6).getChildAt(0), R.id.Status));
    }

    @Test
    public void submitWithoutStatusOrTokenFails() throws Exception {
        app.setTicketID(2);
        AdminTicketDetailActivity detail = start(AdminTicketDetailActivity.class);
        click(detail, R.id.btnStatus);
        clickInDialog(R.id.btnHold);
        click(detail, R.id.btnSubmit);
        // Without a token, the update request is refused.
        expectToast("Failed to update service.");

        loginAsAdmin();
        // A new detail screen starts with no status chosen, so submit is stopped locally before
        // any request.
        detail = start(AdminTicketDetailActivity.class);
        click(detail, R.id.btnSubmit);
        expectToast("Please select a status.");
        // The server still holds the ticket's original status value, so neither attempt changed
        // it.
        assertEquals(2, server.tickets.get(2).get("status").getAsInt());
    }

    @Test
    public void adminDeleteReturnsToList() {
        app.setTicketID(6);
        AdminTicketDetailActivity detail = start(AdminTicketDetailActivity.class);
        click(detail, R.id.btnDeleteService);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expectToast("Service deleted successfully.");
        expectStarted(detail, AdminTicketListActivity.class);
        // Ticket 6 is gone, and five of the six seeded tickets remain.
        assertTrue(!server.tickets.containsKey(6) && server.tickets.size() == 5);
    }
}
