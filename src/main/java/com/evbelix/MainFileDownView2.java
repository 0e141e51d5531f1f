package com.evbelix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a downloaded video full screen with play and pause controls. The extra "filename" holds
 * the file's absolute path.
 */
public class MainFileDownView2 extends Activity {
	VideoView mVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoPath(getIntent().getStringExtra("filename"));
		mVideoView.start();
	}
}
