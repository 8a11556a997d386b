/*
 * Collects a service ticket from a form and sends it together with photo ids and an optional voice
 * note. Each camera photo is compressed to JPEG and uploaded by itself in doUploadImage. The id
 * the server returns is appended to imageIds, and the bitmap fills the next of the three image
 * views, so imageIds.size() both counts the photos and indexes the next free view. The record
 * toggle starts and stops a MediaRecorder that writes a single cache file, and mCurrentAudioPath
 * points at that file only once recording has stopped. On submit, once every field is non-blank,
 * doCreateTicket reads the file into Base64, builds a NewTicketModel with the user id kept in
 * GlobalApplication and, on a 200 reply, returns to TabBarActivity.
 */
package com.main.acube.olive.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.main.acube.olive.R;
import com.main.acube.olive.helpers.LoadingDialog;
import com.main.acube.olive.helpers.Utils;
import com.main.acube.olive.model.ImageResponseModel;
import com.main.acube.olive.model.NewTicketModel;
import com.main.acube.olive.service.APIClient;
import com.main.acube.olive.service.APIInterface;
import com.main.acube.olive.service.GlobalApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Raises a ticket for the logged-in user: the form, up to three photos from the camera, each
 * uploaded as soon as it is taken, and a voice note recorded to a 3GP file and sent as Base64.
 */
public class NewTicketActivity extends AppCompatActivity {

    /**
     * Request code passed with the camera intent; onActivityResult ignores results that carry any
     * other code.
     */
    static final int REQUEST_CAMERA = 101;

    EditText etName, etMobile, etAddress, etComments;
    ImageView[] imageViews;
    ToggleButton tgRecordAudio;
    GlobalApplication globalApplication;
    APIInterface apiInterface;
    ProgressDialog progressDialog;
    /**
     * Made anew by each startRecording call, and released either by stopRecording or when starting
     * fails.
     */
    MediaRecorder mediaRecorder;
    /**
     * Ids of the uploaded photos, in the order they were taken. They become NewTicketModel.imageId.
     */
    JsonArray imageIds = new JsonArray();
    /**
     * Empty until a recording has been stopped, and then no audio is sent.
     */
    String mCurrentAudioPath = "";

