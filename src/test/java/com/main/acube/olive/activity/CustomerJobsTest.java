package com.main.acube.olive.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.main.acube.olive.JobTestBase;
import com.main.acube.olive.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * Drives the customer screens under Robolectric against the in-memory ticket server: the tab host,
 * the open-ticket list with its rating panel, the history list, the ticket detail with images and
 * a voice note, and deletion. Most tests put a logged-in customer or a ticket id on app before
 * starting the activity that reads it. Assertions on server.tickets then check what the screens
 * sent. The expected numbers assume customer 1 owns six tickets: three open and three solved.
 */
public class CustomerJobsTest extends JobTestBase {

    @Test
    public void tabScreenRunsListAndHistoryAndOpensNewTicket() {
        TabBarActivity tabs = start(TabBarActivity.class);
        ShadowTabHost tabHost = shadowOf((TabHost) tabs.findViewById(android.R.id.tabhost));
        String[][] expected = {{"List", UserTicketListActivity.class.getName()}, {"History", TicketHistoryActivity.class.getName()}};
        int[] icons = {R.drawable.tab1_icon, R.drawable.tab2_icon};
        // Both tabs are checked in the order of the expected table. The tag finds the spec, whose
        // content intent must name the activity and whose indicator view must show the tag text
        // and the tab icon.
        for (int i = 0; i < 2; i++) {
            ShadowTabHost.ShadowTabSpec spec = shadowOf(tabHost.getSpecByTag(expected[i][0]));
            assertEquals(expected[i][1], spec.getContentAsIntent().getComponent().getClassName());
            assertEquals(expected[i][0], text(spec.getIndicatorAsView(), R.id.tabText));
            ImageView icon = spec.getIndicatorAsView().findViewById(R.id.tabIcon);
            // getCreatedFromResId compares the resource the drawable was inflated from, not its
            // pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        click(tabs, R.id.btnNewTicket);
        expectStarted(tabs, NewTicketActivity.class);
    }

    @Test
    public void openTicketsListedAndRowOpensDetail() {
        loginAsCustomer(1, "9876543210");
        UserTicketListActivity list = start(UserTicketListActivity.class);
        // Three rows are expected because the server's open-tickes call drops status 4 (Solved).
        // That leaves TKT0001, TKT0002 and TKT0006 in id order, while TKT0003 to TKT0005 appear
        // only in history.
        ListView listView = rows(list, 3);
        String[][] expected = {{"TKT0001", "Waiting", "#fbbc05", "01-12-2026 10:00 AM"},
                {"TKT0002", "Inprogress", "#4285f4", "02-12-2026 03:45 PM"}, {"TKT0006", "Hold", "#ea4335", "03-12-2026 05:30 PM"}};
        for (int i = 0; i < 3; i++) {
            View row = listView.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.Member_Name));
            assertEquals(expected[i][1], text(row, R.id.Status));
            // The status colour is set in two places, the status text and the llStatus background,
            // and both must equal the same hex value for that status.
            assertEquals(Color.parseColor(expected[i][2]), ((TextView) row.findViewById(R.id.Status)).getCurrentTextColor());
            assertEquals(Color.parseColor(expected[i][2]), ((ColorDrawable) row.findViewById(R.id.llStatus).getBackground()).getColor());
            assertEquals(expected[i][3], text(row, R.id.Date_member));
        }
        assertFalse(shown(list, R.id.llNoService));

