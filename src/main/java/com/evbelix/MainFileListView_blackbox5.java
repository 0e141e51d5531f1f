/*
 * Lists files reported by a device reached over Wi-Fi, and lets the user open a file in
 * MainFileFreeView or download it into WDVR/PHOTO on external storage. onCreate checks that the
 * Wi-Fi gateway matches MainProtocol.SERVERIP. If it does, it shows a loading box, sends
 * RecordOnOff after 300 ms and asks for the list after 350 ms. addItems, reached through the
 * static liststart, appends rows, can re-sort them by order, and refreshes the shared adapter.
 * Commands go out as framed byte packets on MainProtocol's stream, built here with a XOR checksum
 * or through MainProtocol.send. A download first sends the Filedown packet and later opens a
 * second socket on FILEDOWNPORT, whose bytes are copied into the file.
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

/**
 * List state lives in static fields so the static addItems can reach the list and adapter without
 * an instance; each onCreate replaces what an earlier instance put there.
 */
@SuppressLint("DefaultLocale") @TargetApi(9) public class MainFileListView_blackbox5 extends Activity{

	/**
	 * Backing list of mMyAdapter. It is replaced in onCreate and cleared by FileList, and each
	 * change is followed by notifyDataSetChanged so the ListView sees it.
	 */
	public static ArrayList<MyItem> marItem;
	MainProtocol mprotocol;
	/**
	 * Stream pair used by onBtnConnect and mCheckRecv; TCPclient also assigns in, but writes
	 * through its own local stream.
	 */
	private InputStream in;
	private FileOutputStream out;
	byte[] readdata = new byte[8199];
	byte[] readsize = new byte[8199];
	/**
	 * Sort direction from the save_edit preference. 0 shows the up image and keeps rows in arrival
	 * order; any other value shows the down image and makes addItems sort descending. FileList
	 * copies it into file_flag.
	 */
	int up_down_flag = 0;
	private LayoutInflater mInflater;
	private ProgressDialog mProgressDialog;
	static public ProgressDialog mProgressDialog2;
	/**
	 * True while a row add is queued and false once the row is in the list.
	 */
	private static boolean mLockListView;
	Socket socket = null;
	/**
	 * Joined text of the last clicked row, sliced by index in the click handler.
	 */
	String file_vo;
	/**
	 * Row count, refreshed in every getView call and used to mirror a position when the list is
	 * shown in reverse.
	 */
	int total_filecount;
   /**
    * Native entry points, resolved against the libraries loaded by the static initializer when
    * they are first called.
    */
   private native static int naPrepare(String inputstream, String filename, int outfreegb);
	private native static int naInit(String vcodec, String acodec, String obj_name, int hwaccel);
	private native static int naSetup(int screen_width, int screen_height);
   private native static int naSetSurface(Surface surface);
	private native static int naPlay();
	private native static void naStop();
   private native static int naIsFirstFrameReceived();
   private native static int[] naGetVideoRes();
   private native static int naFileAvi();
   private native static int renderFrame(Bitmap bitmap);
	int time_sec = 0;
	/**
	 * Device index of the row whose send button was pressed last. The delayed Filedown reads it
	 * one second after the press.
	 */
	int down_pos = 0;
    /**
     * Orders rows by order ascending, with equal orders comparing as 0. Comparing with < and >
     * avoids the overflow a subtraction could hit with large values. addItems reverses the result
     * to get descending order.
     */
    private static final Comparator<MyItem> myComparator2 = new Comparator<MyItem>() {
        private final Collator collator = Collator.getInstance();
        @Override   public int compare(MyItem object1, MyItem object2) {
    		return object1.order < object2.order? -1 : object1.order > object2.order? 1 : 0;
        }
    };
	public static MyItem items;
	public static TextView tvCustId2;
	public static ListView mListView;
	public static MyListAdapter mMyAdapter;
	public static Context context;
	private Handler mHandler;
	/**
	 * Sort mode of the current list. It is static so addItems sees it. The value 1 makes clicks
	 * and downloads count positions from the end of the list.
	 */
	static int file_flag;
	private String country;
	/**
	 * Reset to 1 in onCreate and raised by one for each added row.
	 */
	static int flag_count=1;
	static{
		// Runs once when the class is first initialized, before onCreate. A library that can't be
		// found throws UnsatisfiedLinkError here.
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");
		System.loadLibrary("tutorial02");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

  		// Called after super.onCreate but before setContentView, so the layout is inflated with
  		// this theme.
  		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistviewblackbox5);
		Log.e("HAN2", "MainFileListView_blackbox4 \u0405\u0413\u0410\u042b \u0454\u043d\u00b7\u045e\u2116\u042a\u0405\u0454 \u00bb\u0437\u0411\u0448");
		  // permitAll lets the socket writes and connects in this class run on the main thread
		  // without StrictMode stopping them.
		  if (Build.VERSION.SDK_INT > 9) {
		   StrictMode.ThreadPolicy policy = new
		    StrictMode.ThreadPolicy.Builder().permitAll().build();
		   StrictMode.setThreadPolicy(policy);
		  }
		  File sdRoot = Environment.getExternalStorageDirectory();
		  String dir2 = "/PHOTO/";
		  String status = Environment.getExternalStorageState();
		  // The folder is made only when storage is mounted. Without it, the FileOutputStream in a
		  // download throws and the error path runs.
		  if (status.equals(Environment.MEDIA_MOUNTED)) {
			  String dirPath = sdRoot+"/WDVR"+dir2;
			  String dirPath2 = sdRoot+"/WDVR"+dir2;
			  Log.e("HAN", "dirPath  = " + dirPath);
			  File mkdirs = new File(dirPath);

			  if (!mkdirs.exists()) {
			      mkdirs.mkdirs();
			  }
		  }
			// Two-letter country code of the current locale; it may be empty, which is handled
			// like any other non-KR code.
			country = getResources().getConfiguration().locale.getCountry();	   
			{
				// Порядок сортировки списка
				SharedPreferences savetest = getSharedPreferences("save_edit", MODE_PRIVATE);
				if (savetest != null) {
					up_down_flag = savetest.getInt("save_edit", 0); // получение внутренней переменной
					Log.e("HAN7", "up_down_flag5 =" + up_down_flag);
				}
				// KR gets the Korean image and every other code the English one. TW, HK and CN
				// then override that with the Chinese image, in both directions.
				if (up_down_flag == 0) {
					if (country.equals("KR")) {
						MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up);
					} else
						MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up_eng);

