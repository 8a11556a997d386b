package com.main.acube.olive.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.main.acube.olive.JobTestBase;
import com.main.acube.olive.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * Fills and submits the new-ticket form. Photos come from faked camera results and are uploaded
 * one at a time, and the voice note is written to the cache file the recorder uses. The finished
 * ticket is then read back through the list and detail screens. A second test covers the form's
 * own checks and a ticket the server refuses.
 */
public class NewTicketJobTest extends JobTestBase {

    /** Taps Add Photo and answers the camera's request with a thumbnail, as the camera app does. */
    static void takePhoto(NewTicketActivity form, int uploaded) {
        click(form, R.id.btnAddPhoto);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with a Bitmap in the data extra, and that bitmap is what the form
        // uploads.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888)));
        // uploaded is the total number of image ids expected after this photo, so the wait ends
        // when the server's id for this photo arrives.
        waitUntil("upload", () -> form.imageIds.size() == uploaded);
    }

    static NewTicketActivity fillForm() {
        NewTicketActivity form = start(NewTicketActivity.class);
        type(form, R.id.etName, "Ravi Kumar");
        type(form, R.id.etAddress, "12 MG Road, Kochi");
        type(form, R.id.etComments, "Oven does not heat.");
        return form;
    }

    @Test
    public void ticketWithTwoPhotosAndVoiceNoteIsRaised() throws Exception {
        loginAsCustomer(1, "9876543210");
        NewTicketActivity form = fillForm();
        assertEquals("9876543210", text(form.getWindow().getDecorView(), R.id.etMobile));
        takePhoto(form, 1);
        takePhoto(form, 2);
        // After two photos, slot 1 holds a preview and slot 2 is still empty.
        assertTrue(form.imageViews[1].getDrawable() != null && form.imageViews[2].getDrawable() == null);

        // The first tap starts recording and the second stops it. The bytes written between the
        // taps stand in for the recording, and the detail screen later reads the same bytes back.
        click(form, R.id.tgRecordAudio);
        byte[] voiceNote = "recorded voice note".getBytes();
        Files.write(new File(form.getCacheDir(), "Recorded_Audio.3gp").toPath(), voiceNote);
        click(form, R.id.tgRecordAudio);

        click(form, R.id.btnSubmit);
        expectToast("Service created successfully.");
        expectStarted(form, TabBarActivity.class);

        UserTicketListActivity list = start(UserTicketListActivity.class);
        // The new ticket becomes the fourth open row and gets TKT0007, because addTicket numbers
        // it after the six existing tickets.
        assertEquals("TKT0007", text(rows(list, 4).getChildAt(3), R.id.Member_Name));
        app.setTicketID(7);
        UserTicketDetailActivity detail = start(UserTicketDetailActivity.class);
        waitUntil("photos", () -> loaded(detail.iv1) && loaded(detail.iv2));
        // Two photos fill iv1 and iv2 and leave iv3 empty.
        assertNull(detail.iv3.getDrawable());
        assertEquals("Oven does not heat.", text(detail.getWindow().getDecorView(), R.id.tvComment));
        assertArrayEquals(voiceNote, Files.readAllBytes(new File(detail.mCurrentAudioPath).toPath()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(detail.mCurrentAudioPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(detail, R.id.tgPlayAudio);
        assertTrue(detail.mediaPlayer.isPlaying());
    }

    @Test
    public void formRefusesEmptyFieldsAFourthPhotoAndKeepsAFailedTicket() {
        loginAsCustomer(1, "9876543210");
        NewTicketActivity form = fillForm();
        // A single space counts as empty, so the form refuses it just as it would an empty field.
        type(form, R.id.etAddress, " ");
        click(form, R.id.btnSubmit);
        assertEquals("Please fill all the details.", ShadowToast.getTextOfLatestToast());

        for (int i = 1; i <= 3; i++)
            takePhoto(form, i);
        // Earlier camera intents are cleared so the check below sees only what the fourth tap
        // starts.
        shadowOf(form).clearNextStartedActivities();
        click(form, R.id.btnAddPhoto);
        assertEquals("Only three photos can be added.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        // The stand-in refuses a ticket for a user who is not a customer.
        app.setUserID(3);
        // User 3 is not a customer, so POST createNew answers 400, and the form shows a failure
        // toast and stays open.
        type(form, R.id.etAddress, "12 MG Road, Kochi");
        click(form, R.id.btnSubmit);
        expectToast("Failed to create service.");
        assertNull(shadowOf(form).getNextStartedActivity());
        // The refused ticket adds nothing, so the server still holds its six tickets.
        assertEquals(6, server.tickets.size());
    }
}