    /**
     * Looks up the form views and keeps the three image views in screen order, so that an upload
     * can fill them by index.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_ticket);

        globalApplication = (GlobalApplication) getApplicationContext();
        etName = (EditText) findViewById(R.id.etName);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etComments = (EditText) findViewById(R.id.etComments);
        tgRecordAudio = (ToggleButton) findViewById(R.id.tgRecordAudio);
        imageViews = new ImageView[]{(ImageView) findViewById(R.id.iv1), (ImageView) findViewById(R.id.iv2), (ImageView) findViewById(R.id.iv3)};

        // Prefilled with the number kept at login; the user can still edit it, and submit requires
        // it to be non-blank.
        etMobile.setText(globalApplication.getPhoneNum());
    }

    /**
     * Back does nothing here, so the only ways out are btnBack or a successful submit, and both
     * start TabBarActivity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * One click handler serves the screen's buttons and picks the action by view id; an id not
     * listed does nothing.
     */
    public void onClickButton(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                navigateToTabBarActivity();
                break;

            case R.id.btnAddPhoto:
                // The photo count is capped at the number of image views: with two ids kept the
                // camera opens, with three a toast is shown instead. Only successful uploads add
                // an id, so a failed upload leaves room to try again.
                if (imageIds.size() < imageViews.length)
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                else
                    Utils.showToast(this, "Only three photos can be added.");
                break;

            case R.id.tgRecordAudio:
                // The toggle has already flipped by the time the click arrives, so checked means
                // the user has just asked to start recording.
                if (tgRecordAudio.isChecked())
                    startRecording();
                else
                    stopRecording();
                break;

            case R.id.btnSubmit:
                Utils.hideKeyboard(this);
                // Each field is trimmed before the check, so a field holding only spaces counts as
                // empty; photos and the voice note are optional.
                if (etName.getText().toString().trim().isEmpty() || etMobile.getText().toString().trim().isEmpty()
                        || etAddress.getText().toString().trim().isEmpty() || etComments.getText().toString().trim().isEmpty())
                    Utils.showToast(this, "Please fill all the details.");
                else
                    doCreateTicket();
                break;
        }
    }

    /**
     * The camera returns a thumbnail in the "data" extra, which is uploaded at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, a missing intent or another request code uploads nothing and leaves
        // the photo count unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null)
            doUploadImage((Bitmap) data.getExtras().get("data"));
    }

    private void doUploadImage(final Bitmap bitmap) {
        // Kept in a field so the callback can dismiss it; LoadingDialog makes it non-cancelable,
        // so the user waits for the reply.
        progressDialog = LoadingDialog.show(this, "Uploading Image", "Please wait...");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 90 of 100, sent as a multipart form field named "image" with the same
        // file name for every photo.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), stream.toByteArray());
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", "image.jpg", requestBody);

        // A new client is built for each request, so it picks up the current access token and
        // server address from APIClient.
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<ImageResponseModel> uploadCall = apiInterface.doUploadImage(part);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can update views.
        uploadCall.enqueue(new Callback<ImageResponseModel>() {
            @Override
            public void onResponse(Call<ImageResponseModel> call, Response<ImageResponseModel> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                // Only a 200 counts as success; any other code shows a toast and leaves both the
                // views and imageIds unchanged.
                if (response.code() == 200) {
                    // The view is chosen before the id is added: with one id already kept, the
                    // photo goes into the second view at index 1, and the size then becomes 2.
                    imageViews[imageIds.size()].setImageBitmap(bitmap);
                    imageIds.add(response.body().getData().getId());
                } else
                    Utils.showToast(NewTicketActivity.this, "Failed to upload image.");
            }

            @Override
            public void onFailure(Call<ImageResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // A network error ends up here rather than in onResponse, and the exception's
                // message becomes the toast.
                Utils.showToast(NewTicketActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Records to the same file name that the detail screens save a ticket's audio under.
     */
    private void startRecording() {
        // Clearing the path first means that a recording started but never stopped sends no audio,
        // even if an earlier recording had finished.
        mCurrentAudioPath = "";
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder needs the source, output format, encoder and file set in this order before
        // prepare.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // The same fixed path is used for every recording, and stopRecording later points
        // mCurrentAudioPath at it.
        mediaRecorder.setOutputFile(getCacheDir().getPath() + "/Recorded_Audio.3gp");
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            mediaRecorder.release();
            tgRecordAudio.setChecked(false);
            Utils.showToast(this, "Failed to record audio.");
        }
    }

    private void stopRecording() {
        // stop finishes the file, and the path is set only afterwards, so doCreateTicket never
        // reads a file that is still being written.
        mediaRecorder.stop();
        mediaRecorder.release();
        mCurrentAudioPath = getCacheDir().getPath() + "/Recorded_Audio.3gp";
    }

    private void doCreateTicket() {
        // Stays empty when there is no finished recording, and the ticket is then sent with an
        // empty audio string.
        String strAudio = "";
        if (!mCurrentAudioPath.isEmpty()) {
            try {
                File audioFile = new File(mCurrentAudioPath);
                // The whole file is read into one array sized by its length; readFully throws if
                // fewer bytes arrive.
                byte[] audio = new byte[(int) audioFile.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(audioFile))) {
                    in.readFully(audio);
                }
                // NO_WRAP keeps the Base64 text free of line breaks, so it travels as a single
                // JSON string.
                strAudio = Base64.encodeToString(audio, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        progressDialog = LoadingDialog.show(this, "Creating Service", "Please wait...");
        // The trimmed form values go out with the user id kept at login, the value 0 and the ids
        // of the uploaded photos.
        NewTicketModel newTicketModel = new NewTicketModel(etName.getText().toString().trim(), etMobile.getText().toString().trim(),
                etAddress.getText().toString().trim(), etComments.getText().toString().trim(), strAudio,
                globalApplication.getUserID(), 0, imageIds);

        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<JSONObject> createCall = apiInterface.doCreateTicket(newTicketModel);
        createCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                // On 200 the user is told and sent back to TabBarActivity; any other code keeps
                // the form filled so it can be submitted again.
                if (response.code() == 200) {
                    Utils.showToast(NewTicketActivity.this, "Service created successfully.");
                    navigateToTabBarActivity();
                } else
                    Utils.showToast(NewTicketActivity.this, "Failed to create service.");
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(NewTicketActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Starts TabBarActivity without finishing this screen.
     */
    private void navigateToTabBarActivity() {
        Intent intent = new Intent(getApplicationContext(), TabBarActivity.class);
        startActivity(intent);
    }
}
