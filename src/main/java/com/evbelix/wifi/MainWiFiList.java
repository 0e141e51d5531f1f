/*
 * Lists nearby Wi-Fi networks whose SSID starts with "WDVR" and connects to the one the user taps.
 * The password comes from a local SQLite table or, if none is stored, from a dialog. A row tap
 * leads to connectToWifi, which registers two broadcast receivers, builds a WifiConfiguration from
 * the scan result's security mode, enables it and starts a 30-second countdown thread. Fifteen
 * seconds after CONNECTED, the network-state receiver checks that the DHCP gateway equals
 * MainProtocol.SERVERIP and the SSID matches; if so it starts a thread that opens MainActivity,
 * otherwise it retries. Fields such as list_ssid, db_password, time_sec and mProgressDialog are
 * shared by the UI thread, the receivers and the background threads.
 */
package com.evbelix.wifi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelix.MainActivity;
import com.evbelix.MainProtocol;
import com.evbelix.R;
import com.evbelix.db.WiFiDBHelper;
import com.evbelix.question.MainWiFiQuestion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * TargetApi only silences lint warnings for newer calls such as Settings.Global and isDestroyed;
 * it adds no version check at run time.
 */
@TargetApi(22)
public class MainWiFiList extends Activity implements View.OnClickListener  {
	private static Context mContext;
	public static Context context;
	/**
	 * Latest list from getScanResults. connectToWifi searches it for the chosen SSID's security
	 * mode, so getWIFIScanResult must have filled it before any connection attempt.
	 */
	private List<ScanResult> mScanResult;
	WifiManager wifimanager;
	
