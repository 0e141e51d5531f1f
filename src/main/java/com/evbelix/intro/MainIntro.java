/*
 * Entry screen that records whether mobile data is on, makes sure storage and coarse location
 * permissions are granted, and then shows the app version before moving on to MainActivity. On API
 * 23 and above, onCreate calls checkPermission. If both permissions are already held, the
 * m_AppAuthority flag lets onCreate continue at once. Otherwise a single request for both is
 * issued, and onRequestPermissionsResult either continues or posts to permissionDialogHandler.
 * That handler shows a dialog whose confirm button ends the activity. Continuing always goes
 * through showVersionAndStartMainActivity, which launches MainActivity after a one-second delay.
 */
package com.evbelix.intro;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.TextView;

import com.draviria.e100.utils.Logger;
import com.evbelix.MainActivity;
import com.evbelix.R;

import java.lang.reflect.Method;

public class MainIntro extends Activity {
    private static final String TAG = "MainIntro";
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    private static final int ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * 1 when reflection reports mobile data on, 0 when it is off or cannot be read; set once per
     * onCreate and static, so it is readable without an instance.
     */
    public static int mMobileData;
    /**
     * Set to 1 only when checkPermission finds both permissions already granted; otherwise it
     * keeps its default 0, so onCreate leaves the launch to the permission callback.
     */
    private int m_AppAuthority;

    // Shows the permission-required dialog; confirming closes the app
    private final Handler permissionDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A new dialog is built on every message, so each denied result shows its own dialog.
            AlertDialog.Builder Dialog_box = new AlertDialog.Builder
                    (MainIntro.this);

            Dialog_box.setPositiveButton(getResources().getString(R.string.action_confirm),
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("WAN1", "111111");

                            // Only this activity closes; MainActivity was never started on this
                            // path, so the user leaves the app flow here.
                            finish();


                            Log.i("WAN1", "222222");
                        }
                    });

            Log.i("WAN1", "333333");

            Dialog_box.setIcon(R.drawable.ic_launcher);
            Dialog_box.setTitle(getResources().getString(R.string.App_authority));
            Dialog_box.setMessage(getResources().getString(R.string.App_authority_content));
            Dialog_box.show();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

        setContentView(R.layout.mainintro);

        // A null from a failed reflection call is treated the same as data off.
        Boolean mobileDataEnabled = isMobileDataEnabled();
        if (mobileDataEnabled != null && mobileDataEnabled) {
            Logger.e("Minho Data On");
            mMobileData = 1;
        } else {
            Logger.e("Minho Data Off");
            mMobileData = 0;
        }

        // Below API 23 permissions are granted at install time, so no check is needed and the app
        // proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
            // When checkPermission had to ask for permissions, the flag is still 0 here and the
            // launch happens later in onRequestPermissionsResult.
            if (m_AppAuthority == 1) {
                showVersionAndStartMainActivity();

            }
        } else {
            showVersionAndStartMainActivity();
        }

    }

    // Reads the hidden getMobileDataEnabled() via reflection; null if unavailable
    private Boolean isMobileDataEnabled() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        try {
            // Uses the runtime class of the manager instance; getDeclaredMethod finds only methods
            // declared on that exact class, not inherited ones.
            Class<?> c = Class.forName(cm.getClass().getName());
            Method m = c.getDeclaredMethod("getMobileDataEnabled");
            // Allows the call to go through even when the method is not public.
            m.setAccessible(true);
            return (Boolean) m.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showVersionAndStartMainActivity() {

        Handler handler = new Handler();
        // The Handler is bound to the looper of the calling thread, the main thread here, and the
        // Runnable runs 1000 ms later; the version text set below appears at once, so it is
        // visible during that delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "run: ");
                Intent intent = new Intent(MainIntro.this, MainActivity.class);
                startActivity(intent);
                // Removing the intro from the back stack means Back from MainActivity does not
                // return to it.
                finish();
            }
        }, 1000);

        TextView view = (TextView) findViewById(R.id.textview_firmware);
        // getAppVersion yields an empty string if the package lookup fails, so the view is left
        // blank instead of the call throwing.
        view.setText(getAppVersion());

    }

    // Application version
    public String getAppVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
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

    // ===========================================================
    // PERMISSION CHECK
    // ===========================
    private void requestPermission() {

        // Both permissions go in one request with code 2, so the answer lands in the third case of
        // onRequestPermissionsResult, with grantResults in this array's order: index 0 storage,
        // index 1 coarse location.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE);

    }


    @TargetApi(23)
    private void checkPermission() {

        // Both must already be granted to set the flag; if either is missing, both are requested
        // again.
        if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            Log.i("WAN1", "WRITE_EXTERNAL_STORAGE ?? ?? ?? ??");
            m_AppAuthority = 1;
        } else {


            requestPermission();

            // These rationale branches only log messages; the request has already been issued
            // above, and none of them changes the flow.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                    ) {

                Log.i("WAN1", "???? ?? ?? ??? ??? ?? ??, ?? ??? ? ? ??? ??? ?? ??");


            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Log.i("WAN1", "???? ?? ?? ??? ??? ?? ??, WRITE_EXTERNAL_STORAGE ?? ??? ??? ??? ?? ??");


            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                Log.i("WAN1", "???? ?? ?? ??? ??? ?? ??, ACCESS_COARSE_LOCATION ?? ??? ??? ??? ?? ??");


            } else {

                Log.i("WAN1", "???? ??? ??? ?");


            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        Log.i("WAN1", "case?  ??");

        // requestPermission in this class only sends code 2; codes 0 and 1 apply the same
        // grant-or-dialog rule to a single permission.
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.i("WAN1", "case?  WRITE_EXTERNAL_STORAGE ? ?? ??");


                    showVersionAndStartMainActivity();

                } else {

                    // The dialog is posted through the handler, which builds and shows it when the
                    // message is handled on the main thread.
                    Message msg = permissionDialogHandler.obtainMessage();
                    permissionDialogHandler.sendMessage(msg);

                    Log.i("WAN1", "case? WRITE_EXTERNAL_STORAGE ? ?? ??");


                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.i("WAN1", "case? ACCESS_COARSE_LOCATION ? ?? ??");


                    showVersionAndStartMainActivity();

                } else {

                    Message msg = permissionDialogHandler.obtainMessage();
                    permissionDialogHandler.sendMessage(msg);


                    Log.i("WAN1", "case? ACCESS_COARSE_LOCATION ? ?? ??");


                }
                return;
            }

            // Both entries must be granted. For example, grantResults {GRANTED, DENIED} takes the
            // else branch, shows the dialog, and confirming it finishes the app.
            case ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    Log.i("WAN1", "case?  ? ?? ??");


                    showVersionAndStartMainActivity();

                } else {

                    Message msg = permissionDialogHandler.obtainMessage();
                    permissionDialogHandler.sendMessage(msg);


                    Log.i("WAN1", "case? ? ?? ??");


                }
                return;
            }
        }

    }


}
