/*
 * Fills the file tab with five inner tabs, each hosting one of MainFileListView2 to
 * MainFileListView6 through an intent that carries FLAG_ACTIVITY_CLEAR_TOP. The tab titles are
 * shrunk to 10 dip, and the fifth to 8 dip. The fifth tab's indicator is shown only when
 * MainFreeView.mMP3True equals 1.
 */
package com.evbelix;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.draviria.e100.utils.Logger;

/**
 * Runs as the content of the first tab in MainFileListView; it implements the tab-change listener
 * but does nothing on a switch.
 */
public class MainFileListView1 extends TabActivity implements TabHost.OnTabChangeListener {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_filelistview1);

        Resources res = getResources();
        TabHost tabHost = getTabHost();

        Intent intent = new Intent().setClass(this,
                MainFileListView2.class);
        String normal = getResources().getString(R.string.tab_normal);
        String event = getResources().getString(R.string.tab_event);
        String park = getResources().getString(R.string.tab_park);
        String photo = getResources().getString(R.string.tab_photo);
        String p_photo = getResources().getString(R.string.tab_p_photo);

        // The tag and label are the same localized string, and every content intent here gets
        // FLAG_ACTIVITY_CLEAR_TOP.
        TabHost.TabSpec spec = tabHost
                .newTabSpec(normal)
                .setIndicator(normal,
                        res.getDrawable(android.R.drawable.ic_menu_agenda))
                .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MainFileListView3.class);
        spec = tabHost
                .newTabSpec(event)
                .setIndicator(event,
                        res.getDrawable(android.R.drawable.ic_menu_edit))
                .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MainFileListView4.class);
        spec = tabHost
                .newTabSpec(park)
                .setIndicator(park,
                        res.getDrawable(android.R.drawable.ic_menu_edit))
                .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MainFileListView5.class);
        spec = tabHost
                .newTabSpec(photo)
                .setIndicator(photo,
                        res.getDrawable(android.R.drawable.ic_menu_edit))
                .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec);

        // Added last so it sits at index 4, the index that the size and visibility code below
        // relies on.
        intent = new Intent().setClass(this, MainFileListView6.class);
        spec = tabHost
                .newTabSpec(p_photo)
                .setIndicator(p_photo,
                        res.getDrawable(android.R.drawable.ic_menu_edit))
                .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec);

        // Title views are fetched by child index in addTab order: 0 normal, 1 event, 2 park, 3
        // photo, 4 p_photo.
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
                .findViewById(android.R.id.title);
        TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
                .findViewById(android.R.id.title);
        TextView tv2 = (TextView) tabHost.getTabWidget().getChildAt(2)
                .findViewById(android.R.id.title);
        TextView tv3 = (TextView) tabHost.getTabWidget().getChildAt(3)
                .findViewById(android.R.id.title);
        TextView tv4 = (TextView) tabHost.getTabWidget().getChildAt(4)
                .findViewById(android.R.id.title);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // The fifth title gets a smaller size than the other four.
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);

        /* MP3 有者 有 P_Photo 탭 생성  */
        if (MainFreeView.mMP3True == 1){
          Logger.e("Jihun P_Photo ??? ??? ? ???? ?? ???");
            // mMP3True is read once at creation, so a later change does not show or hide the tab
            // until the activity is created again.
            tabHost.getTabWidget().getChildAt(4).setVisibility(View.VISIBLE);
        }else {
            // GONE only hides the indicator; the tab stays in the host at index 4 and can still be
            // made current from code.
            tabHost.getTabWidget().getChildAt(4).setVisibility(View.GONE);
        }

    }
    /**
     * Empty, so switching between the five inner tabs triggers nothing here.
     */
    @Override
    public void onTabChanged(String tabId) {
    }

}