	/**
	 * list_ssid is the SSID text of the tapped row, unquoted. symbolpassword is the typed
	 * password. db_password is the stored password, or null when the row tap found none; the retry
	 * path in mNetworkStateReceiver uses it to choose which password to resend.
	 */
	String list_ssid,symbolpassword,db_password;
	private WiFiDBHelper m_db_helper;
	private SQLiteDatabase m_db;
	/**
	 * Set to 1 when the password came from the table and to 0 when it was typed; connectToWifi
	 * writes the pair to the table only while it is 0.
	 */
	int wifi_flag=0;
	/**
	 * Set true once both the gateway and SSID checks pass; checkUpdate loops only while it stays
	 * true.
	 */
	boolean wifi_connected=false;
	/**
	 * Seconds counter read by the time_check thread and written from the UI thread, hence
	 * volatile. Writing 0 restarts a full 30-second countdown, and writing 29 makes the timeout
	 * fire on the next one-second tick.
	 */
	volatile int time_sec=0;
	boolean time_sec_flag=true;
	/**
	 * Counts connections that landed on the wrong gateway; when it reaches 6 the attempt is
	 * abandoned.
	 */
	int wifi_file=0;
	ListViewAdapter adapter;
	ListView listview;
	/**
	 * Becomes 1 after a password error or after the connection-error box has been shown, so
	 * handler_wififalse shows that box at most once.
	 */
	int wifi_password_flag =0;
	MainProtocol mprotocol;
	private Handler mHandler;
	private ProgressDialog wifi_ProgressDialog;
	private ProgressDialog mProgressDialog;
	/**
	 * getScanResultSecurity walks this array from the end, so later entries win. For example,
	 * "[WPA2-PSK-CCMP]" contains both "WPA" and "WPA2" and yields "WPA2".
	 */
	static final String[] SECURITY_MODES = { "WEP", "WPA", "WPA2", "WPA_EAP", "IEEE8021X" };
	/**
	 * Builds the list, wires the three buttons, warns when mobile data is on and starts scans. It
	 * also removes saved WDVR profiles, installs the row-tap handler and schedules the periodic
	 * refresh to begin after 5 seconds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifilist);	
		mContext = this;
		adapter = new ListViewAdapter();
		listview = (ListView) findViewById(R.id.wifi_listview);
		listview.setAdapter(adapter);

		Button bt;
	    bt=(Button)findViewById(R.id.wifi_refresh);
	     bt.setOnClickListener(this);
	     bt=(Button)findViewById(R.id.wifi_forward);
	     bt.setOnClickListener(this);	         
	     bt=(Button)findViewById(R.id.wifi_question2);
	     bt.setOnClickListener(this);
	     
	     m_db_helper = new WiFiDBHelper(this);
	     m_db = m_db_helper.getReadableDatabase();
	     
	 	Cursor cur = m_db.rawQuery("select ssid, password from wifilist", null);
	 
	 	int number = cur.getCount();
	 	while(cur.moveToNext()) {
	 		String ssid = cur.getString(0);
	 	}
	 	cur.close();
	 	
	 	String string = getResources().getString(R.string.wifi_question);
	 	TextView textView = (TextView) findViewById(R.id.wifi_question);
	 	textView.setText(Html.fromHtml("<u>" + string + "</u>"));
	 	// A non-zero global "mobile_data" setting means mobile data is enabled; the notice
	 	// dialog's only button just closes it.
	 	if( Settings.Global.getInt( getContentResolver(), "mobile_data", 0 ) != 0 ) {
	 		String button1String  = getResources().getString(R.string.action_confirm);
	 		String button2String  = getResources().getString(R.string.action_notify);
	 		String alertString  = getResources().getString(R.string.wifi_information_notify);
	 			new AlertDialog.Builder(this) 
	 			.setTitle(button2String) 
	 			.setIcon(R.drawable.ic_launcher) 
	 			.setMessage(alertString) 
	 			.setNeutralButton(button1String, new DialogInterface.OnClickListener() { 
	 				
		 			public void onClick(DialogInterface dialog, int which) { 			
	 				} 	
	 	} ).show();

	 	}
	 		else{ Log.d("HAN5", "000");
	 			}
	 	
		context=this;
		wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// initWIFIScan and getWIFIScanResult each request a scan as well. getScanResults returns
		// the results the system already holds, so the first list may be stale or empty until the
		// periodic refresh repopulates it.
		initWIFIScan();
		getWIFIScanResult();
		wifimanager.startScan();
		

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List <WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		
		// Drop saved device networks (quoted SSIDs starting with "WDVR); with Wi-Fi off there is no
		// list.
	    if(configuredNetworks != null)
	    for(WifiConfiguration i : configuredNetworks)
	    {
	    	// Saved configurations keep the SSID in double quotes, so the prefix compared is quote
	    	// plus "WDVR". The length test ensures substring(0, 5) cannot go out of range; for
	    	// example, "\"WDVR01\"" has length 8 and passes.
	    	if(i.SSID.length() > 6){
	    		if("\"WDVR".equals(i.SSID.toString().substring(0, 5)))
	    			{
	    				Log.d ( "HAN5", "WIFI \u0417\u0411\u00b7\u041e\u0416\u0414\u0410\u041f \u00bb\u0438\u0411\u00a6");
	    				// saveConfiguration persists the removal to the system's stored network
	    				// list.
	    				boolean ret = wifiManager.removeNetwork(i.networkId); 
	    				wifiManager.saveConfiguration(); 
	    				Log.d("HAN5", "ret = " + ret);
	    			}
	    		}
	    }
		
		listview.setAdapter(adapter);
		// A tap takes the SSID from the row's textView1, drops the current Wi-Fi link and shows a
		// progress dialog, then looks for a stored password for that SSID.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.textView1);
				list_ssid = (String)tv.getText();
				wifimanager.disconnect();
				String dialogString  = getResources().getString(R.string.wifi_connecting);
				   mProgressDialog = ProgressDialog.show(MainWiFiList.this, "", dialogString, true);
				
				m_db = m_db_helper.getReadableDatabase();
		 		Cursor cur = m_db.rawQuery("select ssid, password from wifilist", null);	
		 		String ssid;
		 		// On the first matching row, wifi_flag is set so connectToWifi will not rewrite
		 		// the stored password. The cursor is closed before connecting, and the handler
		 		// returns without showing the password dialog.
		 		while(cur.moveToNext()) {
		 			 ssid = cur.getString(0);
		 			 db_password = cur.getString(1);
		 			 if(list_ssid.equals(ssid))
		 			{
		 				 wifi_flag =1;
		 				 Log.e("HAN","db \u0411\u00a4\u0454\u0451 \u0410\u0427\u0455\u0451 list_ssid = "+list_ssid);
		 				 
		 				 cur.close();
		 				 connectToWifi(ssid,db_password);
		 				 
		 				 return ;
		 			}
		 		}
		 		cur.close();
		 		// No stored password for this network: the retries use the typed one.
		 		db_password = null;
		 		 Log.e("HAN","db \u0411\u00a4\u0454\u0451 \u0455\u0448\u0491\u0429 list_ssid = "+list_ssid);
				// create_inputDialog dismisses the progress dialog and sets time_sec to 29. The
				// inflated popup layout supplies the EditText that the dialog's positive button
				// reads.
				AlertDialog alert = create_inputDialog();
					LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService( LAYOUT_INFLATER_SERVICE );  
						View layout = inflater.inflate(R.layout.tool_event_click_popup,(ViewGroup) findViewById(R.id.popup_root));  
				// Forces the soft keyboard open so the password can be typed at once.
				alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
						alert.setView(layout);
						alert.show();

			}
		});
		// After 5 seconds the refresh thread starts and from then on rebuilds the list every 5
		// seconds through handler.
		new Handler().postDelayed(new Runnable(){
			 public void run() { 

				 WiFiRefresh();
				 }
				 }, 5000);
			}
	
	/**
	 * Refresh rebuilds the list right away. Forward opens MainActivity with the extra
	 * wifi_forward=1 and closes this screen. The question button opens MainWiFiQuestion and closes
	 * this screen.
	 */
	public void onClick(View v) {
		  
		  switch (v.getId()) {
	 	case R.id.wifi_refresh: 
	 		 // The adapter only appends, so without this clear every refresh would add each
	 		 // network again.
	 		 adapter.clear();
	 		 getWIFIScanResult();
	 		   
	 		  break;
	 	case R.id.wifi_forward:
	 		Intent activity = new Intent(this, MainActivity.class);
		    activity.putExtra("wifi_forward", 1);
	       startActivity(activity);
	       finish();
	 		  break;
	 		  
	 	case R.id.wifi_question2:
        	activity = new Intent(this, MainWiFiQuestion.class);
            startActivity(activity);
            finish();
	 		
	 		  break;
	 		  
	 	default:
	       break;
	 	}
		}
	  
