/*
 * Shows a settings list for a connected device and sends each change or command through
 * MainProtocol. The list rows come from SettingDefs, and their subtitles are read from one shared
 * CNSConfig. Taps open child screens, or confirmation dialogs for SD-card format and factory
 * reset. Device replies enter through the static onReceive, which fills the config, toggles the
 * adapter's enable flag and posts to static Handlers that refresh the list, show alerts or run the
 * reboot sequence. Because that static code reaches the activity only through the static fields
 * mContext, mSettingAdapter, mConfig and settingDefs, onCreate must assign them before any reply
 * can be handled.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draviria.e100.utils.Logger;
import com.evbelix.MainActivity;
import com.evbelix.MainFreeView;
import com.evbelix.MainProtocol;
import com.evbelix.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the latest instance in static fields, so static callbacks act on whichever settings screen
 * was created last.
 */
public class ActivitySetting extends Activity {
	private ListView 							mListView;
	/**
	 * Static so that onReceive and the static Handlers can enable, disable and refresh the list
	 * without an instance reference; onCreate replaces it each time the screen is created.
	 */
	private static SettingListviewAdapter		mSettingAdapter;
	/**
	 * The same object is handed to the adapter, filled by onReceive with setBytes, merged by
	 * onActivityResult with update, and passed as an extra to child screens, so every reader sees
	 * the same values.
	 */
	private static CNSConfig					mConfig;
	private ArrayList<SettingItem> 		mAlSettingList;
	/**
	 * Assigned in onCreate and read by the adapter, the click listener and getSubTitle; its CELL_*
	 * constants decide how each row is drawn and handled.
	 */
	public static SettingDefs 			settingDefs;
	/**
	 * Kept between calls so displayInfoToast can replace the text of one toast instead of queueing
	 * a new toast on every tap.
	 */
	private Toast								mToast = null;
	/**
	 * Shared by displayProgress and the reboot handler; whichever shows a dialog last overwrites
	 * it, and each delayed dismiss acts on the current value.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * Static context used by the static alert and reboot code to load strings and build dialogs;
	 * it holds the most recently created settings activity.
	 */
	public static Context mContext;
	private Handler mHandler;
	
	
	/**
	 * Set to true just before a child screen is started and cleared by the next onResume, so
	 * returning from a child skips the config request that a fresh resume sends.
	 */
	private boolean mGoingForwards;
	
	/**
	 * One list row: the adapter uses the cell type to pick a layout and the click listener uses it
	 * to pick a behaviour; the subtitle stored here stays empty because getSubTitle computes the
	 * shown subtitle from the config.
	 */
	public class SettingItem {
		private int nIndex;
		private int nCellType;
		private String strTitle;
		private String strSubTitle;
	
		public void setIndex(int nIndex){
			this.nIndex = nIndex;
		}
		public int getIndex(){
			return nIndex;
		}
		public void setCellType(int nCellType){
			this.nCellType = nCellType;
		}
		public int getCellType(){
			return nCellType;
		}
		public void setTitle(String strTitle){
			this.strTitle = strTitle;
		}
		public String getTitle(){
			return strTitle;
		}
		public void setSubTitle(String strSubTitle){
			this.strSubTitle = strSubTitle;
		}
		public String getSubTitle(){
			return strSubTitle;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);		

        MainFreeView.freeviewstop_flag=1;
        
        // Must be set before the adapter is built and before any reply arrives, because the static
        // handlers and displayInfoAlert read mContext directly.
        mContext = this;
    	settingDefs = new SettingDefs(this);
		mConfig = new CNSConfig();
		
        mListView = (ListView)findViewById(R.id.setting_listview);
        
        // Built once; when MainFreeView.m_WiFiTrue is not 1 the list comes back empty and the
        // screen shows no rows.
        mAlSettingList = getSettingListItems();	
        
        // Starts disabled (false): subtitles stay hidden and taps are refused until onReceive gets
        // a 41013 message or a child screen returns an enable flag.
        mSettingAdapter = new SettingListviewAdapter(this, mAlSettingList, mConfig, false);
        mListView.setAdapter(mSettingAdapter);
        mListView.setOnItemClickListener(ibSettingListviewClickListener);
        
	    // Cleared so the first onResume after creation sends the config request.
	    mGoingForwards = false;
	    
	    WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
    	// DhcpInfo.gateway packs the IPv4 address with the first octet in the lowest byte, hence
    	// the shifts below.
    	DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
		 int gateway = dhcpinfo.gateway;
		 
		 String gatewayIp = String.format(
			"%d.%d.%d.%d",
			(gateway & 0xff),
			(gateway >> 8 & 0xff),
			(gateway >> 16 & 0xff),
			(gateway >> 24 & 0xff));
		 
		Log.e("DevB2","mainFREEviw ipAddress =" +gatewayIp);
		
