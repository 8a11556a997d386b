/*
 * Adapts a user's ticket list to rows that show each ticket's ticketId, its status text colored
 * from a fixed five-entry status table, and its createdAt time shifted by 5h30m and reformatted.
 * Row data comes straight from the list passed in and is read again on each getCount, getItem and
 * getView call. A tap on a row passes the ticket's id to
 * UserTicketListActivity.naviagteToTicketDetail, so the constructor's context must be that
 * activity.
 */
package com.main.acube.olive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.acube.olive.R;
import com.main.acube.olive.activity.UserTicketListActivity;
import com.main.acube.olive.model.TicketList.Datum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TicketListAdapter extends BaseAdapter {


    private static LayoutInflater inflater = null;
    private Context context;

    private List<Datum> ticketListResponeModel;

    public TicketListAdapter(Context context, List<Datum> ticketListResponeModel) {
        this.context = context;
        this.ticketListResponeModel = ticketListResponeModel;


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ticketListResponeModel.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketListResponeModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row's place in the list, not the ticket.
        return position;
    }


    private class Holder {


        TextView tvMemberName;
        TextView tvDate_member;

        TextView tvStatus;

        LinearLayout llStatus;


    }


    /**
     * Inflates and binds a fresh row on each call; convertView is never used, and the Holder only
     * groups the views looked up in this call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View vi  = inflater.inflate(R.layout.activity_listview, parent, false);

        Holder holder = new Holder();

        holder.tvMemberName = (TextView) vi.findViewById(R.id.Member_Name);

        holder.tvDate_member = (TextView) vi.findViewById(R.id.Date_member);

        holder.tvStatus = (TextView) vi.findViewById(R.id.Status);
        holder.llStatus = (LinearLayout) vi.findViewById(R.id.llStatus);



        final Datum eachObj = ticketListResponeModel.get(position);

        holder.tvMemberName.setText(eachObj.getTicketId());
        holder.tvStatus.setText(eachObj.getStatus());




        // Matching is exact and case-sensitive; a null status throws NullPointerException, and
        // statuses not listed keep the layout's colors.
        switch (eachObj.getStatus()) {
            case "Waiting":
                holder.tvStatus.setTextColor(Color.parseColor("#fbbc05"));
                holder.llStatus.setBackgroundColor(Color.parseColor("#fbbc05"));
                break;


           case "Service confirm":
               holder.tvStatus.setTextColor(Color.parseColor("#34a853"));
               holder.llStatus.setBackgroundColor(Color.parseColor("#34a853"));
               break;


            case "Inprogress":
                holder.tvStatus.setTextColor(Color.parseColor("#4285f4"));
                holder.llStatus.setBackgroundColor(Color.parseColor("#4285f4"));
                break;


            case "Hold":
                holder.tvStatus.setTextColor(Color.parseColor("#ea4335"));
                holder.llStatus.setBackgroundColor(Color.parseColor("#ea4335"));
                break;

            case "Solved":
                holder.tvStatus.setTextColor(Color.parseColor("#f4f4f4"));
                holder.llStatus.setBackgroundColor(Color.parseColor("#f4f4f4"));
                break;

        }

        String  givenDateString = eachObj.getCreatedAt();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            // Example: "2021-03-04T10:15:30.000Z" is reduced to "2021-03-04 10:15:30.000" and read
            // in the device's default zone; a null createdAt throws NullPointerException, which
            // the catch does not cover.
            Date mDate = sdf.parse(givenDateString.replace("T", " ").replace("Z",""));

            // This adds 19,800,000 ms in all; in a UTC zone the example shows "04-03-2021 03:45
            // PM".
            long timeInMilliseconds= mDate.getTime() + (3600000 * 5) + (60000 * 30) ; // Adding 5hours30min
            System.out.println("Date in milli :: " + timeInMilliseconds);
            String dateString = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date(timeInMilliseconds));
            holder.tvDate_member.setText(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The final eachObj lets the listener use this row's ticket id; any context other than
        // UserTicketListActivity fails the cast when the row is tapped.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                                                ((UserTicketListActivity) context).naviagteToTicketDetail(eachObj.getId());


            }
        });



        return vi;
    }









}
