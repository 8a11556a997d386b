/*
 * Hosts two tabs inside a TabHost, each running its own activity: the first shows
 * UserTicketListActivity and the second TicketHistoryActivity. onCreate fills parallel arrays of
 * activity class names and icons, then builds one tab per label by index, so the label, icon and
 * activity arrays must keep the same length and order. Back presses are ignored, tab changes are
 * only logged, and a new-ticket button opens NewTicketActivity.
 */
package com.main.acube.olive.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.main.acube.olive.R;

public class TabBarActivity extends TabActivity implements TabHost.OnTabChangeListener {

    String[] strArrayTabNames = {"List", "History"};
    String[] strArrayTabActivityNames;
    int[] intArrrayTabIcons;
    TabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_bar);

        this.mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setOnTabChangedListener(this);

        strArrayTabActivityNames = new String[]{UserTicketListActivity.class.getName(), TicketHistoryActivity.class.getName()};
        intArrrayTabIcons = new int[]{R.drawable.tab1_icon, R.drawable.tab2_icon};

        // Index i ties the three arrays together; for i = 1 this builds the "History" tab with
        // tab2_icon and TicketHistoryActivity.
        for (int i = 0; i < strArrayTabNames.length; i++)
            setupTab(new TextView(this), strArrayTabNames[i], intArrrayTabIcons[i], i);
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The tag is both the tab's id, which onTabChanged later receives, and the label drawn by
     * createTabView.
     */
    private void setupTab(final View view, final String tag, final int icon, final int index) {
        View tabView = createTabView(mTabHost.getContext(), tag, icon);
        Intent intent = new Intent().setClassName(this, strArrayTabActivityNames[index]);
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabView).setContent(intent));
    }

    private static View createTabView(final Context context, final String text, final int icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabText);
        ImageView iv = (ImageView) view.findViewById(R.id.tabIcon);
        tv.setText(text);
        iv.setImageResource(icon);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        Log.d("Tab ID", tabId);
    }

    public void onClickButton(View v) {
        switch (v.getId()) {
            case R.id.btnNewTicket:
                Intent intent = new Intent(getApplicationContext(), NewTicketActivity.class);
                startActivity(intent);
                break;

        }
    }
}
