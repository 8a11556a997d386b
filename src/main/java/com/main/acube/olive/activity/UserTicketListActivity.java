/*
 * Lists the user's open tickets and runs a panel for rating the tickets the server says are
 * waiting for a rating. onCreate binds the views and fetches open tickets. A 200 response replaces
 * the list adapter and then triggers a second request for tickets to rate. When any come back, the
 * panel shows the first one. Each tap of the rating button sends the RatingBar value for the
 * ticket at ticketIndex and moves the index on, hiding the panel once every ticket is rated.
 * naviagteToTicketDetail opens the detail screen for a given id.
 */
package com.main.acube.olive.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.main.acube.olive.R;
import com.main.acube.olive.adapter.TicketListAdapter;
import com.main.acube.olive.helpers.LoadingDialog;
import com.main.acube.olive.helpers.Utils;
import com.main.acube.olive.model.TicketList.Datum;
import com.main.acube.olive.model.TicketList.TicketListResponeModel;
import com.main.acube.olive.service.APIClient;
import com.main.acube.olive.service.APIInterface;
import com.main.acube.olive.service.GlobalApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserTicketListActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Replaced by displayTicketDatas, so it ends up holding the open-ticket list, not
     * rateTicketList.
     */
    TicketListAdapter ticketListAdapter;
    /**
     * Tickets waiting for a rating; starts empty and is replaced as a whole by each rate-ticket
     * response.
     */
    List<Datum> rateTicketList = new ArrayList<>();
    GlobalApplication globalApplication;
    APIInterface apiInterface;
    ProgressDialog progressDialog;
    LinearLayout llRating, llNoService;
    TextView tvTicketId;
    RatingBar ratingBar;
    /**
     * Server id of the ticket being rated, which doRateTicket sends; the text in tvTicketId comes
     * from getTicketId instead.
     */
    Integer ticketID;
    /**
     * Position in rateTicketList of the next ticket to rate. It is never reset when the
     * list is replaced.
     */
    Integer ticketIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_list);

        globalApplication = (GlobalApplication) getApplicationContext();
        listView = (ListView) findViewById(R.id.listView);
        // Until the first response the list is bound to the empty rateTicketList, so no rows show.
        ticketListAdapter = new TicketListAdapter(UserTicketListActivity.this, rateTicketList);
        listView.setAdapter(ticketListAdapter);
        llRating = (LinearLayout) findViewById(R.id.llRating);
        llNoService = (LinearLayout) findViewById(R.id.llNoService);
        tvTicketId = (TextView) findViewById(R.id.tvTicketId);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        getUserOpenTicketList();
    }

    /**
     * Empty, so the back key is ignored on this tab.
     */
    @Override
    public void onBackPressed() {
    }

    private void getUserOpenTicketList() {
        progressDialog = LoadingDialog.show(UserTicketListActivity.this, "Fetching Services", "Please wait...");
        apiInterface = APIClient.getClient(UserTicketListActivity.this).create(APIInterface.class);
        Call<TicketListResponeModel> ticketCall = apiInterface.doGetUserOpenTicketList(globalApplication.getUserID());
        ticketCall.enqueue(new Callback<TicketListResponeModel>() {

            @Override
            public void onResponse(Call<TicketListResponeModel> call,
                                   Response<TicketListResponeModel> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                // Hidden on every response, so the no-service panel shows only for a 200 response
                // with no open tickets.
                llNoService.setVisibility(View.GONE);
                if (response.code() == 200) {
                    if (response.body().getData().size() == 0) {
                        llNoService.setVisibility(View.VISIBLE);
                    }
                    displayTicketDatas(response.body().getData());
                    // The rating request runs only after a 200 open-ticket response; on any other
                    // outcome the rating panel keeps its layout visibility.
                    getUserRateTickets();
                } else
                    Utils.showToast(UserTicketListActivity.this, "Failed to fetch services.");
            }

            @Override
            public void onFailure(Call<TicketListResponeModel> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(UserTicketListActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Stores the id in GlobalApplication before starting UserTicketDetailActivity, which reads it
     * back in doGetTicketDetail, so the store must come first.
     */
    public void naviagteToTicketDetail(Integer ticketID) {
        globalApplication.setTicketID(ticketID);
        Intent intent = new Intent(getApplicationContext(), UserTicketDetailActivity.class);
        startActivity(intent);
    }

    private void displayTicketDatas(List<Datum> ticketList) {
        ticketListAdapter = new TicketListAdapter(UserTicketListActivity.this, ticketList);
        listView.setAdapter(ticketListAdapter);
    }

    private void getUserRateTickets() {
        apiInterface = APIClient.getClient(UserTicketListActivity.this).create(APIInterface.class);
        // No loading dialog covers this request; a failure shows a toast but leaves the panel as
        // it was.
        Call<TicketListResponeModel> ticketCall = apiInterface.doGetUserRateTickets(globalApplication.getUserID());
        ticketCall.enqueue(new Callback<TicketListResponeModel>() {
            @Override
            public void onResponse(Call<TicketListResponeModel> call, Response<TicketListResponeModel> response) {
                Log.d("TAG", response.code() + "");
                if (response.code() == 200) {
                    rateTicketList = response.body().getData();
                    if (rateTicketList.size() > 0) {
                        llRating.setVisibility(View.VISIBLE);
                        // The panel opens on the first ticket, which matches ticketIndex 0, so the
                        // first tap rates the ticket already shown.
                        tvTicketId.setText(rateTicketList.get(0).getTicketId());
                        ticketID = rateTicketList.get(0).getId();
                    } else
                        llRating.setVisibility(View.GONE);
                } else
                    llRating.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<TicketListResponeModel> call, Throwable t) {
                Utils.showToast(UserTicketListActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * The clicked view is not checked, so every click routed here acts as a rating submit. With
     * two tickets, the first tap rates index 0 and moves to 1, the second rates index 1 and moves
     * to 2, and any later tap only hides the panel.
     */
    public void onClickButton(View v) {
        if (ticketIndex < rateTicketList.size()) {
            tvTicketId.setText(rateTicketList.get(ticketIndex).getTicketId());
            ticketID = rateTicketList.get(ticketIndex).getId();
            doRateTicket();
        } else
            llRating.setVisibility(View.GONE);

        // The index moves on right away, before doRateTicket's asynchronous callback runs, so that
        // callback sees the next position.
        ticketIndex++;
    }

    private void doRateTicket() {
        progressDialog = LoadingDialog.show(this, "Submitting Rating", "Please wait...");
        JsonObject params = new JsonObject();
        // The RatingBar value is a float, sent as the rating property of the JSON body.
        params.addProperty("rating", ratingBar.getRating());

        apiInterface = APIClient.getClient(UserTicketListActivity.this).create(APIInterface.class);
        // Sends ticketID, which onClickButton has just set from the ticket at the old index.
        Call<JSONObject> updateCall = apiInterface.doRateTicket(ticketID, params);
        updateCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Log.d("TAG", response.code() + "");
                progressDialog.dismiss();
                if (response.code() == 200) {
                    Utils.showToast(UserTicketListActivity.this, "Rating submit successful.");
                    // onClickButton has already advanced the index. Hides the panel once the last
                    // ticket is rated, else names the ticket that the next tap rates. For example,
                    // with three tickets the panel hides when ticketIndex reaches 3.
                    if (ticketIndex >= rateTicketList.size())
                        llRating.setVisibility(View.GONE);
                    else
                        tvTicketId.setText(rateTicketList.get(ticketIndex).getTicketId());
                } else
                    Utils.showToast(UserTicketListActivity.this, "Failed to submit rating.");
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showToast(UserTicketListActivity.this, t.getLocalizedMessage());
            }
        });
    }
}
