/*
 * Shows one service ticket to an admin and lets the admin view its images, play its attached
 * audio, change its status or delete it. The ticket is loaded by the id kept on the application
 * object. onCreate binds the views and calls doGetTicketDetail, whose callback fills the text
 * fields, writes the Base64 audio to a cache file and queues up to three thumbnails. The status
 * picker sets statusIndex, which doUpdateTicket sends. On an HTTP 200 reply, deleteService and
 * doUpdateTicket both return to the ticket list through navigateToAdminTicketListActivity, which
 * also releases the player and deletes the cached audio file.
 */
package com.main.acube.olive.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.main.acube.olive.R;
import com.main.acube.olive.helpers.LoadingDialog;
import com.main.acube.olive.helpers.Utils;
import com.main.acube.olive.model.TicketDetail.Data;
import com.main.acube.olive.model.TicketDetail.TicketDetailResponseModel;
import com.main.acube.olive.service.APIClient;
import com.main.acube.olive.service.APIInterface;
import com.main.acube.olive.service.GlobalApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminTicketDetailActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    GlobalApplication globalApplication;
    APIInterface apiInterface;
    Context context;
    LinearLayout llRoot, llPlayAudio;
    ProgressDialog progressDialog;
    /**
     * Kept so that onClickDialog can dismiss the picker once a status button is tapped.
     */
    AlertDialog statusDialog;

    TextView tvName, tvPhone, tvAddress, tvComment, tvAudioName;
    Button btnStatus;
    ImageView iv1, iv2, iv3;
    Data ticketDetail;
    /**
     * Null until the admin picks a status, which btnSubmit checks; after a pick it holds 0 to 4,
     * as set in onClickDialog.
     */
    Integer statusIndex;
    ToggleButton toggleButton;
    /**
     * RefreshPlayer replaces this with a fresh instance on every play, because a released
     * MediaPlayer cannot be reused.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    String strAudio;

    File audioFilePath;
    /**
     * Full image URLs in server order. Indexes 0 to 2 back iv1 to iv3, and entries past the third
     * are kept but never shown.
     */
    ArrayList<String> imgUrls = new ArrayList<String>();

    /**
     * Empty until audio is saved. RefreshPlayer plays from this path, and
     * navigateToAdminTicketListActivity skips deleting a file while it is empty.
     */
    String mCurrentAudioPath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_admin_ticketdetail);
        globalApplication = (GlobalApplication) getApplicationContext();
        context = this;
        llRoot = (LinearLayout) findViewById(R.id.llRoot);
        llPlayAudio = (LinearLayout) findViewById(R.id.llPlayAudio);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvComment = (TextView) findViewById(R.id.tvComment);
        toggleButton = (ToggleButton) findViewById(R.id.tgPlayAudio);
        tvAudioName = (TextView) findViewById(R.id.tvAudioName);
        btnStatus = (Button) findViewById(R.id.btnStatus);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);

        llRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(AdminTicketDetailActivity.this);
                return true;
            }
        });

        // The detail request starts as soon as the views are bound, so its callback has every view
        // ready to fill.
        doGetTicketDetail();
    }

    public void onClickButton(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                navigateToAdminTicketListActivity();
                break;
            case R.id.btnDeleteService:
                // Deleting waits for confirmation: Cancel closes the dialog with no listener, and
                // OK calls deleteService.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Delete Service")
                        .setMessage("Would you like to delete this service?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteService();
                            }
                        }).create();
                alertDialog.show();
                break;
            case R.id.tgPlayAudio:
                // isChecked already shows the new toggle state when the click arrives, so checked
                // means start playback and unchecked means stop.
                if (toggleButton.isChecked()) {
                    RefreshPlayer();
                } else {
                    // Stop, reset and release run only while audio is playing; the next play gets
                    // a new player from RefreshPlayer.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                }
                break;
            case R.id.btnStatus:
                AlertDialog.Builder statusAlert = new AlertDialog.Builder(this);
                // The picker's content comes from custom_alert, and onClickDialog handles the
                // status button ids and dismisses this dialog.
                View alertView = getLayoutInflater().inflate(R.layout.custom_alert, null);
                statusAlert.setView(alertView);

                statusDialog = statusAlert.show();
                statusDialog.setCancelable(true);
                statusDialog.setCanceledOnTouchOutside(true);
                // A transparent window background lets the inflated layout show without the
                // default dialog frame behind it.
                statusDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                break;
            case R.id.iv1:
                // Each image view opens only if a URL exists at its index, so tapping iv3 when
                // there are two images does nothing.
                if (imgUrls.size() > 0) {
                    String imgUrl = imgUrls.get(0);
                    loadImageFullScreen(imgUrl);
                }
                break;
            case R.id.iv2:
                if (imgUrls.size() > 1) {
                    String imgUrl = imgUrls.get(1);
                    loadImageFullScreen(imgUrl);
                }
                break;
            case R.id.iv3:
                if (imgUrls.size() > 2) {
                    String imgUrl = imgUrls.get(2);
                    loadImageFullScreen(imgUrl);
                }
                break;
            case R.id.btnSubmit:
                // Submitting without picking a status only shows a toast, and no request is made.
                if (statusIndex == null)
                    Utils.showToast(this, "Please select a status.");
                else
                    doUpdateTicket();
                break;
        }
    }

    /**
     * Maps each status button to the index sent to the server and the label shown on btnStatus;
     * for example, InProgress gives 2. The dialog is dismissed first, even for an id with no case,
     * and in that case statusIndex keeps its earlier value.
     */
    public void onClickDialog(View v) {
        statusDialog.dismiss();
        switch (v.getId()) {
            case R.id.btnWaiting:
                statusIndex = 0;
                btnStatus.setText("Waiting");
                break;
            case R.id.btnConfirm:
                statusIndex = 1;
                btnStatus.setText("Service Confirm");
                break;
            case R.id.btnInProgress:
                statusIndex = 2;
                btnStatus.setText("InProgress");
                break;
            case R.id.btnHold:
                statusIndex = 3;
                btnStatus.setText("Hold");
                break;
            case R.id.btnSolved:
                statusIndex = 4;
                btnStatus.setText("Solved");
                break;
        }
    }

    private void doGetTicketDetail() {
        progressDialog = LoadingDialog.show(this, "Fetching Detail", "Please wait...");

        //Calling API to fetch ticket detail
        apiInterface = APIClient.getClient(this).create(APIInterface.class);

        // The ticket id is read from the application object, so whichever id is stored there when
        // this runs is the one fetched.
        Call<TicketDetailResponseModel> ticketCall = apiInterface.doGetTicketDetail(globalApplication.getTicketID());
        ticketCall.enqueue(new Callback<TicketDetailResponseModel>() {
            @Override
            public void onResponse(Call<TicketDetailResponseModel> call, Response<TicketDetailResponseModel> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                if (response.code() == 200) {
                    ticketDetail = response.body().getData();

                    tvName.setText(ticketDetail.getName());
                    tvPhone.setText(ticketDetail.getUser().getMobile());
                    tvAddress.setText(ticketDetail.getAddress());
                    tvComment.setText(ticketDetail.getComments());
                    // btnStatus shows the server's status text until the admin picks a new status.
                    btnStatus.setText(ticketDetail.getStatus());
                    strAudio = ticketDetail.getAudio();

                    // Audio is written to disk only when this field is non-empty; otherwise the
                    // play toggle keeps the visibility the layout gives it.
                    if (!strAudio.isEmpty()) {
                        saveAudioFileToLocalPath();
                    }

                    for (int i = 0; i < ticketDetail.getImages().size(); i++) {
                        // Each image name is added after the server URL and api/v1/image/, so a
                        // name x.jpg gives the server URL followed by api/v1/image/x.jpg.
                        String imgUrl = APIClient.getServerUrl() + "api/v1/image/" + ticketDetail.getImages().get(i).getImage();
                        imgUrls.add(imgUrl);
                    }

                    // Only the first three URLs get thumbnails, and Picasso shows loader_small
                    // while each one downloads.
                    for (int i = 0; i < imgUrls.size(); i++) {
                        if (i == 0) {
                            Picasso.with(context).load(imgUrls.get(i)).placeholder(R.drawable.loader_small).into(iv1);
                        } else if (i == 1) {
                            Picasso.with(context).load(imgUrls.get(i)).placeholder(R.drawable.loader_small).into(iv2);
                        } else if (i == 2) {
                            Picasso.with(context).load(imgUrls.get(i)).placeholder(R.drawable.loader_small).into(iv3);
                        }
                    }
                } else {
                    Utils.showToast(AdminTicketDetailActivity.this, "Failed to get detail.");
                }
            }

            @Override
            public void onFailure(Call<TicketDetailResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(AdminTicketDetailActivity.this, t.getLocalizedMessage());
            }
        });
    }

    private void deleteService() {
        progressDialog = LoadingDialog.show(this, "Deleting Service", "Please wait...");

        //Calling API to delete the service
        apiInterface = APIClient.getClient(this).create(APIInterface.class);

        // Deletes the ticket held on the application object. Only the status code of the reply is
        // checked; the body is not read.
        Call<JSONObject> ticketCall = apiInterface.doDeleteService(globalApplication.getTicketID());
        ticketCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                // On 200 the screen leaves at once through navigateToAdminTicketListActivity,
                // which also cleans up the audio.
                if (response.code() == 200) {
                    Utils.showToast(AdminTicketDetailActivity.this, "Service deleted successfully.");
                    navigateToAdminTicketListActivity();
                } else {
                    Utils.showToast(AdminTicketDetailActivity.this, "Failed to delete service.");
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(AdminTicketDetailActivity.this, t.getLocalizedMessage());
            }
        });
    }

    private void doUpdateTicket() {
        progressDialog = LoadingDialog.show(this, "Updating Service", "Please wait...");

        JsonObject params = new JsonObject();
        // The body has a single field; picking Solved, for example, sends status 4.
        params.addProperty("status", statusIndex);

        //Calling API to update the service status
        apiInterface = APIClient.getClient(this).create(APIInterface.class);

        Call<JSONObject> updateCall = apiInterface.doUpdateTicket(globalApplication.getTicketID(), params);
        updateCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                if (response.code() == 200) {
                    Utils.showToast(AdminTicketDetailActivity.this, "Service updated successfully.");
                    navigateToAdminTicketListActivity();
                } else {
                    Utils.showToast(AdminTicketDetailActivity.this, "Failed to update service.");
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(AdminTicketDetailActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Decodes the ticket's Base64 audio into a fixed file name in the app cache directory,
     * overwriting any earlier file, and records the path for playback and later deletion.
     * mCurrentAudioPath is set before decoding starts, so it holds the path even if the decode or
     * write then fails and the error is only printed.
     */
    private void saveAudioFileToLocalPath() {
        try {
            File extPath = getCacheDir();
            String extFileName="Recorded_Audio.3gp";
            mCurrentAudioPath=extPath.getPath() + "/" + extFileName;
            audioFilePath = new File(extPath, extFileName );
            byte[] decoded = Base64.decode(strAudio, Base64.DEFAULT);
            // try-with-resources closes the stream even when the write throws.
            try (FileOutputStream os = new FileOutputStream(audioFilePath)) {
                os.write(decoded);
            }
            // The play toggle is shown only after the bytes are written, so a failed decode or
            // write never reaches this line.
            toggleButton.setVisibility(View.VISIBLE);
            tvAudioName.setText("Recorded_Audio.mp3");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL goes in the extra key imgUrl, and FullImageActivity has to read it with that same
     * key.
     */
    private void loadImageFullScreen(String imgUrl) {
        Intent i = new Intent(getApplicationContext(), FullImageActivity.class);
        i.putExtra("imgUrl", imgUrl);
        startActivity(i);
    }

    /**
     * Runs when playback ends. Unchecking the toggle puts the button back in its play state, and
     * the finished player is released, so the next play uses the new instance built by
     * RefreshPlayer.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("WWWWWWW", mediaPlayer.toString());
        toggleButton.setSelected(false);
        toggleButton.setChecked(false);
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    /**
     * The system back key is ignored; btnBack leads out through navigateToAdminTicketListActivity,
     * so the audio cleanup runs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Releases the old player, builds a new one that listens for completion, and plays the cached
     * file after a synchronous prepare. If the path is empty or unreadable, the catch unchecks the
     * toggle and shows a toast.
     */
    private void RefreshPlayer() {
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.stop();
        mediaPlayer.reset();
        assert (mediaPlayer != null);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // mCurrentAudioPath is the file written by saveAudioFileToLocalPath.
            mediaPlayer.setDataSource(mCurrentAudioPath);

            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
            toggleButton.setChecked(false);
            Utils.showToast(this, "Failed to play audio.");
        }
    }

    /**
     * Called after a successful delete or update and when btnBack is tapped.
     */
    private void navigateToAdminTicketListActivity() {
        // Stop the audio and remove the temporary audio file before leaving
        mediaPlayer.release();
        // An empty path means no audio was saved, so there is nothing to delete; the boolean
        // returned by delete is ignored.
        if (!mCurrentAudioPath.equals("")) {
            File audioFile = new File(mCurrentAudioPath);
            audioFile.delete();
        }

        // A new list activity is started, and this activity is not finished here.
        Intent intent = new Intent(getApplicationContext(), AdminTicketListActivity.class);
        startActivity(intent);
    }
}
