/*
 * Shows one ticket whose id is read from GlobalApplication, and lets the user view its photos,
 * play its voice note or delete it. onCreate binds the views and requests the ticket. The response
 * fills the text fields, decodes a Base64 audio string into a cache file, and turns up to three
 * image names into URLs that Picasso loads. The audio toggle, image taps, back button and delete
 * button all go through onClickButton. Leaving through btnBack or after a delete releases the
 * media player, deletes the cached audio file and starts TabBarActivity.
 */
package com.main.acube.olive.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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

/**
 * Registered as the completion listener of each player built by RefreshPlayer, so the toggle
 * resets when a clip ends.
 */
public class UserTicketDetailActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    /**
     * This first player is never started. RefreshPlayer releases and replaces it each time
     * playback begins, and leaving the screen releases it.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    LinearLayout llPlayAudio;
    /**
     * Kept for the Picasso calls made inside the network callback, where this refers to the
     * callback object.
     */
    Context context;
    Data ticketDetail;
    TextView tvName, tvPhone, tvAddress, tvComment, tvAudioName;
    ToggleButton toggleButton;
    ImageView iv1, iv2, iv3;
    /**
     * Full image URLs in server order. Indexes 0, 1 and 2 back iv1, iv2 and iv3, and the click
     * cases check the size before reading.
     */
    ArrayList<String> imgUrls = new ArrayList<>();
    /**
     * Base64 text of the ticket's audio, as returned by the server.
     */
    String strAudio;
    GlobalApplication globalApplication;
    APIInterface apiInterface;
    ProgressDialog progressDialog;
    File audioFilePath;
    /**
     * Stays empty until an audio file is saved; navigateToTabBarActivity uses the empty value to
     * skip deleting a file.
     */
    String mCurrentAudioPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_ticketdetail);

        globalApplication = (GlobalApplication) getApplicationContext();
        context = this;
        llPlayAudio = (LinearLayout) findViewById(R.id.llPlayAudio);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvComment = (TextView) findViewById(R.id.tvComment);
        toggleButton = (ToggleButton) findViewById(R.id.tgPlayAudio);
        tvAudioName = (TextView) findViewById(R.id.tvAudioName);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);

        // Runs after every view is bound, since the response handler writes to all of them.
        doGetTicketDetail();
    }

    /**
     * Empty, so the back key is ignored; btnBack and a successful delete are the ways out of this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Shared click handler: the view's id picks the action, and ids not listed do nothing.
     */
    public void onClickButton(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                navigateToTabBarActivity();
                break;

            case R.id.btnDeleteService:
                // Deleting needs confirmation. Cancel has no listener and just closes the dialog,
                // while OK starts the delete request.
                new AlertDialog.Builder(this)
                        .setTitle("Delete Service")
                        .setMessage("Would you like to delete this service?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteService();
                            }
                        })
                        .create().show();
                break;

            case R.id.tgPlayAudio:
                // A ToggleButton flips its checked state before its click handler runs, so checked
                // here means play was requested.
                if (toggleButton.isChecked()) {
                    RefreshPlayer();
                } else {
                    // Unchecking stops and frees the player only while audio plays; otherwise the
                    // current player is left for RefreshPlayer to release on the next play.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    }
                }
                break;

            case R.id.iv1:
                // Each image view opens full screen only when a URL exists for its slot, so with
                // two images a tap on iv3 does nothing.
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
        }
    }

    private void doGetTicketDetail() {
        progressDialog = LoadingDialog.show(this, "Fetching Detail", "Please wait...");
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        // The ticket id must already be in GlobalApplication, because
        // UserTicketListActivity.naviagteToTicketDetail stores it before starting this screen.
        Call<TicketDetailResponseModel> ticketCall = apiInterface.doGetTicketDetail(globalApplication.getTicketID());
        ticketCall.enqueue(new Callback<TicketDetailResponseModel>() {
            @Override
            public void onResponse(Call<TicketDetailResponseModel> call, Response<TicketDetailResponseModel> response) {
                Log.d("TAG", response.code() + "");
                // The dialog is dismissed before the status check, so it also closes on error
                // codes.
                progressDialog.dismiss();
                if (response.code() == 200) {
                    ticketDetail = response.body().getData();
                    tvName.setText(ticketDetail.getName());
                    tvPhone.setText(ticketDetail.getUser().getMobile());
                    tvAddress.setText(ticketDetail.getAddress());
                    tvComment.setText(ticketDetail.getComments());

                    strAudio = ticketDetail.getAudio();
                    // An empty audio string means there is no recording, so no file is written and
                    // mCurrentAudioPath stays empty.
                    if (!strAudio.isEmpty()) {
                        saveAudioFileToLocalPath();
                    }

                    // Each image name from the ticket is appended to the server's image path.
                    for (int i = 0; i < ticketDetail.getImages().size(); i++)
                        imgUrls.add(APIClient.getServerUrl() + "api/v1/image/" + ticketDetail.getImages().get(i).getImage());

                    // Only the first three URLs are displayed; for example, five images fill iv1
                    // to iv3 while all five stay in imgUrls.
                    for (int i = 0; i < imgUrls.size(); i++) {
                        if (i == 0) {
                            Picasso.with(context).load(imgUrls.get(i)).placeholder(R.drawable.loader_small).into(iv1);
                        } else if (i == 1) {
                            Picasso.with(context).load(imgUrls.get(i)).placeholder(R.drawable.loader_small).into(iv2);
                        } else if (i == 2) {
                            Picasso.with(context).load(imgUrls.get(i)).placeholder(R.drawable.loader_small).into(iv3);
                        }
                    }
                } else
                    Utils.showToast(UserTicketDetailActivity.this, "Failed to get detail.");
            }

            @Override
            public void onFailure(Call<TicketDetailResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(UserTicketDetailActivity.this, t.getLocalizedMessage());
            }
        });
    }

    private void deleteService() {
        // Uses the same ticket id from GlobalApplication as the detail request.
        progressDialog = LoadingDialog.show(this, "Deleting Service", "Please wait...");
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<JSONObject> ticketCall = apiInterface.doDeleteService(globalApplication.getTicketID());
        ticketCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                // On success the screen leaves through navigateToTabBarActivity, which also clears
                // the audio player and the cached file.
                if (response.code() == 200) {
                    Utils.showToast(UserTicketDetailActivity.this, "Service deleted successfully.");
                    navigateToTabBarActivity();
                } else
                    Utils.showToast(UserTicketDetailActivity.this, "Failed to delete service.");
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(UserTicketDetailActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Every ticket is written to the same file name in the cache directory, so each save
     * overwrites the last. Any exception is only printed, and the toggle then stays hidden.
     */
    private void saveAudioFileToLocalPath() {
        try {
            // The file lives under the app's own cache directory, which needs no storage
            // permission.
            mCurrentAudioPath = getCacheDir().getPath() + "/Recorded_Audio.3gp";
            audioFilePath = new File(mCurrentAudioPath);
            byte[] decoded = Base64.decode(strAudio, Base64.DEFAULT);
            // Try-with-resources closes the stream even when write fails; the exception then
            // reaches the outer catch before the toggle is shown.
            try (FileOutputStream os = new FileOutputStream(audioFilePath)) {
                os.write(decoded);
            }
            toggleButton.setVisibility(View.VISIBLE);
            tvAudioName.setText("Recorded_Audio.mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the URL to FullImageActivity under the extra key imgUrl.
     */
    private void loadImageFullScreen(String imgUrl) {
        Intent i = new Intent(getApplicationContext(),
                FullImageActivity.class);
        i.putExtra("imgUrl", imgUrl);
        startActivity(i);
    }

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
     * A new player is made on each play because the previous one may already be released; it is
     * released first in case it is not. prepare() is synchronous, which suits a local cached file.
     */
    private void RefreshPlayer() {
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        // Registering this activity here is what lets onCompletion reset the toggle when playback
        // ends.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.stop();
        mediaPlayer.reset();
        assert (mediaPlayer != null);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // This reads the file written by saveAudioFileToLocalPath. On an error the toggle is
            // unchecked and a toast tells the user.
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
     * Releases the player, which stops any playing audio, and removes the cached audio file,
     * skipping this when none was saved. It then starts TabBarActivity rather than finishing this
     * activity.
     */
    private void navigateToTabBarActivity() {
        mediaPlayer.release();
        if (!mCurrentAudioPath.equals("")) {
            File file = new File(mCurrentAudioPath);
            file.delete();
        }

        Intent intent = new Intent(getApplicationContext(), TabBarActivity.class);
        startActivity(intent);
    }
}
