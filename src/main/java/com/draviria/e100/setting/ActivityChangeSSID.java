/*
 * Lets the user type a new network name twice, checks it and sends it to the device; a second
 * button sends a reset request instead. A confirm click runs checkSSID, which validates length and
 * match, stores the name in the static mSendSSID and schedules a notice; onClick then encodes and
 * sends the request. The static onReceive posts to handler on every reply, which after a 10-second
 * progress dialog sends command 41022, starts MainActivity and kills the process. A successful
 * 41076 reply also moves the stored password row to the new name. The static code uses mContext,
 * so onCreate must have run first.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draviria.e100.utils.Logger;
import com.evbelix.MainActivity;
import com.evbelix.MainProtocol;
import com.evbelix.R;
import com.evbelix.db.WiFiDBHelper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityChangeSSID extends Activity {
	/**
	 * Bounds are inclusive: names of 2 to 31 characters pass, so "ab" is accepted and a
	 * 32-character name is rejected.
	 */
	private static final int MAX_STRING_LENGTH = 31;
	private static final int MIN_STRING_LENGTH = 2;
	private static EditText mEditTextSSID, mEditTextSSIDConfirm;
	private Button mButtonCancel, mButtonConfirm, mButtonReset;
	private static CNSConfig mConfig;
	private static Context mContext;

	private static ProgressDialog mProgressDialog;

	/**
	 * Set only when checkSSID accepts a name. The reset button and the insert in onReceive use
	 * whatever it holds, which keeps its initial value until a confirm passes validation.
	 */
	private static String mSendSSID = "";
	private int m_resetSSID;
	private Handler mHandler;

	private Toast mToast = null;

	private static WiFiDBHelper m_db_helper;
	private static SQLiteDatabase m_db;
	/**
	 * Name of the network the phone was connected to when onCreate ran, without quotes; onReceive
	 * uses it as the key of the row to move.
	 */
	private static String mWiFi_Ssid = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_change_ssid);
		mContext = this;

		mEditTextSSID = (EditText) findViewById(R.id.edittext_wifi_SSID);
		mEditTextSSIDConfirm = (EditText) findViewById(R.id.edittext_wifi_SSID_confirm);

		mButtonCancel = (Button) findViewById(R.id.button_wifi_SSID_cancel);
		mButtonConfirm = (Button) findViewById(R.id.button_wifi_SSID_confirm);
		mButtonReset = (Button) findViewById(R.id.button_wifi_SSID_reset);

		mButtonCancel.setOnClickListener(mClickListener);
		mButtonConfirm.setOnClickListener(mClickListener);
		mButtonReset.setOnClickListener(mClickListener);    

		WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi_Net = conMan.getActiveNetworkInfo();

		WifiInfo info = wifi.getConnectionInfo();
		String strName = info.getSSID();
		// WifiInfo.getSSID wraps a UTF-8 name in double quotes, so "\"Home\"" becomes Home by
		// dropping the first and last characters. Without a quote, this static field keeps its
		// previous value.
		if (strName.contains("\"")) {
			
			mWiFi_Ssid = strName.substring(1, strName.length()-1);
		}
		Log.d("PARK5", "m_strName = " + mWiFi_Ssid);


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
	 * The task runs once on the Timer's own thread after one second, cancels the timer so that
	 * thread ends, and hands the dialog to the UI thread. MainProtocol.VER_CHECK values 4, 6 and 9
	 * each pick their own text, and any other value picks the last one. Always returns 0.
	 */
	public int ResetSSID() {

		final Timer m_timer = new Timer();
		
		TimerTask m_task = new TimerTask() {			
			@Override
			public void run() {				
				m_timer.cancel();
				ActivityChangeSSID.this.runOnUiThread(new Runnable() {
					@Override
					public void run() { 
						String strInfo =  ActivityChangeSSID.this.getResources().getString(R.string.setting_wifi_Changed_SSID); 
						if(MainProtocol.VER_CHECK == 4)
						{
							displayInfoAlert(strInfo, "SSID:   E7 XXXXXX");
						}
						else if (MainProtocol.VER_CHECK == 6)
						{
							displayInfoAlert(strInfo, "SSID:   E9 XXXXXX");
						}	
						else if (MainProtocol.VER_CHECK == 9)
						{
							displayInfoAlert(strInfo, "SSID:   UVUE_XXXXXX");
						}	
						else
						{
							displayInfoAlert(strInfo, "SSID:   WDVR_XXXXXX");
						}							
					}
				});

			}
		};			
		m_timer.schedule(m_task, 1000);  
		
		return 0;
	}


	/**
	 * Checks run in order and stop at the first failure, each showing its own alert and returning
	 * -1: empty name, empty confirmation, name length, confirmation length, then equality. For
	 * example "home" against "Home" passes both length checks and fails only on equality.
	 */
	public int checkSSID() {

		String pw1 = mEditTextSSID.getText().toString();
		String pw2 = mEditTextSSIDConfirm.getText().toString();

		if (pw1 == null || pw1.equals("") || (pw1.length() <= 0)) {
			Log.d("jhpark", "#### " + this.getClass().getName() + "::checkSSID    SSID is null!! ####");
			displayInfoAlert(getResources().getString(R.string.setting_wifi_SSID_title), getResources().getString(R.string.setting_wifi_SSID_empty));
			return -1;
		}

		if (pw2 == null || pw2.equals("") || (pw2.length() <= 0)) {
			Log.d("jhpark", "#### " + this.getClass().getName() + "::checkSSID    pw confirm is null!! ####");
			displayInfoAlert(getResources().getString(R.string.setting_wifi_SSID_title), getResources().getString(R.string.setting_wifi_SSID_confirm_empty));
			return -1;
		}
		if (pw1.length() < MIN_STRING_LENGTH || pw1.length() > MAX_STRING_LENGTH) {
			displayInfoAlert(getResources().getString(R.string.setting_wifi_SSID_title), getResources().getString(R.string.setting_wifi_SSID_length));
			return -1;
		}
		if (pw2.length() < MIN_STRING_LENGTH || pw2.length() > MAX_STRING_LENGTH) {
			displayInfoAlert(getResources().getString(R.string.setting_wifi_SSID_title), getResources().getString(R.string.setting_wifi_SSID_confirm_length));
			return -1;
		}

		// The notice is scheduled here, before onClick builds and sends the request, so it appears
		// about a second later whatever send returns.
		if (pw1.equals(pw2)) { 
			mSendSSID = pw1;
			final Timer m_timer = new Timer();

			TimerTask m_task = new TimerTask() {            
				@Override
				public void run() {         
					m_timer.cancel();
					ActivityChangeSSID.this.runOnUiThread(new Runnable() {
						@Override
						public void run() { 
							String strInfo =  ActivityChangeSSID.this.getResources().getString(R.string.setting_wifi_Changed_SSID); 
							displayInfoAlert (strInfo, "SSID:  " + mSendSSID);
						}
					});

				}
			};          
			m_timer.schedule(m_task, 1000);  
		}
		else
		{
			displayInfoAlert(getResources().getString(R.string.setting_wifi_SSID_title), getResources().getString(R.string.setting_wifi_SSID_not_match));
			return -1;
		}

		return 0;		
	}

	/**
	 * Returns true as soon as a character equals 32, the space character; an empty string returns
	 * false.
	 */
	public boolean spaceCheck(String pw)
	{
		for(int i = 0; i < pw.length(); i++) {
			if(pw.charAt(i) == 32) { 
				return true;         
			}
		}

		return false;
	}

	/**
	 * Static and built on mContext, so it shows on the most recently created instance. In this
	 * class it is called from click handling, runOnUiThread tasks or a Handler, and its button
	 * only dismisses the dialog.
	 */
	public static void displayInfoAlert(String title, String message) {
		String strConfirm = mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setMessage(message).setCancelable(false).setPositiveButton(strConfirm,  
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				} );
		AlertDialog alert = dialog.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	} 

	public void displayInfoToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}




	/**
	 * Confirm sends getBytes1() and reset sends getBytes2(), both with command 41075 and argument
	 * 11, and neither is sent when the name does not fit the request. Reset shows its notice only
	 * when send does not return a negative value.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) { 
			MainProtocol.CNSWiFiSetting req; 
			switch(v.getId()) { 
			case R.id.button_wifi_SSID_cancel:
				Log.d("jhpark", "#### " + this.getClass().getName() + "::onClick    cancel clicked!! ####");
				finish();
				break;

			case R.id.button_wifi_SSID_confirm:
				Log.d("jhpark", "#### " + this.getClass().getName() + "::onClick    confirm clicked!! ####");

				// A negative result means checkSSID already showed an alert, so the click ends
				// without building a request.
				int ret = checkSSID();
				if (ret < 0) {
						return;

				} else {
					req = new MainProtocol.CNSWiFiSetting(); 
					ret = req.setNewPwd(mSendSSID.getBytes());
					if (ret < 0) {
						displayInfoAlert(getResources().getString(R.string.setting_wifi_SSID_title), getResources().getString(R.string.setting_wifi_SSID_error));
						break;
					}

					ret = MainProtocol.send(41075, req.getBytes1(), 11);
					if (ret < 0) { 
						displayInfoAlert(getResources().getString(R.string.setting_wifi_SSID_title), getResources().getString(R.string.setting_wifi_SSID_error));
					} 
				} 
				break;

			case R.id.button_wifi_SSID_reset:  
				req = new MainProtocol.CNSWiFiSetting(); 
				ret = req.setNewPwd(mSendSSID.getBytes());
				if (ret < 0) {
					displayInfoAlert(getResources().getString(R.string.setting_wifi_SSID_title), getResources().getString(R.string.setting_wifi_SSID_error));
					break;
				}

				ret = MainProtocol.send(41075, req.getBytes2(), 11);
				if (ret < 0) {
					displayInfoAlert(getResources().getString(R.string.setting_wifi_SSID_title), getResources().getString(R.string.setting_wifi_SSID_error));
					break;
				} 

				ResetSSID(); 
				break; 

			default: 
				Log.d("jhpark", "what????????");
				break; 
			} 
		} //onClick

	}; //mClickListener


	/**
	 * Created when the class loads, so it is bound to the Looper of the loading thread. onReceive
	 * posts a String[] of title and message here so the alert is built on that thread.
	 */
	final static Handler displayAlertHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) { 
			String[] args = (String[]) msg.obj;
			displayInfoAlert(args[0], args[1]); 

		}
	}; 

	/**
	 * Clears both input fields when any message arrives; the message content is ignored.
	 */
	final static Handler editTextUpdateHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) { 

			mEditTextSSID.setText("");
			mEditTextSSIDConfirm.setText("");

		}
	};

	/**
	 * Any message shows an indeterminate progress dialog and, 10 seconds later on the same thread,
	 * runs a shutdown sequence. It sends index 0 with command 41022, starts MainActivity and
	 * finishes the activity held in ActivitySetting.mContext. It then closes the socket and both
	 * streams and kills the process.
	 */
	final static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {  
			String strInfo =  mContext.getResources().getString(R.string.setting_wifi_SSID_conplete2); 	

			mProgressDialog = ProgressDialog.show(mContext, "", strInfo, true);   
			new Handler().postDelayed(new Runnable() { 
				@Override
				public void run() { 

					MainProtocol.CNSSimpleIndex req = new MainProtocol.CNSSimpleIndex();
					req.setIndex(0);
					MainProtocol.send(41022, req.getBytes(), -1);
					Intent intent = new Intent(mContext, MainActivity.class);
					mContext.startActivity(intent);
					((ActivitySetting) ActivitySetting.mContext).finish();
					
					// The send above happens before the socket is closed. If the socket is null,
					// closing is skipped but the process is still killed.
					if(MainProtocol.mSock != null)
					{
						try {
							MainProtocol.mSock.close();
							MainProtocol.m_out_stream.close();
							MainProtocol.m_in_stream.close();
							Log.e("PARK", "???? ?????"); 
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("PARK", "???? ????? = "+e); 
						}
						
					}
					android.os.Process.killProcess(android.os.Process.myPid());

				}
			}, 10000); 

		}
	};





	public static void onReceive(final int cmd, final byte[] data) { 
		Log.d("jhparkChangeSSID", "#### onReceive cmd = " + cmd + " ####");

		Logger.e("Doyun 123");
		// Posted before the command is checked, so every reply, including an error result or an
		// unknown command, starts the progress dialog and delayed shutdown.
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);

		switch (cmd) {	
		case 41076:
			MainProtocol.CNSResult resp = new MainProtocol.CNSResult(data); 
			// A negative result shows the error alert through displayAlertHandler and leaves the
			// database unchanged.
			if (resp.getResult() < 0) { 
				{
					Logger.e("Doyun NAT_CMD_WIFI_SSID_RESP");
					String strInfo = mContext.getResources().getString(R.string.setting_wifi_SSID_error);
					String strTitle = mContext.getResources().getString(R.string.setting_wifi_SSID_title);


					String[] args = new String[]{strTitle, strInfo};
					Message msg2 = displayAlertHandler.obtainMessage();
					msg2.obj = args;
					displayAlertHandler.sendMessage(msg2);

				}
			} 
			else{
				
				
				Logger.e("jhparkChangeSSID 1111");
				// A new helper is opened for each successful reply. The finally block closes it
				// and its database even if the query or insert throws.
				m_db_helper = new WiFiDBHelper(mContext);
				m_db = m_db_helper.getWritableDatabase();
				Log.d("TCP", "db ????");
				try {
					m_db = m_db_helper.getWritableDatabase();
					// On a successful reply, the stored row whose ssid equals the network name captured
					// when the screen opened is stored again under the new name with its password.
					Cursor cur = m_db.rawQuery("select password from wifilist where ssid=?", new String[] { mWiFi_Ssid });
					// No matching row gives a null password, and the insert then stores the new
					// name with a null password.
					String password = cur.moveToFirst() ? cur.getString(0) : null;
					cur.close();
					// Deleting before inserting moves the row: for example (Home, pw) becomes
					// (NewName, pw) once mSendSSID is NewName.
					m_db.delete("wifilist", "ssid=?", new String[] { mWiFi_Ssid });

				
					Logger.e("jhparkChangeSSID mWiFi_Ssid" + mWiFi_Ssid);

					String str1 = "insert into wifilist(ssid, password) values(?, ?);";
					Logger.e("jhparkChangeSSID str1" + str1);
				

					// Values are bound as arguments rather than pasted into the SQL text, so
					// quotes in the name need no escaping.
					m_db.execSQL(str1, new Object[] { mSendSSID, password });
				} finally {
					m_db.close();
					m_db_helper.close();
				}
				
				Logger.e("Doyun NAT_CMD_SET_WIFI_PWD 456"); 
				
				Logger.e("Doyun NAT_CMD_SET_WIFI_PWD 789");
			} 	
			break;
			default: 
				Log.d("jhpark", "what????????");
			break; 
		}	
	}

}