		// The progress dialog is shown only when the phone's gateway equals MainProtocol.SERVERIP;
		// on any other network nothing is shown.
		if (gatewayIp.equals(MainProtocol.SERVERIP))
		{
			    displayProgress();
		}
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
		// Coming back from a child screen consumes the flag and skips the request. Any other
		// resume, including the first one after onCreate, sends 41012 with no payload. A negative
		// send result disables the adapter and redraws the list, hiding subtitles and blocking
		// taps.
		if ( mGoingForwards ) {
			mGoingForwards = false;
		} else {
			int ret = MainProtocol.send(41012, null, 2);
			if (ret < 0) {
				mSettingAdapter.setEnable(false);
				mSettingAdapter.notifyDataSetChanged();
			}
		}
    	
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
	 * Creates one row per SETTING_LIST entry, taking the cell type from CELL_TYPE at the same
	 * index, so CELL_TYPE must be at least as long as SETTING_LIST. A row's list position
	 * therefore equals its array index, which every position check in the listener, getView and
	 * getSubTitle relies on.
	 */
	public ArrayList<SettingItem> getSettingListItems() {
		int i;
		
		ArrayList<SettingItem> item = new ArrayList<SettingItem>();
		
		if(MainFreeView.m_WiFiTrue ==1)
		{
			for(i = 0; i < settingDefs.SETTING_LIST.length; i++) {
				SettingItem sItem = new SettingItem();
				
				sItem.setCellType(settingDefs.CELL_TYPE[i]);
				sItem.setTitle(settingDefs.SETTING_LIST[i]);
				sItem.setSubTitle("");
				
				item.add(sItem);
			}
		}
		else
		{
			// When Wi-Fi is not flagged the user only gets this toast, and the list returned below
			// is empty.
			Toast.makeText(this, getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();	
		}		
		
		return item;
	}
	
	/**
	 * Posts to the UI thread a runnable that shows an indeterminate dialog on MainActivity.context
	 * rather than on this activity, then schedules its dismissal 1500 ms later.
	 */
	public void displayProgress()
	{
		// A no-argument Handler binds to the looper of the calling thread; from onCreate that is
		// the main thread, so the delayed dismiss runs there.
		mHandler = new Handler();
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String strTitle = mContext.getResources().getString(R.string.file_download_wait);
				mProgressDialog = ProgressDialog.show(MainActivity.context,"", strTitle, true);

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// Checked because the dialog may already be gone, and any exception
							// while dismissing is caught so a closed window cannot crash the app.
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1500);
			}
		};
		this.runOnUiThread(r);
	}
	
	/**
	 * Reuses the one Toast: the first call creates it, and later calls only swap the text and show
	 * it again, so repeated taps do not stack messages.
	 */
	public void displayInfoToast(String msg) {
		if ( mToast == null ) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	/**
	 * Static so displayAlertHandler can call it; the dialog cannot be cancelled, and the confirm
	 * button's empty listener simply closes it.
	 */
	public static void displayInfoAlert(String strTitle, String strMessage) {
		String strConfirm = mContext.getResources().getString(R.string.action_confirm);
		
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setMessage(strMessage).setCancelable(false).setPositiveButton(
				strConfirm,
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			      
			        }
			    }
		);
		
		AlertDialog alert = alert_confirm.create();
		alert.setTitle(strTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	

	
	/**
	 * These Handlers are created with no looper argument, so they bind to the thread that
	 * initialises the class; onReceive sends messages to them so list and dialog work runs on that
	 * thread instead of the caller's.
	 */
	static final Handler listUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	mSettingAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Expects msg.obj to be a two-element String array of title then message, as built in
	 * onReceive.
	 */
	static final Handler displayAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] alertmsg = (String[])msg.obj;
			displayInfoAlert(alertmsg[0], alertmsg[1]);
		}
	};
	
	/**
	 * Runs after a successful format or factory reset: it shows a non-cancellable reboot dialog,
	 * and 30 seconds later (1000 * 30 = 30000 ms) dismisses it, sends 41022 with index 0, starts
	 * MainActivity, closes the socket and streams, and kills the process.
	 */
	final static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			String strTitle = mContext.getResources().getString(R.string.blackbox_reboot_info);
			mProgressDialog = ProgressDialog.show(mContext,"", strTitle, true);
			
			// 30초 지난후 Activity 종료
			Handler tempHandler = new Handler();
			tempHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					
					 // The index is set to 0 before sending, as in the back-key exit path.
					 MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
				     index.setIndex(0);
				     MainProtocol.send(41022, index.getBytes(), -1);
				        Intent intent = new Intent(mContext, MainActivity.class);
						mContext.startActivity(intent);
						
						// The socket is closed before both streams; an IOException from any close
						// skips the closes after it, but the process is killed either way.
						if (MainProtocol.mSock != null){
							
							try {
								MainProtocol.mSock.close();
								MainProtocol.m_out_stream.close();
								MainProtocol.m_in_stream.close();
								Log.e("DevB","\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e");
							} catch (IOException e) {
								e.printStackTrace();
								Log.e("DevB","\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e = "+e);
							}
						
						}
						
						
						android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 1000 * 30);
		}
	};
	
	

	/**
	 * Reads the tapped row's cell type. Title rows are handled by fixed list positions, with one
	 * switch for MainProtocol.VER_CHECK 9 and another for all other values. Sub rows are checked
	 * against a per-model list of unsupported positions, then open a selection screen for that
	 * position.
	 */
	AdapterView.OnItemClickListener ibSettingListviewClickListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> av, View v, int menuPos, long mylng) {
	    	// Always false; it is only copied into MainProtocol.OnStopFlag before each child
	    	// screen starts.
	    	Boolean mFalseSetValue = false;
	    	
    		Log.e("DevB","setting pos = " + menuPos);
	    	int nCellType = ((SettingItem)mSettingAdapter.getItem(menuPos)).getCellType();
	    	if(nCellType == settingDefs.CELL_TITLE) {
	    		
				// While the adapter is disabled, every title row except position 32 shows the
				// setting error and stops here.
				if(!mSettingAdapter.getEnable())
				{
					if(!(menuPos == 32)) // blackbox info버튼 enable처리
					{
						String strInfo = getResources().getString(R.string.setting_error);
						displayInfoToast(strInfo);
						return;
					}
				}
				
	    		// VER_CHECK 9 opens ActivityAdas at position 4 and ActivityLdws at position 5; the
	    		// other branch opens ActivitySelect at 4 and shows a version error at 5.
	    		if(MainProtocol.VER_CHECK == 9)
	    		{
	    			Logger.e("DevA Title f100 O");

					switch(menuPos) {
					case 17:
						Intent datetimeIntent = new Intent(ActivitySetting.this, ActivityDateAndTime.class);
						// Every navigation sets mGoingForwards first so the next onResume skips
						// its config request, and clears OnStopFlag before starting the child.
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						startActivity(datetimeIntent);
						break;
					case 1:
						Intent wifiIntent = new Intent(ActivitySetting.this, ActivityWifiPassword.class);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						startActivity(wifiIntent);
						break;
					case 2:
						// Because && binds tighter than ||, this reads as 4, or 6, or (9 and not
						// 8), so it is true for VER_CHECK 4, 6 and 9 only.
						if( MainProtocol.VER_CHECK == 4 || MainProtocol.VER_CHECK == 6 || MainProtocol.VER_CHECK == 9 && MainProtocol.VER_CHECK != 8)
						{
							Intent ssidIntent = new Intent(ActivitySetting.this, ActivityChangeSSID.class);
							mGoingForwards = true;
							mFalseSetValue = false;
							MainProtocol.OnStopFlag = mFalseSetValue;
							startActivity(ssidIntent);
						}
						else
						{
							String strInfo = getResources().getString(R.string.setting_error_ver);
							displayInfoToast(strInfo);
						}
						break;
				
					case 31:
						Intent appIntent = new Intent(ActivitySetting.this, ActivityAppInfo.class);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						startActivity(appIntent);
						break;
					case 26:
						// Both dialogs only ask for confirmation here; the device command is sent
						// from the dialog's confirm button.
						displaySDCardFormatAlert();
						break;
					case 28:
						displayFactoryResetAlert();
						break;
					case 30:
						// Decodes every byte of the firmware version array with the platform
						// default charset, then passes the string to the firmware screen as an
						// extra.
						String fwVersion = new String(mConfig.byteProductFWVersion, 0, mConfig.byteProductFWVersion.length);
						Intent firmwareIntent = new Intent(ActivitySetting.this, ActivityFirmware.class);
						firmwareIntent.putExtra("draviria.w350.firmware.version", fwVersion);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						startActivity(firmwareIntent);
						break;
					case 4:
						Intent adasIntent = new Intent(ActivitySetting.this, ActivityAdas.class);
						adasIntent.putExtra("draviria.w350.menu.position", menuPos);
						adasIntent.putExtra("draviria.w350.config", mConfig);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						Logger.e("DevA menuPos == 4");
						// Request code 0; onActivityResult does not check it, and reads the
						// returned config and enable flag for any RESULT_OK reply.
						startActivityForResult(adasIntent, 0);
						break;
					case 5:
						if(menuPos == 5) {
						Intent ldwsIntent = new Intent(ActivitySetting.this, ActivityLdws.class);
						ldwsIntent.putExtra("draviria.w350.menu.position", menuPos);
						ldwsIntent.putExtra("draviria.w350.config", mConfig);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						Logger.e("DevA menuPos == 5");
						startActivityForResult(ldwsIntent, 0);
						}

						break;
						
					default:
						break;
					}
				}
	    		else
				{
					Logger.e("DevA Title f100 X");
					
					switch(menuPos) {
					case 17:
						Intent datetimeIntent = new Intent(ActivitySetting.this, ActivityDateAndTime.class);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						startActivity(datetimeIntent);
						break;
					case 1:
						Intent wifiIntent = new Intent(ActivitySetting.this, ActivityWifiPassword.class);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						startActivity(wifiIntent);
						break;
					case 2:
						if( MainProtocol.VER_CHECK == 4 || MainProtocol.VER_CHECK == 6 || MainProtocol.VER_CHECK == 9 && MainProtocol.VER_CHECK != 8)
						{
							Intent ssidIntent = new Intent(ActivitySetting.this, ActivityChangeSSID.class);
							mGoingForwards = true;
							mFalseSetValue = false;
							MainProtocol.OnStopFlag = mFalseSetValue;
							startActivity(ssidIntent);
						}
						else
						{
							String strInfo = getResources().getString(R.string.setting_error_ver);
							displayInfoToast(strInfo);
						}
						break;
					case 5:
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						break;
					case 31:
						Intent appIntent = new Intent(ActivitySetting.this, ActivityAppInfo.class);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						startActivity(appIntent);
						break;
					case 26:
						displaySDCardFormatAlert();
						break;
					case 28:
						displayFactoryResetAlert();
						break;
					case 30:
						String fwVersion = new String(mConfig.byteProductFWVersion, 0, mConfig.byteProductFWVersion.length);
						Intent firmwareIntent = new Intent(ActivitySetting.this, ActivityFirmware.class);
						firmwareIntent.putExtra("draviria.w350.firmware.version", fwVersion);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						startActivity(firmwareIntent);
						break;
					case 4:
						Intent adasIntent = new Intent(ActivitySetting.this, ActivitySelect.class);
						adasIntent.putExtra("draviria.w350.menu.position", menuPos);
						adasIntent.putExtra("draviria.w350.config", mConfig);
						mGoingForwards = true;
						mFalseSetValue = false;
						MainProtocol.OnStopFlag = mFalseSetValue;
						Logger.e("DevA menuPos == 4");
						startActivityForResult(adasIntent, 0);
						break;
					default:
						break;
					}
	    		}
	    	} else if(nCellType == settingDefs.CELL_SUB) {
				// Sub rows are refused outright while the adapter is disabled; there is no
				// exception like the one for title position 32.
				if(!mSettingAdapter.getEnable())
				{
					String strInfo = getResources().getString(R.string.setting_error);
					displayInfoToast(strInfo);
					return;
				}

				// Positions that the connected model does not support only show an error
				if (MainProtocol.VER_CHECK == 1 || MainProtocol.VER_CHECK == 3) {
					// Each model branch below lists the positions that only show a version error;
					// getView greys out the same positions for the same model, so change both
					// lists together or a greyed row becomes tappable, or a normal-looking row
					// gets refused.
					if (menuPos == 2 || menuPos == 4 || menuPos == 6 || menuPos == 8 || menuPos == 23 || menuPos == 24 || menuPos == 25) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				} else if (MainProtocol.VER_CHECK == 4 || MainProtocol.VER_CHECK == 6) {
					if (menuPos == 4 || menuPos == 6 || menuPos == 8 || menuPos == 12 || menuPos == 16) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				} else if (MainProtocol.VER_CHECK == 8) {
					if ((menuPos == 2 || menuPos == 4 || menuPos == 6 || menuPos == 8 || menuPos == 12 || menuPos == 16 || menuPos == 24 || menuPos == 25)) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 5 || MainProtocol.VER_CHECK == 5 || MainProtocol.VER_CHECK == 5) {
					if ((menuPos == 2 || menuPos == 4 || menuPos == 6 || menuPos == 8 || menuPos == 12 || menuPos == 16 || menuPos == 23 || menuPos == 24 || menuPos == 25)) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 7 || MainProtocol.VER_CHECK == 7) {
					if ((menuPos == 2 || menuPos == 4 || menuPos == 6 || menuPos == 12 || menuPos == 16 ||
							menuPos == 24 || menuPos == 25)) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 2) {
					if (menuPos == 2 || menuPos == 6 || menuPos == 24 || menuPos == 25) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 10 || MainProtocol.VER_CHECK == 10 || MainProtocol.VER_CHECK == 10) {
					if (menuPos == 2 || menuPos == 6 || menuPos == 24 || menuPos == 25) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 20) {
					if (menuPos == 2 || menuPos == 6 || menuPos == 24 || menuPos == 25) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 13) {
					if (menuPos == 2 || menuPos == 6 || menuPos == 24 || menuPos == 25) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 14) {
					if (menuPos == 2 || menuPos == 4 || menuPos == 6 || menuPos == 24 || menuPos == 25) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 15) {
					Logger.e("DevA Setting E150 (UVUE) menuPos");
					if (menuPos == 2 || menuPos == 4 || menuPos == 6 || menuPos == 8 || menuPos == 12 || menuPos == 13 ||
							menuPos == 14 || menuPos == 15 || menuPos == 16 || menuPos == 25) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 11 || MainProtocol.VER_CHECK == 19) {
					if (menuPos == 2 || menuPos == 4 || menuPos == 6 || menuPos == 24 || menuPos == 25) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 12) {
					if (menuPos == 2 || menuPos == 6 || menuPos == 24 || menuPos == 25) {
						String strInfo = getResources().getString(R.string.setting_error_ver);
						displayInfoToast(strInfo);
						return;
					}
				}
				else if (MainProtocol.VER_CHECK == 9) {
					if (menuPos == 7 || menuPos == 8 || menuPos == 13 || menuPos == 14 ||
							menuPos == 15 || menuPos == 25) {
							String strInfo = getResources().getString(R.string.setting_error_ver);
							displayInfoToast(strInfo);
							return;
					}
				}
				else if (menuPos == 2 ) {
					String strInfo = getResources().getString(R.string.setting_error_ver);
					displayInfoToast(strInfo);
					return;
				}


				// Position 27 opens the partition picker; every other accepted sub row opens
				// ActivitySelect. Both receive the position and the shared config and are started
				// for a result.
				if (menuPos == 27) {

					Intent intent = new Intent(ActivitySetting.this, ActivityPartitionSelect.class);
					intent.putExtra("draviria.w350.menu.position", menuPos);
					intent.putExtra("draviria.w350.config", mConfig);
					mGoingForwards = true;
					mFalseSetValue = false;
					MainProtocol.OnStopFlag = mFalseSetValue;
					startActivityForResult(intent, 0);
				} else {

					Intent intent = new Intent(ActivitySetting.this, ActivitySelect.class);
					intent.putExtra("draviria.w350.menu.position", menuPos);
					intent.putExtra("draviria.w350.config", mConfig);
					mGoingForwards = true;
					mFalseSetValue = false;
					MainProtocol.OnStopFlag = mFalseSetValue;
					startActivityForResult(intent, 0);
				}
			}
		}
	};

	/**
	 * Back asks for confirmation in a dialog built on MainActivity.context. Yes sends 41022 with
	 * index 0, closes the socket, waits 100 ms, turns Wi-Fi off if it is on, and kills the
	 * process; No just dismisses the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:{
                String warning   = getResources().getString(R.string.app_exit);
                String warning_experience   = getResources().getString(R.string.app_exit_quest);
                String title_yes = getResources().getString(R.string.action_yes);
                String title_no  = getResources().getString(R.string.action_no);

            new AlertDialog.Builder(MainActivity.context)
                        .setTitle( warning )
                        .setMessage( warning_experience )
                        .setPositiveButton(title_yes , new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {

                            	WifiManager wifimanager;
             				    wifimanager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
             			        MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
             			        index.setIndex(0);
             			        // A failed send is only logged; the shutdown continues either way.
             			        int ret = MainProtocol.send(41022, index.getBytes(), -1);
             			        if (ret < 0) {
             			           Log.d("DevB5","\u0418\u0407\u00b0\u0436\u0458\u0456\u0411\u00a4 \u0411\u0455\u00b7\u0431 \u0405\u0417\u0416\u0420");
             			        }
             			        else
             			        {
             			        	Log.d("DevB5","\u0418\u0407\u00b0\u0436\u0458\u0456\u0411\u00a4  \u0411\u0455\u00b7\u0431 \u0458\u0454\u00b0\u0448");
             			        }
            							
            					if(MainProtocol.mSock !=null){
            						
            						try {
            						
            							MainProtocol.mSock.close();
            							MainProtocol.m_out_stream.close();
            				    		MainProtocol.m_in_stream.close();
            				    		
            						} catch (IOException e) {
            							e.printStackTrace();
            						}
            					
            					}
            					
            					// Blocks the UI thread for 100 ms between closing the connection
            					// and switching Wi-Fi off.
            					SystemClock.sleep(100);
            					
        						if(wifimanager.isWifiEnabled()){
        							wifimanager.setWifiEnabled(false);
        						}
        						
        						android.os.Process.killProcess(android.os.Process.myPid());
                             }
                        })
                        .setNegativeButton(title_no, null)
                        .show();
                // Consumed, so the screen stays open while the question is shown.
                return true;
        }
        case KeyEvent.KEYCODE_HOME: {
        	// Ends the process at once, so the call to super after the switch is never reached in
        	// practice.
        	android.os.Process.killProcess(android.os.Process.myPid());
        	break;
        }
        }
		// Home still reaches the default handling after the switch.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Draws the rows using three layouts chosen by cell type, and shows subtitles from the shared
	 * config only while enabled. It also greys out positions that the current VER_CHECK does not
	 * support, using the same position lists as the click listener.
	 */
	public class SettingListviewAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SettingItem> item;
		private boolean mEnable;
		private CNSConfig mConfig;
		
		/**
		 * cfg is kept by reference; in onCreate it is the outer mConfig, so setBytes and update on
		 * that object appear here after notifyDataSetChanged.
		 */
		public SettingListviewAdapter(Context context, ArrayList<SettingItem> item, CNSConfig cfg, boolean enable) {
			this.context = context;
			this.item = item;
			this.mConfig = cfg;
			this.mEnable = enable;
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return item.get(position);
		}

		/**
		 * Every row reports id 0; the click listener works from positions, not ids.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycled views are tagged with their layout id as the key. A recycled view that lacks
		 * the tag for the needed layout is thrown away and a fresh one is inflated, so a section
		 * view is never reused for a sub row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int nCellType = item.get(position).getCellType();
			ViewHolder holder;
			
			// Views inflated here leave the holder empty; the binding step below looks up the
			// TextViews again for every row, so no holder field is read before it is set.
			if(convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				
				if(nCellType == settingDefs.CELL_SECTION) {
					convertView = inflater.inflate(R.layout.setting_listview_item_section, parent, false);
					convertView.setTag(R.layout.setting_listview_item_section, holder = new ViewHolder());
				} else if(nCellType == settingDefs.CELL_TITLE) {
					convertView = inflater.inflate(R.layout.setting_listview_item_title, parent, false);
					convertView.setTag(R.layout.setting_listview_item_title, holder = new ViewHolder());
				} else {
					convertView = inflater.inflate(R.layout.setting_listview_item_sub, parent, false);
					convertView.setTag(R.layout.setting_listview_item_sub, holder = new ViewHolder());
				}
			} else {
				if(nCellType == settingDefs.CELL_SECTION) {
					if(convertView.getTag(R.layout.setting_listview_item_section) == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.setting_listview_item_section, parent, false);
						holder = new ViewHolder();
						holder.tvTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
						convertView.setTag(R.layout.setting_listview_item_section, holder);
					} else {
						holder = (ViewHolder)convertView.getTag(R.layout.setting_listview_item_section);
					}
				} else if(nCellType == settingDefs.CELL_TITLE) {
					if(convertView.getTag(R.layout.setting_listview_item_title) == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.setting_listview_item_title, parent, false);
						holder = new ViewHolder();
						holder.tvTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
						convertView.setTag(R.layout.setting_listview_item_title, holder);
					} else {
						holder = (ViewHolder)convertView.getTag(R.layout.setting_listview_item_title);
					}
				} else {
					if(convertView.getTag(R.layout.setting_listview_item_sub) == null) {
						convertView = LayoutInflater.from(context).inflate(R.layout.setting_listview_item_sub, parent, false);
						holder = new ViewHolder();
						holder.tvTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
						holder.tvSubTitle = (TextView)convertView.findViewById(R.id.textViewSubTitle);
						convertView.setTag(R.layout.setting_listview_item_sub, holder);
					} else {
						holder = (ViewHolder)convertView.getTag(R.layout.setting_listview_item_sub);
					}
				}
			}
			
			// The binding finds its TextViews anew each time, so holder contents from earlier
			// bindings never carry a stale view.
			if(nCellType == settingDefs.CELL_SECTION) {
				holder.tvTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				holder.tvTitle.setText(item.get(position).getTitle());
			} else if(nCellType == settingDefs.CELL_TITLE) {
				holder.tvTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				holder.tvTitle.setText(item.get(position).getTitle());
				// Title rows are shown or hidden and coloured only when Wi-Fi is flagged. While
				// disabled the title is set to GONE, which removes it from the layout.
				if(MainFreeView.m_WiFiTrue ==1)
				{
					if(mEnable) {
						holder.tvTitle.setText(item.get(position).getTitle());
						holder.tvTitle.setVisibility(View.VISIBLE);						
					} else {
						holder.tvTitle.setVisibility(View.GONE);		
					}
				
					// VER_CHECK 8 and the final else grey positions 2 and 5; VER_CHECK 4 and 6
					// grey only 5; for 9 no colour is set here, so the text keeps the colour it
					// already had.
					if(MainProtocol.VER_CHECK == 8)
					{
						Log.i("DevA 111", "position = "+position);
						Logger.e("DevA temp");
						if ((position == 2 || position == 5)) {
							Log.i("DevA 222", "position = "+position);
							holder.tvTitle.setTextColor(Color.parseColor("#888888"));
						} else {
							holder.tvTitle.setTextColor(Color.parseColor("#000000"));
						}
						Log.i("DevA 333", "position = "+position);
					}
					else if (MainProtocol.VER_CHECK == 4 || MainProtocol.VER_CHECK == 6 || MainProtocol.VER_CHECK == 9)
					{
						if(MainProtocol.VER_CHECK != 9)
						{
							if(position == 5)
							{
								Log.i("DevA 222", "position = "+position);
								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							}
							else
							{
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
					}
					else
					{
						if ((position == 2 || position == 5)) {
							Log.i("DevA 222", "position = "+position);
							holder.tvTitle.setTextColor(Color.parseColor("#888888"));
						} else {
							holder.tvTitle.setTextColor(Color.parseColor("#000000"));
						}
						
					}
				}
			} else {
				holder.tvTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				holder.tvSubTitle = (TextView)convertView.findViewById(R.id.textViewSubTitle);
				holder.tvTitle.setText(item.get(position).getTitle());
				
				// The enable check runs before the model checks, so a greyed row below can still
				// switch its subtitle back to GONE after it was made visible here.
				if(mEnable) {
					holder.tvSubTitle.setText(getSubTitle(position));
					holder.tvSubTitle.setVisibility(View.VISIBLE);
				} else {
					holder.tvSubTitle.setVisibility(View.GONE);
				}
				
				
				// Positions that the connected model does not support are greyed out
						if(MainProtocol.VER_CHECK == 1 || MainProtocol.VER_CHECK == 3 )
						{
							if(position == 10)
							{
								Logger.i("23452345234523position = "+position);
							}

							// Greyed rows use #888888 and lose their subtitle; other rows are set
							// to black, but their subtitle visibility is left as the enable check
							// set it.
							if ((position == 2 || position == 4 || position == 6|| position == 8 ||  position == 23 || position == 24 || position == 25 )) {
									Logger.i("position = "+position);
									holder.tvTitle.setTextColor(Color.parseColor("#888888"));
									holder.tvSubTitle.setVisibility(View.GONE);
								} else {
									holder.tvTitle.setTextColor(Color.parseColor("#000000"));
								}
						}
						else if(MainProtocol.VER_CHECK == 4 || MainProtocol.VER_CHECK == 6)
						{
							if ((position == 4 || position == 6|| position == 8 ||position == 12 || position == 16)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						
						}
						else if(MainProtocol.VER_CHECK == 8)
						{
							if ((position == 2 || position == 4 || position == 6|| position == 8 ||position == 12 || position == 16|| position == 24 || position == 25)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
						else if(MainProtocol.VER_CHECK == 5 || MainProtocol.VER_CHECK == 5 || MainProtocol.VER_CHECK == 5)
						{
							if ((position == 2 || position == 4 || position == 6|| position == 8 ||position == 12 || position == 16|| position == 23 || position == 24 || position == 25)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
						else if(MainProtocol.VER_CHECK == 7 || MainProtocol.VER_CHECK == 7)
						{
							if ((position == 2 || position == 4 || position == 6|| position == 12 || position == 16
									|| position == 24 || position == 25 )) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
						else if(MainProtocol.VER_CHECK == 2)
						{
							if ((position == 2 || position == 6|| position == 24 || position == 25)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						
						}
						else if(MainProtocol.VER_CHECK == 10 || MainProtocol.VER_CHECK == 10 || MainProtocol.VER_CHECK == 10)
						{
							if ((position == 2|| position == 6 || position == 24 || position == 25)) {
								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}

						}
						else if(MainProtocol.VER_CHECK == 20)
						{
							if ( (position == 2 || position == 6|| position == 24 || position == 25)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}

						else if(MainProtocol.VER_CHECK == 13)
						{
							if ( (position == 2 || position == 6|| position == 24 || position == 25)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
						else if(MainProtocol.VER_CHECK == 14)
						{
							if ( (position == 2 || position == 4 || position == 6 || position == 24 || position == 25)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
						else if(MainProtocol.VER_CHECK == 15)
						{
							Logger.e("DevA Setting E150 (UVUE) position");
							if ( (position == 2 || position == 4 || position == 6 || position == 8 || position == 12 || position == 13 ||
								 position == 14 || position == 15 || position == 16 ||  position == 25)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
						else if(MainProtocol.VER_CHECK == 11 || MainProtocol.VER_CHECK == 19)
						{
							if ( (position == 2 || position == 4 || position == 6 || position == 24 || position == 25)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
						else if(MainProtocol.VER_CHECK == 12)
						{
							if ( (position == 2 || position == 6 || position == 24 || position == 25)) {

								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
						else if(MainProtocol.VER_CHECK == 9)
						{
							// Matches the VER_CHECK 9 list in the click listener: 7, 8, 13, 14, 15
							// and 25.
							if ((position == 7 || position == 8 || position == 13 || position == 14 || position == 15 || position == 25)) {
								holder.tvTitle.setTextColor(Color.parseColor("#888888"));
							    holder.tvSubTitle.setVisibility(View.GONE);
							} else {
								holder.tvTitle.setTextColor(Color.parseColor("#000000"));
							}
						}
			}			
			return convertView;
		}
		
		public void setEnable(boolean enable) {
			mEnable = enable;
		}
		
		public boolean getEnable() {
			return mEnable;
		}
		
		/**
		 * Only swaps the list reference; the caller must still call notifyDataSetChanged for the
		 * ListView to redraw.
		 */
		public void invalidateAdapterItems(ArrayList<SettingItem> item) {
			this.item = item;
		}
		
		/**
		 * Maps a row position to one config field and uses that value as an index into the
		 * matching SettingDefs label array; for example, nRecordQuality 1 at position 7 yields
		 * RECORD_QUALITY[1]. A negative value gives an empty subtitle, and positions 0 to 3, 17,
		 * 26 and 28 to 30 never have one.
		 */
		public String getSubTitle(int nPosition){
			String strSubTitle = "";

			switch(nPosition) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 17:
			case 26:
			case 28:
			case 29:
			case 30:
				break;
			case 4:
				if(mConfig.uAdas < 0) {
					Logger.e("DevA mFalseSetValue After1");
				} else {
					strSubTitle = settingDefs.ADAS[mConfig.uAdas];
				}
				break;
			case 5:
				// Positions 5 and 6 get a subtitle only when VER_CHECK is 9; for other models they
				// stay empty.
				if(MainProtocol.VER_CHECK == 9) {
					if (mConfig.uLDWS < 0) {
						Logger.e("DevA mFalseSetValue After1");
					} else {
						strSubTitle = settingDefs.LDWS[mConfig.uLDWS];
					}
				}
				break;

			case 6:
				if(MainProtocol.VER_CHECK == 9) {
					if (mConfig.uTimelapse < 0) {
						Logger.e("DevA mFalseSetValue After1");
					} else {
						strSubTitle = settingDefs.TIMELAPSE[mConfig.uTimelapse];
					}
				}
				break;

			case 7:
				if(mConfig.nRecordQuality < 0) {
					Logger.e("DevA mFalseSetValue After1");
				} else {
					strSubTitle = settingDefs.RECORD_QUALITY[mConfig.nRecordQuality];
				}
				break;
			
			case 8:
				if(mConfig.uBitrate < 0)
				{
					Logger.e("DevA mFalseSetValue After2");
				}
				else
				{
					strSubTitle = settingDefs.BITRATE[mConfig.uBitrate];					
				}
				break;
			case 9:
				if(mConfig.nNormalImpactSensitivity >= 0) {
					strSubTitle = settingDefs.NORMAL_IMPACT_SENSITIVITY[mConfig.nNormalImpactSensitivity];
				}
				break;
			case 10:
				if(mConfig.nVoiceVolume < 0)
				{
					Logger.e("DevA mFalseSetValue After2");
				}
				else
				{
					strSubTitle = settingDefs.VOICE_VOLUME[mConfig.nVoiceVolume];					
				}
				break;
			case 11:
				if(mConfig.nMute < 0)
				{
					Logger.e("DevA mFalseSetValue After2");
				}
				else
				{
					strSubTitle = settingDefs.VOICE_RECORD[mConfig.nMute];					
				}
				break;

			case 12:
				if(mConfig.nLCDBrightness >= 0) {
					strSubTitle = settingDefs.LCD_BRIGHTNESS[mConfig.nLCDBrightness];
				}
				break;

			case 13:
				if(mConfig.nWhiteBalance >= 0) {
					strSubTitle = settingDefs.WHITE_BALANCE[mConfig.nWhiteBalance];
				}
				break;

			case 14:
				if(mConfig.nContrast >= 0) {
					strSubTitle = settingDefs.CONTRAST[mConfig.nContrast];
				}
				break;

			case 15:
				if(mConfig.nExposure >= 0) {
					strSubTitle = settingDefs.EXPOSURE[mConfig.nExposure];
				}
				break;

			case 16:
				if(mConfig.nSwitchScreen >= 0) {
					strSubTitle = settingDefs.SWITCH_SCREEN[mConfig.nSwitchScreen];
				}
				break;
			case 18:
				if (mConfig.nCrashEventAlarm >= 0) {
					strSubTitle = settingDefs.CRASH_EVENT_ALARM[mConfig.nCrashEventAlarm];
				}
				break;
			case 19:
				if (mConfig.nParkingLowPower >= 0) {
					strSubTitle = settingDefs.PARKING_LOW_POWER[mConfig.nParkingLowPower];
				}
				break;
			case 20:
				if(mConfig.nParkImpactSensitivity >= 0)
				{
					strSubTitle = settingDefs.PARK_IMPACT_SENSITIVITY[mConfig.nParkImpactSensitivity];
				}
				break;
			case 21:
				if(mConfig.nParkingOPTime >= 0)
				{
					strSubTitle = settingDefs.PARKING_OPTIME[mConfig.nParkingOPTime];
				}
				break;
			case 22:
				if(mConfig.nVoiceGuide >= 0)
				{
					strSubTitle = settingDefs.VOICE_GUIDE[mConfig.nVoiceGuide];
				}
				break;
			
			case 23:
				if(mConfig.uLed >= 0)
				{
					strSubTitle = settingDefs.LED[mConfig.uLed];
				}
				break;

			case 24:
				if (mConfig.uExtBat >= 0) {
					strSubTitle = settingDefs.EXTERNAL_BATTERY[mConfig.uExtBat];
				}
				break;

			case 25:
				if (mConfig.uConvertGPSSpeed >= 0) {
					strSubTitle = settingDefs.GPS_SPEED[mConfig.uConvertGPSSpeed];
				}
				break;

			case 27:
				if(mConfig.nPartition >= 0)
				{
					strSubTitle = settingDefs.PARTITION[mConfig.nPartition];
				}
				break;
			// Any position not listed above, such as 31 or 32, logs and returns an empty subtitle.
			default							:
				Logger.d("what????????");
				break;
			}
		
			return strSubTitle;
		}
		
		public class ViewHolder {
			TextView tvTitle;
			TextView tvSubTitle;
		}
	}
	
	/**
	 * Static entry point for device messages, keyed by command number. A negative result in 41045
	 * or 40992 posts an error alert; a non-negative result disables the list and starts the reboot
	 * handler. 41013 loads the config bytes and enables the list, and every command ends with a
	 * list refresh.
	 */
	public static void onReceive(int cmd, byte[] data) {
		Message msg;
		
		Log.d("DevB", "#### onReceive cmd = " + cmd + " ####");
		switch(cmd) {

		case 41045:
			MainProtocol.CNSResult fResp = new MainProtocol.CNSResult(data);
			Log.d("DevB", "#### factory reset resp = " + fResp.getResult());
			
			if(fResp.getResult() < 0) {
				String strTitle = mContext.getResources().getString(R.string.setting_factory_format_title);
				String strMessage = mContext.getResources().getString(R.string.setting_factory_format_error);
				String[] message = {strTitle, strMessage};
				msg = displayAlertHandler.obtainMessage();
				msg.obj = message;
				displayAlertHandler.sendMessage(msg);
			}
			else
			{
				// Disabled before the reboot message is posted, so during the 30-second wait
				// subtitles are hidden and taps show the setting error.
				mSettingAdapter.setEnable(false);
				msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
			break;

		case 40992:
			MainProtocol.CNSResult cResp = new MainProtocol.CNSResult(data);
			if(cResp.getResult() < 0) {
				String strTitle = mContext.getResources().getString(R.string.setting_sdcard_format_title);
				String strMessage = mContext.getResources().getString(R.string.setting_sdcard_format_error);
				String[] message = {strTitle, strMessage};
				msg = displayAlertHandler.obtainMessage();
				msg.obj = message;
				displayAlertHandler.sendMessage(msg);
			}
			else
			{
				mSettingAdapter.setEnable(false);
				msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
			

			break; 

		// The whole payload is handed to setBytes before enabling, so subtitles read the new
		// values on the refresh posted below.
		case 41013:
			mConfig.setBytes(data);
			mSettingAdapter.setEnable(true);
			
			break;

		default						:
			Log.d("DevB", "what????????");
			break;
		}
		
		// Sent for every command, including unknown ones, so the list always redraws after a
		// message, on the handler's thread.
		msg = listUpdateHandler.obtainMessage();
		listUpdateHandler.sendMessage(msg);
	}
	
	/**
	 * Confirmation for the SD-card format. Confirm sets MainFreeView.Format_Value to 1 and sends
	 * 40991 with a fresh CNSSimpleIndex. If the send fails, the list is disabled and an error
	 * alert is shown; a successful send shows nothing here, and the result alerts come from
	 * onReceive's 40992 branch.
	 */
	public void displaySDCardFormatAlert() {
		final String msgTitle =  getResources().getString(R.string.setting_sdcard_format_title);
		String msgInfo = getResources().getString(R.string.setting_sdcard_format_info);
		String strConfirm = getResources().getString(R.string.action_confirm);
		String strCancel = getResources().getString(R.string.action_cancel);
		
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setMessage(msgInfo).setCancelable(false).setPositiveButton(
				strConfirm,
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// The index is sent without setIndex, unlike the 41022 sends, which set it
			        	// to 0.
			        	MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
						MainFreeView.Format_Value = 1;
						int ret = MainProtocol.send(40991, index.getBytes(), 2);
						if (ret < 0) {
							String strInfo = getResources().getString(R.string.setting_sdcard_format_error);
							mSettingAdapter.setEnable(false);
							mSettingAdapter.notifyDataSetChanged();
							displayInfoAlert(msgTitle, strInfo);
						}
			        }
			    }
		).setNegativeButton(
				strCancel,
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// Cancel closes the dialog without sending anything.
			        	dialog.cancel();
			        }
		    	}
		);
		
		AlertDialog alert = alert_confirm.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	/**
	 * Same flow as the SD-card dialog, but it sends 41044 without touching Format_Value, and
	 * onReceive's 41045 branch handles the result.
	 */
	public void displayFactoryResetAlert() {
		final String msgTitle = getResources().getString(R.string.setting_factory_format_title);
		String msgInfo = getResources().getString(R.string.setting_factory_format_info);
		String strConfirm = getResources().getString(R.string.action_confirm);
		String strCancel = getResources().getString(R.string.action_cancel);
		
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setMessage(msgInfo).setCancelable(false).setPositiveButton(
				strConfirm,
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
						int ret = MainProtocol.send(41044, index.getBytes(), 2);
						if (ret < 0) {
							String strInfo = getResources().getString(R.string.setting_factory_format_error);
							mSettingAdapter.setEnable(false);
							mSettingAdapter.notifyDataSetChanged();
							displayInfoAlert(msgTitle, strInfo);
						}
			        }
			    }
		).setNegativeButton(
				strCancel,
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.cancel();
			        }
		    	}
		);
		
		AlertDialog alert = alert_confirm.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d("DevB", "#### " + this.getClass().getName() + "::onActivityResult ####");
		
		// Only RESULT_OK replies are applied; any other result leaves the config and the enable
		// flag unchanged.
		if ( resultCode == RESULT_OK ) {
			Log.d("DevB", "requestCode = " + requestCode + ", resultCode = " + resultCode);
			CNSConfig recvConfig = (CNSConfig) data.getParcelableExtra("draviria.w350.config");
			// Defaults to true, so a child that returns a config without this flag leaves the list
			// enabled.
			boolean fEnable = data.getBooleanExtra("draviria.w350.enable", true);
			
			// Merges the returned values into the shared config rather than replacing the object,
			// because the adapter and onReceive hold a reference to this same instance.
			mConfig.update(recvConfig);
			mSettingAdapter.setEnable(fEnable);
			mSettingAdapter.notifyDataSetChanged();
		}
	}
}
