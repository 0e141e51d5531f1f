/*
 * Builds a two-tab screen: the first tab hosts the MainFileListView1 activity and the second hosts
 * MainFileListView_blackbox1. The second tab is enabled only when the Wi-Fi DHCP gateway, written
 * as a dotted address, equals MainProtocol.SERVERIP. A shared btn_descend button starts hidden,
 * and onTabChanged shows it only while the blackbox tab is current. Each click reads the stored
 * direction flag from the "save_edit" preferences, passes 1 or 0 to FileList on the object chosen
 * by flag_black (2 to 5), swaps the button image by country and stores the flipped flag. The
 * static mContext and btn_descend fields let other classes reach this activity and its button.
 */
package com.evbelix;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

/**
 * Tab host that registers itself as the tab-change listener, so onTabChanged decides when the
 * descend button can be seen.
 */
public class MainFileListView extends TabActivity implements TabHost.OnTabChangeListener {
    /**
     * Set to this activity in onCreate before the first tab starts; being static, it points at
     * whichever instance was created most recently.
     */
    public static Context mContext;
    private String country;

    int button_click_flag2 = 0;
    int button_click_flag3 = 0;
    int button_click_flag4 = 0;
    int button_click_flag5 = 0;
    int button_click_flag6 = 0;
    /**
     * Holds 0 or 1 and decides which argument FileList gets on the next click. It is reloaded from
     * the "save_edit" preference at the start of every click, so the stored value carries the
     * state between clicks and across launches, not this field.
     */
    int up_down_flag = 0;
    /**
     * Static so code outside this activity can reach the button; onCreate and onTabChanged both
     * assign it from R.id.btn_descend in the current layout.
     */
    public static Button btn_descend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout is built with it.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_filelistview);

        Resources res = getResources();
        TabHost tabHost = getTabHost();

        // The first tab's content is a separate activity that runs inside this tab host.
        Intent intent = new Intent().setClass(this,
                MainFileListView1.class);
        String file = res.getString(R.string.tab_download_file);
        String blackbox = res.getString(R.string.tab_download_blackbox);

        // Each tab's tag and its label are the same localized string, so onTabChanged must compare
        // against that same resource to recognise a tab.
        TabHost.TabSpec spec = tabHost.newTabSpec(file).setIndicator(file,
                res.getDrawable(android.R.drawable.ic_menu_agenda))
                .setContent(intent);
        // This is assigned before the first addTab. That call makes the first tab current and
        // starts its activity, so mContext already points here when that activity starts.
        mContext = this;

        tabHost.addTab(spec);

        // This is the second tab, at index 1; the title lookup and the enabling code below depend
        // on this addTab order.
        intent = new Intent().setClass(this, MainFileListView_blackbox1.class);
        spec = tabHost
                .newTabSpec(blackbox)
                .setIndicator(blackbox,
                        res.getDrawable(android.R.drawable.ic_menu_edit))
                .setContent(intent);
        tabHost.addTab(spec);

        // Titles are reached by child index of the tab widget, so these indexes must match the
        // order in which the tabs were added.
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0)
                .findViewById(android.R.id.title);
        TextView tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
                .findViewById(android.R.id.title);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo aDhcpInfo = wifiManager.getDhcpInfo();
        int nIP = aDhcpInfo.gateway;
        String sIP = String.format("%d.%d.%d.%d", (nIP & 0xff),
                (nIP >> 8 & 0xff), (nIP >> 16 & 0xff), (nIP >> 24 & 0xff));

        Log.e("HAN2", "ipAddress =" + sIP);

        // Registered after both tabs exist, so it is not called for the tab made current by the
        // first addTab; btn_descend therefore stays hidden until the user switches tabs.
        tabHost.setOnTabChangedListener(this);

        // The blackbox tab is only usable when connected to the device's access point
        if (sIP.equals(MainProtocol.SERVERIP)) {
            // The check runs once in onCreate, so joining or leaving that network later does not
            // change the tab's state while this activity lives.
            tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
            tabHost.getTabWidget().getChildTabViewAt(1).setClickable(true);
        } else {
            tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
            tabHost.getTabWidget().getChildTabViewAt(1).setClickable(false);
            tv1 = (TextView) tabHost.getTabWidget().getChildAt(1)
                    .findViewById(android.R.id.title);
            // The title is greyed as well, because a disabled tab need not look different.
            tv1.setTextColor(Color.parseColor("#999999"));

        }

        LinearLayout main_linear = (LinearLayout) this
                .findViewById(R.id.main_linear);

        // Hidden at start because the first tab is current; onTabChanged makes it visible for the
        // blackbox tab.
        btn_descend = (Button) this.findViewById(R.id.btn_descend);
        btn_descend.setVisibility(View.GONE);
        btn_descend.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The country is read on every click, so a locale change affects the next image
                // choice.
                Locale systemLocale = getResources().getConfiguration().locale;
                country = systemLocale.getCountry();
                // The same file name and key are used for reading and writing. A missing value
                // reads as 0, so the very first click passes 1 to FileList.
                SharedPreferences Pref_edit = getSharedPreferences("save_edit", MODE_PRIVATE);
                if (Pref_edit != null) {
                    up_down_flag = Pref_edit.getInt("save_edit", 0);
                    Log.e("HAN7", "up_down_flag =" + up_down_flag);
                }

                // flag_black is read through a newly built object, not the running tab activity,
                // so the branch depends on what that field holds for a fresh instance (the shared
                // value, if the field is static). When it is not 2 to 5, the click changes nothing
                // and stores nothing.
                MainFileListView_blackbox1 blackbox1 = new MainFileListView_blackbox1();
                Log.e("HAN3", "blackbox1.flag_black =" + blackbox1.flag_black);


                // The four branches have the same shape and differ only in which class receives
                // FileList.
                if (blackbox1.flag_black == 2) {
                    MainFileListView_blackbox2 blackbox2 = new MainFileListView_blackbox2();

                    Log.e("HAN3", "button_click_flag2 =" + button_click_flag2);

                    // When the flag is 0, FileList gets 1, the flag becomes 1 and the "down" image
                    // is shown. When the flag is 1, FileList gets 0, the flag becomes 0 and the
                    // "up" image is shown.
                    if (up_down_flag == 0) {
                        blackbox2.FileList(1);
                        up_down_flag = 1;
                        // KR uses the plain drawable and every other country uses the _eng one;
                        // HK, TW or CN then overwrite it with _chn. For TW, the button is first
                        // set to updown_down_eng and then to updown_down_chn.
                        if (country.equals("KR")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down_eng);
                        }
                        if (country.equals("HK") || country.equals("TW") || country.equals("CN")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down_chn);
                        }
                        Log.e("HAN7", "2222222222button_click_flag2 =" + button_click_flag2);
                        // commit writes synchronously, so the read at the start of the next click
                        // already sees the flipped value.
                        SharedPreferences Pref_save = getSharedPreferences("save_edit", MODE_PRIVATE);
                        if (Pref_save != null) {
                            SharedPreferences.Editor editor = Pref_save.edit();
                            editor.putInt("save_edit", up_down_flag);//키값, 데이터
                            editor.commit();
                        }

                    } else {
                        up_down_flag = 0;
                        // Here the flag is reset before the call, unlike the other branch, but
                        // FileList receives a literal, so the order does not change what it gets.
                        blackbox2.FileList(0);

                        Log.e("HAN7", "33333333333button_click_flag2 =" + button_click_flag2);

                        if (country.equals("KR")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up_eng);
                        }
                        if (country.equals("HK") || country.equals("TW") || country.equals("CN")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up_chn);
                        }
                        SharedPreferences Pref_save = getSharedPreferences("save_edit", MODE_PRIVATE);
                        if (Pref_save != null) {
                            SharedPreferences.Editor editor = Pref_save.edit();
                            editor.putInt("save_edit", up_down_flag);//키값, 데이터
                            editor.commit();
                        }

                    }
                }

                // Same toggle, image choice and save as for value 2, applied to
                // MainFileListView_blackbox3.
                if (blackbox1.flag_black == 3) {
                    MainFileListView_blackbox3 blackbox3 = new MainFileListView_blackbox3();
                    Log.e("HAN3", "button_click_flag3 =" + button_click_flag3);
                    if (up_down_flag == 0) {
                        blackbox3.FileList(1);
                        up_down_flag = 1;

                        if (country.equals("KR")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down_eng);
                        }
                        if (country.equals("HK") || country.equals("TW") || country.equals("CN")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down_chn);
                        }
                        SharedPreferences Pref_save = getSharedPreferences("save_edit", MODE_PRIVATE);
                        if (Pref_save != null) {
                            SharedPreferences.Editor editor = Pref_save.edit();
                            editor.putInt("save_edit", up_down_flag);//키값, 데이터
                            editor.commit();
                        }

                    } else {
                        up_down_flag = 0;
                        blackbox3.FileList(0);
                        if (country.equals("KR")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up_eng);
                        }
                        if (country.equals("HK") || country.equals("TW") || country.equals("CN")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up_chn);
                        }
                        SharedPreferences Pref_save = getSharedPreferences("save_edit", MODE_PRIVATE);
                        if (Pref_save != null) {
                            SharedPreferences.Editor editor = Pref_save.edit();
                            editor.putInt("save_edit", up_down_flag);//키값, 데이터
                            editor.commit();
                        }
                    }
                }

                // Same toggle, image choice and save, applied to MainFileListView_blackbox4.
                if (blackbox1.flag_black == 4) {
                    MainFileListView_blackbox4 blackbox4 = new MainFileListView_blackbox4();
                    Log.e("HAN3", "button_click_flag4 =" + button_click_flag4);
                    if (up_down_flag == 0) {
                        blackbox4.FileList(1);
                        up_down_flag = 1;
                        if (country.equals("KR")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down_eng);
                        }
                        if (country.equals("HK") || country.equals("TW") || country.equals("CN")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down_chn);
                        }
                        SharedPreferences Pref_save = getSharedPreferences("save_edit", MODE_PRIVATE);
                        if (Pref_save != null) {
                            SharedPreferences.Editor editor = Pref_save.edit();
                            editor.putInt("save_edit", up_down_flag);//키값, 데이터
                            editor.commit();
                        }

                    } else {
                        up_down_flag = 0;
                        blackbox4.FileList(0);
                        if (country.equals("KR")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up_eng);
                        }
                        if (country.equals("HK") || country.equals("TW") || country.equals("CN")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up_chn);
                        }
                        SharedPreferences Pref_save = getSharedPreferences("save_edit", MODE_PRIVATE);
                        if (Pref_save != null) {
                            SharedPreferences.Editor editor = Pref_save.edit();
                            editor.putInt("save_edit", up_down_flag);//키값, 데이터
                            editor.commit();
                        }
                    }
                }

                // Same toggle, image choice and save, applied to MainFileListView_blackbox5.
                if (blackbox1.flag_black == 5) {
                    MainFileListView_blackbox5 blackbox5 = new MainFileListView_blackbox5();
                    Log.e("HAN3", "button_click_flag5 =" + button_click_flag5);
                    if (up_down_flag == 0) {
                        blackbox5.FileList(1);
                        up_down_flag = 1;
                        if (country.equals("KR")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down);
                        } else {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down_eng);
                        }
                        if (country.equals("HK") || country.equals("TW") || country.equals("CN")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_down_chn);
                        }
                        SharedPreferences Pref_save = getSharedPreferences("save_edit", MODE_PRIVATE);
                        if (Pref_save != null) {
                            SharedPreferences.Editor editor = Pref_save.edit();
                            editor.putInt("save_edit", up_down_flag);//키값, 데이터
                            editor.commit();
                        }

                    } else {
                        up_down_flag = 0;
                        blackbox5.FileList(0);
                        if (country.equals("KR")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up);
                        } else {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up_eng);
                        }
                        if (country.equals("HK") || country.equals("TW") || country.equals("CN")) {
                            btn_descend
                                    .setBackgroundResource(R.drawable.updown_up_chn);
                        }
                        SharedPreferences Pref_save = getSharedPreferences("save_edit", MODE_PRIVATE);
                        if (Pref_save != null) {
                            SharedPreferences.Editor editor = Pref_save.edit();
                            editor.putInt("save_edit", up_down_flag);//키값, 데이터
                            editor.commit();
                        }
                    }
                }

            }
        });

    }

    /**
     * Tabs are tagged with their localized titles, so the blackbox tab is recognised by comparing
     * tabId with that same string resource. Any other tab hides the button.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (tabId
                .equals(getResources().getString(R.string.tab_download_blackbox))) {
            Log.e("HAN3", "\u0457\u00a9\u00b1\u0432 \u0415\u0451\u0491\u041f = " + tabId);
            LinearLayout main_linear = (LinearLayout) this
                    .findViewById(R.id.main_linear);
            // Looked up by id rather than through the static field; both refer to the view with
            // R.id.btn_descend in this layout.
            Button button = (Button) this.findViewById(R.id.btn_descend);
            button.setVisibility(View.VISIBLE);
        } else {
            Log.e("HAN3", "\u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435\u0416\u0414\u0410\u041f \u0451\u00ae\u0405\u0454\u0416\u00ae\u2116\u0446\u0416\u00b0 \u0415\u00ac\u0451\u0407");
            LinearLayout main_linear = (LinearLayout) this
                    .findViewById(R.id.main_linear);
            // The static field is refreshed from this layout before the button is hidden, so other
            // classes see this activity's button.
            btn_descend = (Button) this.findViewById(R.id.btn_descend);
            btn_descend.setVisibility(View.GONE);
        }
    }

}
