/*
 * Browses the recordings reported by a device reached through MainProtocol, and lets the user play
 * one in MainFileFreeView or download it. onCreate checks that the Wi-Fi gateway equals
 * MainProtocol.SERVERIP, shows a loading dialog, then posts RecordOnOff and FileList, and the
 * static liststart/addItems pair fills the shared marItem list that MyListAdapter displays. A
 * row's download button goes through SetupDownList or SetupDownList2, which send the Filedown
 * command and then start TCPclient; that thread starts TCPclient_audio, and together they write
 * video and .pcm files under /WDVR/EVENT/, which MainMP4Parser combines before the raw files are
 * deleted. Results come back to the main thread through the two alert Handlers.
 */
package com.evbelix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint({"HandlerLeak", "DefaultLocale"}) @TargetApi(Build.VERSION_CODES.KITKAT)
public class MainFileListView_blackbox3 extends Activity{
	// Static so that worker threads and displayFileDownAlert can reach this activity; onCreate
	// sets it, and displayFileDownAlert casts it back to this class to finish it.
	private static Context mContext; 
	
	byte readdata[] = new byte[8199];
	byte readsize[] = new byte[8199];
	Socket socket = null;
	// Instance fields, not locals: TCPclient assigns in/out and TCPclient_audio assigns
	// in_audio/out_audio, so a second download started on the same activity overwrites them.
	private InputStream in , in_audio;
	private FileOutputStream out, out_audio;
	private ProgressDialog mProgressDialog;
	public static ProgressDialog mProgressDialog2;
	private String country;
	MainProtocol mprotocol;	
	private static boolean mLockListView;
	private LayoutInflater mInflater;
	private Handler mHandler; 
	// These list fields are static so that the static addItems can reach them without an instance;
	// they are null until onCreate creates them, so liststart must not run earlier.
	public static MyListAdapter mMyAdapter;
	public static ArrayList<MyItem> marItem;
	public static ListView mListView;
	public static MyItem items;
	public static TextView tvCustId2;	
	// Chosen by FileList: 0 keeps arrival order, and any other value makes addItems sort rows by
	// order in descending order; at 1 the click handlers also mirror row positions back to file
	// indexes.
	static int file_flag;
	static int flag_count = 1;
	// Written by getView as the row count, and used to mirror positions when file_flag is 1.
	int total_filecount;
	// Counts the 2-second ticks of checkUpdate; nothing resets it, so the thread is timed from its
	// start.
	int time_sec = 0;
	int down_pos = 0;
	// Loaded from the "save_edit" preference; it picks the sort-button image and becomes file_flag
	// through FileList.
	int up_down_flag = 0;
	String file_vo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	   setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
	   setContentView(R.layout.activity_filelistviewblackbox3);
	   Log.e("HAN2", "MainFileListView_blackbox3 \u0405\u0413\u0410\u042b \u0454\u043d\u00b7\u045e\u2116\u042a\u0405\u0454 \u0413\u0436\u00b0\u042d");
	   
	   // Set before anything else reads mContext, including the SetupDownList dialogs and the
	   // download threads.
	   mContext =this;
	   // Allowing everything on the main thread lets the command writes posted from onCreate and
	   // from the dialogs use the socket stream without being rejected as network access on the UI
	   // thread.
	   if(Build.VERSION.SDK_INT>9)
	    {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	    }
		/*이벤트 파일 저장할 디렉토리 생성*/
	    File path = Environment.getExternalStorageDirectory();
	    String state = Environment.getExternalStorageState();
	    // The event directory is created only when storage is mounted; otherwise a later
	    // FileOutputStream on that path fails and the download reports an error.
	    if(state.equals(Environment.MEDIA_MOUNTED))
	    {
	        String dirPath = String.valueOf(path)+"/WDVR/EVENT/";
	        String filePath = String.valueOf(path) + "/WDVR/EVENT/";
	        Log.e("HAN", "dirPath  = " + dirPath);
	        File dir = new File(dirPath);
	        if(!dir.exists())
	            dir.mkdirs();
	    }
	    country = getResources().getConfiguration().locale.getCountry();
	    
	    // Defaults to 0 when the key is missing, which selects the "up" images below.
	    SharedPreferences pref = getSharedPreferences("save_edit", 0);
		if(pref != null)
		{
			up_down_flag = pref.getInt("save_edit", 0);				
			Log.e("HAN7", "up_down_flag3 ="+up_down_flag);			
		}
		
