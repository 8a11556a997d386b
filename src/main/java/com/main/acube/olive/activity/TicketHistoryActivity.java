/*
 * Shows the signed-in user's closed tickets. onCreate binds the list and the empty-history panel,
 * then starts one asynchronous request for the user id kept in GlobalApplication. A loading dialog
 * covers the request and is dismissed on every outcome. A 200 response fills the list through
 * TicketHistotyAdapter, while any other code or a network failure shows a toast.
 */
package com.main.acube.olive.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.main.acube.olive.R;
import com.main.acube.olive.adapter.TicketHistotyAdapter;
import com.main.acube.olive.helpers.LoadingDialog;
import com.main.acube.olive.helpers.Utils;
import com.main.acube.olive.model.TicketList.TicketListResponeModel;
import com.main.acube.olive.service.APIClient;
import com.main.acube.olive.service.APIInterface;
import com.main.acube.olive.service.GlobalApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketHistoryActivity extends AppCompatActivity {

    ListView listView;
    LinearLayout llNoHistory;
    GlobalApplication globalApplication;
    APIInterface apiInterface;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ticket_history);

        globalApplication = (GlobalApplication) getApplicationContext();
        listView = (ListView)findViewById(R.id.listView);
        llNoHistory = (LinearLayout)findViewById(R.id.llNoHistory);

        // The request needs listView and llNoHistory bound first, because its callback writes to
        // both.
        getUserClosedTicketList();
    }

    /**
     * Empty, so the back key is ignored on this tab.
     */
    @Override
    public void onBackPressed() {
    }

    private void getUserClosedTicketList() {
        progressDialog = LoadingDialog.show(TicketHistoryActivity.this, "Fetching Services", "Please wait...");
        apiInterface = APIClient.getClient(TicketHistoryActivity.this).create(APIInterface.class);
        Call<TicketListResponeModel> ticketsCall = apiInterface.doGetUserClosedTicketList(globalApplication.getUserID());
        ticketsCall.enqueue(new Callback<TicketListResponeModel>() {
            @Override
            public void onResponse(Call<TicketListResponeModel> call, Response<TicketListResponeModel> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                // The panel is hidden on every response, so it shows only when a 200 response
                // carries an empty list.
                llNoHistory.setVisibility(View.GONE);
                if (response.code() == 200) {
                    if(response.body().getData().size()==0){
                        llNoHistory.setVisibility(View.VISIBLE);
                    }
                    // The adapter is set even when the list is empty, so the empty list and the
                    // visible no-history panel appear together.
                    listView.setAdapter(new TicketHistotyAdapter(TicketHistoryActivity.this, response.body().getData()));
                } else
                    Utils.showToast(TicketHistoryActivity.this, "Failed to fetch services.");
            }

            // Called for network or processing errors rather than for HTTP status codes; the
            // throwable's message is shown as it is.
            @Override
            public void onFailure(Call<TicketListResponeModel> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(TicketHistoryActivity.this, t.getLocalizedMessage());
            }
        });
    }
}
