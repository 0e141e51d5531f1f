/*
 * Lists the videos kept under WDVR/PARK on external storage and lets the user play, share or
 * delete them, or leave the app. onCreate wires the views and listeners and creates the folder.
 * onResume then calls insertQueryDataToListView, which purges unwanted files with ErrorFileDel,
 * sorts what remains with sortFileList and hands each name to the static addItems, which appends
 * it to the list 100 ms later. Each adapter item is the file name with a flag "1" appended, so
 * every handler cuts the last character to rebuild the path. A swipe deletes only through
 * DialogSimple and deleteDir2, which removes the file and lists the folder again.
 */
package com.evbelix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.draviria.e100.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the files in WDVR/PARK on external storage. A tap opens one in MainFileDownView2, a long
 * press shares it and a swipe asks to delete it. The list, adapter and view are static, so every
 * instance and the static addItems share them.
 */
@SuppressLint({ "DefaultLocale" })
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainFileListView4 extends Activity {

	private LayoutInflater mInflater;
	// Static so addItems and insertQueryDataToListView reach the view; each new instance replaces
	// it in onCreate.
	public static ListView mListView;

	// Folder prefix with a trailing slash; every assignment sets it to the external storage root
	// plus WDVR/PARK/.
	private String mRoot;
	// Adapter over marItem; insertQueryDataToListView replaces both together, so the adapter shows
	// the same list that the posted adds write to.
	public static MyListAdapter mMyAdapter;
	// Rows in display order. Each rebuild assigns a fresh list, and runnables posted by addItems
	// add to whichever list this field holds when they run.
	public static ArrayList<MyItem> marItem;
	// Holds the item most recently created by addItems.
	public static MyItem items;
	private String dirPath;
	// Set in onCreate; the long-press handler passes it to FileProvider.getUriForFile.
	private static Context mContext;

	// Set to 1 when a file is shared through FileProvider.
	public static int mShareValue_I = 0;

	// Keys for sortFileList: 0 compares names, 1 compares last-modified times.
	public int COMPARETYPE_NAME = 0;
	public int COMPARETYPE_DATE = 1;

	// Set true when addItems posts an item and false when any posted item has been added.
	private static boolean mLockListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistview2);
		
		mContext = this;
		
		// StrictMode exists from API 9; permitAll lets the main thread touch the disk and the
		// control socket, which onKeyDown writes to, without the platform throwing.
		if (android.os.Build.VERSION.SDK_INT > 9)
		{
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			 StrictMode.setThreadPolicy(policy);	
		}
		
		// Sets MainFreeView's static stop flag to 1 whenever this screen is created.
		MainFreeView.freeviewstop_flag = 1;

		// onCreate starts with an empty list; the folder is read in onResume, which runs after
		// onCreate.
		mListView = (ListView) findViewById(R.id.moreList);
		marItem = new ArrayList<MainFileListView4.MyItem>();
		
		mLockListView = true;

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMyAdapter = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);
		mListView.setAdapter(mMyAdapter);
		mMyAdapter.notifyDataSetInvalidated();
		
		Collections.sort(marItem, myComparator);

		// A swipe does not remove the row by itself; it only opens a question, and the data
		// changes only after a confirmed delete.
		final SwipeDismissListViewTouchListener touchListener = 
		        new SwipeDismissListViewTouchListener(
		        mListView,
		            new SwipeDismissListViewTouchListener.DismissCallbacks() {
		                @Override
		                public boolean canDismiss(int position) {
		                    return true;
		                }

		                @Override
		                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		                    // Each swiped position opens its own confirmation dialog for that one
		                    // file.
		                    for (int position : reverseSortedPositions) {
		                    	
		                    	String a_path = listView.getAdapter().getItem(position).toString();
		                    	// getItem returns the name with the flag "1" appended. Dropping that
		                    	// last character gives the file name back, whatever its length.
		                    	String filename_sub =  a_path.substring(0, a_path.length() - 1);
		                    	Log.e("HAN","11filename_sub = " + filename_sub);
		                    	
		                    	File storageDir = Environment.getExternalStorageDirectory();
		                    	Log.e("HAN","storageDir = " + storageDir);
		                    	
		                    	mRoot = storageDir + "/WDVR/PARK/";
		                    	Log.e("HAN","mRoot = " + mRoot);
		                    	
		                    	Log.e("HAN","\u0410\u044c\u0413\u0458\u00b0\u0436\u00b7\u041e :  = " + mRoot + filename_sub);
		                    	
		                    	// Passes the absolute path; DialogSimple does not read its second
		                    	// argument.
		                    	DialogSimple(mRoot+filename_sub, 1);
		                    }
		                    // Redraws the list unchanged; the row stays until the user confirms
		                    // and deleteDir2 lists the folder again.
		                    mMyAdapter.notifyDataSetChanged();
		                }
		        }
		        );
		mListView.setOnTouchListener(touchListener);
		// Setting this scroll listener is required to ensure that during
		// ListView scrolling,
		// we don't look for swipes.
		mListView.setOnScrollListener(touchListener.makeScrollListener());
		mMyAdapter.notifyDataSetChanged();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
            	Log.e("HAN2", "\u0416\u0414\u0410\u041f\u0451\u00ae\u0405\u0454\u0416\u00ae \u0415\u00ac\u0451\u0407");
            	String a_path = arg0.getAdapter().getItem(arg2).toString();
            	// Same cut of the flag as the swipe handler. MainFileDownView2 receives the
            	// absolute path.
            	String filename_sub =  a_path.substring(0, a_path.length() - 1);
            	
            	Log.d("HAN3", "filename_sub =" + filename_sub);

    			File storageDir = Environment.getExternalStorageDirectory();
                        				        			
                Intent i = new Intent(MainFileListView4.this, MainFileDownView2.class);
    			i.putExtra("filename", storageDir+"/WDVR/PARK/"+filename_sub);
    			startActivity(i);
            }
        });	
		
		// A long press offers the file to other apps through the system chooser.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
            	String a_path = arg0.getAdapter().getItem(arg2).toString();
            	String filename_sub =  a_path.substring(0, a_path.length() - 1);
            	Log.e("HAN","filename_sub = " + filename_sub);
            	Log.e("HAN","arg3 = " + arg3);
            	
            	File storageDir = Environment.getExternalStorageDirectory();
            	Log.e("HAN","storageDir = " + storageDir);
            	
            	mRoot = storageDir + "/WDVR/PARK/";
            	Log.e("HAN","mRoot = " + mRoot);
            	
            	Log.e("HAN","\u0410\u044c\u0413\u0458\u00b0\u0436\u00b7\u041e :  = " + mRoot + filename_sub);                        
            	
            	// Same folder and name that a tap hands to the player.
            	File f = new File(mRoot, filename_sub);
            	
        	     if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

        	    	 Logger.e("Wanjae ???? 24");

					 // The authority must match a FileProvider declared for the app and the file
					 // must lie under one of its configured paths, or getUriForFile throws
					 // IllegalArgumentException.
					 Uri photoURI = FileProvider.getUriForFile(MainFileListView4.mContext,
							 "com.evbelix.fileprovider",
							 f);

	                 mShareValue_I=1;

	                 Intent intent = new Intent(Intent.ACTION_SEND);
	                 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                 intent.setType("video/*");
	                 intent.putExtra(Intent.EXTRA_STREAM, photoURI);
	                 Intent chooserIntent = Intent.createChooser(intent, "");
	        	   
	                 MainFileListView4.this.startActivity(chooserIntent);                 

        	       } else {
        	    	   Logger.e("Wanjae ????");
       	    	 	// Older releases take a plain file URI, so no provider or permission flag is
       	    	 	// needed.
       	    	 	Uri screenShotUri = Uri.fromFile(f);	      

        	    	 Intent intent = new Intent(Intent.ACTION_SEND);				
        	    	 intent.setType("video/*");
        	    	 intent.putExtra(Intent.EXTRA_STREAM, screenShotUri);
        	    	 Intent chooserIntent = Intent.createChooser(intent, "");
        	    	 MainFileListView4.this.startActivity(chooserIntent);
        	       }
        	                  
                            
        	// Returning true consumes the long press, so the tap handler does not also open the
        	// player.
        	return true;
        	}
        });
		
		File storageDir = Environment.getExternalStorageDirectory();
		String SDCardStatus = Environment.getExternalStorageState();
				
		// The folder is created only when storage is mounted; otherwise listFiles later returns
		// null and the list stays empty.
		if(SDCardStatus.equals(Environment.MEDIA_MOUNTED))
        {
			dirPath = storageDir+"/WDVR/PARK/";
			Log.e("HAN","dirPath  = " + dirPath);
			
			mRoot = storageDir+"/WDVR/PARK/";
			
			File file = new File(dirPath);                     
			if( !file.exists() )
		    file.mkdirs();            

        }
	}    
			
	// Asks before deleting filename, an absolute path; only the positive button deletes, and
	// setCancelable(false) keeps back or an outside tap from closing the question without an
	// answer.
	private void DialogSimple(final String filename, int case_txt){	
		
		final String action_cancel = getResources().getString(R.string.action_cancel);
		final String action_ok = getResources().getString(R.string.action_remove);
		final String file_remove_quest = getResources().getString(R.string.file_remove_quest);
        // Built on the hub activity's context that MainActivity stores, not on this screen.
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.context);

		dialog.setMessage(file_remove_quest)
       .setCancelable(false)
		.setPositiveButton(action_ok,new DialogInterface.OnClickListener() 
                                             {   
		    @Override                
		    public void onClick(DialogInterface dialog, int which) 
                            {
            	deleteDir2(filename);
                }
		}).setNegativeButton(action_cancel,new DialogInterface.OnClickListener() 
		{                    
		    public void onClick(DialogInterface dialog, int id) 
		    {
		        dialog.cancel();
		    }                
		});            
		
		AlertDialog alert = dialog.create();            
        alert.setTitle(action_ok);
        alert.setIcon(R.drawable.ic_launcher);            
        alert.show();
	}
	
	// Deletes the file at a_path, then lists the folder again so the row disappears. Returns 1
	// whether or not File.delete succeeded; for a file already gone the list simply comes back the
	// same.
	public int deleteDir2(String a_path) 
	{		
		File del_video = new File(a_path);		
		del_video.delete();
		
		File storageDir = Environment.getExternalStorageDirectory();
		mRoot = storageDir + "/WDVR/PARK/";
		
    	Log.e("HAN","a_path = " + a_path);
    	Log.e("HAN","mRoot = " + mRoot);   	
		
		insertQueryDataToListView(mRoot);
		return 1;
	}	
	
	// Rebuilds the rows from dirPath. The new adapter is set at once, but addItems adds the rows
	// 100 ms later, so the list shows empty and then fills as the posted runnables run on the main
	// thread.
	public void insertQueryDataToListView(String dirPath)
    {
		
		// The purge runs first, so no short or .pcm name reaches the list.
		ErrorFileDel();
		
        // A new list rather than a cleared one; the adapter made below and the posted adds both
        // end up on this object.
        marItem = new ArrayList<MainFileListView4.MyItem>();
        String path = dirPath;
        
        // files in
        File[] files;
        // listFiles returns null when the path is not a directory or cannot be read.
        File[] listed = new File(path).listFiles();
        if (listed == null) {
                // directory missing or unreadable
                listed = new File[0];
        }
        // Sorted by modification time, oldest first.
        files = sortFileList(listed, COMPARETYPE_DATE);
        for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String tempName = file.getName();
        				
                // Every post uses the same delay on the same thread, so they run in the order
                // posted and keep the sorted order.
                addItems(""+file.getName(), 1);
        }
        
          // New adapter over the new list, so it sees the rows that addItems adds later.
          mMyAdapter = new MyListAdapter(MainFileListView4.this, R.layout.activity_fileview_item, marItem);
          mListView.setAdapter(mMyAdapter);
          mMyAdapter.notifyDataSetChanged();
		
    }
	
	static private final Comparator myComparator = new Comparator() 
	{
		  private final Collator collator = Collator.getInstance();
		  
		  @Override
		  public int compare(Object o1, Object o2) {
		    return 0;
		    
		  }
	};
	
	// Sorts the array in place and returns it. Names compare with String.compareTo; times compare
	// as their decimal text, so "1600000000000" sorts before "1700000000000" and the older file
	// comes first.
	public File[] sortFileList(File[] files, final int TYPE) {
        Arrays.sort(files, new Comparator<Object>() {
                String string1 = "", string2 = "";
                @Override
                public int compare(Object arg0, Object arg1) {
                        if (TYPE == COMPARETYPE_NAME) {
                                string1 = ((File) arg0).getName();
                                string2 = ((File) arg1).getName();
                        } else if (TYPE == COMPARETYPE_DATE) {
                                string1 = ((File) arg0).lastModified() + "";
                                string2 = ((File) arg1).lastModified() + "";
                        } 
                        return string1.compareTo(string2);
                }
        });
        return files;
	}	
	
	// Static, so it works through the shared fields without an instance. The Handler binds to the
	// calling thread, which needs a Looper (the main thread here); the runnable then appends a row
	// with the flag as text and tells mMyAdapter to redraw.
	public static void addItems(String aCustId, int flag)
	{	
		mLockListView=true;
		final String filename = aCustId;
		final int channel=flag;

		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{			
				items = new MyItem(filename, String.valueOf(channel));
				marItem.add(items);
				mMyAdapter.notifyDataSetChanged();
				mLockListView=false;
			}
		};

		Handler h = new Handler();
		h.postDelayed(r,100);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks whether to leave the whole app instead of closing only this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK)   //키를 눌렀을때
        {
			String app_exit = getResources().getString(R.string.app_exit);
     		String app_exit_quest = getResources().getString(R.string.app_exit_quest);
     		String action_yes = getResources().getString(R.string.action_yes);
     		String action_no = getResources().getString(R.string.action_no);
     		 
     		new AlertDialog.Builder(MainActivity.context)
		     .setTitle(app_exit)
		     .setMessage(app_exit_quest)
		     .setPositiveButton(action_yes, new DialogInterface.OnClickListener() 
			     {
			         public void onClick(DialogInterface dialog, int whichButton)
			         {
			        	WifiManager wifiManager =
			  				(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
							
			        	// Message 41022 goes out with a CNSSimpleIndex of 0 as payload; a negative
			        	// result from MainProtocol.send is only logged and the shutdown continues.
			        	MainProtocol.CNSSimpleIndex pk_Idx = new MainProtocol.CNSSimpleIndex();
			        	pk_Idx.setIndex(0);
			        	
			        	int result = MainProtocol.send(41022, pk_Idx.getBytes(),-1);
			    				
			        	if(result<0)
			        	{
			        		Log.d("HAN5", "\u0411\u0455\u00b7\u0431 \u0405\u0417\u0416\u0420");
			        	}
			        	
			        	else
			        	{
			        		Log.d("HAN5", "\u0411\u0455\u00b7\u0431 \u0458\u0454\u00b0\u0448");
			        	}
			        	
			        	// The socket is closed before its streams; a null mSock skips closing, and
			        	// an IOException is printed and the shutdown continues.
			        	try {
			        		if(MainProtocol.mSock != null)
							{
								MainProtocol.mSock.close();
								MainProtocol.m_out_stream.close();
								MainProtocol.m_in_stream.close();
							}
			        	} catch (IOException e) {
			        		e.printStackTrace();
			        	}
			        	
			        	// Wi-Fi is switched off only when it is on.
			        	if(wifiManager != null && wifiManager.isWifiEnabled()) {
		
							wifiManager.setWifiEnabled(false);
							
							}
						
						// Ends the whole process, so no screen of the app stays alive after the
						// answer.
						android.os.Process.killProcess(android.os.Process.myPid());
			         }
			     })
			     
			     .setNegativeButton(action_no, null)
			     .show();
			     // Consumed, so the screen stays open while the question is shown.
			     return true;
        }
		
        if(keyCode == KeyEvent.KEYCODE_HOME)
        {
        	android.os.Process.killProcess(android.os.Process.myPid());
        }

	        return super.onKeyDown(keyCode, event);
	}
		
	// Lists the folder each time the screen returns to the front, so files added or deleted
	// elsewhere show up.
	@Override
	protected void onResume() {
	    Log.d("mhhan", "####" + " " + this.getClass().getName() + "::onResume" + " ####");
	    File storageDir = Environment.getExternalStorageDirectory();
				
		dirPath = storageDir+"/WDVR/PARK/";
		insertQueryDataToListView(dirPath);
		
		super.onResume();
	}	
	
	// Deletes every entry whose name is shorter than 22 characters, and every longer one whose
	// characters 18 to 21 read ".pcm", such as an 18-character stem followed by ".pcm". When
	// list() returns null for a missing folder, nothing is purged.
	public void ErrorFileDel()
	{
		File storageDir = Environment.getExternalStorageDirectory();
		String mRoot = storageDir + "/WDVR/PARK/";
		
    	Log.e("HAN","mRoot = " + mRoot);   	
		
	    File videoDirectory = new File(mRoot);
	    
	    String[] children = videoDirectory.list();
	    if( children != null){		    
		    for(int i=0; i < children.length; i++){
	
		    	String filename_title = children[i];
		    	
		    	if(filename_title.length()<22){
		    		
		    	    File del_video = new File(mRoot+filename_title);		
		    		
		    	    if(del_video.exists()) {
		    	    	del_video.delete();
		    	    }
		    	} else {  
		    		
		    		// The else branch guarantees at least 22 characters, so this cut stays in
		    		// range.
		    		String filename_sub =  filename_title.substring(18,22);	    		
		    		
		    		if(".pcm".equals(filename_sub)){
		    			
		        	    File del_video = new File(mRoot + filename_title);	
		        		
		        	    if(del_video.exists()){
		        	    	del_video.delete();
		        	    }
		    		}			
		    	}	
	    	}
	    }
	}
	
	// One row: sCustId holds the file name and sCustId2 the flag as text, "1" for every row
	// addItems makes.
	public static class MyItem {
	        String sCustId;
	        String sCustId2;
	
	        MyItem(String aCustId, String aCustId2) {
	                this.sCustId = aCustId;
	                this.sCustId2 = aCustId2;
	        }
	}
	        
	// Reads alSrc directly, so changes to that list appear after notifyDataSetChanged.
	class MyListAdapter extends BaseAdapter {
                
                Context cContext;
                LayoutInflater lInflater;
                ArrayList<MyItem> alSrc;
                int layout;
                
                public MyListAdapter(Context context, int alayout,
                                ArrayList<MyItem> aSrc) {
                        cContext = context;
                        lInflater = (LayoutInflater) context
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        alSrc = aSrc;
                        layout = alayout;
                }
                
                @Override
                public int getCount() {
                        return alSrc.size();
                }
                
                @Override
                public Object getItem(int position) {
                        // Returns the name and flag joined together. The click, long-press and
                        // swipe handlers drop the flag again.
                        return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
                }
                
                @Override
                public long getItemId(int position) {
                        return position;
                }
                
                /**
                 * Reuses convertView when given and inflates only otherwise; the flag text is
                 * hidden with GONE, while the send button is hidden with INVISIBLE, which keeps
                 * its space in the row.
                 */
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                
                        View view = convertView;
                        
                        if (view == null) {
                                view = lInflater.inflate(layout, parent, false);
                        }
                        
                        String aCustId = alSrc.get(position).sCustId;
                        TextView tvCustId = (TextView) view
                                        .findViewById(R.id.tvCoustId);
                        tvCustId.setText(alSrc.get(position).sCustId);
                        
                        String aCustId2 = alSrc.get(position).sCustId2;
                        TextView tvCustId2 = (TextView) view
                                        .findViewById(R.id.tvCoustId2);
                        tvCustId2.setText(alSrc.get(position).sCustId2);
                                                
                        view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);
                        
                        Button sendBtn = (Button) view.findViewById(R.id.sendBtn);
                        view.findViewById(R.id.sendBtn).setVisibility(View.INVISIBLE);
    
                        return view;
                }
        }
}
