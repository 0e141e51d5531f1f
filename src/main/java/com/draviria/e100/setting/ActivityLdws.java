/*
 * Edits two values, left and right, each from 1 to 5 in its picker, stored together in the uLDWS
 * int of the CNSConfig passed in the launching intent. onCreate unpacks them from bytes 1 and 3 of
 * that int into two NumberPickers. Confirm packs the picker values back as two big-endian shorts,
 * sets an OK result carrying the config, and sends the packed int as a CNSSimpleIndex with command
 * 41081. The static onReceive handles reply 41082, copies the packed value into mConfig.uLDWS when
 * the result is not negative, and posts finish. mContext, mConfig, mSelectedOpt and mButtonConfirm
 * are static so onReceive can reach them, which means onCreate must have run first.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.draviria.e100.utils.Logger;
import com.evbelix.MainProtocol;
import com.evbelix.R;

import java.nio.ByteBuffer;

public class ActivityLdws extends Activity {


    private LinearLayout mBottomLinearLayout;
    private LinearLayout mBottomLinearLayout1;
    private LinearLayout mBottomLinearLayout2;
    private LinearLayout mBottomLinearLayout3;
    private Button mButtonCancel;
    private static Button mButtonConfirm;

    private static Context mContext;
    private int mMenuPosition;
    /**
     * The config object from the intent: onCreate reads uLDWS from it, confirm puts it in the
     * result intent, and onReceive writes the confirmed value into it.
     */
    private static CNSConfig mConfig;

    private int optPos;
    /**
     * Holds the packed int, first as the incoming uLDWS in onCreate and then as the value built on
     * confirm, which onReceive copies into mConfig.
     */
    private static int mSelectedOpt;
    private int mSelectedOpt_L;
    private int mSelectedOpt_R;
    private TextView tv;
    private TextView tv1;
    private short mSelectedOpt_LShort;
    private short mSelectedOpt_RShort;
    private int mSelectedOpt_L_Picker;
    private int mSelectedOpt_R_Picker;

    private static ProgressDialog mProgressDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that initialises this class, and
     * handleMessage expects msg.obj to be a String array holding the title then the message.
     * onReceive only posts a Runnable to it, which runs without going through handleMessage.
     */
    static final Handler displayAlertHandler = new Handler() {

        public void handleMessage(Message msg) {

            String message[] = (String[]) msg.obj;
            displayInfoAlert(message[0], message[1]);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_ldws);

        mContext = this;
        Intent intent = getIntent();
        mMenuPosition = intent.getIntExtra("draviria.w350.menu.position", 0);

        // The extra must be present, because a null mConfig throws at the next line.
        mConfig = intent.getParcelableExtra("draviria.w350.config");
        Logger.e("Tester ldws OnCreate mConfig.uLDWS" + mConfig.uLDWS);
        mSelectedOpt = mConfig.uLDWS;

        // Left sensitivity sits in byte 1, right sensitivity in byte 3 (big-endian)
        byte[] bytes = intTobyte(mSelectedOpt);
        System.out.println(" LDWS_LOG byte[] bytes : " + bytes[1]);
        // Only bytes 1 and 3 are read, as signed bytes, and bytes 0 and 2 are dropped. For
        // example, uLDWS 0x00030005 gives {0, 3, 0, 5}, so left is 3 and right is 5.
        mSelectedOpt_L = bytes[1];
        mSelectedOpt_R = bytes[3];
        Logger.e("Tester ldws bytes[1]: " + bytes[1] + "Tester ldws bytes[3]: " + bytes[3]);

        Logger.e("Tester ldws OnCreate mSelectedOpt \u0410\u044c: " + mSelectedOpt_L);
        Logger.e("Tester ldws OnCreate mSelectedOpt \u0410\u044c: " + mSelectedOpt_R);
        // Both setup methods must run after mSelectedOpt_L and mSelectedOpt_R are set, because
        // they seed the pickers from them.
        setupUI();
        setupUI11();
        Logger.e("Tester ldws OnCreate mSelectedOpt \u0418\u0414: " + mSelectedOpt_L);
        Logger.e("Tester ldws OnCreate mSelectedOpt \u0418\u0414: " + mSelectedOpt_R);

        mBottomLinearLayout = (LinearLayout)findViewById(R.id.main_bottom_linearlayout);

        mBottomLinearLayout1 = (LinearLayout)findViewById(R.id.main_bottom_linearlayout1);

        mBottomLinearLayout2 = (LinearLayout)findViewById(R.id.main_bottom_linearlayout2);
        mButtonCancel = (Button)findViewById(R.id.button_cancel);
        mButtonConfirm = (Button)findViewById(R.id.button_confirm);
        mButtonCancel.setOnClickListener(mClickListener);
        mButtonConfirm.setOnClickListener(mClickListener);

        mBottomLinearLayout3 = (LinearLayout)findViewById(R.id.main_bottom_linearlayout3);
        // The two labels get weight 1 each, so they share the row's spare width equally.
        TextView text00 = new TextView(this);
        text00.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
        text00.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        text00.setPadding(20, 10, 10, 10);
        text00.setTextColor(Color.parseColor("#000000"));
        text00.setTextSize(20);
        text00.setText(R.string.Sensitive_Left);
        text00.setGravity(Gravity.CENTER_HORIZONTAL);
        mBottomLinearLayout3.addView(text00);
        TextView text11 = new TextView(this);
        text11.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
        text11.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        text11.setPadding(20, 10, 10, 10);
        text11.setTextColor(Color.parseColor("#000000"));
        text11.setTextSize(20);
        text11.setText(R.string.Sensitive_Right);
        text11.setGravity(Gravity.CENTER_HORIZONTAL);
        mBottomLinearLayout3.addView(text11);


    }
    /**
     * Returns the four bytes of i in ByteBuffer's default big-endian order; for example,
     * 0x00020004 becomes {0, 2, 0, 4}.
     */
    public static byte[] intTobyte(int i){
        ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE);
        //intbyte변환
        buff.putInt(i);
        //바이트 범위 변환 결과 출력
        System.out.println("intTobyte : " + buff);

        return buff.array();
    }
    /**
     * Returns the two bytes of i in big-endian order; for example, 3 becomes {0, 3}. Confirm uses
     * it to build each half of the packed int.
     */
    public static byte[] shortTobyte(short i) {
        ByteBuffer buff = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
        //shortbyte변환
        buff.putShort(i);
        //바이트 범위 변환 결과 출력
        System.out.println("intTobyte : " + buff);

        return buff.array();
    }

    public void setupUI() {

        tv = (TextView) findViewById(R.id.tvId);

        NumberPicker np = (NumberPicker) findViewById(R.id.npId);

        // The copy only seeds the label and the picker; after that, the listener writes directly
        // to mSelectedOpt_L, which confirm reads.
        mSelectedOpt_L_Picker = mSelectedOpt_L;

        // The range is set before setValue, so the start value is applied within 1 to 5.
        np.setMaxValue(5);
        np.setMinValue(1);


        tv.setText("L" + mSelectedOpt_L_Picker);
        np.setValue(mSelectedOpt_L_Picker);

        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tv.setText("L" + newVal);
                mSelectedOpt_L = newVal;
            }
        });
    }
    public void setupUI11() {

        tv1 = (TextView) findViewById(R.id.tvId11);

        NumberPicker np = (NumberPicker) findViewById(R.id.npId11);

        // Same as setupUI but for the right value: the copy seeds the R label and picker, and the
        // listener updates mSelectedOpt_R.
        mSelectedOpt_R_Picker = mSelectedOpt_R;

        np.setMaxValue(5);
        np.setMinValue(1);


        tv1.setText("R" + mSelectedOpt_R_Picker);
        np.setValue(mSelectedOpt_R_Picker);

        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                tv1.setText("R" + newVal);
                mSelectedOpt_R = newVal;
            }
        });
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


    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                // Cancel closes without setting a result, so the caller gets the Activity default
                // result.
                case R.id.button_cancel:
                    Logger.d("#### "+getClass().getName()+"::onClick    cancel clicked!! ####");

                    finish();
                    break;

                case R.id.button_confirm:
                    Logger.d("#### "+getClass().getName()+"::onClick    confirm clicked!! ####");

                        // Picker values are 1 to 5, so the casts to short keep them unchanged.
                        mSelectedOpt_LShort = (short) mSelectedOpt_L;
                        mSelectedOpt_RShort = (short) mSelectedOpt_R;
                        Logger.e("Tester ldws mClickListener L:" + mSelectedOpt_L);
                        Logger.e("Tester ldws mClickListener R:" + mSelectedOpt_R);

                        byte[] sh_to_byte1 = shortTobyte(mSelectedOpt_LShort);
                        byte[] sh_to_byte2 = shortTobyte(mSelectedOpt_RShort);

                        // Pack left and right as two big-endian shorts into one int
                        byte[] byteArray = new byte[sh_to_byte1.length  + sh_to_byte2.length];

                        System.arraycopy(sh_to_byte1, 0, byteArray, 0, sh_to_byte1.length);
                        System.arraycopy(sh_to_byte2, 0, byteArray, sh_to_byte1.length, sh_to_byte2.length);

                        // For left 2 and right 4, the array is {0, 2, 0, 4}, giving 0x00020004,
                        // which is 131076; onCreate's reads of byte 1 and byte 3 turn it back into
                        // 2 and 4.
                        mSelectedOpt = ByteBuffer.wrap(byteArray).getInt();
                        System.out.println(mSelectedOpt);

                        Logger.e("Tester ldws" + mSelectedOpt);


                    // The OK result with the enable flag is set on every confirm press, before the
                    // send outcome is known, so a failed send also closes with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("draviria.w350.config", mConfig);
                    intent.putExtra("draviria.w350.enable", true);
                    setResult(RESULT_OK, intent);

                    MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                    index.setIndex(mSelectedOpt);
                    Logger.e("Tester NAT_CMD_FSS_LWDS 111 ");
                    // The screen closes when the reply arrives, in onReceive, so the result holds
                    // the confirmed value; it closes at once when the request cannot be sent.
                    if (MainProtocol.send(41081, index.getBytes(), 3) < 0) finish();
                    Logger.e("Tester NAT_CMD_FSS_LWDS 222 ");
                    // Disabled after a successful send so the value cannot be sent again while the
                    // reply is pending; nothing here enables it again.
                    mButtonConfirm.setEnabled(false);

                    break;

                default:
                    Logger.d("what????????");
                    break;
            }
        }
    };


    /**
     * The result is parsed for every cmd before the switch. Only 41082 with a result of 0 or more
     * copies mSelectedOpt into mConfig.uLDWS; any 41082 then closes the screen.
     */
    public static void onReceive(int cmd, byte[] data) {
        Logger.e("Tester ldws onReceive 111");
        MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
        Log.d("devlog", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");

        Logger.e("Tester ldws onReceive 222");

        switch (cmd) {
            case 41082:

                if (result.getResult() >= 0) {
                    mConfig.uLDWS = mSelectedOpt;

                    Logger.e("Tester ldws OnReceive mConfig.uLDWS : " + mConfig.uLDWS + "Tester ldws OnReceive mSelectedOpt : " + mSelectedOpt);
                }
                // finish is posted to displayAlertHandler so that it runs on that handler's looper
                // rather than on the thread that called onReceive.
                displayAlertHandler.post(new Runnable() {
                    public void run() {
                        ((Activity) mContext).finish();
                    }
                });
                break;

            default:
                Log.d("devlog", "what????????");
                break;
        }
    }

    /**
     * Builds a non-cancelable alert whose positive button only dismisses it. It uses the static
     * mContext, so onCreate must have run first.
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
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }
}
