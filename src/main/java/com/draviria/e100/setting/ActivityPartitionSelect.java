/*
 * Shows the options of one setting menu, and only acts when the menu index is 27 (partition): the
 * user taps a row, confirms it in a dialog, and the choice is sent to the device through
 * MainProtocol. Rows come from ActivitySetting.settingDefs.SETTING_ROW for the menu position
 * passed in the intent, and the checkmark follows the config's nPartition. The device reply comes
 * in through the static onReceive, which posts to static Handlers to re-enable the list, show an
 * error, or redraw and schedule a restart. Static fields hold the config, context, list and
 * adapter so onReceive can reach them, which means onCreate must have run first.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelix.MainActivity;
import com.evbelix.MainProtocol;
import com.evbelix.R;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityPartitionSelect extends Activity{
	
	/**
	 * Static so that onReceive can write the new nPartition; the adapter holds this same object,
	 * so its checkmark follows the change.
	 */
	private static CNSConfig 				mConfig;
	private static Context 					mContext;
	
	private Toast 							mToast = null;
	private Handler 						mHandler;

	
	/**
	 * Row picked in the last click; onReceive copies it into mConfig.nPartition on success, so it
	 * must be set before the request is sent.
	 */
	private static int 						mSelectedOpt;

	/**
	 * Taken from the intent extra, defaulting to 0; only the value 27 leads to any partition
	 * action.
	 */
	private int								mMenuPosition;
	
	private ArrayList<SettingSelectItem> 	mAlSettingSelectList;
	
	private static SettingSelectAdapter 			mSettingSelectAdapter;
	private static ListView 						mListView; 
	
	private static ProgressDialog mProgressDialog;
	
	private ImageView partition_image;
	private String country;
	
	/**
	 * onReceive posts here after a non-negative reply so the rows redraw and the checkmark moves
	 * to the updated nPartition.
	 */
	static final Handler listUpdateHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	mSettingSelectAdapter.notifyDataSetChanged();
	    }
	};
	
	/**
	 * onReceive posts here for every reply, undoing the disable done in the click listener.
	 */
	static final Handler listEnableHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	mListView.setEnabled(true);
	    }
	};	
	
	/**
	 * msg.obj must be a String array with the title at index 0 and the message at index 1.
	 */
	static final Handler displayAlertHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	String alertText[] = (String[])msg.obj;
	    	displayInfoAlert(alertText[0], alertText[1]);
	    }
	};
	
	AdapterView.OnItemClickListener ibSettingSelectClickListener = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Log.d("devtag", "#### menu idx = " + mMenuPosition + " sel = " + position + " ####");
			// Disabled so no second choice starts while a dialog or request is pending; the
			// same-value return, the cancel button, an error alert and each reply in onReceive
			// turn it back on.
			mListView.setEnabled(false);
			
			// The adapter flag is set true in onCreate; while it is false the tap only shows a
			// toast.
			if(!mSettingSelectAdapter.getEnable()) {
				String strTitleText = getResources().getString(R.string.setting_error);
				displayInfoToast(strTitleText);
				return;
			}
			
			MainProtocol.CNSSimpleIndex mSimpleIndex = new MainProtocol.CNSSimpleIndex();
			// Stored before the dialog opens because the reply, not the confirm button, applies
			// it.
			mSelectedOpt = position;
			
			// 27 is the partition menu
			if(mMenuPosition != 27) {
				mListView.setEnabled(true);
				Log.d("devtag", "what????????");
			} else {
				// Example: with nPartition 1 and a tap on row 1, nothing is sent and the list is
				// simply re-enabled.
				if(mConfig.nPartition == position){
					mListView.setEnabled(true);
					return;
				}
				displayPartitionAlert(position);
			}
		}
	};
	
	public class SettingSelectItem {
		private int nIndex;
		private String strTitle;
		
		public void setIndex(int index) {
			nIndex = index;
		}
		
		public int getIndex() {
			return nIndex;
		}
		
		public void setTitle(String title) {
			strTitle = title;
		}
		
		public String getTitle() {
			return strTitle;
		}
	}

	/**
	 * getItem returns null and getItemId returns 0, so rows are known only by position, which
	 * matches the option index.
	 */
	public class SettingSelectAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SettingSelectItem> item;
		private CNSConfig mConfig;
		private int menuPos;
		private boolean mEnable;

		public SettingSelectAdapter(Context context, ArrayList<SettingSelectItem> item, CNSConfig config, int pos, boolean enable) {
			this.context = context;
			this.item = item;
			this.menuPos = pos;
			this.mConfig = config;
			this.mEnable = enable;
		}

		public int getCount() {
			return item.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			TextView tvTitle;
			ImageView ivCheck;
		}

		/**
		 * A recycled view is reused, but the title and check views are looked up again on every
		 * call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if(convertView == null) {
				LayoutInflater li = LayoutInflater.from(context);
				convertView = li.inflate(R.layout.setting_select_item, parent, false);
			}
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.imageViewNavigationAccept);
			holder.tvTitle.setText(item.get(position).getTitle());

			if(isChecked(position)) {
				holder.ivCheck.setVisibility(View.VISIBLE);
			} else {
				holder.ivCheck.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		public void setEnable(boolean enable) {
			mEnable = enable;
		}
		
		public boolean getEnable() {
			return mEnable;
		}

		public void invalidateAdapterItems(ArrayList<SettingSelectItem> item) {
			this.item = item;
		}

		/**
		 * Example: with menuPos 27 and nPartition 2, only position 2 returns true; any other menu
		 * shows no checkmark.
		 */
		public boolean isChecked(int position) {
			// 27 is the partition menu
			if(menuPos != 27) {
				Log.d("devtag", "what????????");
				return false;
			}
			return (position == mConfig.nPartition) ? true:false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is inflated with this theme.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		
		setContentView(R.layout.activity_partition_select);
		
		mContext = this;
		
		Intent intent = getIntent();
		mMenuPosition = intent.getIntExtra("draviria.w350.menu.position", 0);
		// The caller must supply this config; the click listener and isChecked both read its
		// nPartition.
		mConfig = intent.getParcelableExtra("draviria.w350.config");
		
		mListView = (ListView) findViewById(R.id.setting_select_listview);
		
		// menuPos must be a valid index into SETTING_ROW.
		mAlSettingSelectList = getSettingListItems(mMenuPosition);
		
		mSettingSelectAdapter = new SettingSelectAdapter(this, mAlSettingSelectList, mConfig, mMenuPosition, true);
		mListView.setAdapter(mSettingSelectAdapter);
		
		mListView.setOnItemClickListener(ibSettingSelectClickListener);
		
		partition_image = (ImageView)findViewById(R.id.main_image);
		Configuration config = getResources().getConfiguration();  
	    country=config.locale.getCountry();
	    
	    // The checks run in order: VER_CHECK 13, 14 or 15, then a KR locale country, then
	    // VER_CHECK 9 all pick setting_type_02; anything else shows the partition image.
	    if(MainProtocol.VER_CHECK == 13 || MainProtocol.VER_CHECK == 14 || MainProtocol.VER_CHECK == 15 ){
	    	partition_image.setImageResource(R.drawable.setting_type_02);
	    }else if(country.equals("KR")){
			partition_image.setImageResource(R.drawable.setting_type_02);
		}else if(MainProtocol.VER_CHECK == 9){
			partition_image.setImageResource(R.drawable.setting_type_02);
		}else{
			partition_image.setImageResource(R.drawable.partition);
		}
	    
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
	}
	@Override
	protected void onRestart(){
		super.onRestart();
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * On back, the result is set before super handles the key, so the caller gets the possibly
	 * updated config and enable flag; other keys pass through unchanged.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	     {
	       Intent intent = new Intent();
		   intent.putExtra("draviria.w350.config", mConfig);
		   intent.putExtra("draviria.w350.enable", mSettingSelectAdapter.getEnable());
		   setResult(RESULT_OK, intent);
	    }
	    }
	     
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * One Toast is reused, so a second call replaces the shown text instead of stacking toasts.
	 */
	public void displayInfoToast(String strText) {
		if(mToast == null) {
			mToast = Toast.makeText(mContext, strText, Toast.LENGTH_LONG);
		} else {
			mToast.setText(strText);
		}
		mToast.show();
	}
	
	/**
	 * Static so displayAlertHandler can call it; it re-enables the list first, and the OK button
	 * only closes the dialog.
	 */
	public static void displayInfoAlert(String strMessageTitle, String strMessageText) {
		mListView.setEnabled(true);
		
		String strMessageInfo = mContext.getResources().getString(R.string.action_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(strMessageText).setCancelable(false).setPositiveButton(strMessageInfo,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

		AlertDialog alert = builder.create();
		alert.setTitle(strMessageTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	/**
	 * Same confirm flow as the partition dialog, but it sends command 40961 with the chosen index.
	 */
	public void displayRecorderQualityAlert(final int optPos) {
		final String msgTitle = getResources().getString(R.string.setting_recorder_quality_title);
		String strMessageText = getResources().getString(R.string.setting_recorder_quality_info);
		String strMessageInfo = getResources().getString(R.string.action_confirm);
		String strMessageCancle = getResources().getString(R.string.action_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(strMessageText).setCancelable(false).setPositiveButton(strMessageInfo,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	MainProtocol.CNSSimpleIndex mSimpleIndex = new MainProtocol.CNSSimpleIndex();
            	mSimpleIndex.setIndex(optPos);
        		// A negative return from send counts as failure and shows the error alert, which
        		// also re-enables the list.
        		if(MainProtocol.send(40961, mSimpleIndex.getBytes(), 3) < 0) {
        			String strMessageError = getResources().getString(R.string.setting_recorder_quality_error);
        			displayInfoAlert(msgTitle, strMessageError);
        		}
            }
        })
        .setNegativeButton(strMessageCancle, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	mListView.setEnabled(true);
	            dialog.cancel();
	        }
        });
		
		AlertDialog alert = builder.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	/**
	 * Not cancelable, so the user must confirm or cancel; confirm sends command 40882 with the row
	 * index, and the reply is handled in onReceive as 40883.
	 */
	public void displayPartitionAlert(final int optPos) {
		final String msgTitle = getResources().getString(R.string.setting_partition_title);
		String strMessageText = getResources().getString(R.string.setting_partition_info);
		String strMessageInfo = getResources().getString(R.string.action_confirm);
		String strMessageCancle = getResources().getString(R.string.action_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(strMessageText).setCancelable(false).setPositiveButton(strMessageInfo,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	MainProtocol.CNSSimpleIndex mSimpleIndex = new MainProtocol.CNSSimpleIndex();
            	mSimpleIndex.setIndex(optPos);
            	// Only a failed send is reported here; a successful send leaves the list disabled
            	// until the reply arrives.
            	if(MainProtocol.send(40882, mSimpleIndex.getBytes(), 3) < 0) {
        			String strMessageError = getResources().getString(R.string.setting_partition_error);
        			displayInfoAlert(msgTitle, strMessageError);
        		}
            }
        })
        .setNegativeButton(strMessageCancle, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Cancel re-enables the list because no request is sent and no reply will follow.
	        	mListView.setEnabled(true);
	            dialog.cancel();
	        }
        });
		
		AlertDialog alert = builder.create();
		alert.setTitle(msgTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	/**
	 * Builds one item per string in row menuPos, in the same order, so list position equals option
	 * index; only the title is filled in.
	 */
	public ArrayList<SettingSelectItem> getSettingListItems(int menuPos) {
		ArrayList<SettingSelectItem> mAlListItem = new ArrayList<SettingSelectItem>();
		
		for(int index = 0; index < ActivitySetting.settingDefs.SETTING_ROW[menuPos].length; index++) {
			SettingSelectItem mSettingItem = new SettingSelectItem();
			mSettingItem.setTitle(ActivitySetting.settingDefs.SETTING_ROW[menuPos][index]);
			mAlListItem.add(mSettingItem);
		}
		
		return mAlListItem;
	}
	
	/**
	 * Each reply re-enables the list. Only 40883 is acted on: a negative result posts the
	 * partition error alert, otherwise nPartition takes mSelectedOpt and the restart handler is
	 * posted. Any non-negative result, whatever the command, also posts a redraw.
	 */
	public static void onReceive(int nCMD, byte[] rcv) {
		MainProtocol.CNSResult mCNSResult = new MainProtocol.CNSResult(rcv);
		Log.d("devtag", "#### onReceive cmd = " + nCMD + " result = " + mCNSResult.getResult() + " ####");
		
		Message msg = listEnableHandler.obtainMessage();
		listEnableHandler.sendMessage(msg);
		
		// 40883 is the reply to the partition change request
		if(nCMD != 40883) {
			Log.d("devtag", "what????????");
		} else if(mCNSResult.getResult() < 0) {
			String[] alertText =new String[2];
			alertText[0] = mContext.getResources().getString(R.string.setting_partition_title);
			alertText[1] = mContext.getResources().getString(R.string.setting_partition_error);
			
			Message message = displayAlertHandler.obtainMessage();
			message.obj = alertText;
			displayAlertHandler.sendMessage(message);
		} else {
			// Example: if row 2 was confirmed and the result is 0, nPartition becomes 2 and the
			// redraw moves the checkmark to row 2.
			mConfig.nPartition = mSelectedOpt;

			Message message = handler.obtainMessage();
			handler.sendMessage(message);
		}
		
		if(mCNSResult.getResult() >= 0) {
			Message message = listUpdateHandler.obtainMessage();
			listUpdateHandler.sendMessage(message);
		}
	}
	
	/**
	 * Shows an indefinite progress dialog, then after 30000 ms dismisses it, closes the setting
	 * screen, sends command 41022 with index 0, starts MainActivity, closes the socket and its
	 * streams, and ends the process.
	 */
	static final Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	String strMessageText = mContext.getResources().getString(R.string.blackbox_reboot_info);
			mProgressDialog = ProgressDialog.show(mContext, "", strMessageText, true);
			Handler hande_reboot = new Handler();
			hande_reboot.postDelayed(new Runnable(){
				public void run() {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					
					MainProtocol.CNSSimpleIndex mSimpleIndex = new MainProtocol.CNSSimpleIndex();
	    			mSimpleIndex.setIndex(0);
	    			
					((ActivitySetting)ActivitySetting.mContext).finish();
	    			MainProtocol.send(41022, mSimpleIndex.getBytes(), -1);
	    			Intent intent = new Intent(mContext, MainActivity.class);
				    mContext.startActivity(intent);
				    // The socket and both streams are closed in one try block, so an IOException
				    // from one skips the closes after it.
				    if (MainProtocol.mSock != null)
				    {
				    	try {
				    		MainProtocol.mSock.close();
				    		MainProtocol.m_out_stream.close();
				    		MainProtocol.m_in_stream.close();
				    	} catch (IOException e) {
				    		e.printStackTrace();
				    	}
				    }
				    
				    // Ends the whole process right after MainActivity is requested, so nothing
				    // after this line runs.
				    android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 30000);
		}
	};
}
