/*
 * Lets the user pick a date and time, checks each field against fixed ranges, and sends the values
 * as a MainProtocol.CNSTime with command 40977. The reply comes back through the static onReceive,
 * which reads command 40978 as a CNSResult and hands a title and message pair to
 * displayAlertHandler, so the alert is shown on that handler's looper. onCreate must run first,
 * because the static methods depend on mContext and mButtonConfirm, which it sets. The confirm
 * button is disabled on each confirm press and is enabled again only when the user presses an
 * alert's positive button.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evbelix.MainProtocol;
import com.evbelix.R;

public class ActivityDateAndTime extends Activity  {
    private Button mButtonCancel;
    /**
     * Static so that the static displayInfoAlert can re-enable it; it holds the button of the most
     * recently created instance.
     */
    private static Button mButtonConfirm;

    /**
     * Set in onCreate and read by the static methods for resources, for building dialogs and for
     * the finishing check; a later instance replaces it.
     */
    private static Context mContext;

    private DatePicker mDatePickerDate;
    private TimePicker mTimePickerTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_date_and_time);

        mContext = this;

        mDatePickerDate = (DatePicker)findViewById(R.id.datepicker_date);
        mTimePickerTime = (TimePicker)findViewById(R.id.timepicker_time);

        mButtonCancel = (Button)findViewById(R.id.button_date_and_time_cancel);
        mButtonConfirm = (Button)findViewById(R.id.button_date_and_time_confirm);

        // dateSet has no body, so the pickers keep the values the layout gives them.
        dateSet();

        mButtonCancel.setOnClickListener(mClickListener);
        mButtonConfirm.setOnClickListener(mClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a non-cancelable alert with one positive button, so the user can leave it only
     * through that button, which re-enables confirm. It is called directly from the click handler
     * on the confirm path and through displayAlertHandler from onReceive; both need mContext to be
     * set.
     */
    public static void displayInfoAlert(String title, String message)
    {
        String strConfirm = mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(strConfirm, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        mButtonConfirm.setEnabled(true);
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.button_date_and_time_cancel:
                    Log.d("devlog", "#### "+getClass().getName()+"::onClick    cancel clicked!! ####");

                    finish();

                    break;
                case R.id.button_date_and_time_confirm:
                    Log.d("devlog", "#### "+getClass().getName()+"::onClick    confirm clicked!! ####");
                    // Disabled before validation so repeated presses cannot send twice. Every path
                    // that ends in an alert enables it again when the alert is dismissed, and a
                    // successful send leaves it disabled until the reply's alert is dismissed.
                    mButtonConfirm.setEnabled(false);

                    int year = mDatePickerDate.getYear();
                    // DatePicker months count from 0, so January is 0 and becomes 1 here.
                    int month = mDatePickerDate.getMonth() + 1;
                    int day = mDatePickerDate.getDayOfMonth();
                    int hour = mTimePickerTime.getCurrentHour();
                    int minute = mTimePickerTime.getCurrentMinute();

                    // All bounds are inclusive, and the day is checked only against 1 to 31, not
                    // against the length of the month. For example, 2038 fails the year check,
                    // shows the error alert and sends nothing, while 2014-01-01 00:00 passes.
                    if(year > 2037 || year < 2014 || month > 12 || month < 1 || day> 31 || day < 1  || hour > 23 || hour < 0 || minute > 59 || minute < 0){
                        Log.d("devlog", "get time failed");
                        displayInfoAlert(getResources().getString(R.string.setting_date_and_time_title),
                                getResources().getString(R.string.setting_date_and_time_error));
                    } else {
                        MainProtocol.CNSTime cnsTime = new MainProtocol.CNSTime();
                        cnsTime.setYear(year);
                        cnsTime.setMonth(month);
                        cnsTime.setDay(day);
                        cnsTime.setHour(hour);
                        cnsTime.setMinute(minute);
                        Log.d("devlog", "#### "+ mDatePickerDate.getYear() + "/" + (mDatePickerDate.getMonth()+1) + "/" + mDatePickerDate.getDayOfMonth() + " " +
                                mTimePickerTime.getCurrentHour() + ":" + mTimePickerTime.getCurrentMinute() + " ####");

                        // A negative return from send shows the error alert at once; a
                        // non-negative one waits for the 40978 reply in onReceive.
                        int res = MainProtocol.send(40977, cnsTime.getBytes(), 5);

                        if(res < 0) {
                            displayInfoAlert(getResources().getString(R.string.setting_date_and_time_title),
                                    getResources().getString(R.string.setting_date_and_time_error));
                        }
                    }

                    break;

                default:
                    Log.d("devlog", "what????????");
                    break;
            }

        }
    };
    public void dateSet(){
    }

    /**
     * The no-argument Handler binds to the looper of the thread that initialises this class.
     * onReceive shows its alerts through this handler instead of showing them on its own thread,
     * and none once the screen has been closed.
     */
    static final Handler displayAlertHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (((Activity) mContext).isFinishing()) return;

            // msg.obj must be a two-element String array with the title at index 0 and the message
            // at index 1, as onReceive builds it.
            String message[] = (String[])msg.obj;
            displayInfoAlert(message[0], message[1]);
        }
    };

    /**
     * Only cmd 40978 is handled. Its data is parsed as a CNSResult; a negative result picks the
     * error text and any other result the completion text, and other commands are ignored.
     */
    public static void onReceive(int cmd, byte[] data) {
        Log.d("devlog", "#### onReceive cmd = "+cmd+" ####");
        switch(cmd) {
            case 40978:
                MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
                if(result.getResult() < 0) {

                    String _message[] = new String[2];
                    _message[0] = mContext.getResources().getString(R.string.setting_date_and_time_title);
                    _message[1] = mContext.getResources().getString(R.string.setting_date_and_time_error);

                    // obtainMessage returns a pooled Message already targeted at
                    // displayAlertHandler.
                    Message message = displayAlertHandler.obtainMessage();
                    message.obj = _message;

                    displayAlertHandler.sendMessage(message);
                }else{

                    String _message[] = new String[2];
                    _message[0] = mContext.getResources().getString(R.string.setting_date_and_time_title);
                    _message[1] = mContext.getResources().getString(R.string.setting_date_and_time_conplete);

                    Message message = displayAlertHandler.obtainMessage();
                    message.obj = _message;

                    displayAlertHandler.sendMessage(message);
                }
                break;

            default:
                break;
        }
    }
}
