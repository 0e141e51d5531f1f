/*
 * Shows the options of one settings menu as a list, marks the option that matches the current
 * configuration, sends a tapped option to the device and applies the device's reply. onCreate
 * reads a menu position and a CNSConfig from the launching intent and builds the rows from
 * ActivitySetting.settingDefs.SETTING_ROW for that menu. A tap disables the list, skips unchanged
 * values, and either sends a CNSSimpleIndex with the row position through MainProtocol.send or
 * first asks for confirmation. The static onReceive matches each response code to a config field,
 * stores mSelectedOpt in it on success, and posts alerts, re-enabling and list refreshes to static
 * Handlers. Static fields carry the context, list, adapter, config and last selection so that
 * onReceive can work with no instance.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.draviria.e100.utils.Logger;
import com.evbelix.MainActivity;
import com.evbelix.MainFreeView;
import com.evbelix.MainProtocol;
import com.evbelix.R;

import java.io.IOException;
import java.util.ArrayList;

public class ActivitySelect extends Activity {
	/**
	 * Set to the current activity in onCreate; the static handlers, displayInfoAlert and onReceive
	 * use it to build dialogs and read string resources.
	 */
	private static Context mContext;
	/**
	 * Disabled while a request is pending. It is re-enabled by displayInfoAlert, by dialog cancel
	 * buttons, by early returns in the click listener, or by listEnableHandler when any response
	 * arrives.
	 */
	private static ListView mListView;
	private Toast mToast = null;
	/**
	 * The configuration parcelled in by the caller. onReceive writes accepted values into it, and
	 * the back key returns it to the caller.
	 */
	private static CNSConfig mConfig;
	private ArrayList<SettingSelectItem> mAlSettingSelectList;
	/**
	 * Its enable flag goes false after any failed send. From then on, every tap only shows a
	 * toast, and the flag is handed back on back press.
	 */
	private static SettingSelectAdapter mSettingSelectAdapter;
	private Handler mHandler;
	/**
	 * The menu index from the intent. It selects the SETTING_ROW row, the case in the click
	 * listener and the config field in isChecked.
	 */
	private int mMenuPosition;

    /**
     * The most recently tapped row. onReceive copies it into the matching config field on a
     * successful response, so the reply is always applied as if it belonged to the latest tap.
     */
    private static int mSelectedOpt;

	// Progress dialog shown while the device reboots
	private static ProgressDialog  mProgressDialog = null;

	/**
	 * One list row. getSettingListItems sets only the title, and the row's list position serves as
	 * the option value sent to the device.
	 */
	public class SettingSelectItem {
		private int nIndex;
		private String strTitle;

		public void setIndex(int nIndex) {
			this.nIndex = nIndex;
		}

		public int getIndex() {
			return nIndex;
		}

		public void setTitle(String strTitle) {
			this.strTitle = strTitle;
		}

		public String getTitle() {
			return strTitle;
		}
	}
	
	/**
	 * Draws one row per title and shows the check mark on the row whose position equals the config
	 * value for this menu. The mEnable flag is read by the click listener to decide whether taps
	 * may send.
	 */
	public class SettingSelectAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SettingSelectItem> item;
		private int menuPos;
		/**
		 * onCreate passes the activity's static mConfig here. Values that onReceive writes
		 * therefore show up here after notifyDataSetChanged.
		 */
		private CNSConfig mConfig;
		private boolean mEnable;
		
		public SettingSelectAdapter(Context context,
									ArrayList<SettingSelectItem> item, 
									CNSConfig config, 
									int menuPos,
									boolean bool) {
			this.context = context;
			this.item = item;
			this.menuPos = menuPos;
			this.mConfig = config;
			this.mEnable = bool;
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			TextView tvTitle;
			ImageView ivCheck;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is not stored as a view tag. Both child views are looked up again on
			// every call, whether the row was recycled or newly inflated.
			ViewHolder holder = new ViewHolder();
			
			if( convertView == null ) {
				convertView = LayoutInflater.from(context).inflate(R.layout.setting_select_item, parent, false);
			} 
			
			holder.tvTitle = (TextView)convertView.findViewById(R.id.textViewTitle);		
			holder.ivCheck = (ImageView)convertView.findViewById(R.id.imageViewNavigationAccept);	
			holder.tvTitle.setText(item.get(position).getTitle());
			// Exactly the row whose position equals the stored value gets the check. If the value
			// matches no position, no row is checked.
			if(isChecked(position))
				holder.ivCheck.setVisibility(View.VISIBLE);
			else
				holder.ivCheck.setVisibility(View.GONE);
			
			return convertView;
		}
		
		public void setEnable( boolean bool ) {
			mEnable = bool;
		}
		
		public boolean getEnable() {
			return mEnable;
		}
		
		/**
		 * Only swaps the backing list reference. The caller must call notifyDataSetChanged for the
		 * rows to be redrawn.
		 */
		public void invalidateAdapterItems(ArrayList<SettingSelectItem> alItem) {
			this.item = alItem;
		}
		
		/**
		 * Compares the row position directly with the stored config index, so SETTING_ROW entries
		 * must be in the device's value order. For example, with menuPos 10 and nVoiceVolume 2,
		 * only row 2 is checked. When VER_CHECK is 9, menu 6 is checked against uTimelapse and
		 * menu 4 is not handled. Otherwise menu 4 uses uAdas and menu 6 is not handled. Menu 5,
		 * and any unlisted menu, logs and returns false, so no row shows a check.
		 */
		public boolean isChecked( int position ) {
			if(MainProtocol.VER_CHECK == 9) {
				switch(menuPos) {
					case 6:
						return position == mConfig.uTimelapse;
					case 7:
						return position == mConfig.nRecordQuality;
					case 8:
						return position == mConfig.uBitrate;
					case 9:
						return position == mConfig.nNormalImpactSensitivity;
					case 10:
						return position == mConfig.nVoiceVolume;
					case 11:
						return position == mConfig.nMute;
					case 12:
						return position == mConfig.nLCDBrightness;
					case 13:
						return position == mConfig.nWhiteBalance;
					case 14:
						return position == mConfig.nContrast;
					case 15:
						return position == mConfig.nExposure;
					case 16:
						return position == mConfig.nSwitchScreen;
					case 18:
						return position == mConfig.nCrashEventAlarm;
					case 19:
						return position == mConfig.nParkingLowPower;
					case 20:
						return position == mConfig.nParkImpactSensitivity;
					case 21:
						return position == mConfig.nParkingOPTime;
					case 22:
						return position == mConfig.nVoiceGuide;
                    case 23:
                        return position == mConfig.uLed;
                    case 24:
                        return position == mConfig.uExtBat;
                    case 25:
                        return position == mConfig.uConvertGPSSpeed;
					case 27:
						return position == mConfig.nPartition;
					default:
						Log.d("sjpark", "what????????");
						break;
				}
			} else {
				switch(menuPos) {
					case 4:
						// A mismatch breaks out to the final return false, which gives the same
						// result as the other cases.
						if(position == mConfig.uAdas)
							return true;
						break;
					case 7:
						return position == mConfig.nRecordQuality;
					case 8:
						return position == mConfig.uBitrate;
					case 9:
						return position == mConfig.nNormalImpactSensitivity;
					case 10:
						return position == mConfig.nVoiceVolume;
					case 11:
						return position == mConfig.nMute;
					case 12:
						return position == mConfig.nLCDBrightness;
					case 13:
						return position == mConfig.nWhiteBalance;
					case 14:
						return position == mConfig.nContrast;
					case 15:
						return position == mConfig.nExposure;
					case 16:
						return position == mConfig.nSwitchScreen;
					case 18:
						return position == mConfig.nCrashEventAlarm;
					case 19:
						return position == mConfig.nParkingLowPower;
					case 20:
						return position == mConfig.nParkImpactSensitivity;
					case 21:
						return position == mConfig.nParkingOPTime;
					case 22:
						return position == mConfig.nVoiceGuide;
					case 23:
						return position == mConfig.uLed;
					case 24:
						return position == mConfig.uExtBat;
					case 25:
						return position == mConfig.uConvertGPSSpeed;
					case 27:
						return position == mConfig.nPartition;
					default:
						Log.d("sjpark", "what????????");
						break;
				}
			}
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated layout uses it.
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		
		setContentView(R.layout.activity_select);
		mContext = this;

		Intent intent = getIntent();
		// Missing extras give menu 0 and a null config. The menu position picks both the rows and
		// the behaviour of every later tap.
		mMenuPosition = intent.getIntExtra("draviria.w350.menu.position",0);
		mConfig = intent.getParcelableExtra("draviria.w350.config");
		mListView = (ListView)findViewById(R.id.setting_select_listview);
		// Rows must be built before the adapter is created because the adapter keeps this list
		// reference.
		mAlSettingSelectList = getSettingListItems(mMenuPosition);
		// Taps start enabled. Only a failed send turns this off for the rest of this screen's
		// life.
		mSettingSelectAdapter = new SettingSelectAdapter(ActivitySelect.this, mAlSettingSelectList, mConfig, mMenuPosition, true);
		mListView.setAdapter(mSettingSelectAdapter);
		mListView.setOnItemClickListener(ibSettingSelectClickListener);


        // Clears this static field each time the screen is created.
        MainFreeView.UnExtVolt = 0;
	}

	/**
	 * Disables the list first so that no second tap can start while a request is in flight. Every
	 * path below must re-enable it, directly, through displayInfoAlert, through a dialog button,
	 * or later through onReceive. When a send succeeds, the list stays disabled until a response
	 * arrives.
	 */
	AdapterView.OnItemClickListener ibSettingSelectClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Log.d("sjpark", "#### menu idx = "+ mMenuPosition + " sel = " + position +" ####");
			mListView.setEnabled(false);
			// After an earlier send failure, the tap only shows the error toast and re-enables the
			// list.
			if (!mSettingSelectAdapter.getEnable()) {
				String strInfo = getResources().getString(R.string.setting_error);
				displayInfoToast(strInfo);
				mListView.setEnabled(true);
				return;
			}

			MainProtocol.CNSSimpleIndex cns = new MainProtocol.CNSSimpleIndex();

			// Stored before any send so that onReceive can apply it when the reply arrives.
			mSelectedOpt = position;


			// Each menu case returns early, sending nothing, if the tapped row already equals the
			// config value. Otherwise it sends the index with a menu-specific command code. A
			// negative return from send shows an alert, which also re-enables the list, and
			// disables the adapter. For example, with menu 9 and nNormalImpactSensitivity 1,
			// tapping row 2 sends 40864 with index 2. Response 40865 then sets the field to 2.
			switch (mMenuPosition) {
				// Recording quality is not sent here. A confirmation dialog sends it, and the list
				// stays disabled until a button in that dialog is pressed.
				case 7:
					if (mConfig.nRecordQuality == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					displayRecorderQualityAlert(mSelectedOpt);
					break;
				case 8:
					if (mConfig.uBitrate == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40890, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 9:
					if (mConfig.nNormalImpactSensitivity == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40864, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 10:
					if (mConfig.nVoiceVolume == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40866, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 12:
					if (mConfig.nLCDBrightness == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40868, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 14:
					if (mConfig.nContrast == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40870, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 16:
					if (mConfig.nSwitchScreen == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40872, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 19:
					if (mConfig.nParkingLowPower == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40874, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 20:
					if (mConfig.nParkImpactSensitivity == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40985, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 15:
					if (mConfig.nExposure == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40969, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 18:
					if (mConfig.nCrashEventAlarm == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40884, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 21:
					if (mConfig.nParkingOPTime == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40876, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 13:
					if (mConfig.nWhiteBalance == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40967, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 11:
					if (mConfig.nMute == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40973, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 22:
					if (mConfig.nVoiceGuide == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40880, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 4:

					// Menus 4 and 5 are sent only when VER_CHECK isn't 9. Otherwise the tap sends
					// nothing and the list is re-enabled.
					if(MainProtocol.VER_CHECK != 9) {

						Logger.e("Minsu NAT_CMD_SET_SMART_DETECT");

						if (mConfig.uAdas == mSelectedOpt) {
							mListView.setEnabled(true);
							return;
						}
						cns.setIndex(mSelectedOpt);
						if (MainProtocol.send(40981, cns.getBytes(), 3) < 0) {
							String strTitle = getResources().getString(R.string.setting_title);
							String strInfo = getResources().getString(R.string.setting_save_error);
							displayInfoAlert(strTitle, strInfo);
							mSettingSelectAdapter.setEnable(false);
						}

					} else mListView.setEnabled(true);
					break;
				case 5:

					if(MainProtocol.VER_CHECK != 9) {

						Logger.e("Minsu NAT_CMD_FSS_LWDS");

						if (mConfig.uLDWS == mSelectedOpt) {
							mListView.setEnabled(true);
							return;
						}
						cns.setIndex(mSelectedOpt);
						if (MainProtocol.send(41081, cns.getBytes(), 3) < 0) {
							String strTitle = getResources().getString(R.string.setting_title);
							String strInfo = getResources().getString(R.string.setting_save_error);
							displayInfoAlert(strTitle, strInfo);
							mSettingSelectAdapter.setEnable(false);
						}

					} else mListView.setEnabled(true);
					break;
				case 23:
					if (mConfig.uLed == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(40892, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 24:
					if (mConfig.uExtBat == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(41073, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				case 25:
					if (mConfig.uConvertGPSSpeed == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(41077, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}
					break;
				// Partition also goes through a confirmation dialog before anything is sent.
				case 27:
					if (mConfig.nPartition == mSelectedOpt) {
						mListView.setEnabled(true);
						return;
					}
					displayPartitionAlert(mSelectedOpt);
					break;
				// Menu 6 is sent whatever VER_CHECK is. However, its response 41087 is applied,
				// and its check mark drawn, only when VER_CHECK is 9.
				case 6:

					Logger.e(getClass().getName() + "Minsu NAT_CMD_TIMELAPSE 11");

					if (mConfig.uTimelapse == mSelectedOpt) {

						Logger.e(getClass().getName() + "Minsu NAT_CMD_TIMELAPSE 22");

						mListView.setEnabled(true);
						return;
					}
					cns.setIndex(mSelectedOpt);
					if (MainProtocol.send(41086, cns.getBytes(), 3) < 0) {
						String strTitle = getResources().getString(R.string.setting_title);
						String strInfo = getResources().getString(R.string.setting_save_error);
						displayInfoAlert(strTitle, strInfo);
						mSettingSelectAdapter.setEnable(false);
					}

					Logger.e(getClass().getName() + "Minsu NAT_CMD_TIMELAPSE 33");

					break;
				// Unknown menus send nothing and just re-enable the list.
				default:
					mListView.setEnabled(true);
					Log.d("sjpark", "what????????");
					break;
			}
		}
	};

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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
	        Intent result = new Intent();
	        result.putExtra("draviria.w350.config", mConfig);
	        result.putExtra("draviria.w350.enable", mSettingSelectAdapter.getEnable());
	        setResult( RESULT_OK, result );
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A single Toast is reused, so repeated messages replace the text shown instead of queueing
	 * new toasts.
	 */
	public void displayInfoToast(final String strInfo) {
		if(mToast == null) {
			mToast = Toast.makeText(mContext, strInfo, Toast.LENGTH_LONG);
		} else {
			mToast.setText(strInfo);
		}
		mToast.show();
	}

	/**
	 * Static so that displayAlertHandler can call it. It re-enables the list before showing the
	 * non-cancelable dialog, whose confirm button only closes it.
	 */
	public static void displayInfoAlert(String strTitle, String strInfo) {
		mListView.setEnabled(true);
		String strAction =  mContext.getResources().getString(R.string.action_confirm);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(strInfo)
		       .setCancelable(false)
		       .setPositiveButton(strAction, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
				   }
		       });
		AlertDialog alert = builder.create();
		alert.setTitle(strTitle);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
	
	// Asks for confirmation before changing the recording quality
	public void displayRecorderQualityAlert(final int optPos) {

		final String msgTitle = getResources().getString(R.string.setting_recorder_quality_title);
		String strInfo = getResources().getString(R.string.setting_recorder_quality_info);
		String strActionOK = getResources().getString(R.string.action_confirm);
		String strActionNo = getResources().getString(R.string.action_cancel);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(strInfo)
		       .setCancelable(false)
		       .setPositiveButton(strActionOK, new DialogInterface.OnClickListener() {
		           // Sends the chosen quality with command 40961. If send fails, the alert
		           // re-enables the list. Otherwise the list stays disabled until onReceive
		           // handles the reply.
		           public void onClick(DialogInterface dialog, int id) {
					   MainProtocol.CNSSimpleIndex cns = new MainProtocol.CNSSimpleIndex();
					   cns.setIndex(optPos);

					   if (MainProtocol.send(40961, cns.getBytes(), 3) < 0) {
						   String strInfo = getResources().getString(R.string.setting_recorder_quality_error);
						   displayInfoAlert(msgTitle,strInfo);
					   }
		           }
		       })
			   .setNegativeButton(strActionNo, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   // Cancel leaves the config unchanged and gives the list back to the user.
					   mListView.setEnabled(true);

					   dialog.cancel();
				   }
			   });

		AlertDialog alert = builder.create();
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(msgTitle);
		alert.show();
	}
	
	//클러스터 초기화 알람 창
	public void displayPartitionAlert(final int optPos) {

		final String msgTitle = getResources().getString(R.string.setting_partition_title);
		String strInfo = getResources().getString(R.string.setting_partition_info);
		String strActionOK = getResources().getString(R.string.action_confirm);
		String strActionNo = getResources().getString(R.string.action_cancel);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(strInfo)
		       .setCancelable(false)
		       .setPositiveButton(strActionOK, new DialogInterface.OnClickListener() {
		           // Sends the chosen partition option with command 40882. A successful 40883
		           // reply in onReceive stores it and starts the reboot sequence in handler.
		           public void onClick(DialogInterface dialog, int id) {
					   MainProtocol.CNSSimpleIndex cns = new MainProtocol.CNSSimpleIndex();
					   cns.setIndex(optPos );

					   if (MainProtocol.send(40882, cns.getBytes(), 3) < 0) {
						   String strInfo = getResources().getString(R.string.setting_partition_error);
						   displayInfoAlert(msgTitle, strInfo);
					   }

		           }
		       })
			   .setNegativeButton(strActionNo, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   // Cancel leaves the config unchanged and gives the list back to the user.
					   mListView.setEnabled(true);
		        	   dialog.cancel();
		           }
			   });
		AlertDialog alert = builder.create();
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle(msgTitle);
		alert.show();
	}

	/**
	 * Builds one item per title in SETTING_ROW[menuPos], keeping the row order so that position i
	 * is option value i. A menuPos outside the table throws ArrayIndexOutOfBoundsException.
	 */
	public ArrayList<SettingSelectItem> getSettingListItems(int menuPos) {
		ArrayList<SettingSelectItem> alItem = new ArrayList<SettingSelectItem>();
		
		for(int i = 0; i <ActivitySetting.settingDefs.SETTING_ROW[menuPos].length; i++) {
			SettingSelectItem item = new SettingSelectItem();
			item.setTitle(ActivitySetting.settingDefs.SETTING_ROW[menuPos][i]);
			alItem.add(item);
		}
		
		return alItem;
	}
	
	/**
	 * These static Handlers are created with no Looper argument, so they are bound to the looper
	 * of the thread that loads this class. onReceive routes all view and dialog work through them
	 * instead of touching views directly.
	 */
	static final Handler listUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Redraws the rows so that check marks follow the values onReceive just wrote into
			// mConfig.
			mSettingSelectAdapter.notifyDataSetChanged();
		}
	};
	
	static final Handler listEnableHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mListView.setEnabled(true);
		}
	};
	
	static final Handler displayAlertHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a two-element String array holding the title first and the message
			// second.
			String[] strInfo = (String[])msg.obj;
			displayInfoAlert(strInfo[0], strInfo[1]);
		}
	};
	
	/**
	 * Reboot sequence after a successful recording quality or partition change. It shows an
	 * indeterminate progress dialog, then after a delay tears down the connection and the app.
	 */
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			final String strInfo = mContext.getResources().getString(R.string.blackbox_reboot_info);
			// Kept in a static field so that the delayed Runnable can dismiss it.
			mProgressDialog = ProgressDialog.show(mContext, "", strInfo, true);
			// This local Handler shadows the static field of the same name inside this method.
			final Handler handler = new Handler();
			// Runs once after 45000 ms, which is 45 seconds.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					MainProtocol.CNSSimpleIndex cns = new MainProtocol.CNSSimpleIndex();
					cns.setIndex(0);
					((ActivitySetting) ActivitySetting.mContext).finish();
					
					// Sent before the socket and streams are closed below. Here the third argument
					// is -1, unlike the 3 used everywhere else in this class.
					MainProtocol.send(41022, cns.getBytes(), - 1);
					Intent intent = new Intent(mContext, MainActivity.class);
					mContext.startActivity(intent);
					// The socket closes first and then each stream. An IOException from any of
					// them skips the remaining closes and is only logged.
					if (MainProtocol.mSock != null) {
						try {
							MainProtocol.mSock.close();
							MainProtocol.m_out_stream.close();
							MainProtocol.m_in_stream.close();
							Log.e("PARK","\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e");
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("PARK","\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e = " + e);
						}
					}
					// Ends the process right after requesting MainActivity, so nothing after this
					// line runs.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 45000);
		}
	};
	
	/**
	 * Parses the payload into a CNSResult and always posts a list re-enable first. It then maps
	 * the response code to one config field. A negative result posts an alert with a title and
	 * message. Any other result copies mSelectedOpt into that field. For example, with cmd 40869,
	 * result 0 and mSelectedOpt 3, nLCDBrightness becomes 3, and the refresh after the switch
	 * moves the check to row 3.
	 */
	public static void onReceive(int cmd, byte[] data) {

		final MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);

		Log.d("sjpark", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");

		Message message = listEnableHandler.obtainMessage();
		listEnableHandler.sendMessage(message);

		switch (cmd) {

			// Besides storing the new quality, a successful reply also starts the reboot sequence,
			// the same as a partition change.
			case 40962:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_recorder_quality_title);
					String strInfo = mContext.getResources().getString(R.string.setting_recorder_quality_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nRecordQuality = mSelectedOpt;
					handler.sendMessage(Message.obtain());
				}
				break;
			case 40891:

				Logger.e("Minsu \tSelect  NAT_CMD_SET_BITRATE_RESP ");

				if (result.getResult() < 0) {

					Logger.e("Minsu \tSelect  NAT_CMD_SET_BITRATE_RESP 11");

					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {

					Logger.e("Minsu \tSelect  NAT_CMD_SET_BITRATE_RESP 22");

					mConfig.uBitrate = mSelectedOpt;
				}
				break;
			case 40865:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nNormalImpactSensitivity = mSelectedOpt;
				}
				break;
			case 40867:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nVoiceVolume = mSelectedOpt;
				}
				break;
			case 40869:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nLCDBrightness = mSelectedOpt;
				}
				break;
			case 40871:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nContrast = mSelectedOpt;
				}
				break;
			case 40873:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nSwitchScreen = mSelectedOpt;
				}
				break;
			case 40875:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nParkingLowPower = mSelectedOpt;
				}
				break;
			case 40877:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nParkingOPTime = mSelectedOpt;
				}
				break;
			case 40970:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nExposure = mSelectedOpt;
				}
				break;
			case 40986:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nParkImpactSensitivity = mSelectedOpt;
				}
				break;
			case 40885:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nCrashEventAlarm = mSelectedOpt;
				}
				break;
			case 40968:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nWhiteBalance = mSelectedOpt;
				}
				break;

			//음소거 설정
			case 40974:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nMute = mSelectedOpt;
				}
				break;
			case 40881:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nVoiceGuide = mSelectedOpt;
				}
				break;
			case 40883:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_partition_title);
					String strInfo = mContext.getResources().getString(R.string.setting_partition_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);
				} else {
					mConfig.nPartition = mSelectedOpt;

					//블랙박스 리부팅
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);

				}
				break;

			case 40893:
				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);

				}else{
					mConfig.uLed = mSelectedOpt;
				}
				break;

			// Applied only when VER_CHECK is not 9, which matches the only case in which the click
			// listener sends menus 4 and 5.
			case 40982:

				if (MainProtocol.VER_CHECK != 9){

					if (result.getResult() < 0) {
						String strTitle = mContext.getResources().getString(R.string.setting_title);
						String strInfo = mContext.getResources().getString(R.string.setting_save_error);

						String[] strArray = new String[]{strTitle, strInfo};
						message=displayAlertHandler.obtainMessage();
						message.obj = strArray;
						displayAlertHandler.sendMessage(message);

					}else{
						mConfig.uAdas= mSelectedOpt;
					}
				}
				break;

			// Applied only when VER_CHECK is not 9, which matches the only case in which the click
			// listener sends menu 5.
			case 41082:

				if (MainProtocol.VER_CHECK != 9){

					if (result.getResult() < 0) {
						String strTitle = mContext.getResources().getString(R.string.setting_title);
						String strInfo = mContext.getResources().getString(R.string.setting_save_error);

						String[] strArray = new String[]{strTitle, strInfo};
						message=displayAlertHandler.obtainMessage();
						message.obj = strArray;
						displayAlertHandler.sendMessage(message);

					}else{
						mConfig.uLDWS= mSelectedOpt;
					}
				}
				break;

			case 41074:

				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);

				}else{
					mConfig.uExtBat = mSelectedOpt;
				}
				break;

			case 41078:

				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);

				}else{
					mConfig.uConvertGPSSpeed = mSelectedOpt;
				}
				break;


			//TImeLapse
			case 41087:

				if( MainProtocol.VER_CHECK == 9 ) {

					Logger.e("Minsu NAT_CMD_TIMELAPSE_RESP 11 ");

					if (result.getResult() < 0) {
						String strTitle = mContext.getResources().getString(R.string.setting_title);
						String strInfo = mContext.getResources().getString(R.string.setting_save_error);

						String[] strArray = new String[]{strTitle, strInfo};
						message = displayAlertHandler.obtainMessage();
						message.obj = strArray;
						displayAlertHandler.sendMessage(message);

					} else {

						Logger.e("Minsu NAT_CMD_TIMELAPSE_RESP 22 ");
						mConfig.uTimelapse = mSelectedOpt;
					}

				}
				break;


			// Both branches show an alert. A non-negative result shows the setting_error_ver
			// message instead of the save error, and it still triggers the list refresh below.
			case 65535:

				Logger.e("Minsu \tSelect  NAT_CMD_INVALID_CMD_RESP ");


				if (result.getResult() < 0) {
					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_save_error);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);

				}else{

					String strTitle = mContext.getResources().getString(R.string.setting_title);
					String strInfo = mContext.getResources().getString(R.string.setting_error_ver);

					String[] strArray = new String[]{strTitle, strInfo};
					message = displayAlertHandler.obtainMessage();
					message.obj = strArray;
					displayAlertHandler.sendMessage(message);

				}

				break;


			// Unknown codes change no config field but still re-enable the list and, for a
			// non-negative result, refresh it.
			default:
				Log.d("sjpark", "what????????");

		}

		// Refreshes only on non-negative results. Failed replies leave the check marks as they
		// were, since mConfig is unchanged.
		if (result.getResult() >= 0) {
			listUpdateHandler.sendMessage(Message.obtain());
		}
	}
}
