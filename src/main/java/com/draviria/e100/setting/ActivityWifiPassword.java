/*
 * The user types the new password twice, and checkPassword validates the pair before a request is
 * sent. The device's reply comes back through the static onReceive, which reads the state that
 * onCreate and the click stored in static fields. On a refusal it shows an error through a
 * handler. On success it updates the saved password for the current SSID, then restarts the app
 * after ten seconds.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evbelix.MainActivity;
import com.evbelix.MainProtocol;
import com.evbelix.R;
import com.evbelix.db.WiFiDBHelper;

import java.io.IOException;

/**
 * Changes the device's Wi-Fi password, in the manner of ActivityChangeSSID. Both fields must hold
 * exactly 8 characters, the length MainWiFiList asks for when joining, and be equal.
 */
public class ActivityWifiPassword extends Activity {
	/** targetActivity of this screen's request. */
	public static final int TARGET = 4;
	/**
	 * The device answers with this value plus one, 41072, and that is the only command onReceive
	 * acts on.
	 */
	static final int CMD_SET_WIFI_PWD = 41071;
	private static final int PASSWORD_LENGTH = 8;

	/**
	 * These fields are static so that the static onReceive and handlers can read them, and they
	 * hold the values set by the most recent instance.
	 */
	private static Context mContext;
	private static String mWiFi_Ssid = "";
	/**
	 * This is set just before sending, so onReceive saves the password that was actually sent.
	 */
	private static String mSendPassword = "";
	private EditText mEditTextPassword, mEditTextPasswordConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_wifi_password);
		mContext = this;
		mEditTextPassword = (EditText) findViewById(R.id.edittext_wifi_password);
		mEditTextPasswordConfirm = (EditText) findViewById(R.id.edittext_wifi_password_confirm);
		((Button) findViewById(R.id.button_wifi_password_cancel)).setOnClickListener(mClickListener);
		((Button) findViewById(R.id.button_wifi_password_confirm)).setOnClickListener(mClickListener);

		// The stored password of this network is replaced once the device accepts the new one.
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String strName = wifi.getConnectionInfo().getSSID();
		// Only a quoted name is cut, by dropping its first and last characters, so "\"Cam01\""
		// becomes Cam01. Any other name leaves the previous value in place.
		if (strName.contains("\"")) {
			mWiFi_Ssid = strName.substring(1, strName.length() - 1);
		}
	}

	/** Returns the message of the first rule the two fields break, or 0 when both pass. */
	int checkPassword(String pw1, String pw2) {
		// Checks run in this order, so a 7-character first field reports the length message even
		// when the two fields also differ.
		if (pw1.length() != PASSWORD_LENGTH) {
			return R.string.setting_wifi_password_length;
		}
		if (pw2.length() != PASSWORD_LENGTH) {
			return R.string.setting_wifi_password_confirm_length;
		}
		if (!pw1.equals(pw2)) {
			return R.string.setting_wifi_password_not_match;
		}
		// Android resource ids are never 0, so 0 can mark success.
		return 0;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_wifi_password_cancel) {
				finish();
				return;
			}
			String pw1 = mEditTextPassword.getText().toString();
			int rule = checkPassword(pw1, mEditTextPasswordConfirm.getText().toString());
			if (rule != 0) {
				displayInfoAlert(getString(R.string.setting_wifi_password_title), getString(rule));
				return;
			}
			mSendPassword = pw1;
			MainProtocol.CNSWiFiSetting req = new MainProtocol.CNSWiFiSetting();
			req.setNewPwd(pw1.getBytes());
			// A negative return means the request was not sent, so no reply will follow and the
			// error is shown here.
			if (MainProtocol.send(CMD_SET_WIFI_PWD, req.getBytes1(), TARGET) < 0) {
				displayInfoAlert(getString(R.string.setting_wifi_password_title), getString(R.string.setting_wifi_password_error));
			}
		}
	};

	public static void displayInfoAlert(String title, String message) {
		AlertDialog alert = new AlertDialog.Builder(mContext).setMessage(message).setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.action_confirm), null).create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that loads this class. Posting
	 * through it lets onReceive show the alert on that thread instead of its own.
	 */
	static final Handler displayAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			displayInfoAlert(mContext.getString(R.string.setting_wifi_password_title),
					mContext.getString(R.string.setting_wifi_password_error));
		}
	};

	/** The device restarts with the new password, as after an SSID change. */
	static final Handler restartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final ProgressDialog progress = ProgressDialog.show(mContext, "",
					mContext.getString(R.string.setting_wifi_password_conplete), true);
			// After 10000 ms the progress dialog closes and the steps below run in order. Killing
			// the process comes last, so every earlier step runs first.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					progress.dismiss();
					MainProtocol.CNSSimpleIndex req = new MainProtocol.CNSSimpleIndex();
					// The index is left unset, and the target is -1.
					MainProtocol.send(41022, req.getBytes(), -1);
					mContext.startActivity(new Intent(mContext, MainActivity.class));
					((ActivitySetting) ActivitySetting.mContext).finish();
					if (MainProtocol.mSock != null) {
						try {
							MainProtocol.mSock.close();
							MainProtocol.m_out_stream.close();
							MainProtocol.m_in_stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 10000);
		}
	};

	/**
	 * Any command other than the reply to CMD_SET_WIFI_PWD is ignored.
	 */
	public static void onReceive(int cmd, byte[] data) {
		if (cmd != CMD_SET_WIFI_PWD + 1) {
			return;
		}
		if (new MainProtocol.CNSResult(data).getResult() < 0) {
			displayAlertHandler.sendEmptyMessage(0);
			return;
		}
		SQLiteDatabase db = new WiFiDBHelper(mContext).getWritableDatabase();
		// Values are bound as parameters, so quotes in the password or SSID cannot break the
		// statement. No row changes if no saved row has this SSID.
		db.execSQL("update wifilist set password=? where ssid=?;", new Object[] {mSendPassword, mWiFi_Ssid});
		db.close();
		restartHandler.sendEmptyMessage(0);
	}
}
