/*
 * Scrollable screen with its own back button. Both that button and the hardware Back key open
 * MainWiFiList and finish this activity, so leaving always goes to a freshly started list screen
 * rather than popping the back stack.
 */
package com.evbelix.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.evbelix.R;
import com.evbelix.wifi.MainWiFiList;

public class MainWiFiQuestion extends Activity implements View.OnClickListener {
    ScrollView mScrollV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question);

        Button backbutton = (Button) findViewById(R.id.wifi_back);
        backbutton.setOnClickListener(this);

        mScrollV = (ScrollView) findViewById(R.id.scrollview);
        // Draws the scrollbar outside the padding, fades the vertical edges over 10 pixels, and
        // hides the horizontal bar.
        mScrollV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        mScrollV.setVerticalFadingEdgeEnabled(true);
        mScrollV.setFadingEdgeLength(10);
        mScrollV.setHorizontalScrollBarEnabled(false);


    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.wifi_back) {
            Log.e("HAN2", "wifi\u0411\u045e\u0458\u0423 \u0418\u00ad\u0451\u0439 \u00b0\u040e\u00b1\u0432");
            // The list screen is started anew, and finish drops this screen from the back stack,
            // matching the Back key handling below.
            Intent intent = new Intent(this, MainWiFiList.class);
            startActivity(intent);
            finish();

        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {//BACK버튼 클릭시 WiFi 목록 화면으로 이동한다.
            Intent intent = new Intent(MainWiFiQuestion.this, MainWiFiList.class);
            startActivity(intent);
            finish();

        }
        // Keys other than Back are left to the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }


}