					if (country.equals("TW") || country.equals("HK") || country.equals("CN"))
						MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up_chn);

				} else {
					if (country.equals("KR")) {
						MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down);
					} else
						MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down_eng);

					if (country.equals("TW") || country.equals("HK") || country.equals("CN"))
						MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
				}
			}

		   flag_count=1;
		   MainFreeView.freeviewstop_flag =1;
       tvCustId2 = (TextView) findViewById(R.id.tvCoustId2);
     	WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
		// DhcpInfo holds the first octet in the low byte. Example: 0x0100A8C0 gives C0, A8, 00,
		// 01, which prints as 192.168.0.1.
		int ip =dhcpInfo.gateway;
		String ipAddress = String.format(	"%d.%d.%d.%d",
						(ip & 0xff),
						(ip >> 8 & 0xff),
						(ip >> 16 & 0xff),
						(ip >> 24 & 0xff));
		Log.e("HAN2", "ipAddress =" + ipAddress);


 		// The list is requested only when the gateway is the device's address. On any other
 		// network only the toast is shown and the list stays empty.
 		if(ipAddress.equals(MainProtocol.SERVERIP)){
           // The delays let onCreate finish first. That way marItem and mMyAdapter, created
           // further down, exist when FileList clears and refreshes them. RecordOnOff goes 50 ms
           // ahead of the list request.
           FilListDialog();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				RecordOnOff();
				}
			}, 300);
    		new Handler().postDelayed(new Runnable() {
    			 @Override   public void run() {
    					 FileList(up_down_flag);
    			}
    		}, 350);
        	}   		
		   else Toast.makeText(MainFileListView_blackbox5.this, getResources().getString( R.string.wifi_connection_required), Toast.LENGTH_LONG).show();
		    
	        mListView   = (ListView) findViewById(R.id.moreList);
 			marItem			= new ArrayList<MyItem>();
 			mLockListView = true;
 			mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);	
 			// The adapter keeps a reference to marItem itself, so rows added to that list show
 			// after notifyDataSetChanged.
 			mMyAdapter = new MyListAdapter(MainFileListView_blackbox5.this, R.layout.activity_fileviewblackboc_item, marItem);
            mListView.setAdapter(mMyAdapter);
            
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
          
					Log.e("HAN2", "\u0416\u0414\u0410\u041f\u0451\u00ae\u0405\u0454\u0416\u00ae \u0415\u00ac\u0451\u0407");
					// в обратном порядке индекс файла на устройстве отсчитывается с конца списка
					int file_index = position;
					if (file_flag == 1) {
						file_index = (total_filecount - 1 - position);
						Log.e("HAN2", "position =  " + file_index);
					}
					// getItem returns the row's two texts joined. The character at index 16 is
					// sent as file_stae and the one at index 17 picks the channel. The joined text
					// must be at least 18 characters, or substring throws.
					Object o = (Object) parent.getAdapter().getItem(position);
					file_vo=(String) o;
					String file_pos3 = file_vo.substring(16, 17).toString();
					// B selects channel 1 and anything else channel 0; both branches pass the same
					// index and file_stae.
					if (file_vo.substring(17, 18).equals("B"))//Если ЗАД
					{
						Log.e("HAN2", "2\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d file_vo =" + file_vo);
						Intent intent = new Intent(MainFileListView_blackbox5.this, MainFileFreeView.class);
						intent.putExtra("file_index", file_index);
						intent.putExtra("file_stae", file_pos3);
						intent.putExtra("file_ch", 1);
						startActivity(intent);
					}
					else {
						Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d file_vo =" + file_vo);
						Intent intent = new Intent(MainFileListView_blackbox5.this, MainFileFreeView.class);
						intent.putExtra("file_index", file_index);
						intent.putExtra("file_stae", file_pos3);
						intent.putExtra("file_ch", 0);
						startActivity(intent);
					}
                }
            });
            
            // Keeps the sort button disabled while the list moves, through touch scroll or fling,
            // and turns it back on when scrolling goes idle.
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
         	   
                   @Override
                   public void onScroll(AbsListView view, int firstVisibleItem,
                                        int visibleItemCount, int totalItemCount) {
                	   
                   }
            
            		/**
            	 	  * SCROLL_STATE_FLING         : 손으로 스크롤바를 빠르게 이동하면 반환됩니다. ( TOUCH_SCROLL 상태를 거치고 난 뒤에 반환 )
            	 	  * SCROLL_STATE_IDLE          : 스크롤이 동작하지 않을 때 반환됩니다. 
            	 	  * SCROLL_STATE_TOUCH_SCROLL : 스크롤이 움직일 때 반환됩니다.
            		  */
            		@Override
                   public void onScrollStateChanged(AbsListView view, int scrollState) {
            				
                  	switch(scrollState) {
                      case SCROLL_STATE_IDLE :
                    	  Log.d("namh","scrollStateChanged = " + SCROLL_STATE_IDLE );
                    	  int first = mListView.getFirstVisiblePosition();
                          int count = mListView.getChildCount();

                          Log.d("namh","\u0405\u0454\u0415\u00a9\u00b7\u0421 \u0411\u00a4\u0411\u0446");
                          MainFileListView.btn_descend.setEnabled(true);
                    	  break;
                                  
                      case SCROLL_STATE_TOUCH_SCROLL:
                      case SCROLL_STATE_FLING :
                  	      if(scrollState == SCROLL_STATE_TOUCH_SCROLL ){
                          	  Log.d("namh","scrollStateChanged = " + SCROLL_STATE_TOUCH_SCROLL );
                              Log.d("namh","SCROLL_STATE_TOUCH_SCROLL = ");
                              Log.d("namh","\u0405\u0454\u0415\u00a9\u00b7\u0421 \u0410\u041c\u00b5\u0457\u0411\u042f");
                              	MainFileListView.btn_descend.setEnabled(false);
                      	  }else{
                      		Log.d("namh","scrollStateChanged = " + SCROLL_STATE_FLING );
                      		Log.d("namh","SCROLL_STATE_FLING = ");
                      		MainFileListView.btn_descend.setEnabled(false);
                      	  }
                      	break;
                  	 }
                   }
            });
	}


	/**
	 * Forwards to addItems; the second argument becomes the row's second text.
	 */
	public static void liststart(String temp, int time_duration, int order){

				addItems(  temp,  time_duration,  order);

	}
	 /**
	  * Queues the append 100 ms later on a Handler bound to the calling thread's Looper, so the
	  * caller needs a Looper and the list is changed on that thread. Each call adds one row and
	  * appends g to the given name, e.g. abc becomes abcg. When file_flag is not 0, the whole list
	  * is re-sorted.
	  */
	 public static void addItems(final String filename, final int filech, final int order  ){
	    		mLockListView = true; 
	    		Runnable run = new Runnable() {
		    	    @Override
		    	    public void run() {
    		items = new MyItem(filename+"g", String.valueOf(filech), order);
            marItem.add(items); 
    		if(file_flag != 0){
    			// Sort, then reverse, gives descending order. Example: orders 3, 1, 2 arriving in
    			// that order end as 3, 2, 1. Because the sort is stable, rows with equal order end
    			// up newest first.
    			Collections.sort(marItem, myComparator2);  Collections.reverse(marItem);
    		}
    		flag_count++;
    		mMyAdapter.notifyDataSetChanged(); 
			mLockListView = false;
	    		    	    }
	    		};
				new Handler().postDelayed(run, 100);   
	    	}
	/**
	 * order drives sorting. sCustId is shown and is the download file name; sCustId2 goes into a
	 * hidden view and is joined to sCustId by getItem.
	 */
	public static class MyItem {
		int order;
	    String sCustId;
		 String sCustId2;	    
	    MyItem(String id, String id2, int order_sort){
	    	order = order_sort;
	        sCustId = id;
			 sCustId2 = id2;
	    }
	};
	class MyListAdapter extends BaseAdapter {
	    Context cContext;
	    LayoutInflater lInflater;
	    ArrayList<MyItem> alSrc;
	    int layout;
	    public MyListAdapter(Context context, int aLayout, ArrayList<MyItem> arrList) {
	        cContext = context;
	        lInflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        alSrc = arrList;
	        layout = aLayout;
	    }

		@Override
		public int getCount() {
			return alSrc.size();
		}

		@Override
		public Object getItem(int arg0) {
			 // Returns one String made of both texts, which the click handler slices by position.
			 return alSrc.get(arg0).sCustId+alSrc.get(arg0).sCustId2;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Recycled rows get a new button listener on each call, bound to the current pos, so a
		 * reused view never acts on its old row.
		 */
		@Override
		  public View getView(final int pos, View convertView, ViewGroup parent) {
	        // Проверяем сушествующий View
	        // Иначе он не заполнен - текущий вид заполняем из шаблона

	        if (convertView == null) convertView = lInflater.inflate(layout, parent, false);
	        // layout спозиционирован на нужной строке, заполняем его  
	    	String id = (String)alSrc.get(pos).sCustId;
			TextView tv2 = (TextView) convertView.findViewById(R.id.tvCoustId);
	        tv2.setText(alSrc.get(pos).sCustId);
			String id2 = (String)alSrc.get(pos).sCustId2;

			TextView tv3 = (TextView) convertView.findViewById(R.id.tvCoustId2);
	        tv3.setText(alSrc.get(pos).sCustId2);

            (convertView.findViewById(R.id.tvCoustId2)).setVisibility(View.GONE);

	        total_filecount = this.getCount();
	        Button btn = (Button) convertView.findViewById(R.id.sendBtn); 
	        // Order of a download: progress box now, the Filedown request at 1 s, then the data
	        // socket at 2 s. The file is saved under the row's first text, including the appended
	        // g. Example: with 10 rows in reversed mode, pos 2 gives down_pos 7.
	        btn.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
				  down_pos = pos;
				  Log.d("HAN3", "\u0416\u0414\u0410\u041f \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435  \u0415\u00ac\u0451\u0407");
				  if (file_flag == 1) {
					  down_pos = (total_filecount - 1 - down_pos);
					  Log.e("HAN2", "11111position =  " + down_pos);
				  }
				  FileDownDialog();
				  String filename = alSrc.get(pos).sCustId;
				  String file_ch = alSrc.get(pos).sCustId2;
	              Log.d("HAN3","\u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435  filename ="+filename);
				  Log.d("HAN3","filename ="+filename);
				  Log.d("HAN3","file_ch="+file_ch);
		    	              	  
		      	  	new Handler().postDelayed(new Runnable() {
		      			@Override    public void run() {
							// Reads down_pos when it fires, so the value is whatever the field
							// holds one second after the press.
							Filedown(down_pos, 0);
		      			}        }, 1000); 
		            	new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								TCPclient tcp =new TCPclient(filename);
								new Thread(tcp).start();

							}
						}, 2000);
	          }
	        });
	        
	        return convertView;
	      }
    }
	

	

	/**
	 * Frame layout: 0x02 head, command bytes, a 4-byte little-endian data size, data, a 0x03 tail,
	 * then one checksum byte that is the XOR of every byte before it. i+1 bytes are written. The
	 * other packet builders below use the same framing with their own command and data bytes.
	 */
	public void wificon() {
		byte[] sendBuf = new byte[256];
		int i=0;
		// Head
		sendBuf[i++] = 0x02;
		// Command   
		sendBuf[i++] = (byte) 0xA0;
		sendBuf[i++] = 0x3E;
		// Data size
		sendBuf[i++] = 4; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		// Data
		sendBuf[i++] = 1;  
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0;  
		//Tail
		sendBuf[i++] = 0x03;
		// CheckSum
		sendBuf[i] = sendBuf[0];
		// Starts from byte 0 and XORs in bytes 1 to i-1, where i is the checksum slot.
		for (int k = 1; k < i; k++) { 
			sendBuf[i] ^= sendBuf[k];
		}
		try {
			// m_out_stream is static on MainProtocol (onKeyDown uses it that way), so the access
			// goes through the class whatever mprotocol holds.
			mprotocol.m_out_stream.write(sendBuf,0,i+1);
			mprotocol.m_out_stream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e("HAN2","wifi\u0411\u045e\u0458\u0423 \u00b5\u0490\u0410\u041c\u0415\u041d \u0454\u0451\u0456\u00bb\u00b1\u0432");		
	}
	

	/**
	 * Sent 300 ms into onCreate when the gateway matches. The frame carries four zero data bytes,
	 * 13 bytes in all.
	 */
	public void RecordOnOff() {
		byte[] sendBuf = new byte[256];
		int i=0;
		// Head
		sendBuf[i++] = 0x02;
		// Command   
		sendBuf[i++] = (byte) 0xA0;
		sendBuf[i++] = 0x3A;
		// Data size
		sendBuf[i++] = 4; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		// Data
		sendBuf[i++] = 0;  
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0;  
		//Tail
		sendBuf[i++] = 0x03;
		// CheckSum
		sendBuf[i] = sendBuf[0];
		// Example: 02 ^ A0 ^ 3A ^ 04 ^ 03, with the zeros adding nothing, gives a checksum of
		// 0x9F.
		for (int k = 1; k < i; k++) { 
			sendBuf[i] ^= sendBuf[k];
		}
		try {
			mprotocol.m_out_stream.write(sendBuf,0,i+1);
			mprotocol.m_out_stream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e("HAN2","\u0454\u043d\u00b7\u045e\u2116\u042a\u0405\u0454 \u00bb\u0443\u0405\u0413 \u0457\u00b5\u00bb\u0443 \u0457\u0412\u0457\u0410\u0417\u0411\u0454\u0451\u0456\u00bb\u00b1\u0432");
	}
	

	/**
	 * The frame ends right after the size field: 8 bytes plus checksum, so 9 bytes are written.
	 */
	public void PreViewOff() {
		byte[] sendBuf = new byte[256];
		int i=0;
		// Head
		sendBuf[i++] = 0x02;
		// Command   
		sendBuf[i++] = 0x20;
		sendBuf[i++] = 0x02;
		// Data size
		sendBuf[i++] = 4; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		//Tail
		sendBuf[i++] = 0x03;
		// CheckSum
		sendBuf[i] = sendBuf[0];
		for (int k = 1; k < i; k++) { 
			sendBuf[i] ^= sendBuf[k];
		}
		try {
			mprotocol.m_out_stream.write(sendBuf,0,i+1);
			mprotocol.m_out_stream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e("HAN2","\u0417\u0411\u0451\u00ae\u0454\u0434 \u0411\u00a4\u0411\u0446");		
	}
	
	/**
	 * Uses a single command byte, so the frame is 11 bytes plus checksum. Example: 02 ^ 2A ^ 04 ^
	 * 03 gives 0x2F, and 12 bytes are written.
	 */
	public void SdCardCheck() {
		byte[] sendBuf = new byte[256];
		int i=0;
		// Head
		sendBuf[i++] = 0x02;
		// Command   
		sendBuf[i++] = 0x2A;
		// Data size
		sendBuf[i++] = 4; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		// Data
		sendBuf[i++] = 0;  
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0;  
		//Tail
		sendBuf[i++] = 0x03;
		// CheckSum
		sendBuf[i] = sendBuf[0];
		for (int k = 1; k < i; k++) { 
			sendBuf[i] ^= sendBuf[k];
		}
		try {
			mprotocol.m_out_stream.write(sendBuf,0,i+1);
			mprotocol.m_out_stream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e("HAN2","sd\u0413\u0458\u0415\u00a9 \u0454\u0451\u0456\u00bb\u00b1\u0432");		
	}
	

	 /**
	  * The rows are cleared before the request, so the list holds only rows added after this call.
	  * this.file_flag names the static field, so the sort mode is shared with addItems and the
	  * click handlers. The packet carries index 3.
	  */
	 public void FileList(int file_flag) {

		 MainProtocol.CNSSimpleIndex nPacket = new MainProtocol.CNSSimpleIndex();
		 nPacket.setIndex(3);
		 this.file_flag = file_flag ;
		 marItem.clear();
		 mMyAdapter.notifyDataSetChanged();
		 MainProtocol.send(40997, nPacket.getBytes(), 9);

		Log.e("HAN2","\u0416\u0414\u0410\u041f \u0451\u00ae\u0405\u0454\u0416\u00ae");
	 }

	/**
	 * One command byte and data value 1; 12 bytes are written.
	 */
	public void FileListTrans() {
		byte[] sendBuf = new byte[256];
		int i=0;
		// Head
		sendBuf[i++] = 0x02;
		// Command   
		sendBuf[i++] = 0x20;
		// Data size
		sendBuf[i++] = 4; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		// Data
		sendBuf[i++] = 1;  
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0;  
		//Tail
		sendBuf[i++] = 0x03;
		// CheckSum
		sendBuf[i] = sendBuf[0];
		for (int k = 1; k < i; k++) { 
			sendBuf[i] ^= sendBuf[k];
		}
		try {
			mprotocol.m_out_stream.write(sendBuf,0,i+1);
			mprotocol.m_out_stream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e("HAN2","\u0416\u0414\u0410\u041f\u0451\u00ae\u0405\u0454\u0416\u00ae \u0416\u00ae\u00b7\u00bb");		
	}    

	/**
	 * Offers two choices, and the chosen index becomes file_ch 0 or 1 for MainFileFreeView.
	 * file_pos3 is sent as file_index and fileroot3 as file_stae. The dialog is built on
	 * MainActivity.context, so that activity's window must still exist.
	 */
	public void SetupList(final String fileroot3, int ckint, final int file_pos3) {
		final String title	 		= getResources().getString( R.string.file_playback_title );  
		final String file_picture = getResources().getString( R.string.blackbox_camera_front  );
		final String file_avi 		= getResources().getString( R.string.blackbox_camera_rear);
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(MainActivity.context); 
		CharSequence[] mCharArray = new CharSequence[]{ file_picture, file_avi};
		mAlertDialog.setTitle(title).setIcon(R.drawable.ic_launcher).setItems(mCharArray, new DialogInterface.OnClickListener() {                 
	         public void onClick(DialogInterface dialog, int which) {
	             switch (which) {
	                 case 0:
				      	Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d" );
	                 	Intent intent = new Intent(MainFileListView_blackbox5.this, MainFileFreeView.class);
					 	intent.putExtra("file_index", file_pos3);
					 	intent.putExtra("file_stae", fileroot3);
	      			    intent.putExtra("file_ch", 0);
	      				startActivity(intent);
	               break;
	             case 1:
				      	Log.e("HAN2", "2\u0413\u00a4\u0456\u041e \u0410\u0437\u00bb\u044d" );
	            	 	Intent intent2 = new Intent(MainFileListView_blackbox5.this, MainFileFreeView.class);
	            	 	intent2.putExtra("file_index", file_pos3);
						intent2.putExtra("file_stae", fileroot3);
	       			   	intent2.putExtra("file_ch", 1);
			         	startActivity(intent2);
		       	 	break;
	             }   			   	
	         }
			 }).show();   
	}  

	/**
	 * The chosen index goes straight to Filedown as file_ch. Both branches share the same timing:
	 * request at 1 s, data socket at 4 s.
	 */
	public void SetupDownList(final String fileroot3, int ckint, final int file_pos3) {
		final String title	 		= getResources().getString( R.string.file_download_title );  
		final String file_picture = "\u0410\u044c\u2116\u0436"; 
		final String file_avi 		= "\u0418\u0414\u2116\u0436";
		Log.e("HAN2", "fileroot3 ="+fileroot3);
		Log.e("HAN2", "fileroot3 = " + fileroot3);
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(MainActivity.context); 
		CharSequence[] mCharArray = new CharSequence[]{ file_picture, file_avi};
		mAlertDialog.setTitle(title).setIcon(R.drawable.ic_launcher).setItems(mCharArray, new DialogInterface.OnClickListener() {                 
	         public void onClick(DialogInterface dialog, int which) {
	             switch (which) {
	                 case 0:
				      	Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435" );
                      	FileDownDialog();
              		  	new Handler().postDelayed(new Runnable() {
               			@Override    public void run() {
							Filedown(file_pos3, 0);
               			}        }, 1000); 
                     	new Handler().postDelayed(new Runnable() {
             			@Override    public void run() {
             				// The transfer runs on its own thread, starting 4 s after the dialog
             				// choice.
             				TCPclient tcp =new TCPclient(fileroot3);
             				new Thread(tcp).start();
             			}        }, 4000); 
	               break;
	             case 1:
				      	Log.e("HAN2", "2\u0413\u00a4\u0456\u041e \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435" );
	                   	FileDownDialog();
             		  	new Handler().postDelayed(new Runnable() {
              			@Override    public void run() {
							Filedown(file_pos3, 1);
              			}        }, 1000); 
                    	new Handler().postDelayed(new Runnable() {
            			@Override    public void run() {
            				TCPclient tcp =new TCPclient(fileroot3);
            				new Thread(tcp).start();
            			}        }, 4000); 
		       	 	break;
	             }   			   	
	         }
			 }).show();   
	}    
	
	/**
	 * One-entry variant whose only item is the file name. It always uses channel 0 and opens the
	 * data socket at 2 s.
	 */
	public void SetupDownList2(final String fileroot3, int ckint, final int file_pos3) {
		final String file_picture 	= fileroot3;  
		Log.e("HAN2", "fileroot3 ="+fileroot3);
		Log.e("HAN2", "fileroot3 = " + fileroot3);
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(MainActivity.context); 
		CharSequence[] mCharArray = new CharSequence[]{ file_picture };
		mAlertDialog.setTitle("\u00bb\u0437\u0411\u0448 \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435").setIcon(R.drawable.ic_launcher).setItems(mCharArray, new DialogInterface.OnClickListener() {                 
	         public void onClick(DialogInterface dialog, int which) {
	             switch (which) {
	                 case 0:
				      	Log.e("HAN2", "1\u0413\u00a4\u0456\u041e \u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435" );
                       	FileDownDialog();
                		  	new Handler().postDelayed(new Runnable() {
                 			@Override    public void run() {
                 				Filedown(file_pos3, 0);
                 				Log.e("HAN2", "file_pos3 " + file_pos3);
                 			}        }, 1000);
                      	new Handler().postDelayed(new Runnable() {
              			@Override    public void run() {
						  Log.e("HAN2", "\u00bb\u0437\u0411\u0448 \u0491\u0429\u0457\u043e 11111111111111111111");
              			TCPclient tcp =new TCPclient(fileroot3);
              				Log.e("HAN2", "\u00bb\u0437\u0411\u0448 \u0491\u0429\u0457\u043e 22222222222222222");
              				new Thread(tcp).start();
						  Log.e("HAN2", "\u00bb\u0437\u0411\u0448 \u0491\u0429\u0457\u043e 33333333333333");
              			}        }, 2000);
	             }   			   	
	         }
			 }).show();   
	}    
	/**
	 * The 12-byte data block holds field value 3, then file_index little-endian, then file_ch in
	 * the low byte of a 4-byte word. Example: file_index 258 is sent as 02 01 00 00. The frame is
	 * 20 bytes plus checksum, so 21 bytes are written.
	 */
	public void Filedown(int file_index, int file_ch) {
		Log.e("HAN2","\u00bb\u0443\u0405\u0413 file_index ="+file_index);
		Log.e("HAN2","\u00bb\u0443\u0405\u0413 file_ch = " + file_ch);
		byte[] sendBuf = new byte[256];
		int i=0;
		// Head
		sendBuf[i++] = 0x02;
		// Command   
		sendBuf[i++] = 0x20;
		sendBuf[i++] = 0x08;
		// Data size
		sendBuf[i++] = 12; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		// Field
		sendBuf[i++] = 3;  
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = 0; 
		sendBuf[i++] = (byte)((file_index>>0) & 0xFF); 
		sendBuf[i++] = (byte)((file_index>>8) & 0xFF); 
		sendBuf[i++] = (byte)((file_index>>16) & 0xFF); 
		sendBuf[i++] = (byte)((file_index>>24) & 0xFF); 
		// Only the low 8 bits of file_ch are kept.
		sendBuf[i++] = (byte)(file_ch);  
		sendBuf[i++] = 0;  
		sendBuf[i++] = 0;  
		sendBuf[i++] = 0;  
		//Tail
		sendBuf[i++] = 0x03;
		// CheckSum
		sendBuf[i] = sendBuf[0];
		for (int k = 1; k < i; k++) { 
			sendBuf[i] ^= sendBuf[k];
		}
		try {
			mprotocol.m_out_stream.write(sendBuf,0,i+1);
			mprotocol.m_out_stream.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.e("HAN2","\u0416\u0414\u0410\u041f\u0491\u0429\u0457\u043e\u00b7\u041e\u00b5\u0435");		
	}      

	/**
	 * Resolves the name under WDVR/PHOTO and throws IOException unless its canonical path stays
	 * inside that folder. Both download paths open their file through this.
	 */
	private static File photoFile(File sdRoot, String filename) throws IOException {
		File base = new File(sdRoot + "/WDVR/PHOTO/");
		File target = new File(sdRoot + "/WDVR/PHOTO/" + filename);
		String basePath = base.getCanonicalPath() + File.separator;
		// The trailing separator stops a sibling such as PHOTO2 from passing the prefix test. An
		// empty name resolves to the folder itself and is refused too. Example: ../x resolves to
		// WDVR/x and throws.
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + filename);
		}
		return target;
	}

	/**
	 * Reuses socket when it is set, stores the streams in the in and out fields, and hands the
	 * copying to mCheckRecv, which closes both. Any failure, including a refused name from
	 * photoFile, only dismisses the progress box.
	 */
	public void onBtnConnect(String filename) {
		try{
			File sdRoot = Environment.getExternalStorageDirectory();
			 if(socket==null){
			 socket = new Socket(mprotocol.SERVERIP, mprotocol.FILEDOWNPORT);
			 }
			 in = socket.getInputStream();
			 String dirPath = sdRoot+"/WDVR/PHOTO/"+filename;
			 out = new FileOutputStream(photoFile(sdRoot, filename));

			mCheckRecv.start();
			Log.e("HAN2", "\u0416\u0414\u0410\u041f \u0458\u00ad\u2116\u0446 \u0411\u045e\u0458\u0423");
		} catch (Exception e) {
		    Log.d("tag",   "Socket connect error =." + e);
		    mProgressDialog.dismiss();
		}
	}
	
	
	/**
	 * Copies 8 KiB chunks until read returns -1 at end of stream, then dismisses the box. The
	 * finally block closes the file and the socket on success and on error.
	 */
	private Thread mCheckRecv = new Thread() { 
		public void run() { 
	    try { 
	    	  Log.e("HAN2", "\u0416\u0414\u0410\u041f \u0451\u00ae\u00b5\u0435 \u0405\u0413\u0410\u042b");
	          byte[] buffer = new byte[8192];
	          int bytesRead;
	          while ((bytesRead = in.read(buffer)) > 0) {
	        	  out.write(buffer, 0, bytesRead);
	          }  
	          
	          	if (mProgressDialog != null) mProgressDialog.dismiss();
	    } catch (Exception e) {    
	        Log.d("tag",   "File Receive error =" + e); 
	        if (mProgressDialog != null) mProgressDialog.dismiss();  
	    } finally {
	        try {
	            out.close();
	            socket.close();
	        } catch (IOException e) {
	            Log.d("tag", "close error =" + e);
	        }
	    }    
    } 
	}; 
	
	/**
	 * Posts to the UI thread so it can be called from any thread. Each call replaces
	 * mProgressDialog, which the download paths later dismiss. The four-argument show makes an
	 * indeterminate box that the user can't cancel.
	 */
	public void FileDownDialog(){
	   	 runOnUiThread(new Runnable() {
			    public void run() {
			        String title3	 		= getResources().getString( R.string.file_downloading );  
			        mProgressDialog 	= ProgressDialog.show(MainActivity.context, "", title3, true);
			    }
		});
	}
	   
	/**
	 * Same as FileDownDialog, but stored in the public static mProgressDialog2, so the box can be
	 * reached without a reference to this activity.
	 */
	public void FilListDialog(){
	   	 runOnUiThread(new Runnable() {	
			    public void run() {
			            String title4 = getResources().getString( R.string.file_list_loading);  
			    		mProgressDialog2 	= ProgressDialog.show(MainActivity.context, "", title4, true);
			        
			    }});
	}      

	
	/**
	 * Opens a new socket for each download, separate from the socket field, and copies until end
	 * of stream into the file given by photoFile.
	 */
	private class TCPclient implements Runnable{
		private String filename;

		public TCPclient(String filename){
			this.filename = filename;
		}

		public void run() {
			try {
				File sdRoot = Environment.getExternalStorageDirectory();
				// If the connect fails, the outer catch reports the failure through
				// downloadFailed.
				Socket socket = new Socket(mprotocol.SERVERIP, mprotocol.FILEDOWNPORT);
				// Each transfer writes through its own stream, so two at once keep their files.
				FileOutputStream out = null;
				try {
					in = socket.getInputStream();
		        	String dirPath = sdRoot+"/WDVR/PHOTO/"+filename;
		        	Log.d("HAN3","222 ="+dirPath);
					out = new FileOutputStream(photoFile(sdRoot, filename));
					BufferedOutputStream bos = new BufferedOutputStream(out);
					Log.d("HAN3", "filename =" + filename);
					byte[] buf = new byte[2048];
					int bytesRead = 0;
					while((bytesRead = in.read(buf, 0, buf.length)) != -1) {
						bos.write(buf, 0, bytesRead);
						// Flushing each chunk pushes every 2 KiB to the file, so a dropped
						// connection leaves what had arrived on disk.
						bos.flush();
					}
					Log.d("HAN3","HAN5 = bytesRead == -1");
					bos.close();
					out.close();
					if (mProgressDialog != null) mProgressDialog.dismiss();
				}
				catch(Exception e){
					Log.e("TCP", "C: Error1", e);
					downloadFailed();
				}
				finally{
					// out is still null when photoFile or the FileOutputStream constructor threw,
					// so only an opened stream is closed. Closing it again after the success path
					// has no further effect.
					if (out != null) {
						out.flush();
						out.close();
					}
					socket.close();
				}
			} catch(Exception e){
				downloadFailed();
			}  					
		}
	}

	/** Closes the download box and tells the user that the download failed. */
	private void downloadFailed() {
		// TCPclient calls this from its worker thread, so the dismiss and the toast are posted to
		// the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null) mProgressDialog.dismiss();
				Toast.makeText(MainActivity.context, R.string.file_download_error, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

	       switch (keyCode) {

	      
	       // Back asks before quitting. On yes, it sends packet 41022 with index 0, closes
	       // MainProtocol's socket and streams, waits 100 ms, turns Wi-Fi off if it is on, and
	       // ends the process.
	       case KeyEvent.KEYCODE_BACK : {
     	        String title	 		= getResources().getString( R.string.app_exit );  
 		        String message	= getResources().getString( R.string.app_exit_quest );  
 		        String btnconfirm	 		= getResources().getString( R.string.action_yes );  
 		        String btncancel	= getResources().getString( R.string.action_no );  		        
                  new AlertDialog.Builder(MainActivity.context)
                  .setTitle(title)
                  .setMessage(message)
                  .setPositiveButton(btnconfirm, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                    	 WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        				 MainProtocol.CNSSimpleIndex nPacket = new MainProtocol.CNSSimpleIndex();
        				 nPacket.setIndex(0);
        				 MainProtocol.send(41022, nPacket.getBytes(), -1);
        				 try {
        					 // Only the socket's null check guards all three closes; if one close
        					 // throws, the later ones are skipped.
        					 if(MainProtocol.mSock != null) {
        							MainProtocol.mSock.close();
            				 		MainProtocol.m_out_stream.close();
            				 		MainProtocol. m_in_stream.close();   						 }
        				 } catch (IOException e) {
        					e.printStackTrace();
        				}
        				 SystemClock.sleep(100);
        				 if (wifiMgr != null && wifiMgr.isWifiEnabled())  wifiMgr.setWifiEnabled(false);
                         // killProcess ends the whole app process, not only this screen.
                         android.os.Process.killProcess(android.os.Process.myPid());
                     }
                   })
                   .setNegativeButton(btncancel, null)
                   .show();
	       }
	       // Consumed, so the screen stays open while the question is shown.
	       return true;
	       
	       // Home ends the process at once, without the question Back asks.
	       case KeyEvent.KEYCODE_HOME : {
          	  
	    	   android.os.Process.killProcess(android.os.Process.myPid());
          	   
	      }
	       
	      
	      }

	      // Every other key gets the default handling.
	      return super.onKeyDown(keyCode, event);
	   }    
	
}
