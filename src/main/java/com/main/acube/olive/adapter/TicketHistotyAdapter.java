/*
 * Adapts a user's ticket list to rows that show the ticket id, the status and a createdAt time
 * shifted by 5h30m. Unlike the two other ticket adapters, every row gets the same light #f4f4f4
 * status color whatever the status, and rows have no click handling. The list given to the
 * constructor is read directly on each call, so changes to it show once the view refreshes.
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
import com.main.acube.olive.model.TicketList.Datum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TicketHistotyAdapter extends BaseAdapter {


    private static LayoutInflater inflater = null;
    private Context context;

    private List<Datum> ticketListResponeModel;

    public TicketHistotyAdapter(Context context, List<Datum> ticketListResponeModel) {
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
        return position;
    }


    private class Holder {


        TextView tvMemberName;
        TextView tvDate_member;

        TextView tvStatus;

        LinearLayout llStatus;


    }


    /**
     * A fresh row is inflated on every call and convertView is ignored.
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

        holder.tvStatus.setTextColor(Color.parseColor("#f4f4f4"));
        holder.llStatus.setBackgroundColor(Color.parseColor("#f4f4f4"));

        String  givenDateString = eachObj.getCreatedAt();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            // T becomes a space and Z is dropped, so "2021-03-04T10:15:30.000Z" parses as
            // 2021-03-04 10:15:30.000 in the device's default zone; other shapes throw
            // ParseException.
            Date mDate = sdf.parse(givenDateString.replace("T", " ").replace("Z",""));

            // 19,800,000 ms is added in all; in a UTC zone the example displays as "04-03-2021
            // 03:45 PM".
            long timeInMilliseconds= mDate.getTime() + (3600000 * 5) + (60000 * 30) ; // Adding 5hours30min
            System.out.println("Date in milli :: " + timeInMilliseconds);
            String dateString = new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(new Date(timeInMilliseconds));
            holder.tvDate_member.setText(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return vi;
    }
}
