/*
 * Logs a user in by mobile number and routes them to the admin or customer part of the app.
 * onCreate sets up the views, hides the keyboard on touches of the root layout and asks for audio,
 * storage and camera permissions. A button click validates the number and the connection, then
 * doCheckLogin posts the number with the stored push token and device details. On success the user
 * ID and phone number go into the shared GlobalApplication, and the user type picks the next
 * activity. The permission result handler asks again when a permission was denied and the system
 * reports a rationale should be shown.
 */
package com.main.acube.olive.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.jaredrummler.android.device.DeviceName;
import com.main.acube.olive.R;
import com.main.acube.olive.helpers.LoadingDialog;
import com.main.acube.olive.helpers.Utils;
import com.main.acube.olive.model.Login.LoginResponseModel;
import com.main.acube.olive.service.APIClient;
import com.main.acube.olive.service.APIInterface;
import com.main.acube.olive.service.GlobalApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    EditText etMobileNum;
    GlobalApplication globalApplication;
    APIInterface apiInterface;
    /**
     * Trimmed number from the last click; doCheckLogin and its callback read it, so the click must
     * set it first.
     */
    String strMobileNum;
    LoginResponseModel loginResponseModel;
    Context context;
    LinearLayout llRoot;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        context = this;
        globalApplication = (GlobalApplication)getApplicationContext();

        llRoot = (LinearLayout)findViewById(R.id.llRoot);
        etMobileNum = (EditText)findViewById(R.id.etMobileNum);

        // screen on touch outside hide keyboard
        llRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(LoginActivity.this);
                // Returning true consumes the touch, so the root layout takes no further action on
                // it.
                return true;
            }
        });

        requestForPermissions();

    }

    private void requestForPermissions() {

        // checkSelfPermission gives 0 for granted and -1 for denied, so the sum is 0 only when all
        // four are granted; e.g. camera and record audio denied gives -2, which triggers the
        // request.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is what onRequestPermissionsResult checks to recognise this
            // request.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
        }

    }

    public void onClickButton(View v){

        // trim() removes only outer spaces, so an inner space makes the digit check below fail.
        strMobileNum = etMobileNum.getText().toString().trim();
        Utils.hideKeyboard(this);

        // Exactly ten characters, all ASCII digits: "0123456789" passes, while "012345678" (nine)
        // and "01234-6789" fail.
        if(strMobileNum.length() == 10 && strMobileNum.matches("[0-9]+")){

            if(Utils.isNetworkConnected(this)){
                doCheckLogin();
            }else{
                Utils.showToast(this, "No Internet Connection.");
            }

        }else{
            Utils.showToast(this, "Please enter valid 10 digit mobile number.");
        }
    }

    private void doCheckLogin() {

        // show loading dialog
        progressDialog  = LoadingDialog.show(this, "Authenticating", "Please wait...");

        // Push token saved under regId; it is null when none is stored yet, and it is still sent.
        String pushToken = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);

        // set params for do login
        JsonObject params = new JsonObject();
        params.addProperty("mobile", strMobileNum);
        params.addProperty("device_token", pushToken);
        params.addProperty("os", "android");
        // getDeviceName() returns the device's market name from the DeviceName library.
        params.addProperty("device_name", DeviceName.getDeviceName());

        // call login api
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<LoginResponseModel> loginCall = apiInterface.doCheckLogin(params);
        loginCall.enqueue(new Callback<LoginResponseModel>() {
            @Override
            public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {

                Log.d("TAG", ""+response.code());
                // Dismissed before checking the status so the dialog closes on every reply.
                progressDialog.dismiss();

                if (response.code() == 200) {

                    // login success, save user id & mobile no
                    loginResponseModel = response.body();
                    // Relies on a 200 body holding data and user; both values are stored before
                    // routing so the next screen can read them from GlobalApplication.
                    globalApplication.setUserID(loginResponseModel.getData().getUser().getId());
                    globalApplication.setPhoneNum(strMobileNum);

                    // if admin then launch admin section
                    if(loginResponseModel.getData().getUser().getUserType() == 1){

                        // userType 1 routes here to the admin side and type 2 to TabBarActivity
                        // below; any other type stays on this screen with the IDs already stored.
                        Intent intent = new Intent(getApplicationContext(), AdminLoginActivity.class);
                        startActivity(intent);

                    }else if(loginResponseModel.getData().getUser().getUserType() == 2){

                        // if customer then launch customer section
                        Intent intent = new Intent(getApplicationContext(), TabBarActivity.class);
                        startActivity(intent);
                    }

                }else{
                    // Non-200 replies show a fixed message and store nothing.
                    Utils.showToast(LoginActivity.this, "Login Failed.");
                }

            }

            @Override
            public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(LoginActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Without super.onBackPressed() the system never finishes this activity on back.
     */
    @Override
    public void onBackPressed() {
        // back button press not allowed
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // grantResults is empty when the permission request was interrupted
        if (requestCode == 100 && grantResults.length > 0) {
            // any denied permission counts, not only the first
            int grantResult = PackageManager.PERMISSION_GRANTED;
            // PERMISSION_DENIED is -1 and PERMISSION_GRANTED is 0, so the minimum becomes -1 as
            // soon as one entry is denied; e.g. [0, -1, 0, 0] gives -1.
            for (int result : grantResults)
                grantResult = Math.min(grantResult, result);
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    // The rationale flag is true for a permission denied earlier without the user
                    // choosing not to be asked again, so this re-asks only while the system will
                    // still show the prompt; otherwise the denial stands silently.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        // Re-asks for all four with code 100, so the result comes back to this
                        // same handler until the permissions are granted or blocked.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                    }
                }
            }
        }
    }

}