	/**
	 * Only requests a scan; results arrive asynchronously and are read later by getWIFIScanResult.
	 */
	public void initWIFIScan(){
		wifimanager.startScan();
	}
   
	/**
	 * Appends one row for each scan result whose SSID is longer than 6 characters and starts with
	 * "WDVR", with an icon chosen by signal level. It never clears the adapter itself, so callers
	 * clear it first.
	 */
	private void getWIFIScanResult() {
		wifimanager.startScan();
		mScanResult = wifimanager.getScanResults();
		int maxNumOfScan = mScanResult.size();		
		for (int i = 0; i < maxNumOfScan; i++) {
			ScanResult n = mScanResult.get(i);
		
			if(n.SSID.length() > 6){
			// Only list device networks, picked by signal strength icon
			if("WDVR".equals(n.SSID.toString().substring(0, 4))){
			Resources res = getResources();
			
			// Levels are RSSI in dBm. For example, -50 gets state_4, -60 gets state_3, -70 gets
			// state_2 and -90 gets state_1, while anything below -100 gets no row at all.
			if( n.level >= -55){
				// The description "test" is stored but hidden by getView.
				adapter.addItem(res.getDrawable(R.drawable.icon_wifi_state_4), n.SSID.toString(),"test");	
				}
			else if( n.level >= -65){
				adapter.addItem(res.getDrawable(R.drawable.icon_wifi_state_3), n.SSID.toString(),"test");	
				}
			else if( n.level >= -75){
				adapter.addItem(res.getDrawable(R.drawable.icon_wifi_state_2), n.SSID.toString(),"test");	
				}
			else if( n.level >= -100){
				adapter.addItem(res.getDrawable(R.drawable.icon_wifi_state_1), n.SSID.toString(),"test");	
				}
			}}}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the rows in insertion order. clear does not notify the ListView, so callers must
	 * follow it with notifyDataSetChanged, as getWIFIScanResult does.
	 */
	public class ListViewAdapter extends BaseAdapter {
	    private ArrayList<ListViewItem> listViewItemList = new ArrayList<ListViewItem>() ;
	    public ListViewAdapter() { }

	    public void clear() {
	        this.listViewItemList.clear();
	    }
	    
	    @Override
	    public int getCount() {
	 
	        return listViewItemList.size() ;
	    }

	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	final Context context = parent.getContext();

	 
	        // Recycled rows are reused, and a new row is inflated only when none is offered.
	        if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.activity_wifilist_item, parent, false);
	        }
	        ImageView title_icon = (ImageView) convertView.findViewById(R.id.imageView1);
	        TextView titleTextView = (TextView) convertView.findViewById(R.id.textView1) ;
	 
	        TextView descTextView = (TextView) convertView.findViewById(R.id.textView2) ;
	 
	      // The description view is hidden on every row, although its text is still set below.
	      convertView.findViewById(R.id.textView2).setVisibility(View.GONE);

	        ListViewItem listViewItem = listViewItemList.get(position);

	      
	        title_icon.setImageDrawable(listViewItem.getIcon());
	        titleTextView.setText(listViewItem.getTitle());
	        descTextView.setText(listViewItem.getDesc());
	 
