/*
 * Feeds the administrator's ticket list to an AdapterView: each row shows a ticket's ticketId, its
 * status text tinted from a fixed five-entry status-to-color table, and its createdAt time shifted
 * by 5h30m and reformatted. The list passed to the constructor is held by reference and read again
 * on every getCount, getItem and getView call, so its contents decide which rows exist. Tapping a
 * row hands the ticket's id to the owning activity, so the context given to the constructor must
 * be an AdminTicketListActivity.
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
import com.main.acube.olive.activity.AdminTicketListActivity;
import com.main.acube.olive.model.AdminTicketList.Datum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdminTicketListAdapter extends BaseAdapter {


    private static LayoutInflater inflater = null;
    private Context context;

    private List<Datum> adminTicketListResponeModel;

    public AdminTicketListAdapter(Context context, List<Datum> adminTicketListResponeModel) {
        this.context = context;
        this.adminTicketListResponeModel = adminTicketListResponeModel;


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return adminTicketListResponeModel.size();
    }

    @Override
    public Object getItem(int position) {
        return adminTicketListResponeModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id follows the row's place in the list, not the
        // ticket.
        return position;
    }


    private class Holder {


        TextView tvMemberName;
        TextView tvDate_member;

        TextView tvStatus;

        LinearLayout llStatus;


    }


    /**
     * Inflates a new row on every call and fills it from the Datum at position; convertView is not
     * reused, and the Holder only groups this call's looked-up views.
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




        final Datum eachObj = adminTicketListResponeModel.get(position);


        holder.tvMemberName.setText(eachObj.getTicketId());
        holder.tvStatus.setText(eachObj.getStatus());


        // Matching is exact and case-sensitive; a null status throws NullPointerException, and a
        // status matching none of the five labels keeps the colors set by the layout.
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

        // Example: "2021-03-04T10:15:30.000Z" becomes "2021-03-04 10:15:30.000" and is read in the
        // device's default time zone; a null createdAt throws NullPointerException, which the
        // ParseException catch does not cover.
        String  givenDateString = eachObj.getCreatedAt();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date mDate = sdf.parse(givenDateString.replace("T", " ").replace("Z",""));

            // 5 × 3,600,000 + 30 × 60,000 = 19,800,000 ms; in a UTC zone the example shows as
            // "04-03-2021 03:45 PM".
            long timeInMilliseconds= mDate.getTime() + (3600000 * 5) + (60000 * 30) ; // Adding 5hours30min
            System.out.println("Date in milli :: " + timeInMilliseconds);
            String dateString = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date(timeInMilliseconds));
            holder.tvDate_member.setText(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Because eachObj is final, the listener keeps this row's ticket; with any other context
        // the cast throws ClassCastException when the row is tapped.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                  ((AdminTicketListActivity) context).naviagteToTicketDetail(eachObj.getId());


            }
        });



        return vi;
    }











}