        // The second row is ticket 2. Clicking it must start the detail screen and leave that id
        // on app, where the detail screen reads it.
        listView.getChildAt(1).performClick();
        expectStarted(list, UserTicketDetailActivity.class);
        assertEquals(Integer.valueOf(2), app.getTicketID());
    }

    @Test
    public void customerWithoutTicketsSeesEmptyPanelsAndNoRating() {
        // Customer 2 owns no tickets, so both lists come back empty and rate-tickes returns
        // nothing, which keeps the rating panel hidden.
        loginAsCustomer(2, "9123456780");
        UserTicketListActivity list = start(UserTicketListActivity.class);
        // waitUntil polls because the lists load over HTTP, so the empty panel appears only after
        // the reply is handled.
        waitUntil("empty open list", () -> shown(list, R.id.llNoService));
        assertFalse(shown(list, R.id.llRating));
        TicketHistoryActivity history = start(TicketHistoryActivity.class);
        waitUntil("empty history", () -> shown(history, R.id.llNoHistory));
    }

    @Test
    public void bothSolvedTicketsAreRatedInOneVisit() {
        loginAsCustomer(1, "9876543210");
        UserTicketListActivity list = start(UserTicketListActivity.class);
        // The rating panel offers solved, unrated tickets in the server's insertion order: TKT0003
        // first, then TKT0004. TKT0005 already has a rating and is never offered.
        waitUntil("rating panel", () -> shown(list, R.id.llRating));
        assertEquals("TKT0003", text(list.getWindow().getDecorView(), R.id.tvTicketId));
        RatingBar ratingBar = list.findViewById(R.id.ratingBar);

        ratingBar.setRating(4);
        click(list, R.id.btnSubmit);
        expectToast("Rating submit successful.");
        // After the first submit the panel does not close; it moves on to the next unrated ticket.
        assertTrue(shown(list, R.id.llRating));
        assertEquals("TKT0004", text(list.getWindow().getDecorView(), R.id.tvTicketId));

        ratingBar.setRating(2);
        click(list, R.id.btnSubmit);
        // The panel hides only after the last pending ticket is rated. PUT rating stores the value
        // as a float, and getAsInt reads 4.0 as 4; ticket 5 keeps its earlier 5.
        waitUntil("panel hidden", () -> !shown(list, R.id.llRating));
        assertEquals(4, server.tickets.get(3).get("rating").getAsInt());
        assertEquals(2, server.tickets.get(4).get("rating").getAsInt());
        assertEquals(5, server.tickets.get(5).get("rating").getAsInt());
    }

    @Test
    public void historyListsSolvedTickets() {
        loginAsCustomer(1, "9876543210");
        TicketHistoryActivity history = start(TicketHistoryActivity.class);
        // History lists the three solved tickets in id order, so row i holds TKT000(i+3). For
        // example, row 0 is TKT0003. The status text is the STATUS name for 4, Solved.
        ListView listView = rows(history, 3);
        for (int i = 0; i < 3; i++) {
            assertEquals("TKT000" + (i + 3), text(listView.getChildAt(i), R.id.Member_Name));
            assertEquals("Solved", text(listView.getChildAt(i), R.id.Status));
        }
        assertFalse(shown(history, R.id.llNoHistory));
    }

    @Test
    public void detailShowsTicketImagesAndPlaysVoiceNote() throws Exception {
        loginAsCustomer(1, "9876543210");
        // Ticket 1 is put on app directly, skipping the list, so the detail screen loads it when
        // started.
        app.setTicketID(1);
        UserTicketDetailActivity detail = start(UserTicketDetailActivity.class);
        // The play toggle is shown only for a ticket with a voice note, so waiting for it also
        // waits for the detail reply.
        waitUntil("voice note", () -> shown(detail, R.id.tgPlayAudio));
        View screen = detail.getWindow().getDecorView();
        assertEquals("Ravi Kumar", text(screen, R.id.tvName));
        assertEquals("9876543210", text(screen, R.id.tvPhone));
        assertEquals("12 MG Road, Kochi", text(screen, R.id.tvAddress));
        assertEquals("Washing machine does not start.", text(screen, R.id.tvComment));
        // mCurrentAudioPath must name a local file holding exactly the voice note's bytes, which
        // shows the note was fetched and written to disk.
        assertArrayEquals("seeded voice note".getBytes(), Files.readAllBytes(new File(detail.mCurrentAudioPath).toPath()));

        // ShadowMediaPlayer fails on a data source with no registered media info. A 1000 ms
        // duration with no preparation delay lets playback start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(detail.mCurrentAudioPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(detail, R.id.tgPlayAudio);
        assertTrue(detail.mediaPlayer.isPlaying());

        waitUntil("image", () -> loaded(detail.iv1));
        // A click on iv2 must start no activity, while a click on the loaded iv1 opens
        // FullImageActivity.
        click(detail, R.id.iv2);
        assertNull(shadowOf(detail).getNextStartedActivity());
        click(detail, R.id.iv1);
        Intent fullImage = expectStarted(detail, FullImageActivity.class);
        // The URL is the olive.server base plus api/v1/image/ and the stored name. image1.jpg is
        // the first name storeImage hands out.
        assertEquals(System.getProperty("olive.server") + "api/v1/image/image1.jpg", fullImage.getStringExtra("imgUrl"));
        // The shadow only records the started intent and never launches it, so FullImageActivity
        // is built from that intent by hand.
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, fullImage).setup().get();
        waitUntil("full image", () -> loaded(full.findViewById(R.id.ivFullImage)));

        // Back returns to the tabs and must release the player. END is the state MediaPlayer
        // enters after release().
        click(detail, R.id.btnBack);
        expectStarted(detail, TabBarActivity.class);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(detail.mediaPlayer).getState());
    }

    @Test
    public void ticketWithoutVoiceNoteKeepsPlayerHidden() {
        // No login is needed here: the detail screen needs only a ticket id, and ticket 2 has no
        // voice note.
        app.setTicketID(2);
        UserTicketDetailActivity detail = start(UserTicketDetailActivity.class);
        waitUntil("detail", () -> text(detail.getWindow().getDecorView(), R.id.tvComment).equals("Fridge is noisy."));
        assertFalse(shown(detail, R.id.tgPlayAudio));
        // With no voice note the audio path is left as an empty string, not null.
        assertEquals("", detail.mCurrentAudioPath);
    }

    @Test
    public void deleteAsksThenDeletesAndAGoneTicketFails() {
        app.setTicketID(2);
        UserTicketDetailActivity detail = start(UserTicketDetailActivity.class);
        // Delete first opens a confirmation AlertDialog; only its positive button sends the
        // request.
        click(detail, R.id.btnDeleteService);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expectToast("Service deleted successfully.");
        expectStarted(detail, TabBarActivity.class);
        assertFalse(server.tickets.containsKey(2));

        // A second delete of the same id reaches DELETE ticket, which answers 404 for a removed
        // id, so the screen reports failure.
        click(detail, R.id.btnDeleteService);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        expectToast("Failed to delete service.");
    }
}
