/*
 * Shows one image: the path in the launching intent's "filename" extra is decoded with default
 * options and set on the layout's image view, with the screen kept on.
 */
package com.evbelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

public class MainPhotoView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 켜져있는상태 유지하기.
		setContentView(R.layout.activity_mainphotoview);

		ImageView imageView1 = (ImageView) findViewById(R.id.imageview1);

		Intent i = getIntent();
		String src = i.getStringExtra("filename");

		// OnStopFlag is cleared each time this screen is created.
		MainProtocol.OnStopFlag = false;
		if (i != null) {
			BitmapFactory.Options options=new BitmapFactory.Options();
			imageView1.setImageBitmap(BitmapFactory.decodeFile(src, options));
		}
	}
}
