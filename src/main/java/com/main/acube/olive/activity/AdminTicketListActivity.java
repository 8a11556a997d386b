/*
 * Shows an admin's list of service tickets fetched from the server and lets the list be narrowed
 * by status. onCreate wires the views and the shared GlobalApplication, then loads the full list.
 * The filter button opens a dialog whose buttons either reload everything or request one status
 * code, and both paths end by rebuilding the ListView adapter from the response.
 * naviagteToTicketDetail passes a ticket ID through GlobalApplication before starting the detail
 * screen.
 */
package com.main.acube.olive.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.main.acube.olive.R;
import com.main.acube.olive.adapter.AdminTicketListAdapter;
import com.main.acube.olive.helpers.LoadingDialog;
import com.main.acube.olive.helpers.Utils;
import com.main.acube.olive.model.AdminTicketList.AdminTicketListResponseModel;
import com.main.acube.olive.service.APIClient;
import com.main.acube.olive.service.APIInterface;
import com.main.acube.olive.service.GlobalApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminTicketListActivity extends AppCompatActivity {

    /**
     * Panel shown instead of rows when the last successful fetch returned an empty list.
     */
    LinearLayout llNoService;
    /**
     * Filter dialog from the last btnFilter click; onClickDialog dismisses it, so it must have
     * been shown before any dialog button is handled.
     */
    AlertDialog statusDialog;
    GlobalApplication globalApplication;
    APIInterface apiInterface;
    ListView listView;
    /**
     * Loading dialog of the most recent request; each request replaces it, and its callback
     * dismisses whatever this field holds at that moment.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_admin_ticketlist);

        listView = (ListView)findViewById(R.id.listView);
        llNoService = (LinearLayout) findViewById(R.id.llNoService);

        // The cast works because the application object is a GlobalApplication; the same object
        // later carries the selected ticket ID.
        globalApplication = (GlobalApplication)getApplicationContext();

        getAdminTicketList();



    }

    /**
     * Fetches every ticket asynchronously; Retrofit delivers onResponse or onFailure on the main
     * thread, where the views are updated.
     */
    private void getAdminTicketList(){

        progressDialog  = LoadingDialog.show(this, "Fetching Services", "Please wait...");
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<AdminTicketListResponseModel> ticketCall = apiInterface.doGetAdminTicketList();
        ticketCall.enqueue(new Callback<AdminTicketListResponseModel>() {
            @Override
            public void onResponse(Call<AdminTicketListResponseModel> call, Response<AdminTicketListResponseModel> response) {

                Log.d("TAG", ""+response.code());

                progressDialog.dismiss();
                // Hidden first so that a panel left visible by an earlier empty result goes away
                // when new data arrives.
                llNoService.setVisibility(View.GONE);

                if (response.code() == 200) {

                    // An empty list still falls through to setAdapter below, which clears rows
                    // left from the previous fetch.
                    if(response.body().getData().size() == 0){
                        llNoService.setVisibility(View.VISIBLE);
                    }

                    listView.setAdapter(new AdminTicketListAdapter(AdminTicketListActivity.this, response.body().getData()));

                }else{
                    Utils.showToast(AdminTicketListActivity.this, "Failed to fetch services.");
                }

            }

            @Override
            public void onFailure(Call<AdminTicketListResponseModel> call, Throwable t) {

                // Network or parsing failure; the toast shows the exception's own message.
                progressDialog.dismiss();
                Utils.showToast(AdminTicketListActivity.this, t.getLocalizedMessage());
            }
        });

    }

    /**
     * Stores the ID in GlobalApplication rather than in the Intent, which carries no extras.
     */
    public void naviagteToTicketDetail(Integer ticketID){

        globalApplication.setTicketID(ticketID);

        Intent intent = new Intent(getApplicationContext(), AdminTicketDetailActivity.class);
        startActivity(intent);

    }

    /**
     * Skipping super.onBackPressed() keeps the system from finishing this activity; btnBack is the
     * way out.
     */
    @Override
    public void onBackPressed() {
        // press back button not allowed
    }

    public void onClickButton(View v){
        switch (v.getId()){
            case R.id.btnBack:{
                Intent intent = new Intent(getApplicationContext(), AdminLoginActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.btnFilter:{
                AlertDialog.Builder statusAlert = new AlertDialog.Builder(this);
                View alertView = getLayoutInflater().inflate(R.layout.custom_alert_filter, null);
                statusAlert.setView(alertView);
                // show() both creates and displays the dialog, so the cancel settings below apply
                // to a dialog that is already visible.
                statusDialog = statusAlert.show();
                statusDialog.setCancelable(true);
                statusDialog.setCanceledOnTouchOutside(true);
                // A transparent window background lets the inflated layout's own background show
                // without the default dialog frame.
                statusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;
            }
        }
    }

    /**
     * Closes the filter dialog first, then maps the pressed button to a status code: Waiting 0,
     * Confirm 1, In progress 2, Hold 3, Solved 4. btnAllSevice reloads the unfiltered list
     * instead.
     */
    public void onClickDialog(View v){

        statusDialog.dismiss();

        switch (v.getId()){

            case R.id.btnWaiting:{
                filterServices(0);
                break;
            }

            case R.id.btnConfirm:{
                filterServices(1);
                break;
            }

            case R.id.btnInProgress:{
                filterServices(2);
                break;
            }

            case R.id.btnHold:{
                filterServices(3);
                break;
            }

            case R.id.btnSolved:{
                filterServices(4);
                break;
            }

            case R.id.btnAllSevice:{
                getAdminTicketList();
                break;
            }
        }
    }

    /**
     * Same flow as getAdminTicketList but asks the server for one status, e.g. pressing btnHold
     * sends 3; only the loading text and error toast differ.
     */
    private void filterServices(Integer status){

        progressDialog  = LoadingDialog.show(this, "Filtering services", "Please wait...");
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        Call<AdminTicketListResponseModel> ticketCall = apiInterface.doFilterServices(status);
        ticketCall.enqueue(new Callback<AdminTicketListResponseModel>() {
            @Override
            public void onResponse(Call<AdminTicketListResponseModel> call, Response<AdminTicketListResponseModel> response) {

                Log.d("TAG", ""+response.code());
                progressDialog.dismiss();
                llNoService.setVisibility(View.GONE);

                if (response.code() == 200) {

                    if(response.body().getData().size() == 0){
                        llNoService.setVisibility(View.VISIBLE);
                    }

                    listView.setAdapter(new AdminTicketListAdapter(AdminTicketListActivity.this, response.body().getData()));

                }else{
                    Utils.showToast(AdminTicketListActivity.this, "Failed to filter services.");
                }

            }

            @Override
            public void onFailure(Call<AdminTicketListResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(AdminTicketListActivity.this, t.getLocalizedMessage());
            }
        });
    }
}
