/*
 * Collects an admin name and password, sends them with the stored push token to the admin login
 * endpoint, and on an HTTP 200 reply stores the returned token and opens the admin ticket list.
 * onCreate binds the views. onClickButton checks the input and calls doCheckLogin. The
 * asynchronous callback dismisses the progress dialog before acting on the result. The system back
 * key is ignored, so leaving goes through the layout's back button to LoginActivity.
 */
package com.main.acube.olive.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.main.acube.olive.R;
import com.main.acube.olive.helpers.LoadingDialog;
import com.main.acube.olive.helpers.Utils;
import com.main.acube.olive.model.AdminLogin.AdminLoginResponseModel;
import com.main.acube.olive.service.APIClient;
import com.main.acube.olive.service.APIInterface;
import com.main.acube.olive.service.GlobalApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminLoginActivity extends AppCompatActivity {

    LinearLayout llRoot;
    ProgressDialog progressDialog;
    Context context;
    APIInterface apiInterface;
    GlobalApplication globalApplication;
    EditText etUserName, etPassword;
    /**
     * Trimmed copies of the inputs, captured on each login tap and read by doCheckLogin when it
     * builds the request.
     */
    String strUserName, strPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_adminlogin);
        context=this;
        globalApplication=(GlobalApplication) getApplicationContext();
        llRoot = (LinearLayout) findViewById(R.id.llRoot);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        // Touching anywhere on the root layout hides the soft keyboard, and returning true
        // consumes the touch so it goes no further.
        llRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideKeyboard(AdminLoginActivity.this);
                return true;
            }
        });
    }

    /**
     * Receives clicks for views with these ids; any other id falls through with no effect.
     */
    public void onClickButton(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btnLogin:
                Utils.hideKeyboard(this);
                strUserName = etUserName.getText().toString().trim();
                strPassword = etPassword.getText().toString().trim();

                // The check runs on trimmed text, so a password of only spaces counts as empty and
                // no request is sent.
                if (strUserName.isEmpty() || strPassword.isEmpty()) {
                    Utils.showToast(this, "Please enter valid credentials.");
                } else {
                    doCheckLogin();
                }
                break;
        }
    }

    private void doCheckLogin() {
        // The dialog is kept in a field so the callback, which runs later, can dismiss it on both
        // success and failure.
        progressDialog = LoadingDialog.show(this, "Authenticating", "Please wait...");

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // This is null when no token was ever saved under regId, and Gson then writes device_token
        // as JSON null.
        String pushToken = prefs.getString("regId", null);

        JsonObject params = new JsonObject();
        params.addProperty("name", strUserName);
        params.addProperty("password", strPassword);
        params.addProperty("device_token", pushToken);

        //Calling API to check login
        apiInterface = APIClient.getClient(this).create(APIInterface.class);

        Call<AdminLoginResponseModel> loginCall = apiInterface.doCheckAdminLogin(params);
        loginCall.enqueue(new Callback<AdminLoginResponseModel>() {
            @Override
            public void onResponse(Call<AdminLoginResponseModel> call, Response<AdminLoginResponseModel> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                // Only exactly 200 counts as success; a 201 and a 401 both show Login Failed.
                if (response.code() == 200) {
                    // The token is stored with a lowercase bearer prefix, so a returned token abc
                    // becomes "bearer abc".
                    globalApplication.setAccessToken("bearer " + response.body().getData().getToken());

                    Intent intent = new Intent(getApplicationContext(), AdminTicketListActivity.class);
                    startActivity(intent);
                } else {
                    Utils.showToast(AdminLoginActivity.this, "Login Failed.");
                }
            }

            @Override
            public void onFailure(Call<AdminLoginResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(AdminLoginActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * An empty override keeps the user on this screen when the back key is pressed, leaving
     * btnBack as the way out.
     */
    @Override
    public void onBackPressed() {
    }
}
