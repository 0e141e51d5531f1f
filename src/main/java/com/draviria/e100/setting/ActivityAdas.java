/*
 * Shows three checkboxes that stand for the three bits of an option value, and sends the chosen
 * value to the device. The value comes from a parcelable config in the launching intent. onCreate
 * decodes it into checkbox states, and every toggle re-encodes the boxes into the static
 * mSelectedOpt. The Back key sends that value with command 41079 and returns the config as the
 * activity result. The static onReceive copies mSelectedOpt into the shared config only when a
 * 41080 reply has a non-negative result, so the config keeps its old value until then.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.draviria.e100.utils.Logger;
import com.evbelix.MainProtocol;
import com.evbelix.R;

public class ActivityAdas extends Activity implements CheckBox.OnCheckedChangeListener {
	
	/**
	 * Static so the static onReceive can read it. It holds 0..7 once a box is toggled, but until
	 * then it holds the raw config value, which may lie outside that range.
	 */
	private static int mSelectedOpt;

	private static ProgressDialog mProgressDialog;
	/**
	 * Shared by this instance, the Back-key result and onReceive; its uAdas field is changed only
	 * in onReceive.
	 */
	private static CNSConfig mConfig;
	private static Context mContext;
	private Handler mHandler;
	private CheckBox cb1, cb2, cb3; 
	private Toast mToast = null;
	private LinearLayout mBottomLinearLayout;
	private static ListView mListView;
	
	private int InitCheckBox1;
	private int InitCheckBox2;
	private int InitCheckBox3;
	private static int mCheckBoxOpt;
	private int mCheckBoxOptSave;
	private int optPos;
	private int mMenuPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_adas);
		mContext = this;
		
		SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    
	    Intent i = getIntent();
	    mMenuPosition = i.getIntExtra("draviria.w350.menu.position", 0);
	    // The intent must carry this extra: if it is absent, mConfig is null and the next line
	    // throws a NullPointerException.
	    mConfig = i.getParcelableExtra("draviria.w350.config");
	    Logger.e("Doyun CREATE mConfig.uAdas:  "+ mConfig.uAdas);
	    
	    mSelectedOpt = mConfig.uAdas;
	   
	    cb1 = (CheckBox)findViewById(R.id.checkBox1);
	    cb2 = (CheckBox)findViewById(R.id.checkBox2);
	    cb3 = (CheckBox)findViewById(R.id.checkBox3);
	 
	    Boolean isCb1 = prefs.getBoolean("cb1", false);
	    Boolean isCb2 = prefs.getBoolean("cb2", false);
	    Boolean isCb3 = prefs.getBoolean("cb3", false);
	    
	    Logger.e("Doyun OnCreate mConfig.uAdas: " +mConfig.uAdas);
	    Logger.e("Doyun OnCreate mConfig mSelectedOpt: "+ mSelectedOpt);
	  
		// Decodes bit 0 to cb1, bit 1 to cb2 and bit 2 to cb3; for example 5 (binary 101) checks
		// cb1 and cb3 and clears cb2. Negative values and values above 7 clear all three boxes.
		if(mSelectedOpt == 0)
		{
			cb1.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(false);
		}
		else if(mSelectedOpt == 1)
		{
			cb1.setChecked(true);
			cb2.setChecked(false);
			cb3.setChecked(false);	
		}
		else if(mSelectedOpt == 2)
		{
			cb1.setChecked(false);
			cb2.setChecked(true);
			cb3.setChecked(false);		
		}
		else if(mSelectedOpt == 3)
		{
			cb1.setChecked(true);
			cb2.setChecked(true);
			cb3.setChecked(false);			
		}
		else if(mSelectedOpt == 4)
		{
			cb1.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(true);		
		}
		else if(mSelectedOpt == 5)
		{
			cb1.setChecked(true);
			cb2.setChecked(false);
			cb3.setChecked(true);			
		}
		else if(mSelectedOpt == 6)
		{
			cb1.setChecked(false);
			cb2.setChecked(true);
			cb3.setChecked(true);
		}
		else if(mSelectedOpt == 7)
		{
			cb1.setChecked(true);
			cb2.setChecked(true);
			cb3.setChecked(true);	
		}
		else if(mSelectedOpt < 0)
		{
			cb1.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(false);	
		}else
		{
			cb1.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(false);	
		}
	    // Listeners are attached only after the initial states are set, so the setChecked calls
	    // above do not run onCheckedChanged and overwrite mSelectedOpt.
	    cb1.setOnCheckedChangeListener(this); 
	    cb2.setOnCheckedChangeListener(this); 
	    cb3.setOnCheckedChangeListener(this); 
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
	    // The three checkboxes map to bits 0..2 of the ADAS option value
	    if(cb1.isChecked() == false && cb2.isChecked() == false && cb3.isChecked() == false)
	    {
	    	// Both arguments are ignored and all three boxes are read on every change, so with cb2
	    	// and cb3 checked the value is 6 whichever box was just toggled.
	    	mSelectedOpt = 0;
	    }
	    else if(cb1.isChecked() == true && cb2.isChecked() == false && cb3.isChecked() == false)
	    {
	    	mSelectedOpt = 1;
	    }
	    else if(cb1.isChecked() == false && cb2.isChecked() == true && cb3.isChecked() == false)
	    {
	    	mSelectedOpt = 2;
	    }
	    else if(cb1.isChecked() == true && cb2.isChecked() == true && cb3.isChecked() == false)
	    {
	    	mSelectedOpt = 3;
	    }
	    else if(cb1.isChecked() == false && cb2.isChecked() == false && cb3.isChecked() == true)
	    {
	    	mSelectedOpt = 4;
	    }
	    else if(cb1.isChecked()== true && cb2.isChecked() == false && cb3.isChecked() == true)
	    {
	    	mSelectedOpt = 5;
	    }
	    else if(cb1.isChecked() == false && cb2.isChecked() == true && cb3.isChecked() == true)
	    {
	    	mSelectedOpt = 6;
	    }
	    else if(cb1.isChecked() == true && cb2.isChecked() == true && cb3.isChecked() == true)
	    {
	    	mSelectedOpt = 7;
	    }
	    else
	    {
	    	mSelectedOpt = 0;
	    }
	    
	    Logger.e("Doyun onCheckedChanged mSelectedOpt: "+ mSelectedOpt);
	    Logger.e("Doyun onCheckedChanged mConfig.Adas: "+ mConfig.uAdas);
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back acts here. The result intent is filled and the request carrying mSelectedOpt
		// is sent before the default handling finishes the activity. The UI thread then blocks for
		// 300 ms. Other keys go straight to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Logger.e("Doyun onKeyDown mSelectedOpt: "+ mSelectedOpt);
			Intent intent = new Intent();         
			intent.putExtra("draviria.w350.config", mConfig);      
			intent.putExtra("draviria.w350.enable", true);      
			setResult(RESULT_OK, intent);      
			MainProtocol.CNSSimpleIndex req = new MainProtocol.CNSSimpleIndex();
			req.setIndex(mSelectedOpt);
			
			Logger.e ("Doyun onCheckedChanged 11111 ");
			Logger.e("Doyun mSelectedOpt: " + mSelectedOpt); 
			MainProtocol.send(41079, req.getBytes(), 3);
			Logger.e ("Doyun onCheckedChanged 22222 ");
			SystemClock.sleep(300);
		}
		return super.onKeyDown(keyCode, event);  
	}  


	/**
	 * Reuses one Toast, so a new message replaces the text of the one already made instead of
	 * creating another.
	 */
	public void displayInfoToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	/**
	 * Works only on the static fields, so it acts on the values left by the most recently created
	 * instance; if none was created, mConfig is null and a successful 41080 reply throws. The data
	 * is parsed as a result for every command, and other commands are only logged.
	 */
	public static void onReceive(final int cmd, final byte[] data) { 
		Logger.e("Doyun ActivityAdas onReceive 111");
		MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);
		Log.d("jhpark", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");
		Logger.e("Doyun ActivityAdas onReceive 222");
		switch (cmd) {
		case 41080: 
			if (result.getResult() < 0) {
				Logger.e("Doyun_Adas mSelectedOpt 11 : "+ mSelectedOpt);
			} else {
				Logger.e("Doyun_Adas mSelectedOpt 22 : "+ mSelectedOpt);
				mConfig.uAdas = mSelectedOpt;
				Logger.e("Doyun_Adas mConfig.uAdas 33: "+ mSelectedOpt);
			}
			break;
		default: 
			Log.d("jhpark", "what????????");
		break;
		} 
	}
}