		// The image is set on MainFileListView.btn_descend, a static button of another screen: KR
		// gets the plain image and any other country the _eng one.
		if(up_down_flag == 0)
		{
			if(country.equals("KR"))
				MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up);
			else
				MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up_eng);
			// Runs after the KR/else choice, so for TW, HK and CN the _chn image replaces the _eng
			// one that was set just before.
			if(country.equals("TW")||country.equals("HK")||country.equals("CN"))
				MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
		}		
		else
		{
			 if(country.equals("KR"))
					MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down);
			 else
				 	MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down_eng);
			 if(country.equals("TW")||country.equals("HK")||country.equals("CN"))
				 	MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
		}
		// Runs in the background and bounds how long the list-loading dialog shown by
		// FilListDialog stays up.
		checkUpdate.start();
		flag_count = 1;
		MainFreeView.freeviewstop_flag = 1;
		tvCustId2 = (TextView) findViewById(R.id.tvCoustId2);
		
		WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();  
		// DhcpInfo keeps the first octet in the low byte, so the shifts read the bytes from low to
		// high: 0x0101A8C0 formats as 192.168.1.1.
		int gateway = dhcpInfo.gateway;
		String gatewayIp = String.format("%d.%d.%d.%d",  
                (gateway & 0xff), (gateway >> 8 & 0xff),  
                (gateway >> 16 & 0xff), (gateway >> 24 & 0xff));  
		
		Log.e("HAN2", "ipAddress ="+gatewayIp);

	// Only when the phone's gateway is the device address is the list requested; otherwise a toast
	// is shown and the list stays empty.
	if(gatewayIp.equals(mprotocol.SERVERIP))
	{		
		FilListDialog();
		// These runnables run on the main thread after onCreate returns, so marItem and mMyAdapter
		// created below already exist. RecordOnOff goes out at 1.5 s and the list request 0.5 s
		// after it.
		new Handler().postDelayed(new Runnable() {  
	      public void run() {
	    	  RecordOnOff();
	      }
	    }, 1500);
				  new Handler().postDelayed(new Runnable() {  
				      public void run() {
				    	  FileList(up_down_flag);			    
				      }
				    }, 2000);
	}
	else
	{
		Toast.makeText(MainFileListView_blackbox3.this, MainFileListView_blackbox3.this.getResources().getString(R.string.wifi_connection_required), Toast.LENGTH_LONG).show();
	}
	
	mListView = (ListView) findViewById(R.id.moreList);
	
	// The list and adapter are created after the delayed runnables are posted, but before those
	// runnables run, so FileList and addItems find them in place.
	marItem = new ArrayList<MyItem>();
	mLockListView = true;
	mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mMyAdapter = new MyListAdapter(this, R.layout.activity_fileviewblackboc_item, marItem);
	mListView.setAdapter(mMyAdapter);
	
	// With VER_CHECK equal to 9 no click listener is set, so tapping a row does nothing and only
	// the download button works.
	if(mprotocol.VER_CHECK == 9)
	{
		Log.e("HAN2", "??? 44100hz");
	}
	else
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		    @Override  
		    public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {  
		        Log.e("HAN2", "\u0416\u0414\u0410\u041f\u0451\u00ae\u0405\u0454\u0416\u00ae \u0415\u00ac\u0451\u0407");
		        int file_pos = position;
		        if(file_flag==1)
		        {
		        	// In mirrored order row 0 is the last file: with 10 rows, position 0 maps to
		        	// index 9 and position 9 to index 0.
		        	file_pos = total_filecount -1-position;
		        	Log.e("HAN2", "position =  "+ file_pos);
		        }
		        // MyListAdapter.getItem returns sCustId followed by sCustId2, so the characters
		        // read below come from that combined string, which must be at least 22 characters
		        // long.
		        Object o = av.getAdapter().getItem(position); 
		        file_vo =(String)o;
		        Log.e("HAN2", "file_vo ="+file_vo);
		        Log.e("HAN2", "file_vo ="+file_vo.substring(21,22));
		        String file_stae = file_vo.substring(16,17);
		        // A "2" at index 21 offers the two-channel choice through SetupList; anything else
		        // opens channel 0 directly. Index 21 is the first character of sCustId2 when the
		        // file name is 21 characters long.
		        if(file_vo.substring(21,22).equals("2"))
		        {
		        	SetupList(file_stae, 1,file_pos);
		        }
		        else
		        {
		        	Intent intent = new Intent(MainFileListView_blackbox3.this, MainFileFreeView.class);
					intent.putExtra("file_index", file_pos);
					intent.putExtra("file_stae", file_stae);
					intent.putExtra("file_ch", 0);
					
					startActivity(intent);
		        }
		    }  
		    
		});
	}
	// The sort button of MainFileListView is disabled while the list moves and enabled again when
	// it stops, so the list is not re-requested in the middle of a fling or drag.
	mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		  @Override  
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		  }
		 
		  @Override  
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		 
		        Log.d("namh", "scrollStateChanged = " + scrollState );
		        final int lastItem = mListView.getFirstVisiblePosition() + mListView.getChildCount();
		 
		        switch (scrollState) {
		        
		        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		        	Log.d("namh", "\u0405\u0454\u0415\u00a9\u00b7\u0421 \u0411\u00a4\u0411\u0446");
					MainFileListView.btn_descend.setEnabled(true);
		        	
		        break;

		        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		        	Log.d("namh", "SCROLL_STATE_FLING = ");
		        	MainFileListView.btn_descend.setEnabled(false);
		            break;
		 
		        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		        	Log.d("namh", "SCROLL_STATE_TOUCH_SCROLL = ");
		        	Log.d("namh", "\u0405\u0454\u0415\u00a9\u00b7\u0421 \u0410\u041c\u00b5\u0457\u0411\u042f");
		        	MainFileListView.btn_descend.setEnabled(false);
		            break;
		 
		        default:
		            break;
		        }
		 
		    }
		});
	}
	
	// 파일 목록 로딩 다이얼로그를 최대 약 10초 후 닫는다.
	private Thread checkUpdate = new Thread() { 
   	 // Each pass sleeps 2 s and then counts: at time_sec 5 (about 10 s) the dialog is dismissed;
   	 // because the loop test is <= 5, one more pass runs, dismisses again at 6 (about 12 s), and
   	 // then ends. Interruption or any exception ends the thread silently.
   	 public void run() { 
   	    	try { 
   	    	 while (time_sec <= 5) {
					sleep(2000);
					time_sec++;

					if (time_sec >= 5) {
						if(mProgressDialog2 != null)
						   mProgressDialog2.dismiss();
					}
				}
   	    		
	   	    	} catch (Exception e) { 
	   	    	}
   	    	
   	    	}
		
	    };
	// Static entry point that adds one row; filename becomes sCustId, file_ch the hidden second
	// column, and position the sort key.
	public static void liststart( String filename, int file_ch  ,int position)
	{
		addItems(filename,file_ch ,position);
		
		
	}
	   // The item is built and added inside a runnable posted 100 ms later on a Handler of the
	   // calling thread's Looper, so rows reach marItem in posting order.
	   public static void addItems( final String filename ,final int file_ch , int position) {
		   mLockListView = true;
		 Runnable r = new Runnable() {
		  @Override
		  public void run() {
		   //  ListView 갱신
			  items = new MyItem(filename, String.valueOf(file_ch),position);
	 
			   marItem.add(items);
			  if(file_flag == 0)
				  ;
			  else
			  {
				  // Sorting ascending by order and then reversing gives descending order; the
				  // whole list is re-sorted on every add, so rows stay ordered whatever order the
				  // entries arrive in.
				  Collections.sort(marItem , myComparator2);
				  Collections.reverse(marItem);
			  }
			  flag_count++;
			  // The adapter shares marItem, so this refresh is what makes the new row appear.
			  mMyAdapter.notifyDataSetChanged();
			  // 입력한후에 ListView 상태 정보를 복구한다.
			     mLockListView = false;
			    }
		     };
		     new Handler().postDelayed(r, 100);
	
		}
	   
	// Builds a 13-byte frame: 2 at the start, 3 at byte 11, and at byte 12 the XOR of bytes 0 to
	// 11. On a write failure it closes the download dialog and posts a network alert.
	public void wificon()
	{
	byte mSend[] = new byte[256];    
	
		mSend[0] = 2;
		mSend[1] = (byte)0xA0;
		mSend[2] = 62;
		mSend[3] = 4;
		mSend[4] = 0;
		mSend[5] = 0;
		mSend[6] = 0;
		mSend[7] = 1;
		mSend[8] = 0;
		mSend[9] = 0;
		mSend[10]= 0;
		mSend[11]= 3;
		mSend[12]= mSend[0];
		// The checksum starts from byte 0 and XORs in bytes 1 to 11, so any change to the payload
		// bytes needs no other edit.
		for( int i=1; i<12; i++ ) mSend[12] ^= mSend[i];		
		try {
				mprotocol.m_out_stream.write( mSend, 0, 13 );
				mprotocol.m_out_stream.flush();
			}
		catch(IOException ew)   
		{  
			ew.printStackTrace();
			dismissProgress();
			String title,msg;
			title ="";
			msg = getResources().getString(R.string.network_check_connection);
			
		    String[] myStringArray = {title,msg};

		    // The alert goes through displayAlertHandler, so it is shown on the main thread
		    // whatever thread called this method.
		    Message message = displayAlertHandler.obtainMessage();
		    message.obj = myStringArray;  
		    displayAlertHandler.sendMessage(message);
			//통신 일시 에러... 
			
			return;   
		} 	
		
		Log.e("HAN2", "\u0454\u043d\u00b7\u045e\u2116\u042a\u0405\u0454 3wifi\u0411\u045e\u0458\u0423 \u00b5\u0490\u0410\u041c\u0415\u041d \u0454\u0451\u0456\u00bb\u00b1\u0432");
	}
	
	// Same 13-byte frame as wificon except for bytes 2 and 7; a write failure is only printed, so
	// onCreate still posts FileList 0.5 s later.
	public void RecordOnOff()
	{
	byte mSend[] = new byte[256];    
	
		mSend[0] = 2;
		mSend[1] = (byte)0xA0;
		mSend[2] = 58;
		mSend[3] = 4;
		mSend[4] = 0;
		mSend[5] = 0;
		mSend[6] = 0;
		mSend[7] = 0;
		mSend[8] = 0;
		mSend[9] = 0;
		mSend[10]= 0;
		mSend[11]= 3;
		mSend[12]= mSend[0];
		for( int i=1; i<12; i++ ) mSend[12] ^= mSend[i];		
		try {
				mprotocol.m_out_stream.write( mSend, 0, 13 );
				mprotocol.m_out_stream.flush();
			}
		catch(IOException ew)   
		{  
			ew.printStackTrace();
			//통신 일시 에러... 
		}
		Log.e("HAN2", "\u0454\u043d\u00b7\u045e\u2116\u042a\u0405\u0454 \u00bb\u0443\u0405\u0413 \u0457\u00b5\u00bb\u0443 \u0457\u0412\u0457\u0410\u0417\u0411\u0454\u0451\u0456\u00bb\u00b1\u0432");
	}
	
	// 9-byte frame with the checksum in byte 8: bytes 2,32,2,4,0,0,0,3 XOR to 39.
	public void PreViewOff()
	{
		byte mSend[] = new byte[256];
		mSend[0] = 2;
		mSend[1] = 32;
		mSend[2] = 2;
		mSend[3] = 4;
		mSend[4] = 0;
		mSend[5] = 0;
		mSend[6] = 0;
		mSend[7] = 3;
		mSend[8] = mSend[0];
		for(int i=1; i<8; i++) mSend[8] ^= mSend[i];
		try {
			mprotocol.m_out_stream.write(mSend, 0, 9);
			mprotocol.m_out_stream.flush();
			}
		catch(IOException e) {e.printStackTrace(); }
		Log.e("HAN2", "\u0417\u0411\u0451\u00ae\u0454\u0434 \u0411\u00a4\u0411\u0446");
	}
	
	// 12-byte frame with the checksum in byte 11: for bytes 2,42,4,0,0,0,0,0,0,0,3 the XOR is 47.
	public void SdCardCheck()
	{
		byte mSend[] = new byte[256];
		mSend[0] = 2;
		mSend[1] = 42;
		mSend[2] = 4;
		mSend[3] = 0;
		mSend[4] = 0;
		mSend[5] = 0;
		mSend[6] = 0;
		mSend[7] = 0;
		mSend[8] = 0;
		mSend[9] = 0;
		mSend[10]= 3;
		mSend[11]= mSend[0];
		for(int i=1; i<11; i++) mSend[11] ^= mSend[i];
		try {
			mprotocol.m_out_stream.write(mSend, 0, 12);
			mprotocol.m_out_stream.flush();
			}
		catch(IOException e) {e.printStackTrace(); }
		Log.e("HAN2", "sd\u0413\u0458\u0415\u00a9 \u0454\u0451\u0456\u00bb\u00b1\u0432");
	}
	
	
	// Sets the ordering for the rows that follow and empties the list before the request, so the
	// rows from the reply replace the old ones instead of being added to them.
	public void FileList(int z_flag)
	{
		MainProtocol.CNSSimpleIndex msgIndex = new MainProtocol.CNSSimpleIndex();
		msgIndex.setIndex(1);
		file_flag = z_flag;
		marItem.clear();
		mMyAdapter.notifyDataSetChanged();
		
		// Unlike the other commands, this one is built and written by MainProtocol.send, not by a
		// hand-made frame.
		MainProtocol.send(40997, msgIndex.getBytes(), 7);
		Log.e("HAN2", "\u0416\u0414\u0410\u041f \u0451\u00ae\u0405\u0454\u0416\u00ae");
	}
	// 12-byte frame laid out like SdCardCheck, with 32 at byte 1 and 1 at byte 6.
	public void FileListTrans()
	{
		byte mSend[] = new byte[256];
		mSend[0] = 2;
		mSend[1] = 32;
		mSend[2] = 4;
		mSend[3] = 0;
		mSend[4] = 0;
		mSend[5] = 0;
		mSend[6] = 1;
		mSend[7] = 0;
		mSend[8] = 0;
		mSend[9] = 0;
		mSend[10]= 3;
		mSend[11]= mSend[0];
		for(int i=1; i<11; i++) mSend[11] ^= mSend[i];
		try {
			mprotocol.m_out_stream.write(mSend, 0, 12);
			mprotocol.m_out_stream.flush();
			}
		catch(IOException e) {e.printStackTrace(); }
		Log.e("HAN2", "\u0416\u0414\u0410\u041f\u0451\u00ae\u0405\u0454\u0416\u00ae \u0416\u00ae\u00b7\u00bb");
	}
	
	// Offers channel 0 or 1 for the chosen file and opens MainFileFreeView with file_index,
	// file_stae and the chosen file_ch; the ch argument does not affect the result.
	public void SetupList(String file_stae, int ch, final int position)
	{
		String title =getResources().getString(R.string.file_playback_title);
		String cam1 =mContext.getResources().getString(R.string.blackbox_camera_front);
		String cam2 =mContext.getResources().getString(R.string.blackbox_camera_rear);
		
		// The dialogs here are built on MainActivity.context rather than on this activity, so they
		// need that context to still have a live window.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
		final CharSequence[] items = {cam1, cam2 };
		
		final String fileroot1 =file_stae;
		builder.setTitle(title).setIcon(R.drawable.ic_launcher).setItems(items, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
		       
		       switch (id) {
		       case 0:
		    	   Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d");
		    	   Intent intent = new Intent(MainFileListView_blackbox3.this, MainFileFreeView.class);
					intent.putExtra("file_index", position);
					intent.putExtra("file_stae", fileroot1);
					intent.putExtra("file_ch", 0);
					Log.e("HAN2", "file_pos3 ="+position);
					Log.e("HAN2", "file_stae3 ="+fileroot1);
					Log.e("HAN2", "file_ch =0");
				    startActivity(intent);
		           
		           break;
		       case 1:
		    	   Log.e("HAN2", "2\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d");
		    	   Intent intent2 = new Intent(MainFileListView_blackbox3.this, MainFileFreeView.class);
		    	   intent2.putExtra("file_index", position);
		    	   intent2.putExtra("file_stae", fileroot1);
		    	   intent2.putExtra("file_ch", 1);
				    
				    startActivity(intent2);
		           break;
		       }
		   }
		}).show();
	}
	
	// The file name is cut to 17 characters, and the choice sends Filedown for channel 0 or 1 and
	// saves the download as that name plus "A" or "B".
	public void SetupDownList(String file_stae, int ch, final int position)
	{
		String fileroot1 =file_stae.substring(0, 17);
		String title2 =mContext.getResources().getString(R.string.file_download_title);
		String channel1 =mContext.getResources().getString(R.string.blackbox_camera_front);
		String channel2 =mContext.getResources().getString(R.string.blackbox_camera_rear);

		
		Log.e("HAN2", "fileroot3 ="+fileroot1);
		Log.e("HAN2", "fileroot3 = " + fileroot1);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
		final CharSequence[] items = {channel1, channel2 };
		
		final String fileroot =fileroot1;
		builder.setTitle(title2).setIcon(R.drawable.ic_launcher).setItems(items, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
		       
		       switch (id) {
		       case 0:
		    	   Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435");
		    	   FileDownDialog();
		    	  
		    	   // The order depends on the delays: the progress dialog first, the Filedown
		    	   // command at 0.5 s, and the socket reader at 2 s, giving the device 1.5 s to
		    	   // start sending before TCPclient connects.
		    	   new Handler().postDelayed(new Runnable() {  
				      public void run() {
				    	  Filedown(position, 0);
				    	  Log.e("HAN2", "file_pos3 "+position);
				      }
				    }, 500);
				  new Handler().postDelayed(new Runnable() {  
				      public void run() {
				    	  Log.e("HAN2", "\u0454\u0441\u00b5\u0440\u0457\u0410 \u2116\u042e\u00b1\u0432");
				    	  TCPclient client = new TCPclient(fileroot+"A", 0);
					    	new Thread(client).start();
				      }
				    }, 2000);
		           
		           break;
		       case 1:
		    	   Log.e("HAN2", "2\u0413\u00a4\u0456\u041e \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435");
		    	   FileDownDialog();
		    	   new Handler().postDelayed(new Runnable() {  
				      public void run() {
				    	  Filedown(position, 1);
				      }
				    }, 500);
				  new Handler().postDelayed(new Runnable() {  
				      public void run() {
				    	  TCPclient client = new TCPclient(fileroot+"B", 1);
					    	new Thread(client).start();
				      }
				    }, 2000);
		           break;

		       }
		   }
		}).show();
	}
	

	
	
	// Single-choice version for files without a second channel: it requests channel 0 and saves as
	// name plus "A", while passing ch through to TCPclient.
	public void SetupDownList2(String file_stae, final int ch, final int position)
	{
		String fileroot1 =file_stae.substring(0, 17);
		String title2 =mContext.getResources().getString(R.string.file_download_title);
		String channel1 =mContext.getResources().getString(R.string.blackbox_camera_front);

		
		Log.e("HAN2", "fileroot3 ="+fileroot1);
		Log.e("HAN2", "fileroot3 = " + fileroot1);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
		final CharSequence[] items = {channel1 };
		
		final String fileroot =fileroot1;
		builder.setTitle(title2).setIcon(R.drawable.ic_launcher).setItems(items, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
		       
		       switch (id) {
		       case 0:
		    	   Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435");
		    	   FileDownDialog();
		    	  
		    	   new Handler().postDelayed(new Runnable() {  
				      public void run() {
				    	  Filedown(position, 0);
				    	  Log.e("HAN2", "file_pos3 "+position);
				      }
				    }, 500);
				  new Handler().postDelayed(new Runnable() {  
				      public void run() {
				    	  TCPclient client = new TCPclient(fileroot+"A", ch);
					    	new Thread(client).start();
				      }
				    }, 2000);
		           
		           break;
		       }
		   }
		}).show();
	}
	
	// Builds a 21-byte request: file_index in bytes 11 to 14, the channel in byte 15, 3 at byte
	// 19, and the XOR checksum of bytes 0 to 19 in byte 20.
	public void Filedown(int file_index, int file_ch)
	{		
		Log.e("HAN2", "\u0413\u0436\u00b0\u042d file_index ="+file_index);
		Log.e("HAN2", "\u0413\u0436\u00b0\u042d file_ch = "+file_ch);
		byte mSend[] = new byte[256];
		mSend[0] = 2;
		mSend[1] = 32;
		mSend[2] = 8;
		mSend[3] = 12;
		mSend[4] = 0;
		mSend[5] = 0;
		mSend[6] = 0;
		mSend[7] = 1;
		mSend[8] = 0;
		mSend[9] = 0;
		mSend[10]= 0;
		// The index goes lowest byte first: 300 becomes 0x2C, 0x01, 0x00, 0x00.
		mSend[11]= (byte)((file_index>>0) & 0xFF);
		mSend[12]= (byte)((file_index>>8) & 0xFF);
		mSend[13]= (byte)((file_index>>16) & 0xFF);
		mSend[14]= (byte)((file_index>>24) & 0xFF);
		mSend[15]= (byte)file_ch;
		mSend[16]= 0;
		mSend[17]= 0;
		mSend[18]= 0;
		mSend[19]= 3;
		mSend[20]= mSend[0];
		for(int i=1; i<20; i++) mSend[20] ^= mSend[i];
		try {
			mprotocol.m_out_stream.write(mSend, 0, 21);
			mprotocol.m_out_stream.flush();
			}
		catch(IOException e) {e.printStackTrace();}
		Log.e("HAN2", "\u0416\u0414\u0410\u041f\u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435");
	}
	
	// Runs on its own thread: it saves the video stream, waits for the audio thread, hands both
	// files to MainMP4Parser, deletes the raw files, and reports success or failure through a
	// Handler.
	private class TCPclient implements Runnable{
		private String filename;
		private int file_ch;
		public TCPclient(String filepath , int ch) {
		this.filename = filepath;
		this.file_ch = ch;
		}
		@Override
		public void run() {
		try {
		File path = Environment.getExternalStorageDirectory();
		
		// If the connection fails, the outer catch reports the error and no audio thread is
		// started.
		Socket socket = new Socket(mprotocol.SERVERIP, mprotocol.FILEDOWNPORT);
		
		// The audio socket is opened in parallel so both streams are received at the same time;
		// the join below waits for it.
		TCPclient_audio client_audio = new TCPclient_audio(filename, file_ch);
		Thread audio = new Thread(client_audio);
		audio.start();
		try {
		in = socket.getInputStream();
		Log.d("HAN3", "\u0416\u0414\u0410\u041f \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435 222 =" +path+"/WDVR/EVENT/"+filename);
		out = new FileOutputStream(path+"/WDVR/EVENT/"+ filename);
		
		BufferedOutputStream outToFile = new BufferedOutputStream(out);
		int bytesRead;
		byte buffer[] = new byte[4096];
		long elapsedTime = System.currentTimeMillis();

		// Copies 4096-byte chunks until the device closes the stream; a read error goes to the
		// inner catch.
		while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1)
		{
			outToFile.write(buffer, 0, bytesRead);
			outToFile.flush();
			
		}
		Log.d("HAN3", "HAN5 = bytesRead == -1");
		outToFile.close();
		out.close();

		Log.d("HNA5", "\u0454\u0441\u00b5\u0440\u0457\u0410 \u0416\u0414\u0410\u041f \u2116\u042e\u00b1\u0432 \u0411\u0455\u00b7\u0431");
		elapsedTime = System.currentTimeMillis() - elapsedTime;
		Log.d("HAN3", "elapsedTime : "+elapsedTime);
					
		Log.d("HNA5", "sleep 2000\u0413\u041a \u0405\u0413\u0410\u042b");
		// The audio thread started above writes the .pcm file at the same time. It ends when the
		// camera closes the audio stream, so waiting for it gives MP4Parser the whole pcm_path.
		audio.join();
		Log.d("HNA5", "sleep 2000\u0413\u041a \u0411\u0455\u00b7\u0431");		
		
		String video_path =path+ "/WDVR/EVENT/"+filename;
		String pcm_path = path+ "/WDVR/EVENT/" + filename+".pcm";
		String aac_path = path+ "/WDVR/EVENT/" + filename+".aac";
		// Called with the saved video path, the .pcm path and the channel; the .aac path is never
		// passed to it but is deleted below along with the other two.
		MainMP4Parser.MP4Parser(video_path, pcm_path, file_ch);
		
		File file = new File(video_path);
		File file1 = new File(pcm_path);
		File file2 = new File(aac_path);
		file.delete();
		file1.delete();
		file2.delete();		
		
		// Success uses displayAlertHandler, whose alert only offers an OK button and leaves the
		// app running.
		mProgressDialog.dismiss();
		String title,msg;
		title =mContext.getResources().getString(R.string.file_download_title2);
		msg =mContext.getResources().getString(R.string.file_download_complete);
		
	    String[] myStringArray = {title,msg};
	    Message message = displayAlertHandler.obtainMessage();
	    message.obj = myStringArray;  
	    displayAlertHandler.sendMessage(message);
		
	
		} catch (Exception e) {
			// Any failure while saving or parsing lands here; a socket opened here is still closed
			// by the finally block, even though this branch returns.
			Log.e("HAN3", "\u2116\u042e\u00b1\u0432 \u0457\u040e\u00b7\u0407 111111111111111111111111111111111111111 = " + e);
			dismissProgress();
			
			// Partial files are removed so that a failed download leaves nothing in /WDVR/EVENT/.
			String video_path =path+ "/WDVR/EVENT/"+filename;
			String pcm_path = path+ "/WDVR/EVENT/" + filename+".pcm";
			String aac_path = path+ "/WDVR/EVENT/" + filename+".aac";
			File file = new File(video_path);
			File file1 = new File(pcm_path);
			File file2 = new File(aac_path);
			
			if(file.exists())
			{
				file.delete();
			}
			if(file1.exists())
			{
				file1.delete();
			}
			if(file2.exists())
			{
				file2.delete();		
			}			
			
			String title,msg;
			title =mContext.getResources().getString(R.string.file_download_title2);
			msg =mContext.getResources().getString(R.string.file_download_error);
			
		    String[] myStringArray = {title,msg};
		    // Failures go to displayAlertFileDownFailHandler, whose OK button restarts
		    // MainActivity and ends the process.
		    Message message = displayAlertFileDownFailHandler.obtainMessage();
		    message.obj = myStringArray;
		    displayAlertFileDownFailHandler.sendMessage(message);
		    
		    return;
		    
		} finally {
			Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");
			// The out field may already be closed after a successful copy; calling close again on
			// a FileOutputStream does nothing.
			if (out != null) {
				out.flush();
				out.close();
			}
			socket.close();
		
	
		}
		
		} catch (Exception e) {
		// Reached when the socket cannot be opened or the finally block throws; it reports the
		// same download error as the inner catch.
		Log.e("HAN3", "\u2116\u042e\u00b1\u0432 \u0457\u040e\u00b7\u0407 22222222222222222222222222222222222222222222222 = " + e);
		
		dismissProgress();
		String title,msg;
		title =mContext.getResources().getString(R.string.file_download_title2);
		msg =mContext.getResources().getString(R.string.file_download_error);
		
	    String[] myStringArray = {title,msg};
	    Message message = displayAlertFileDownFailHandler.obtainMessage();
	    message.obj = myStringArray;
	    displayAlertFileDownFailHandler.sendMessage(message);
	    
	    return;
		}
		}
		}
	
	// Checks for null and for the showing state, so it can be called before any download dialog
	// exists or after it is gone.
	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	// Posts to the UI thread, so mProgressDialog is set only after that runnable runs; the delayed
	// Filedown and TCPclient steps start later.
	public void FileDownDialog()
	{
		this.runOnUiThread(new Runnable() {
			public void run() {
				
				String message = mContext.getResources().getString(R.string.file_downloading);
				mProgressDialog = ProgressDialog.show(MainActivity.context,"", message, true);
				
			}
		});
	}
	
	// Keeps the dialog in the static mProgressDialog2, where the checkUpdate thread closes it.
	public void FilListDialog()
	{
		this.runOnUiThread(new Runnable() {
			public void run() {
				
				String message = getResources().getString(R.string.file_list_loading);
				mProgressDialog2 = ProgressDialog.show(MainActivity.context,"", message, true);
				
			}
		});
	}
	
	// Orders MyItem by the int order ascending; addItems reverses the result to get descending
	// order.
	private static final Comparator<MyItem> myComparator2 = new Comparator<MyItem>() {

	    private final Collator   collator = Collator.getInstance();

	    @Override
	    public int compare(MyItem object1, MyItem object2) {

	    	 if (object1.order < object2.order) {
	                 return -1;
	              } else if (object1.order > object2.order) {
	                  return  1;
	             } else {
	                 return 0;
	             }
	        
	    }

	  };
	 // One list row: sCustId is the file name, sCustId2 the channel as text, and order the
	 // position used for sorting.
	 public static class MyItem {
	        String sCustId, sCustId2;
	        int order;
	 
	        MyItem(String sCustId, String sCustId2, int order) {
	            this.order = order;
	            this.sCustId = sCustId;
	            this.sCustId2 = sCustId2;
	            
	            
	       }
	    }
	// Displays the shared marItem list; it holds the same ArrayList, so changes made by addItems
	// and FileList show after notifyDataSetChanged.
	class MyListAdapter extends BaseAdapter {
		
		Context cContext;
		LayoutInflater lInflater;
		ArrayList<MyItem> alSrc;
		int layout;
	 
		public MyListAdapter(Context cContext, int layout, ArrayList<MyItem> alSrc) {
	    	this.cContext = cContext;
	    	this.lInflater = (LayoutInflater)cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	this.alSrc = alSrc;
	    	this.layout = layout;
	    }

		@Override
		public int getCount() {
			return alSrc.size();
	    }

		@Override
		public Object getItem(int i) {
			// Returns the file name followed by the channel text, which the row click handler cuts
			// apart by character index.
			return alSrc.get(i).sCustId+alSrc.get(i).sCustId2;
	    }

		@Override
		public long getItemId(int i) {
			return i;
	    }

		/**
		 * Binds a row and sets a new download listener on every bind, so the listener always
		 * matches the row's current pos.
		 */
		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
	    	Button btnNotify;
			// Recycled views are reused and only inflated when none is given.
			if(view == null)
				view = lInflater.inflate(layout, parent, false);
			String chk1 = alSrc.get(pos).sCustId;
			
			TextView tvCustId = (TextView) view.findViewById(R.id.tvCoustId);
			tvCustId.setText(alSrc.get(pos).sCustId);
    	 
			String chk2 = alSrc.get(pos).sCustId2;
			
			TextView tvCustId2 = (TextView) view.findViewById(R.id.tvCoustId2);
			tvCustId2.setText(alSrc.get(pos).sCustId2);
			// The channel text is set but hidden; it is used only for the click and download
			// decisions.
			tvCustId2.setVisibility(View.GONE);
			
			// Updated on every bind so the mirrored-index arithmetic uses the current row count.
			total_filecount = alSrc.size();
			btnNotify = (Button)view.findViewById(R.id.sendBtn);
			btnNotify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
			
				down_pos = pos;
				Log.d("HAN3", "\u0416\u0414\u0410\u041f \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435  \u0415\u00ac\u0451\u0407");
				if(file_flag==1)
	        	{
					down_pos = total_filecount -1-down_pos;	        	
		        	Log.e("HAN2", "11111position =  "+ down_pos);
	        	}
				String filename =   alSrc.get(pos).sCustId;
				String file_ch = alSrc.get(pos).sCustId2;
								
				Log.d("HAN3", "\u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435  filename ="+filename);		
				
				// Takes 18 characters of the name, so names shorter than 18 throw here;
				// SetupDownList and SetupDownList2 then cut this to 17.
				String fileroot1 =filename.substring(0, 18);				
				Log.d("HAN3", "filename_sub ="+fileroot1);
				Log.d("HAN3", "file_ch=" +file_ch);
				// "2" offers the two-channel download dialog; any other value gets the
				// single-channel one with ch 0.
				if(file_ch.equals("2"))
				{
					SetupDownList(fileroot1, 1,down_pos);					
				}
				else
				{
					SetupDownList2(fileroot1, 0,down_pos);
				}				
			}
		});
		
		return view;   // 뷰 객체 반환
	 

		}
	}
	
	// Shows a non-cancelable message whose OK button only closes it.
	public void displayInfoAlert(String title, String message){
		String action_confirm = MainActivity.context.getResources().getString(R.string.action_confirm);

	    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);

	    builder.setMessage(message)
	           .setCancelable(false)
	           .setPositiveButton(action_confirm, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           });
	    
	    AlertDialog temp = builder.create();
        temp.setTitle(title);
        temp.setIcon(R.drawable.ic_launcher);
        temp.show();
	}
	
	// Created with the activity on the main thread, so handleMessage runs there; msg.obj must be a
	// String[] of title then message.
	Handler displayAlertHandler = new Handler(){
	    public void handleMessage(Message msg) {
	        String[] myStringArray = (String[])msg.obj;
	        displayInfoAlert(myStringArray[0], myStringArray[1]);
	    }
	};
	    
	    // HOME ends the process at once; BACK asks first, and every other key goes to the default
	    // handling.
	    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_HOME:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
	
			// On "yes" it sends a final MainProtocol message, closes the shared socket and
			// streams, turns Wi-Fi off, and kills the process; "no" just closes the question.
			case KeyEvent.KEYCODE_BACK:
			   String exitTitle, exitQuestion, yesLabel, noLabel; 
		     	exitTitle = getResources().getString(R.string.app_exit);     				
				exitQuestion = getResources().getString(R.string.app_exit_quest);				
				yesLabel = getResources().getString(R.string.action_yes);
				noLabel = getResources().getString(R.string.action_no);
			      AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
			      builder.setTitle(exitTitle).setMessage(exitQuestion)
			      .setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
			    	  public void onClick(DialogInterface dialog, int id) {
			    		  WifiManager wfMag = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			    		    // 프로그램을 종료한다
			    		     MainProtocol.CNSSimpleIndex msgIndex = new MainProtocol.CNSSimpleIndex();
			    		     msgIndex.setIndex(0);
			    		     MainProtocol.send(41022, msgIndex.getBytes(), -1);
			    		     try {
								if(mprotocol.mSock != null){
									mprotocol.mSock.close();
									mprotocol.m_out_stream.close();
									mprotocol.m_in_stream.close();
								}
			    		     	}
			    		     catch (IOException e) {
			    		     				e.printStackTrace();
			    		     					}
			    		     // The 100 ms pause comes after the socket is closed and before Wi-Fi
			    		     // is switched off.
			    		     SystemClock.sleep(100);
			    			  if ( wfMag != null){
			    				  if ( wfMag.isWifiEnabled() ){
			    					  wfMag.setWifiEnabled(false);
			    				  }
			    			  }
			    		     android.os.Process.killProcess(android.os.Process.myPid());
			    	  		}
			      	})
			      .setNegativeButton(noLabel, null).show();
			   // Consumed, so the screen stays open while the question is shown.
			   return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	    
	    // Saves the audio stream of a download as name plus ".pcm" in 2048-byte chunks; errors are
	    // only logged, so TCPclient goes on with whatever .pcm data was written.
	    private class TCPclient_audio implements Runnable{
			private String filename;
			private int file_ch;
			public TCPclient_audio(String filepath2 , int ch) {
			this.filename = filepath2;
			this.file_ch = ch;
			}
			@Override
			public void run() {
			try {
			File path = Environment.getExternalStorageDirectory();
			
			// Connects to AUDIOPORT at the same time as TCPclient reads the video port; a failed
			// connection ends this thread early, which lets the join in TCPclient return.
			Socket socket = new Socket(mprotocol.SERVERIP, mprotocol.AUDIOPORT);
			
			try {
			in_audio = socket.getInputStream();
			Log.d("HAN3", "\u0457\u0410\u00b5\u0440\u0457\u0410\u00b5\u00b5 \u2116\u042e\u0491\u041f?222 =" +path+"/WDVR/EVENT/"+filename+".pcm");
			out_audio = new FileOutputStream(path+"/WDVR/EVENT/"+ filename+".pcm");
			
			BufferedOutputStream outToFile = new BufferedOutputStream(out_audio);
			int bytesRead;
			byte buffer[] = new byte[2048];
			long elapsedTime = System.currentTimeMillis();

			// Reads until the device closes the audio stream, which is what lets the join in
			// TCPclient return after the full file is written.
			while ((bytesRead = in_audio.read(buffer, 0, buffer.length)) != -1)
			{
				outToFile.write(buffer, 0, bytesRead);
				outToFile.flush();
				
			}
			Log.d("HAN3", "HAN5 = audio bytesRead == -1");
			outToFile.close();
			out_audio.close();

			Log.d("HNA5", "\u0457\u0410\u00b5\u0440\u0457\u0410 \u0416\u0414\u0410\u041f \u2116\u042e\u00b1\u0432 \u0411\u0455\u00b7\u0431");
			elapsedTime = System.currentTimeMillis() - elapsedTime;
			Log.d("HAN3", "elapsedTime : "+elapsedTime);
		
			} catch (Exception e) {
				Log.e("HAN3", "\u2116\u042e\u00b1\u0432 \u0457\u040e\u00b7\u0407 111111111111111111111111111111111111111 = " + e);
				
				
			} finally {
				// Closes the file and socket on both success and error, so TCPclient can read the
				// .pcm file after the join.
				if (out_audio != null) out_audio.close();
				socket.close();
				Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");
			}
		} 
		catch (Exception e) {
			Log.e("HAN3", "\u2116\u042e\u00b1\u0432 \u0457\u040e\u00b7\u0407 22222222222222222222222222222222222222222222222 = " + e);
			
		}
		}
	}
	    

			// Used for download failures: confirming starts MainActivity, finishes this activity,
			// closes the shared socket if it is open, and kills the process.
			public void displayFileDownAlert(String title, String message){
				String action_confirm = MainActivity.context.getResources().getString(R.string.action_confirm);

					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);

					builder.setMessage(message)
					    .setCancelable(false)
					    .setPositiveButton(action_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								   
								Intent intent = new Intent(mContext, MainActivity.class);
								mContext.startActivity(intent);
								((MainFileListView_blackbox3) mContext).finish();
								if(mprotocol.mSock != null){
									try {
										mprotocol.mSock.close();
										mprotocol.m_out_stream.close();
										mprotocol.m_in_stream.close();
										Log.e("HAN", "\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e");
									} catch (IOException e) {
										e.printStackTrace();
										Log.e("HAN", "\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e = " + e);
									}
								}				
								android.os.Process.killProcess(android.os.Process.myPid());
							}
					    });
	    
				AlertDialog temp = builder.create();
				temp.setTitle(title);
				temp.setIcon(R.drawable.ic_launcher);
				temp.show();
			}
	    
	     // Like displayAlertHandler but routed to displayFileDownAlert, so a failed download ends
	     // with a restart rather than a plain notice.
	     Handler displayAlertFileDownFailHandler = new Handler(){
				public void handleMessage(Message msg) {
					String[] myStringArray = (String[])msg.obj;
					displayFileDownAlert(myStringArray[0], myStringArray[1]);
				}
			};
	    
	    private static native void naStop();
	    private static native int naIsFirstFrameReceived();
	    private static native int[] naGetVideoRes();
	    private static native int naFileAvi();
	    

	    
	    static {
	        // The six libraries are loaded when the class is initialized, before any native method
	        // here can run; if one is missing, UnsatisfiedLinkError stops the class from loading.
	        System.loadLibrary("avutil-54");
	        System.loadLibrary("avcodec-56");
	        System.loadLibrary("avformat-56");
	        System.loadLibrary("swresample-1");
	        System.loadLibrary("swscale-3");
	        System.loadLibrary("tutorial02");
	    }
	    
	    private static native int naInit(String pktUrl,String pcmUrl, String aacUrl, int err_code);
	    private static native int naSetup(int err_code, int avCh);
	    private static native int renderFrame(Bitmap bitmap);
	    private static native int naSetSurface(Surface jSurface);
	    private static native int naPlay();
	    private static native int naPrepare(String path, String yuvPath, int err_code);
		
}