	        return convertView;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position ;
	    }
	 
	  
	    @Override
	    public Object getItem(int position) {
	        return listViewItemList.get(position) ;
	    }

	    public void addItem(Drawable icon, String title, String desc){
	        ListViewItem item = new ListViewItem();

	        item.setIcon(icon);
	        item.setTitle(title);
	        item.setDesc(desc);
	 
	        listViewItemList.add(item);
	    }
	}
	
	/**
	 * Plain holder for a row's icon, SSID title and description.
	 */
	public class ListViewItem {
	    private Drawable iconDrawable ;
	    private String titleStr ;
	    private String descStr ;

	    public void setIcon(Drawable icon) {
	        iconDrawable = icon ;
	    }
	    
	    public void setTitle(String title) {
	        titleStr = title ;
	    }
	    
	    public void setDesc(String desc) {
	        descStr = desc ;
	    }
	    
	    public Drawable getIcon() {
	        return this.iconDrawable ;
	    }
	    
	    public String getTitle() {
	        return this.titleStr ;
	    }
	    
	    public String getDesc() {
	        return this.descStr ;
	    }
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. WiFiRefresh's
	 * thread sends it an empty message every 5 seconds to rebuild the list from the latest scan.
	 */
	private Handler handler = new Handler() {
	 
		@Override
	 
		public void handleMessage(Message msg) {
	adapter.clear();
		getWIFIScanResult();
		}
	 
		};

		/**
		 * Builds the password dialog without showing it; callers set its view and show it. Setting
		 * time_sec to 29 makes a running countdown reach 30 on its next tick. That timeout
		 * dismisses the progress dialog, unregisters the receivers and reports failure.
		 */
		private AlertDialog create_inputDialog()
		{
			String str = getResources().getString(R.string.wifi_password_enter);
			String con = getResources().getString(R.string.wifi_connect);
			String can = getResources().getString(R.string.action_cancel);
			time_sec = 29;
			if(mProgressDialog!=null)
			{
			mProgressDialog.dismiss();
			}
			AlertDialog.Builder  alert_confirm = new AlertDialog.Builder(this);
			alert_confirm.setMessage(str).setPositiveButton(con,
				 
				new DialogInterface.OnClickListener(){
				 
				
							public void onClick(DialogInterface dialog, int which) {
				// The EditText lives in the popup layout that the caller passed to setView, so it
				// is looked up through the dialog.
				final EditText edtView = (EditText)((AlertDialog)dialog).findViewById(R.id.toolEvent_popup_input);
				symbolpassword = edtView.getText().toString();
				Log.d("HAN", "symbolpassword.len =  " +  symbolpassword.length() );
				wifi_flag = 0;
				// Only passwords of exactly 8 characters are tried; 7 or 9 characters bring up the
				// length-error toast. Because wifi_flag is cleared first, connectToWifi stores
				// this password as soon as it is called, before any result is known.
				if(symbolpassword.length() == 8) {			
				Log.d("HAN", " =8 "  );
				String dialogString  = getResources().getString(R.string.wifi_connecting);
				   mProgressDialog = ProgressDialog.show(MainWiFiList.this, "", dialogString, true);
				connectToWifi(list_ssid,symbolpassword);
				}
				else{
					Log.d("HAN", " > =8 else "  );	
					if(mProgressDialog!=null)
					{
						mProgressDialog.dismiss();
					}
					String wpa_len_error  = getResources().getString(R.string.wifi_password_len_error);
					Toast.makeText(getApplicationContext(), wpa_len_error, Toast.LENGTH_LONG).show();
				}
				Log.d("HAN", "list_ssid =  " +  list_ssid );
				
				}
				 
				}
				 
				
				);
			AlertDialog dialog = alert_confirm.create();
			return dialog;
		}
	 
		/**
		 * Removes every saved configuration whose SSID equals the quoted list_ssid field,
		 * persisting each removal with saveConfiguration.
		 */
		public void removeProfile(String ssid) 
		{
			WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List <WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
			
			for(WifiConfiguration i : configuredNetworks)
			{
				// Saved SSIDs are wrapped in double quotes, so the plain name is wrapped the same
				// way before comparing.
				String ConfigSSID = "\"" + list_ssid + "\"";
				
				if( i.SSID != null )
				{
			    if(ConfigSSID.equals(i.SSID)) {	
			    	Log.d ( "HAN5", "123i = " + i.SSID);
			    	Log.d ( "HAN5", "131i = " + i.networkId);
			    	Log.d ( "HAN5", "WIFI \u0417\u0411\u00b7\u041e\u0416\u0414\u0410\u041f \u00bb\u0438\u0411\u00a6");
			    	mWifiManager.removeNetwork(i.networkId);
				mWifiManager.saveConfiguration();
			    }
			}
				else
				{
					Log.d ( "HAN5", "removeProfile null check");
				}
			}
		}
		
		
		/**
		 * Returns the networkId of the first saved configuration whose quoted SSID equals name, or
		 * -1 if none matches.
		 */
		public int getNetworkId(String name) 
		{
			WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List <WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
			
			for(WifiConfiguration i : configuredNetworks)
			{
				if(i.SSID.equals("\"" + name + "\"")) {	
			    	Log.d ( "HAN5", "i.ssid = " + i.SSID);
			    	Log.d ( "HAN5", "i.networkId = " + i.networkId);
			    	return i.networkId;
			    }
			}
			return -1;
		}
	 
		/**
		 * Checks the capabilities string from IEEE8021X down to WEP and returns the first mode it
		 * contains. For example, "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" gives "WPA2", and a string
		 * with none of the modes gives "Open".
		 */
		public String getScanResultSecurity(ScanResult scanResult) 
		{
			final String cap = scanResult.capabilities;
			for (int i = SECURITY_MODES.length - 1; i >= 0; i--) {
				if (cap.contains(SECURITY_MODES[i])) {
					return SECURITY_MODES[i];
				}
			}	
			return "Open";
		}
	 
		
		/**
		 * Steps run in order: register both receivers, drop the old profile, build the new
		 * configuration, add it, fall back to a saved id, enable it and store a typed password.
		 * Last, it restarts the countdown.
		 */
		public void connectToWifi(String networkSSID, String networkPass)
		{
			IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
	        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	        // Both receivers get the same filter, and each one acts only on its own action.
	        registerReceiver(mNetworkStateReceiver, filter);
	        registerReceiver(mSupplicantReceiver, filter);
	         
			
			Log.i("HAN", "networkSSID = " + networkSSID);
			// Clearing the saved profile first lets the configuration built below replace it.
			removeProfile(networkSSID);
			WifiConfiguration conf = new WifiConfiguration();
			conf.allowedAuthAlgorithms.clear();                   
			conf.allowedGroupCiphers.clear();                     
			conf.allowedKeyManagement.clear();                    
			conf.allowedPairwiseCiphers.clear();                  
			conf.allowedProtocols.clear();	
			conf.SSID = "\"" + networkSSID + "\"";
			// Stays DISABLED unless the WPA branch below switches it to ENABLED.
			conf.status = WifiConfiguration.Status.DISABLED;             
			conf.priority = 40;

	 
			Log.i("HAN", "connectToWificonnectToWificonnectT");
			
			// Scan SSIDs are unquoted, so the plain name is compared. If no scan entry matches, no
			// key management is set on conf.
			for(ScanResult scanResult : mScanResult) {
				if(scanResult.SSID.equals(networkSSID))
				{
					//Security Mode Open/WPA/WEP	
					String security = getScanResultSecurity(scanResult);

					if (security.equalsIgnoreCase("OPEN")) {
						Log.i("HAN", "OPEN");
						conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
						conf.allowedAuthAlgorithms.clear();
						conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
						conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
						conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					}
					else if (security.equalsIgnoreCase("WEP")) {
						Log.i("HAN", "WEP");
						conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
						conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
						conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
						conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
						// Wrapping the key in quotes marks it as an ASCII key rather than hex
						// digits.
						conf.wepKeys[0] = "\"".concat(networkPass).concat("\"");
						conf.wepTxKeyIndex = 0;
					}
					else if(security.toUpperCase().contains("WPA")){
						Log.i("HAN", "else");
						conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
						conf.hiddenSSID = true;       
						conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
						conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); 
						conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
						conf.status = WifiConfiguration.Status.ENABLED;
						// A quoted value marks an ASCII passphrase rather than a raw hex key.
						conf.preSharedKey = "\"".concat(networkPass).concat("\"");
					}
				}
			}
	 
			// addNetwork returns -1 on failure, which triggers the lookup of an already saved id.
			int networkId = wifimanager.addNetwork(conf);
			if (networkId < 0)
			{
				// fall back to an already saved configuration
				networkId = getNetworkId(networkSSID);
			}
			if(networkId <0) Log.i("HAN5", "WIFI \u0457\u041f\u0410\u044c \u0405\u0417\u0416\u0420");
			Log.i("HAN5", "res =" + networkId);
			// Passing true disables all other configured networks so the device joins only this
			// one; a failure is just logged.
			boolean b2 = wifimanager.enableNetwork(networkId, true);
			if(!b2) Log.i("HAN5", "b2 error");

			Log.e("HAN", "\u0457\u00ac\u00b0\u0431  \u0411\u042f");
			// Deleting before inserting keeps at most one row per SSID.
			if(wifi_flag==0)
			{
				m_db_helper = new WiFiDBHelper(this);
				m_db = m_db_helper.getWritableDatabase();
				Log.d("TCP", "db \u00bb\u0438\u0411\u00a6");
				m_db = m_db_helper.getWritableDatabase();
				m_db.delete("wifilist", "ssid=?", new String[] { networkSSID });
				String sql_wifi =  "insert into wifilist(ssid, password) values(?, ?);";
				m_db.execSQL(sql_wifi, new Object[] { networkSSID, networkPass });
				m_db.close();
			}
			// Resets the countdown to a full 30 seconds. A Thread can be started only once, so
			// later calls just reset the counter of the thread that is already running.
			time_sec = 0;
			
			if(time_check.getState() == Thread.State.NEW){ time_check.start();}
			
		}
	
	/**
	 * Starts a background thread that asks handler to refresh the list every 5 seconds. If the
	 * inner loop throws, the outer loop restarts it, and both loops end once the activity is
	 * destroyed.
	 */
	protected void WiFiRefresh() {
		new Thread() {
	
		public void run() {

		// Keep refreshing the list every 5 seconds, restarting after any error, until the screen
		// is destroyed
		while (!isDestroyed()) {

		try{

		while (!isDestroyed()) {

			sleep(5000);

			handler.sendEmptyMessage(0);

			}

		} catch (Exception e) {

		e.printStackTrace();

		}

		}

		}

		}.start();

		}

	private Thread checkUpdate = new Thread() { 
		public void run() { 
			try{ 
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				int ipAddress=wifiManager.getDhcpInfo().gateway;
				String ip=String.format("%d.%d.%d.%d",
						(ipAddress & 0xff),(ipAddress >> 8 & 0xff),
						(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
				Log.e("HAN2","ipAddress ="+ip);

				while (wifi_connected)
				{
					if(ip.equals(MainProtocol.SERVERIP))
					{
						list_ssid = null;
						Intent activity = new Intent(MainWiFiList.this, MainActivity.class);
						startActivity(activity);
						 break;

					}
					
				}
				// Once the loop ends, the app's own process is killed; an exception skips this
				// step and is swallowed.
				android.os.Process.killProcess(android.os.Process.myPid());

		    }
		catch(Exception e) {
			}
		}
		};


		/**
		 * Only CONNECTED triggers work; every other state is just logged.
		 */
		private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				WifiManager Wifimanager = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE));
				if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo mNetworkInfo = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					NetworkInfo.DetailedState state = mNetworkInfo.getDetailedState();
					Log.d("HAN5", "state = " + state);
					switch(state) {
					case CONNECTING:
						Log.e("HAN","CONNECTING \u0457\u00ac\u00b0\u0431 \u0411\u042f");

						break;

					case FAILED:
						Log.e("HAN","\u0457\u00ac\u00b0\u0431 \u0405\u0417\u0416\u0420");
						break;

					case CONNECTED:

						Log.e("HAN","CONNECTED");
						Log.e("HAN","\u0457\u00ac\u00b0\u0431  \u2030\u0437\u0491\u041f?");
						
				// Give the connection time to settle, then check it reached the device
				new Handler().postDelayed(new Runnable(){
						 public void run() { 
							ConnectivityManager connManager = (ConnectivityManager)MainWiFiList.this.getSystemService(Context.CONNECTIVITY_SERVICE);
							WifiManager Wifimanager = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE));
							NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
							// getSSID returns the name in double quotes when it decodes as UTF-8,
							// which is why it is compared with the quoted list_ssid.
							String m_strName = Wifimanager.getConnectionInfo().getSSID();
							Log.e("HAN3","wifi \u00b0\u041b\u00bb\u0437 m_strName = "+m_strName);
							
							WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
							int ipAddress=wifiManager.getDhcpInfo().gateway;
							String ip=String.format("%d.%d.%d.%d",
							(ipAddress & 0xff),
							(ipAddress >> 8 & 0xff),
							(ipAddress >> 16 & 0xff),
							(ipAddress >> 24 & 0xff));
							if(ip.equals(MainProtocol.SERVERIP))
							{
								String SERVER_SSID = "\"" + list_ssid + "\"";
								Log.e("HAN3","\u0491\u00ad\u00b7\u00b6\u0491\u041f ? click_ssid = "+SERVER_SSID);
								if(m_strName.equals(SERVER_SSID) ){
									// checkUpdate is a single Thread and is started only while
									// still NEW, so a later CONNECTED after a success does nothing
									// more here.
									if(checkUpdate.getState() == Thread.State.NEW){
								if(mProgressDialog!=null)
								{
									mProgressDialog.dismiss();
								}
									wifi_connected = true;
									Log.e("HAN6","\u0457\u00ac\u00b0\u0431 \u0418\u00ae\u0410\u041e");
									checkUpdate.start();
								}}
								
								else
								{
									// The gateway matched but the SSID did not, so the state is
									// recorded and no retry is made.
									wifi_connected = false;
									Log.e("HAN2","wifi_connected = false");
								}
							}
							else
							{
								// Not the device's network: reconnect and retry
								wifiManager.disconnect();
								Log.e("HAN6","\u0491\u0429\u0451\u0490\u00b0\u0415 \u0457\u00ac\u00b0\u0431 \u0491\u0442\u0455\u044b");
								wifi_file=wifi_file+1;
								Log.e("HAN6","\u0491\u0429\u0451\u0490\u00b0\u0415 \u0457\u00ac\u00b0\u0431 \u0491\u0442\u0455\u044bw ifi_file ="+wifi_file);
								
										// Retries with the stored password when one was found,
										// otherwise with the typed one. Each retry goes back
										// through connectToWifi, which resets time_sec to 0 and
										// registers the receivers again.
										if(db_password == null)
										{
											connectToWifi(list_ssid, symbolpassword);
											Log.e("HAN6","if = list_ssid ="+list_ssid);
										}
										else
										{
											connectToWifi(list_ssid, db_password);
											Log.e("HAN6","else = list_ssid ="+list_ssid);
										}
										// The retry above has already been issued when the sixth
										// mismatch arrives. Setting time_sec to 29 lets the
										// countdown time out on its next tick, and
										// handler_wififalse reports the failure on the main
										// thread.
										if(wifi_file>=6){
											Log.e("HAN6","\u0457\u00a9\u00b1\u0432 \u0415\u0410\u0491\u041f? 111111111111ifi_file ="+wifi_file);
											time_sec = 29;
											
											wifiManager.disconnect();
											Log.e("HAN6","55555555555555555");
											Message msg_handler0 = handler_wififalse.obtainMessage();
											handler_wififalse.sendMessage(msg_handler0);
											Log.e("HAN6","777777777777777");
										}
									
							}
						 } 
						 }, 15000);
					
					break;

					case DISCONNECTED:
						Log.e("HAN","\u0457\u00ac\u00b0\u0431 \u0406\u0447\u0455\u043e\u0411\u044c");
					
						break;

					case AUTHENTICATING:
						Log.e("HAN",  "AUTHENTICATING ");
						break;
					case BLOCKED:
						Log.e("HAN",  "BLOCKED  ");          
						break;           
					case CAPTIVE_PORTAL_CHECK:        
						Log.e("HAN",  "CAPTIVE_PORTAL_CHECK   ");              
						break;
					case IDLE:
						Log.e("HAN",  "IDLE   ");
						break;
					case OBTAINING_IPADDR:
						Log.e("HAN",  "OBTAINING_IPADDR   ");
						break;
					case SCANNING:
						Log.e("HAN",  "SCANNING   ");
						break;
					case SUSPENDED:
						Log.e("HAN",  "SUSPENDED   ");

						break;
					case VERIFYING_POOR_LINK:
						Log.e("HAN",  "VERIFYING_POOR_LINK   ");
						break;
					default:
						break;
				}

			}
		}
		};


		/**
		 * Reacts only to authentication errors reported with supplicant state changes; a missing
		 * error extra reads as -1 and is ignored.
		 */
		private BroadcastReceiver mSupplicantReceiver = new BroadcastReceiver() {
		
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				int supl_state_err = 0;
				if(action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
				{

					// Extract error code from supplicant state intent
				supl_state_err = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,-1);
				if (supl_state_err == WifiManager.ERROR_AUTHENTICATING) {
				Log.i("ERROR", "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);	
				Log.e("HAN6","\u0454\u0441\u2116\u0420\u2116\u0448\u0418\u0408 \u0416\u0406\u00b7\u0418\u0455\u043e1111111111111111111111111");

				if (wifiManager != null) {  
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					Log.e("HAN6","\u0454\u0441\u2116\u0420\u2116\u0448\u0418\u0408 \u0416\u0406\u00b7\u0418\u0455\u043e2222222222222222222222222");
					// The IP address int uses the same lowest-byte-first order as the gateway
					// above.
					int ipAddress = wifiInfo.getIpAddress();
					Log.e("HAN6","\u0454\u0441\u2116\u0420\u2116\u0448\u0418\u0408 \u0416\u0406\u00b7\u0418\u0455\u043e33333333333333333333333333");
					String ip = String.format("%d.%d.%d.%d",(ipAddress & 0xff),
					(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
					String m_strName = wifiManager.getConnectionInfo().getSSID();
					Log.e("HAN6","\u0454\u0441\u2116\u0420\u2116\u0448\u0418\u0408 \u0416\u0406\u00b7\u0418\u0455\u043e ip  = "+ip);
					Log.e("HAN6","\u0454\u0441\u2116\u0420\u2116\u0448\u0418\u0408 \u0416\u0406\u00b7\u0418\u0455\u043e ssid  = "+m_strName);
					if(m_strName==null)
					{
						Log.e("HAN6","\u0454\u0441\u2116\u0420\u2116\u0448\u0418\u0408 \u0416\u0406\u00b7\u0418\u0455\u043e6666666666666666666");
					}
					else if(ip.equals("0.0.0.0"))
					{
					}
					else	{	
					// Wrong password: forget the network and ask again
					Message passwordErrorMsg = passwordErrorHandler.obtainMessage();
					// The toast and new dialog must come from the main thread, so they go through
					// passwordErrorHandler, while the profile is removed and the link dropped
					// here.
					passwordErrorHandler.sendMessage(passwordErrorMsg);
					removeProfile(list_ssid);
					wifiManager.disconnect();
						if(mProgressDialog!=null)
						{
							mProgressDialog.dismiss();
						}
					
					// Stops handler_wififalse from also showing the connection-error box later.
					wifi_password_flag = 1;
					} 
				}
				else
				{
					Log.e("HAN6","m_strName null 77777777777777777");
				}
				}
				}   
		
				}
				};
				
				 
				 
				   /**
				    * Shows the wrong-password toast and reopens the same password dialog as a row
				    * tap. Through create_inputDialog this also sets time_sec to 29, ending the
				    * running countdown.
				    */
				   final Handler passwordErrorHandler = new Handler() {
				 
				         @Override
				 
				         public void handleMessage(Message msg) {
				 
				     		String str = getResources().getString(R.string.wifi_password_error);
				    			Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
				    			

				 			AlertDialog dialog = create_inputDialog(); 
					   		  LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService( LAYOUT_INFLATER_SERVICE );  
					     		  View layout = inflater.inflate(R.layout.tool_event_click_popup,(ViewGroup) findViewById(R.id.popup_root));  
					         	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
					     		  dialog.setView(layout);
					     		  dialog.show();
				      } 
				  }; 

			/**
			 * Only dismisses the progress dialog, on the main thread.
			 */
			final Handler progressDismissHandler = new Handler() {
						 
								 

								 @Override
						 
							public void handleMessage(Message msg) {
									 
								
								{
									
									if(mProgressDialog!=null)
									{
									mProgressDialog.dismiss();
									}
								 } 
								 }
									};
								
									
		/**
		 * Runs on the main thread for both the countdown timeout and the sixth failed gateway
		 * check, dismissing progress and showing the failure toast.
		 */
		final Handler handler_wififalse = new Handler() {

										 @Override
												 
								public void handleMessage(Message msg) {
							
										if(mProgressDialog!=null)
										{
											mProgressDialog.dismiss();
										}
										
											// Shows the error box at most once, and not at all
											// after a password error has already set the flag.
											if(wifi_password_flag == 0)
											{
												WiFi_Error_box();
												wifi_password_flag=1;
												}

										String wifi_error  = getResources().getString(R.string.wifi_connecting_failed);
										Toast.makeText(getApplicationContext(), wifi_error, Toast.LENGTH_LONG).show();
										
										
								} 
								};

								// Gives up on the connection attempt after 30 seconds
								private Thread time_check = new Thread() { 
									// Ticks time_sec up once a second from whatever value it was
									// last set to. Starting from 0 the timeout fires after 30
									// ticks, and starting from 29 it fires after one.
									public void run() { 
										try{ 
												
													while (time_sec_flag)
													{
														if(time_sec <=31)
														{
														time_sec = time_sec + 1;
														Log.e("HAN3","wifi \u0457\u00ac\u00b0\u0431 \u0411\u042f time_sec = "+time_sec);
														Thread.sleep(1000);

														if (time_sec == 30)
														{		
															// Jumping to 31 makes this branch fire only once per
															// countdown; one more tick takes the counter to 32,
															// and counting stops until time_sec is reset.
															time_sec = 31;	
															if(mProgressDialog!=null)
															{
															mProgressDialog.dismiss();
															}
															// unregisterReceiver throws if a receiver is not
															// registered, as after an earlier timeout; the
															// countdown goes on.
															try {
																unregisterReceiver(mNetworkStateReceiver);
																unregisterReceiver(mSupplicantReceiver);
															} catch (IllegalArgumentException e) {
																Log.e("HAN3", "receivers not registered");
															}
															// Dialogs and toasts need the main thread, so the
															// timeout is handed to handler_wififalse.
															Message msg_handler = handler_wififalse.obtainMessage();
															handler_wififalse.sendMessage(msg_handler);
														}
														}	
														}
								
										}
									catch(Exception e) {
										Log.e("HAN3","\u0405\u0454\u00b7\u2116\u00b5\u0435 =  "+e);
							   		}
									}
									};
	
	/**
	 * These lifecycle callbacks only defer to the superclass.
	 */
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

	  /**
	   * The refresh thread checks isDestroyed, so its loops end after this call.
	   */
	  @Override

	  protected void onDestroy() {

	  super.onDestroy();

	  
	  
	  }
	  
		/**
		 * Back asks before exiting. Yes closes the socket and its streams when mprotocol holds an
		 * open socket, then kills the process; No just closes the dialog. Returning true keeps the
		 * key from closing the screen.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
		
			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				String titleString  = getResources().getString(R.string.app_exit);
				String messageString  = getResources().getString(R.string.app_exit_quest);
				String button1String  = getResources().getString(R.string.action_yes);
				String button2String  = getResources().getString(R.string.action_no);
					new AlertDialog.Builder(MainWiFiList.this) 
					.setTitle(titleString) 
					.setMessage(messageString) 
					.setPositiveButton(button1String, new DialogInterface.OnClickListener() { 
						
						public void onClick(DialogInterface dialog, int which) { 
							
							try
							{
								if(mprotocol.mSock != null ) 
								{		
									mprotocol.mSock.close();
									mprotocol.m_out_stream.close();
									mprotocol.m_in_stream.close();
								
								}
							}catch(IOException ex) {
							ex.printStackTrace();
							}
						
							android.os.Process.killProcess(android.os.Process.myPid());
							} 	
			} ).setNegativeButton(button2String, null).show();
					// Consumed, so the screen stays open while the question is shown.
					return true;
			} 
			else if (keyCode == KeyEvent.KEYCODE_HOME) { 
				android.os.Process.killProcess(android.os.Process.myPid());
			} 
			return super.onKeyDown(keyCode, event); 
			} 
		
		/**
		 * Connection-failure box: the positive button opens MainWiFiQuestion and closes this
		 * screen, and the negative button only dismisses the box.
		 */
		public void WiFi_Error_box() { 	 

			String titleString  = getResources().getString(R.string.wifi_connect_error1);
			String messageString  = getResources().getString(R.string.wifi_connect_error2);
			String button1String  = getResources().getString(R.string.wifi_connect_error4);
			String button2String  = getResources().getString(R.string.wifi_connect_error3);
				new AlertDialog.Builder(MainWiFiList.this) 
				.setTitle(titleString) 
				.setMessage(messageString) 
				.setPositiveButton(button1String, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
		
						Intent activity = new Intent(MainWiFiList.this, MainWiFiQuestion.class);
			            startActivity(activity);
			            finish();
						} 	
		} ).setNegativeButton(button2String, null).show();
	
	} 
		
}
