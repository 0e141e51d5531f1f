/*
 * Plays a recorded file streamed from a device. A command written to MainProtocol's shared output
 * stream requests the file, PCM audio arrives on a second socket, and each frame passed to native
 * renderFrame in a bitmap is then shown in an ImageView. onCreate shows a wait dialog and starts
 * two timers, then schedules Fileview at 1 s, the audio connection at 2.5 s and screen_mode at 3
 * s, which starts the render loop in onFreeView. The render side counts shown frames in
 * mCurrentFrame; the audio thread releases one received chunk per four frames, and the seek bar
 * polls the same counter. The filefreeviewstop_flag2 and videoStarted flags stop these threads.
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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draviria.e100.utils.Logger;
import com.draviria.e100.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import uk.co.senab.photoview.PhotoViewAttacher;

@TargetApi(11)
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class MainFileFreeView extends Activity implements View.OnClickListener {
	
	static{
		// Loaded when the class is first initialized, before onCreate can reach the native methods
		// declared at the end; a library that can't be found throws UnsatisfiedLinkError here.
		System.loadLibrary("avutil-54");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swresample-1");
		System.loadLibrary("swscale-3");
		System.loadLibrary("tutorial02");
	}	
		

	ProgressBar asyncProgressBar;
	// Static stop flag: 0 while playing, and any other value asks the render loop in onFreeView
	// and the mAudioRender thread to stop. The back key and a negative renderFrame result set it
	// to 1; onCreate resets it to 0 because a static value survives from an earlier instance in
	// the same process.
	public static int filefreeviewstop_flag2 =0;
	Socket mSock = null;
	byte[] readsize =new byte[1024];
	byte[] readchannle = new byte[1024];
	String mRecvData = "";
	int data_size = 0;
	int db_ch = 0;
	Socket socket3;
	BufferedWriter mWriter ;
	BufferedReader mReader ;
	StringTokenizer st;
	Thread thread;
	MainProtocol mprotocol;
	PhotoViewAttacher mAttacher;

	private static Context mContext;
	// Size in bytes of each audio chunk read from the audio socket and of the audio thread's first
	// buffer; onCreate sets it from file_ch before either thread starts. At 8000 Hz 16-bit mono,
	// 2144 bytes hold 1072 samples, about 134 ms or about four frames at 30 fps, and 2560 bytes
	// hold 160 ms, exactly four frames at 25 fps.
	private static int minBufferSize = 2048;
	private ProgressDialog mProgressDialog;
	private SurfaceView mSurfaceView;
	int width ;
	int height;
	int old_width ;
	int old_height;
	int[] res;
	int[] screenRes;
	float widthScaledRatio;
	float heightScaledRatio;
	ImageView tmpIv;
	Bitmap backbit;
	 
	private InputStream in_audio;
	private BufferedOutputStream	out_audio;
	Socket	socket_audio = null;
	
	// Takes the duration parsed by onReceive, sets it as the seek bar maximum and shows it as
	// time. The value is counted in frames like mCurrentFrame: 1800 at 30 frames per second is
	// shown as 60 seconds. A duration of 0 or less leaves the bar unchanged.
	static final Handler setDurationHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			int dur = msg.arg1;
			if (dur > 0) {
				mSeekBar.setMax(dur);
				mTextViewDuration.setText(Utils.timeToText(dur / FRONT_REAR_DURATION));
			}
		}
	};
	
	public static String filechannele;
	public static String filename2;
	private static SeekBar mSeekBar;
	private static TextView mTextViewDuration;
			
	// Frames per second used to turn frame counts into seconds for the two time labels; onCreate
	// sets 30 for channel 0 and 25 otherwise.
	private static int FRONT_REAR_DURATION = 30;
	// Frame periods that are divided by TIME_BASE to get milliseconds: 40000 gives 40 ms, and
	// 33300 gives 33 ms because the long division drops the fraction.
	private  static int INTERVAL_FOR_25FPS = 40000;
	private  static int INTERVAL_FOR_30FPS = 33300;
	
	private TextView mTextViewCurrentTime;
	
	private LinearLayout mBottomControlBox;
	private  static AudioTrack	myAudioTrack;
	
	
	private Handler mHandler;
	
	// Count of frames shown so far. The main thread increments it after each frame is displayed,
	// the audio thread compares it with mFrameCnt, the seek bar shows it, and the render thread
	// sets it to the seek bar maximum when rendering ends.
	private int mCurrentFrame;
	private int mDuration;
	
	private long TIME_BASE = 1000;
	// Milliseconds between rendered frames, compared with System.currentTimeMillis in the render
	// loop; 40 until onCreate picks the value for file_ch.
	private long mInterval = INTERVAL_FOR_25FPS / TIME_BASE;
	private long mOldTime = 0;
	private long mCurTime = 0;
	
	boolean audio_flag = false; 
	Handler seekbarUpdateHandler = null;
	
	// Received audio chunks in arrival order. mCheckRecv appends, mAudioRender reads and removes
	// the head, and closeAudioTrack clears it, so the list is synchronized across those threads.
	private List<byte[]> mAudioQueue = Collections.synchronizedList(new LinkedList<byte[]>());
	private boolean mAudioStarted = false;
	
	// Frame count the display must reach before the next audio chunk is played; isAudioWrite
	// raises it by 4 each time it lets a chunk through.
	private int mFrameCnt = 4;
	Boolean bOrientation=false;
	int deviceHeight = 0;
	int time_sec = 0;
	int time_sec_check = 0;
	
	// Keeps the Counter watchdog running; cleared once rendering starts, when naInit fails, and in
	// onDestroy.
	boolean videoStarted = true;

	int file_index;		
	String file_stae;
	int file_ch;
	
	
	// Watchdog that runs until videoStarted is cleared by onFreeView, a failed naInit or
	// onDestroy. At count 20, about 19 seconds since it sleeps between counts, it dismisses the
	// dialog and sends playFailedHandler, which shows the playback error and ends the process.
	class Counter extends Thread {
		int count = 0;
		public void run() {
			while (videoStarted) {
				count++;
				Log.e("HAN3", "count = "+count);
				if(count == 20){
					if (mProgressDialog != null )
					{
						mProgressDialog.dismiss();
						Log.e("HAN3", "\u0457\u00a9\u00b1\u0432\u0491\u041f2?");
					}
					Message msg = playFailedHandler.obtainMessage();
					playFailedHandler.sendMessage(msg);
					
					break;
				}else {
					SystemClock.sleep(1000);
				}
				
			}

		}

	}
	
	   // Order matters here: the intent extras must be read before initControls, which branches on
	   // file_stae, and the sizes chosen from file_ch must be set before the audio threads start.
	   // The file request itself waits one second on mHandler.
	   @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 不息屏
			setContentView(R.layout.activity_filefreeview);
			  Log.e("HAN3", "MainFileFreeView onCreate");
		
			mContext = this;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					  WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			 
			 // Lifts StrictMode's thread checks so the socket connect in onBtnConnect and the
			 // stream writes in Fileview, which run on the main thread through mHandler, aren't
			 // rejected as network access on the main thread.
			 if(android.os.Build.VERSION.SDK_INT>9){
				 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		            StrictMode.setThreadPolicy(policy);
		        }
			 
			
			 mHandler = new Handler();
			 // Static flags shared with other screens are reset, since they keep their values from
			 // an earlier run in the same process.
			 filefreeviewstop_flag2 =0;
			 MainFreeView.freeviewstop_flag2=0;
			 MainProtocol.OnStopFlag = false;
			 
			// Shows the wait dialog, with the photo text when VER_CHECK is 9; runOnUiThread runs
			// it at once because onCreate is already on the main thread.
			if(MainProtocol.VER_CHECK ==9 ) {
				PhotoListDialog();
			}else {
				FilListDialog();
			}
			
			 // checkUpdate2 only dismisses the dialog after about six seconds; Counter is the
			 // timer that gives up on playback.
			 checkUpdate2.start();
			 new Counter().start();
			 
		Resources	res = getResources();
		   // getIdentifier returns 0 when the platform has no such dimension, and deviceHeight
		   // then stays 0; the value is only used to size the image view in screen_mode.
		   int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");

		   if (resourceId > 0) {
			   deviceHeight = res.getDimensionPixelSize(resourceId);
		   
			  Log.e("HAN2", "deviceHeight = "+deviceHeight);} 
		 
			final Intent intent = new Intent(getIntent());
			file_index = intent.getIntExtra("file_index", 0);
			// The intent must carry file_stae: a missing value is null, and the equals calls in
			// initControls and Fileview would then throw.
			file_stae =intent.getExtras().getString("file_stae");
			file_ch = intent.getIntExtra("file_ch", 0);
				
			// Channel 0 uses 33 ms frames, 30 frames per second and 2144-byte audio chunks; any
			// other channel uses 40 ms, 25 and 2560.
			if(file_ch == 0) {
				mInterval = INTERVAL_FOR_30FPS / TIME_BASE;
				FRONT_REAR_DURATION= 30;
				minBufferSize = 2144;
			}else  {
				mInterval = INTERVAL_FOR_25FPS / TIME_BASE;
				FRONT_REAR_DURATION= 25;
				minBufferSize = 2560;
			}
				Log.d("mhhan","play interval = " + mInterval);
				// With VER_CHECK 9 the track plays 44100 Hz with a 4096-byte buffer, otherwise
				// 8000 Hz with minBufferSize; the chunk size read from the socket is minBufferSize
				// in both cases.
				if(MainProtocol.VER_CHECK == 9) {
					Logger.d("Wanjae audio 44100  ");
					myAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
										AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
				}else {
					myAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
					Logger.d("Wanjae audio 8000  ");
				}
				
			Log.d("mhhan","audio minbuffer size = " + minBufferSize);
			initControls();	
			
			// Fileview runs one second later and itself schedules the audio connection and
			// screen_mode, so start-up spans about three seconds.
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
				Fileview(file_index,file_stae,file_ch);
				}

				}, 1000);
		}
		// Reads the audio socket in chunks of exactly minBufferSize bytes, since one read may
		// return fewer bytes than asked. A read returning -1 ends the thread and drops the partly
		// filled chunk, as does the exception a closed socket raises. Each chunk is a new array,
		// so queued chunks never share a buffer with later reads.
		private Thread mCheckRecv = new Thread() {
			public void run() {

				try {
					Log.e("HAN2", "\u0451\u00ae\u00b5\u0435 \u0405\u0413\u0410\u042b");
					while (true) {
						int nread = 0, left = 0;
						left = minBufferSize;
						int tmp = 0;
						nread = 0;
					
						byte[] recv_audio= new byte[minBufferSize];
						// For a 2144-byte chunk, reads of 1400 and 744 bytes bring nread to 2144
						// and end the loop; the nread test comes first, so read is never called
						// with a length of 0.
						while (nread < minBufferSize
								&& (tmp = in_audio.read(recv_audio, nread, left)) > 0) {
							nread += tmp;
							left -= tmp;
						}
						// tmp is positive when the chunk filled, so only an end of stream reaches
						// the break.
						if (tmp <= 0)
							break;
						mAudioQueue.add(recv_audio);
					}
				} catch (Exception e) {
					Log.d("tag", "\u0457\u0410\u00b5\u0440\u0457\u0410 Receive error");
					mCheckRecv.interrupt();
				}

			}
		};
		
		// Runs on the main thread 1.5 s after Fileview. A Thread can be started only once, so the
		// state check keeps a second call from throwing IllegalThreadStateException. If connecting
		// fails, mAudioRender is interrupted, which its loop checks before each pass.
		public  void onBtnConnect() {
		  
			 try {
				 socket_audio = new Socket(MainProtocol.SERVERIP, MainProtocol.AUDIOPORT);
				out_audio = new BufferedOutputStream(socket_audio.getOutputStream());
				in_audio = socket_audio.getInputStream();
				
				Log.e("HAN2", "#### thread state = "+mCheckRecv.getState());
				if(mCheckRecv .getState() == Thread.State.NEW)
				{
				mCheckRecv.start();
				}
				Log.e("HAN2", "\u0458\u00ad\u2116\u0446 \u0411\u045e\u0458\u0423");
			 
			} catch (Exception e) {
				Log.d("tag", "Socket connect error.");
				Log.d("HAN3", "error = "+e);
				
				mAudioRender.interrupt();
				
			}
 
		}
		
		@Override
		public void onClick(View v) {
			Log.e("HAN2", "\u0415\u00ac\u0451\u0407");
		}
				
		// Starts the render thread, which runs until filefreeviewstop_flag2 becomes nonzero.
		// Interrupting checkUpdate2 ends its sleep with an exception and so ends that thread, and
		// clearing videoStarted ends the Counter watchdog, as frames are now being produced.
		protected void onFreeView() {
				
				new Thread() {
					public void run() {
						checkUpdate2.interrupt();
					  videoStarted = false;
						while (true) {
								try{
									// Stop path: closing the audio socket ends mCheckRecv, naStop
									// is called, and for states other than J the activity finishes
									// after 1.5 s with the seek bar updates removed first so they
									// stop reposting. For J the thread just ends and the activity
									// stays open.
									if(filefreeviewstop_flag2 !=0 ) {
										Log.e("HAN2", " \u0416\u0414\u0410\u041f renderFrame \u0405\u0454\u00b7\u2116\u00b5\u0435 \u0411\u0455\u00b7\u0431");
										
										if(socket_audio!= null) {
											socket_audio.close();
										}
											MainFileFreeView.naStop();
										
										
										if(file_stae.equals("J")) 
										{
											
										}else {
											Thread.sleep(1500);
											if(seekbarUpdateHandler != null)
												seekbarUpdateHandler.removeCallbacks(mRunSeekbarUpdate);
						            		
											MainFileFreeView.this.finish();
										}
										
										
									    break;
                                       
									}
									if (backbit != null) 
									{
										// A negative result marks the end of playback: the flag is
										// set so the next pass takes the stop path, and the seek
										// bar is pushed to its maximum. The frame from this pass
										// is still posted for display.
										if (MainFileFreeView.renderFrame(backbit) < 0) {
											Log.d("HAN2", "renderFrame return -1");
											filefreeviewstop_flag2=1;
											
											if (mSeekBar != null)
											{
												mCurrentFrame = mSeekBar.getMax();
											}
										}
										mCurTime = System.currentTimeMillis();

										// Pace frames to the play interval
										if ( (mCurTime - mOldTime) < mInterval) {
											int delayed = (int)(mInterval - (mCurTime - mOldTime));
											if(delayed > 0)
												Thread.sleep(delayed);
											mOldTime = mCurTime + (mInterval - (mCurTime - mOldTime));
										} else {
											mOldTime = mCurTime;
										}

										// Drawing and counting happen on the main thread, so
										// mCurrentFrame rises only once the frame is handed to the
										// ImageView, and the audio gate and seek bar follow that
										// count. backbit is checked again because onDestroy may
										// have cleared it in the meantime.
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if(backbit != null) {
													tmpIv.setImageBitmap(backbit);
													tmpIv.invalidate();
													currentFrameIns();
												}
											
											}});
									}
								
								}catch (Exception e) {
									e.printStackTrace();
								}
								
								// Runs on every pass, so the wait dialog goes away as soon as the
								// loop starts.
								if (mProgressDialog != null )
									mProgressDialog.dismiss();
							
						}
							

					}
				} .start();
			
		}

		@Override
		protected void onDestroy() {
			// Stops the self-reposting seek bar loop, the watchdog and the steps still waiting to
			// prepare the file. Clearing backbit makes the render loop skip drawing.
			if (seekbarUpdateHandler != null)
				seekbarUpdateHandler.removeCallbacks(mRunSeekbarUpdate);
			videoStarted = false;
			mHandler.removeCallbacksAndMessages(null);
			Log.d("HAN2", "onDestroy");
			Log.e("HAN2", " \u0416\u0414\u0410\u041f renderFrame \u0405\u0454\u00b7\u2116\u00b5\u0435 \u0411\u0455\u00b7\u04311");
			if (backbit != null) {
				Log.e("HAN2", " \u0416\u0414\u0410\u041f renderFrame \u0405\u0454\u00b7\u2116\u00b5\u0435 \u0411\u0455\u00b7\u04312");
				backbit = null;
				Log.e("HAN2", " \u0416\u0414\u0410\u041f renderFrame \u0405\u0454\u00b7\u2116\u00b5\u0435 \u0411\u0455\u00b7\u04313");
			}
			Log.e("HAN2", " \u0416\u0414\u0410\u041f renderFrame \u0405\u0454\u00b7\u2116\u00b5\u0435 \u0411\u0455\u00b7\u04314");
			Log.e("HAN2", " \u0416\u0414\u0410\u041f renderFrame \u0405\u0454\u00b7\u2116\u00b5\u0435 \u0411\u0455\u00b7\u04315");
			super.onDestroy();
		}
				
		
		// Returns {width, height} in pixels of the default display in its current orientation; API
		// 13 and later read them through getSize.
		@SuppressLint("NewApi")
		private int[] getScreenRes() {
			// 스크린의 해상도 가져오기
			int tmp[] = new int[2];

			Display display = getWindowManager().getDefaultDisplay();
			if (android.os.Build.VERSION.SDK_INT >= 13) {
				Point point = new Point();
				display.getSize(point);
				tmp[0] = point.x;
				tmp[1] = point.y;
			} else {
				// 디바이스 해상도
				tmp[0] = display.getWidth(); // deprecated
				tmp[1] = display.getHeight(); // deprecated
			}
			return tmp;
		}
	

		// Runs on the main thread 2 s after Fileview's request. naInit gets one retry after a
		// one-second pause; a second negative result stops the audio side, shows the playback
		// error that finishes only this activity, and stops the watchdog. On success the frame
		// bitmap is created and the render loop starts, unless the back key has already set the
		// stop flag.
		public void screen_mode(){
			
			Log.e("HAN2", "\u0416\u0414\u0410\u041f ffmpeg \u0405\u0413\u0410\u042b");
			int ret;
			 if(file_ch ==1)
				 ret = MainFileFreeView.naInit("abc", "abc", "b", 1);
			 else
				 ret = MainFileFreeView.naInit("abc", "abc", "b", 1);
		  		    
			 if (ret < 0) {
				    SystemClock.sleep(1000);
				    
				    if(file_ch ==1)
				    		ret = MainFileFreeView.naInit("abc", "abc", "b", 1);
				    else
				    		ret = MainFileFreeView.naInit("abc", "abc", "b", 1);
				    Log.d("HAN2", "\u0410\u0437\u0405\u0413\u00b5\u00b5 ");
				}
			 Log.d("HAN2", "ret = "+ret);
			 	
			if (ret < 0) {
				Log.e("mhhan","test nainit failed!!");
				if (mProgressDialog != null )
					mProgressDialog.dismiss();
				mAudioRender.interrupt();
				// Closing the audio socket ends mCheckRecv's read.
				if (socket_audio != null) {
					try {
						socket_audio.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String message = getResources().getString(R.string.file_playback_title);

				String desc = getResources().getString(R.string.file_playback_error);
				displayPlayFailedAlert(message,desc);
				videoStarted = false;
				return;
			}
			res = MainFileFreeView.naGetVideoRes();
			screenRes = getScreenRes();
			 // The ratios map the video size onto the screen, so width and height come out as the
			 // screen size: a 640x480 video on a 1080x1920 screen gives ratios 1.6875 and 4.0 and
			 // a size of 1080x1920. Those values are kept in old_width and old_height for the
			 // layout below.
			 widthScaledRatio = (screenRes[0] * 1.0f) / (res[0]);
		        heightScaledRatio = (screenRes[1] *1.0f) / (res[1]);
		     Log.d("HAN2", "res  ="+res);
		     
		     Log.d("HAN2", "screenRes  ="+screenRes);
		       
			        width = (int)(res[0] * widthScaledRatio);
			        height = (int) (res[1] * heightScaledRatio);
			        old_width = width;
			        old_height =height;
		  
				Log.d("HAN2", "res[0] = "+res[0]+"  res[1] = "+res[1]);
		        Log.d("HAN2", "widthScaledRatio = "+widthScaledRatio+"  heightScaledRatio = "+heightScaledRatio);
		        Log.d("HAN2", "width = "+width+"  height = "+height);
		        
		        // naSetup and the bitmap get the fixed 720x640 parsed here, whatever the video or
		        // screen size.
		        String Str = "720x640";
		 	    String delims = "x";
		 	    String[] token = Str.split(delims);
		 	   
		 	   width = Integer.parseInt(token[0]);
		 	   height = Integer.parseInt(token[1]);
		        naSetup(width ,height);
		        
		       		// para and paw are the same LayoutParams object, so the margin set through
		       		// para is applied by setLayoutParams(paw). With the 1080x1920 example and a
		       		// 144-pixel navigation bar, the view gets a top margin of 1080/3 = 360 and a
		       		// height of (1920 + 144) / 2 = 1032.
		       		if(filefreeviewstop_flag2==0)
		       		{
		       		backbit = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);
		       		tmpIv = (ImageView) findViewById(R.id.musicimage);
		        	
		        	// Lets the sensor choose the screen orientation once playback is set up.
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					tmpIv.setLayoutParams (new FrameLayout.LayoutParams(
					        ViewGroup.LayoutParams.MATCH_PARENT, 
					        ViewGroup.LayoutParams.WRAP_CONTENT));
					
					FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) tmpIv.getLayoutParams();
					
			          ViewGroup.LayoutParams paw = tmpIv.getLayoutParams();
					 
			        tmpIv.setBackgroundColor(Color.BLACK);
			         para.topMargin = (old_width/3);
			      
					  paw.height = (int)(((old_height+deviceHeight)/2));
					 
					tmpIv.setLayoutParams(paw);
					
		    		onFreeView();
		    		
		    		 bOrientation=true;
		}

		}
		
		 // Uses res and screenRes, so it relies on screen_mode having succeeded first; before that
		 // both arrays are null. The width and height computed in either branch are replaced by
		 // fixed sizes and reach neither naSetup nor the bitmap, which keep the 720x640 from
		 // screen_mode; the visible change comes from viewzoom, with 0 for landscape and 1 for
		 // portrait.
		 @Override
		  public void onConfigurationChanged(Configuration newConfig) {
		    Log.d("mhhan","###onConfigurationChanged###");
		    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
		    {
		    	Log.d("mhhan","###  ORIENTATION_LANDSCAPE  ###");
		    	
		    	  widthScaledRatio = (screenRes[0] * 1.0f) / (res[0]);
			        heightScaledRatio = (screenRes[1] *1.0f) / (res[1]);
			        height = (int)(res[0]  * widthScaledRatio);
			        width = (int)(res[1]  * heightScaledRatio);
		        
		    		Log.d("HAN2", "res[0] = "+res[0]+"  res[1] = "+res[1]);
			        Log.d("HAN2", "widthScaledRatio = "+widthScaledRatio+"  heightScaledRatio = "+heightScaledRatio);
			        Log.d("HAN2", "width = "+width+"  height = "+height);
			        
		    	Log.d("mhhan", "screen width = "+screenRes[0]+" screen height = "+screenRes[1]);
		    	
		    	String Str = "1280x720";
		 	    String delims = "x";
		 	    String[] token = Str.split(delims);
		 	   
		 	   width = Integer.parseInt(token[0]);
		 	   height = Integer.parseInt(token[1]);			    
			     bOrientation = true;
		    
		       viewzoom(0);
		    }
		    else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
		    {
		    	Log.d("mhhan","###  ORIENTATION_PORTRAIT  ###");
		    	 widthScaledRatio = (screenRes[0] * 1.0f) / (res[0]);
			        heightScaledRatio = (screenRes[1] *1.0f) / (res[1]);
			        width = (int)(res[0]  * widthScaledRatio);
			        height = (int)(res[1]  * heightScaledRatio);
			        
			    	Log.d("HAN2", "res[0] = "+res[0]+"  res[1] = "+res[1]);
			        Log.d("HAN2", "widthScaledRatio = "+widthScaledRatio+"  heightScaledRatio = "+heightScaledRatio);
			        Log.d("HAN2", "width = "+width+"  height = "+height);
			        
		    	Log.d("mhhan", "screen width = "+screenRes[0]+" screen height = "+screenRes[1]);
		    	
		    	String Str = "720x640";
		 	    String delims = "x";
		 	    String[] token = Str.split(delims);
		 	   
		 	   width = Integer.parseInt(token[0]);
		 	   height = Integer.parseInt(token[1]);			    
			     
		    	bOrientation = true;
		    	viewzoom(1);
		    	
		    	Log.d("HAN7", "###11111111111111111111###");
		    	}
		    else
		    	Log.d("mhhan","###  ORIENTATION + "+newConfig.orientation+"  ###");

		    super.onConfigurationChanged(newConfig);
		  }
		
		
		 // Both branches run after 250 ms on the main thread and attach a new PhotoViewAttacher to
		 // tmpIv with FIT_XY scaling. Mode 0 sets the top margin to 0 on the existing layout
		 // params object. Mode 1 rebuilds the portrait layout as in screen_mode, with top margin
		 // old_width/3 but height old_height/2 without the navigation bar, then calls cleanup on
		 // the attacher it just made.
		 public void viewzoom(int zoommode) {
		if(zoommode ==0)
		{
			
			(new Handler()).postDelayed(new Runnable(){

				@Override
				public void run() {
					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_XY );
					
				FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) tmpIv.getLayoutParams();
					
					tmpIv.setBackgroundColor(Color.BLACK);
					
		        	para.topMargin = 0;
		        
				}

				}, 250);
		}else {
			(new Handler()).postDelayed(new Runnable(){

				@Override
				public void run() {
					mAttacher = new PhotoViewAttacher(tmpIv);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_XY );
					
					tmpIv.setLayoutParams (new FrameLayout.LayoutParams(
					        ViewGroup.LayoutParams.MATCH_PARENT, 
					        ViewGroup.LayoutParams.WRAP_CONTENT));
					
					FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) tmpIv.getLayoutParams();
					
			          ViewGroup.LayoutParams paw = tmpIv.getLayoutParams();
					 widthScaledRatio = (screenRes[0] * 1.0f) / (res[0]);
						heightScaledRatio = (screenRes[1] *1.0f) / (res[1]);
						 width = (int)(res[0]  *widthScaledRatio);
						 height = (int)(res[1]  *heightScaledRatio);
					
						tmpIv.setBackgroundColor(Color.BLACK);
						 para.topMargin = (old_width/3);
					     paw.height = old_height/2;
							tmpIv.setLayoutParams(paw);
				
					mAttacher.cleanup();
				}

				}, 250);
		}
		 }
		
		
		// Builds and writes a 13-byte command on MainProtocol's shared output stream. The last
		// byte is the XOR of all bytes before it: 02 A0 3E 04 00 00 00 01 00 00 00 03 gives 0x9A.
		// Bytes above 0x7F sign-extend when XORed into the int, but the byte cast keeps only the
		// low 8 bits, so the result is the same. A write failure is only logged.
		public void wificon(){
			byte[] tmp = null; 
			byte[] mPacket = new byte[256];
		
			
			int nCheck =0, k;
	     	 mPacket[0] = 0x02;
			 mPacket[1] = (byte) 0xa0; 
			 mPacket[2] = (byte) 0x3E; 
					
			 mPacket[3] = 0x04;
			 mPacket[4] = 0x00; 
			 mPacket[5] = 0x00; 
			 mPacket[6] = 0x00; 
			 
			 mPacket[7] = 0x01; 			  
			 mPacket[8] = 0x00;
			 mPacket[9] = 0x00;
			 mPacket[10] = 0x00;
			 
			 mPacket[11] = 0x03;
					
					nCheck = mPacket[0];
					
					for (k = 1; k <= 11; k++) {
						nCheck = nCheck ^ mPacket[k];
					}
					
					mPacket[12] = (byte) nCheck;
					
					tmp = mPacket;
					
					try {
						MainProtocol.m_out_stream.write(tmp, 0, 13);
						MainProtocol.m_out_stream.flush();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				  Log.e("HAN2", "wifi\u0411\u045e\u0458\u0423 \u00b5\u0490\u0410\u041c\u0415\u041d \u0454\u0451\u0456\u00bb\u00b1\u0432");
		
		}
		// Same framing as wificon but 10 bytes: the XOR of bytes 0 to 8, 02 20 02 04 00 00 00 00
		// 03, is 0x27 and is stored last.
		public void freeviewstop()
				{
					byte[] tmp = null; 
					byte[] mPacket = new byte[256];
				
					
					int nCheck =0, k;
			     	 mPacket[0] = 0x02;
					 mPacket[1] = (byte) 0x20; 
					 mPacket[2] = (byte) 0x02; 
							
					 mPacket[3] = 0x04;
					 mPacket[4] = 0x00; 
					 mPacket[5] = 0x00; 
					 mPacket[6] = 0x00; 
					 
					 mPacket[7] = 0x00; 			  
					 mPacket[8] = 0x03;
							
							nCheck = mPacket[0];
							
							for (k = 1; k <= 8; k++) {
								nCheck = nCheck ^ mPacket[k];
							}
							
							mPacket[9] = (byte) nCheck;
							
							tmp = mPacket;
							
							try {
								MainProtocol.m_out_stream.write(tmp, 0, 10);
								MainProtocol.m_out_stream.flush();
								
							} catch (IOException e) {
								e.printStackTrace();
							}
						  Log.e("HAN2", "\u0417\u0411\u0451\u00ae\u0454\u0434 \u0411\u00a4\u0411\u0446");
				
				}
		
		// Sends the request for one file and then schedules the rest of start-up. The state letter
		// I, E, P or J becomes byte 7 as 0 to 3, and any other letter is left out so every later
		// byte moves one place earlier. Three zero bytes, the index as four bytes, the channel
		// byte, three more zero bytes, 0x03 and the XOR checksum follow.
		public void Fileview(int m_file_index, String m_file_stae,int m_file_ch)
		{
			Log.e("HAN2", "Fileview m_file_index = "+m_file_index);
			Log.e("HAN2", "Fileview file_stae = "+m_file_stae);
			Log.e("HAN2", "Fileview m_file_ch = "+m_file_ch);
			byte[] tmp = null; 
			
	    	 byte[] mPacket = new byte[256];
			
			// write position; the state byte is left out for an unknown state
			int pos = 8;
			int nCheck =0, k;
	     	 mPacket[0] = 0x02;
			 mPacket[1] = 0x20; 
			 mPacket[2] = 0x08; 
					
			 mPacket[3] = 0x0C;
			 mPacket[4] = 0x00; 
			 mPacket[5] = 0x00; 
			 mPacket[6] = 0x00; 
			
			 if (m_file_stae.equals("I"))
	              mPacket[7] = 0x00;
	          else if (m_file_stae.equals("E"))
	              mPacket[7] = 0x01;
	          else if (m_file_stae.equals("P"))
	              mPacket[7] = 0x02;
	          else if (m_file_stae.equals("J"))
	              mPacket[7] = 0x03;
	          else
	              pos = 7;
	          
			 mPacket[pos++] = 0x00; 
			 mPacket[pos++] = 0x00; 
			 mPacket[pos++] = 0x00; 
			 
			 // Low byte first: index 258 (0x102) is written as 02 01 00 00.
			 mPacket[pos++] = (byte)(m_file_index & 0x000000FF);
			 mPacket[pos++] = (byte)  ((m_file_index >> 8) & 0x000000FF);
			 mPacket[pos++] = (byte)  ((m_file_index >> 16) & 0x000000FF);
			 mPacket[pos++] = (byte)  ((m_file_index >> 24) & 0x000000FF);
			 
			 mPacket[pos++] = (byte) m_file_ch; 		
			  
			 mPacket[pos++] = 0x00;
			 mPacket[pos++] = 0x00;
			 mPacket[pos++] = 0x00;
			 
			 // After this byte pos points past it, so the checksum covers every byte written: with
			 // a known state it lands at index 20 and 21 bytes are sent, with an unknown state at
			 // index 19 and 20 bytes are sent.
			 mPacket[pos++] = 0x03;
			
					nCheck = mPacket[0];
					
					for (k = 1; k < pos; k++) {
						nCheck = nCheck ^ mPacket[k];
					}
					
					mPacket[pos] = (byte) nCheck;
					tmp = mPacket;

					MainProtocol.targetActivity = 10;
					try {
						MainProtocol.m_out_stream.write(tmp, 0, pos + 1);
						MainProtocol.m_out_stream.flush();
						
					} catch (IOException e) {
						// A failed write posts the file-down alert through
						// displayAlertFileDownFailHandler, whose confirm button restarts
						// MainActivity and ends the process; the start-up steps below are still
						// scheduled.
						e.printStackTrace();
					    Log.e("HAN2", "IOException \u0457\u0410\u00b7\u0449  = "+e);
						final String tf = mContext.getResources().getString(R.string.file_playback_title);
						final String des = mContext.getResources().getString(R.string.file_file_title2);
					
						final String[] tf_des = {tf, des};
						
						Message msg = displayAlertFileDownFailHandler.obtainMessage();
						msg.obj = tf_des;
						displayAlertFileDownFailHandler.sendMessage(msg);
						
					}
					Log.e("HAN2", "\u0416\u0414\u0410\u041f\u0417\u0411\u0451\u00ae\u0454\u0434");
					
					// State J gets no audio playback thread, in line with initControls, which
					// hides the controls for J.
					if(!m_file_stae.equals( "J")) {
						
						mAudioRender.start();
					}
					
					// Both runnables run on the main thread in this order, so the connection
					// attempt in onBtnConnect has finished, one way or the other, before
					// screen_mode starts.
					mHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							onBtnConnect();
						}

						}, 1500);
					
					mHandler.postDelayed(new Runnable(){

						@Override
						public void run() {
							screen_mode();
							}

							}, 2000);
		
		}

		private static byte[] intToByteArray(int value) {
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.putInt(value);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			return buffer.array();
		}
		
		
		// A 9-byte command: the XOR of 02 20 02 04 00 00 00 03 is 0x27, stored at index 8.
		public void PreViewOff()
		{
			byte[] tmp = null; 
			byte[] mPacket = new byte[256];
		
			
			int nCheck =0, k;
	     	 mPacket[0] = 0x02;
			 mPacket[1] = 0x20; 
			 mPacket[2] = 0x02; 
					
			 mPacket[3] = 0x04;
			 mPacket[4] = 0x00; 
			 mPacket[5] = 0x00; 
			 mPacket[6] = 0x00; 
			 
			 mPacket[7] = 0x03; 			  
					
					nCheck = mPacket[0];
					
					for (k = 1; k <= 7; k++) {
						nCheck = nCheck ^ mPacket[k];
					}
					
					mPacket[8] = (byte) nCheck;
					
					tmp = mPacket;
					
					try {
						MainProtocol.m_out_stream.write(tmp, 0, 9);
						MainProtocol.m_out_stream.flush();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				  Log.e("HAN2", "\u0417\u0411\u0451\u00ae\u0454\u0434 \u0411\u00a4\u0411\u0446");
		
		}
		   // 13-byte command framed like wificon; the XOR of 02 A0 25 04 00 00 00 00 00 00 00 03
		   // is 0x80.
		   public void FileList()
		    {
		    	
				byte[] tmp = null; 
				byte[] mPacket = new byte[256];
				
				
				int nCheck =0, k;
				
				mPacket[0] = 0x02;
				mPacket[1] = (byte) 0xA0; 
				mPacket[2] = (byte) 0x25; 
						
		    	mPacket[3] = 0x04;
		    	mPacket[4] = 0x00; 
		    	mPacket[5] = 0x00; 
		    	mPacket[6] = 0x00; 
		    	 
		    	mPacket[7] = 0x00; 			  
		    	mPacket[8] = 0x00; 			  
		    	mPacket[9] = 0x00; 			  
		    	mPacket[10] = 0x00; 			  
		    	mPacket[11] = 0x03; 			  
		    
				nCheck = mPacket[0];
				
				for (k = 1; k <= 11; k++) {
					nCheck = nCheck ^ mPacket[k];
				}
				mPacket[12] = (byte) nCheck;
				tmp = mPacket;
				
				try {
					MainProtocol.m_out_stream.write(tmp, 0, 13);
					MainProtocol.m_out_stream.flush();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				Log.e("HAN2", "\u0416\u0414\u0410\u041f \u0451\u00ae\u0405\u0454\u0416\u00ae");
			
		    }
		   
		   
		   // Same layout as FileList with 0x3A in byte 2, which gives the checksum 0x9F.
		   public void RecordOnOff() {
				byte[] tmp = null; 
				byte[] mPacket = new byte[256];
				
				int nCheck =0, k;
				
				mPacket[0] = 0x02;
				mPacket[1] = (byte) 0xA0; 
				mPacket[2] = (byte) 0x3A; 
						
		    	mPacket[3] = 0x04;
		    	mPacket[4] = 0x00; 
		    	mPacket[5] = 0x00; 
		    	mPacket[6] = 0x00; 
		    	 
		    	mPacket[7] = 0x00; 			  
		    	mPacket[8] = 0x00; 			  
		    	mPacket[9] = 0x00; 			  
		    	mPacket[10] = 0x00; 			  
		    	mPacket[11] = 0x03; 			  
		    
				nCheck = mPacket[0];
				
				for (k = 1; k <= 11; k++) {
					nCheck = nCheck ^ mPacket[k];
				}
				mPacket[12] = (byte) nCheck;
				tmp = mPacket;
				
				try {
					MainProtocol.m_out_stream.write(tmp, 0, 13);
					MainProtocol.m_out_stream.flush();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.e("HAN2", "\u0457\u00b5\u00bb\u0443 \u0457\u0412\u0457\u0410\u0417\u0411\u0454\u0451\u0456\u00bb\u00b1\u0432");
		  }
		 
		   
		   // Created with the activity on the main thread, so the alert is built there whichever
		   // thread sends the message. msg.obj must be a String array of {title, message}.
		   Handler displayAlertFileDownFailHandler = new Handler() {
				public void handleMessage(Message msg) {
					String obj[] = (String[])msg.obj;
					displayFileDownAlert(obj[0], obj[1]);
				}
			};
		   

			// t is shown as the title and m as the message. The dialog is built on
			// MainActivity.context, which must be set. It can't be cancelled; confirming opens
			// MainActivity, finishes this screen, closes the shared protocol socket and streams,
			// and then kills the whole process.
			public void displayFileDownAlert(String t, String m) {

				String alert_message = t;
				String alert_title = m;
				
				String text_confirm = MainActivity.context.getResources().getString(
						R.string.action_confirm);
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.context);
				AlertDialog alert = dialogBuilder
						.setMessage(alert_title)
						.setCancelable(false)
						.setPositiveButton(text_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent(mContext, MainActivity.class);
										mContext.startActivity(intent);
										
										((MainFileFreeView) mContext).finish();
										
										if (MainProtocol.mSock != null) {
											try {
												
												MainProtocol.mSock.close();
												MainProtocol.m_out_stream.close();
												MainProtocol.m_in_stream.close();
												
												Log.e("HAN", "\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e");
												
											} catch (IOException e) {
												e.printStackTrace();
												Log.e("HAN", "\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e = " + e);
											}
											
										}				
										
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								}).create();

				AlertDialog exitDialog = alert;
				exitDialog.setTitle(alert_message);
				exitDialog.setIcon(R.drawable.ic_launcher);
				exitDialog.show();
			}
		     
		   // Back only sets the stop flag, which the render loop and audio thread poll, and then
		   // hands the key on to the default handling; Home kills the process at once.
		   @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
					
				case KeyEvent.KEYCODE_BACK:
				 filefreeviewstop_flag2=1;	
				 break;
				}

				return super.onKeyDown(keyCode, event);
			}
		   
			// Stores the dialog in mProgressDialog, which the two timers, the render loop and the
			// naInit failure path all dismiss.
			public void FilListDialog() {

			    runOnUiThread(new Runnable() {
			    	@Override
			          public void run() {
			    		String message = getResources().getString(R.string.file_play_preparing);
			        	   mProgressDialog = ProgressDialog.show(MainFileFreeView.this,"",message,true); 
			        	   
			        }
			     }); 
			}
			

			public void PhotoListDialog() {
		    runOnUiThread(new Runnable() {
		    	@Override
		          public void run() {
		        	   String message = getResources().getString(R.string.photo_play_preparing);
		        	   mProgressDialog = ProgressDialog.show(MainFileFreeView.this,"",message,true);
		        	   
		        }
		     });
		    
			}
			
			 public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
			            int reqWidth, int reqHeight) {
			        
			        return null;
			    }
			
			
			// Scales the longer side down to maxResolution and keeps the aspect ratio; a source
			// already within the limit keeps its own size. For 1920x1080 and 1280 the rate is
			// 0.6667, giving 1280x720. A square source takes the height branch.
			public Bitmap resizeBitmapImage(Bitmap source, int maxResolution)
			{
			    int width = source.getWidth();
			    int height = source.getHeight();
			    int newWidth = width;
			    int newHeight = height;
			    float rate = 0.0f;

			    if(width > height)
			    {
			        if(maxResolution < width)
			        {
			            rate = maxResolution / (float) width;
			            newHeight = (int) (height * rate);
			            newWidth = maxResolution;
			        }
			    }
			    else
			    {
			        if(maxResolution < height)
			        {
			            rate = maxResolution / (float) height;
			            newWidth = (int) (width * rate);
			            newHeight = maxResolution;
			        }
			    }

			    return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
			}
		    // Needs file_stae, so onCreate calls it after reading the extras. For J the bottom bar
		    // is hidden and no seek bar updates run; otherwise the bar starts at maximum 0, which
		    // keeps mRunSeekbarUpdate from showing anything until setDurationHandler sets a
		    // duration.
		    public void initControls() {
				
				mBottomControlBox = (LinearLayout) findViewById(R.id.file_preview_bottom_controlbox);
				mSeekBar = (SeekBar) findViewById(R.id.file_preview_seekbar);
				mTextViewCurrentTime = (TextView) findViewById(R.id.file_preview_current_time);
				mTextViewDuration = (TextView) findViewById(R.id.file_preview_duration);
			
				
				if (file_stae.equals("J"))
				{
					mBottomControlBox.setVisibility(View.GONE);
				}
				else
				{
					mCurrentFrame = 0;
					mDuration = 0;
					
					mSeekBar.setOnTouchListener(mTouchListener);
					mSeekBar.setMax(0);
					mSeekBar.setProgress(0);
					
					seekbarUpdateHandler = new Handler();
			        seekbarUpdateHandler.post(mRunSeekbarUpdate);
					
					mBottomControlBox.setVisibility(View.VISIBLE);
				}
				
				
			}
		    
		    /**
			 * Consumes all touches so the user can't move the seekbar
			 */
			View.OnTouchListener mTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
						return true;
				}
			};		
			
			// Reposts itself every 500 ms until removeCallbacks in onDestroy or the stop path. The
			// label shows whole seconds: frame 750 at 25 frames per second shows 30.
			Runnable mRunSeekbarUpdate = new Runnable() {
				@Override
				public void run() {
					if (mSeekBar.getMax() != 0) {
						mSeekBar.setProgress(mCurrentFrame);
						mTextViewCurrentTime.setText( Utils.timeToText(mCurrentFrame / FRONT_REAR_DURATION));
					}
						
					if (seekbarUpdateHandler != null) {
			        	seekbarUpdateHandler.postDelayed(this, 500);
			        }
						
				}
			};
			
			
			// Shares syncObj with isAudioWrite, so the gate never reads the count halfway through
			// an increment.
			public  void  currentFrameIns() {
		    	
			        synchronized (syncObj){
			        	
			        	mCurrentFrame++;
			        } 
		    }
			
			
			private Object syncObj = new Object();
			
		    // Lets one chunk through per four displayed frames, and only after playback started
		    // and while audio is queued. When video runs ahead the threshold lags: with mFrameCnt
		    // 4 and frame 12, three calls in a row return true as mFrameCnt moves to 8, 12 and 16.
		    // An empty queue leaves mFrameCnt unchanged.
		    public  boolean isAudioWrite() {
		    
				 synchronized (syncObj) {

			      if (mAudioStarted && !mAudioQueue.isEmpty() && 
			          mCurrentFrame >= mFrameCnt){
			          mFrameCnt += 4;
			        return true;
			      }else{
			        return false;
			      }
			    }
		}
			
		    
			// Runs until interrupted, until the stop flag is set, or until the track is gone, and
			// closes the track when the loop ends. Playback starts with the first displayed frame.
			// The head chunk is removed only when AudioTrack.write took all of it; otherwise the
			// same chunk is written again on a later pass.
			private Thread mAudioRender = new Thread() {
		        @Override public void run() {
		          // Allocated at start with the minBufferSize set by onCreate, then replaced by
		          // each chunk taken from the queue.
		          byte[] bufAudio = new byte[minBufferSize];
		          while(!Thread.interrupted() && filefreeviewstop_flag2 == 0) {
		        	  if (myAudioTrack == null) break;
		        	  
		              if((!mAudioStarted &&  (mCurrentFrame > 0)) ) {
		            	  Log.d("mhhan", "audio start!!!");
			              myAudioTrack.play();
			              mAudioStarted = true; 
		              }
		          
		              if (isAudioWrite()) {
		              
		            	   bufAudio = mAudioQueue.get(0);
		            	    int len = bufAudio.length;
		            	    len = myAudioTrack.write(bufAudio, 0, bufAudio.length);
		            	    if(len == bufAudio.length) {
		            	    	mAudioQueue.remove(0);
		            	    }
		            	    
		                try {
		                    Thread.sleep(20);
		                } catch (InterruptedException e) {
		                    Log.d("mhhan", e.toString());
		                }
		              }
		          }
		          closeAudioTrack();
		        }
		      };
		      
		   
		      // flush, stop and release free the track, and clearing the static field makes the
		      // audio loop's null check end any further pass. Queued chunks are discarded.
		      public void closeAudioTrack()
		      {
		        Log.d("mhhan", "audio track close");

		        if (myAudioTrack != null) {
		          myAudioTrack.flush();
		          myAudioTrack.stop();
		          myAudioTrack.release();
		          myAudioTrack = null;
		        }
		        if(!mAudioQueue.isEmpty())
		        	mAudioQueue.clear();
		    
		      }

		    // Handles only command 8201 (0x2009); other commands are ignored. Its data is parsed
		    // by MainProtocol.CNSResultFileStart, and a duration of 0 or more goes to
		    // setDurationHandler, which in turn ignores 0.
		    public static void onReceive(int cmd, byte[] data) {
		    	   Log.d("mhhan", "#### onReceive cmd = " + cmd + " size = " + data.length + " ####");
		         
		    	   switch (cmd) {
					case 8201:
						MainProtocol.targetActivity = 2;
						
						MainProtocol.CNSResultFileStart fileStartData = new MainProtocol.CNSResultFileStart(data);
						
						Log.d("mhhan", "#### file size = " + fileStartData.getFileSize() + " duration = " + fileStartData.getDuration() + " ####");
						if (fileStartData.getDuration() >= 0) {
							Message message = setDurationHandler.obtainMessage();
							message.arg1 = fileStartData.getDuration();
							setDurationHandler.sendMessage(message);
						}
						break;
				}
				
		    }

		    private Handler handler = new Handler() {
		    	@Override
		    	public void handleMessage(Message msg) {
		    		if (backbit != null) {
		    			tmpIv.setImageBitmap(backbit);
		    			tmpIv.invalidate();
		    			mOldTime = System.currentTimeMillis();
		    			mCurrentFrame++;
		    		}
		    	}
		    };
			
			// Used when naInit fails: t is the title and m the message, and the button of this
			// non-cancelable dialog finishes only this activity.
			public void displayPlayFailedAlert(final String t,final String m) {
				
				final String alert_message = t;
				final String alert_title = m ;
				
				String text_confirm = getResources().getString(
						R.string.action_confirm);
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				AlertDialog alert = dialogBuilder
						.setMessage(alert_title)
						.setCancelable(false)
						.setPositiveButton(text_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										MainFileFreeView.this.finish();
									
									}
								}).create();

				AlertDialog exitDialog = alert;
				exitDialog.setTitle(alert_message);
				exitDialog.setIcon(R.drawable.ic_launcher);
				exitDialog.show();
			}
			
			
			// Same dialog as displayPlayFailedAlert, but confirming goes the way of
			// displayFileDownAlert: MainActivity is opened, the shared protocol connection closed
			// and the process killed. playFailedHandler uses it for the watchdog timeout.
			public void displayPlayFailedAlert2(final String t,final String m) {
				
				final String alert_message = t;
				final String alert_title = m ;
				
				String text_confirm = getResources().getString(
						R.string.action_confirm);
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				AlertDialog alert = dialogBuilder
						.setMessage(alert_title)
						.setCancelable(false)
						.setPositiveButton(text_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Intent intent = new Intent(mContext, MainActivity.class);
										mContext.startActivity(intent);
										
										((MainFileFreeView) mContext).finish();
										if (MainProtocol.mSock != null) {
											try {
												
												MainProtocol.mSock.close();
												MainProtocol.m_out_stream.close();
												MainProtocol.m_in_stream.close();
												
												Log.e("HAN", "\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e");
												
											} catch (IOException e) {
												e.printStackTrace();
												Log.e("HAN", "\u0458\u0422\u0414\u041f \u0415\u00ac\u00b7\u041e\u0411\u043e = " + e);
											}
											
										}				
										
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								}).create();

				AlertDialog exitDialog = alert;
				exitDialog.setTitle(alert_message);
				exitDialog.setIcon(R.drawable.ic_launcher);
				exitDialog.show();
			}
			
			// Counts seconds in time_sec_check; at 6 it dismisses the wait dialog, and one more
			// sleep takes the count to 7, which ends the loop. When onFreeView interrupts it, the
			// InterruptedException from sleep lands in the catch and the thread ends.
			private Thread checkUpdate2 = new Thread(){
				public void run(){
			        try {
			        	while(time_sec_check <= 6 ) {
					            Thread.sleep(1000);
					            Log.e("HAN3", "time_sec_check ="+time_sec_check);
					            time_sec_check++;
					           
					            if(time_sec_check ==6)
					            {
					            	Log.e("HAN3", "\u0457\u00a9\u00b1\u0432\u0491\u041f?");
					            	Log.e("HAN3", "time_sec_check ="+time_sec_check );
					            	 
					            	if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
					            }
			            }

			        } catch (Exception   e) {
			        	Log.e("HAN3", "time_sec \u00a4\u00a7" + e);
			        }
			    }
			};
			
			private Thread checkUpdate = new Thread(){
				public void run(){
			        try {
			        	while(time_sec <= 21 ) {
					            Thread.sleep(1000);
					            Log.e("HAN3", "time_sec222 ="+time_sec);
					            time_sec++;
					           
					            if(time_sec ==20)
					            {
					            	Log.e("HAN3", "\u0457\u00a9\u00b1\u0432\u0491\u041f?");
					            	Log.e("HAN3", "time_sec222 ="+time_sec );
					            	 
					            	if (mProgressDialog != null) {
										mProgressDialog.dismiss();
									}
					            	 Message msg = playFailedHandler.obtainMessage();
					 				playFailedHandler.sendMessage(msg);
					            }
			            }

			        } catch (Exception   e) {
			        	Log.e("HAN3", "time_sec \u00a4\u00a7" + e);
			        }
			    }
			};
			// Bound to the main thread when the activity is built, so Counter's background thread
			// can show the timeout alert through it.
			final Handler playFailedHandler = new Handler(){
				@Override
				public void handleMessage(Message msg)
				{
					String message = getResources().getString(R.string.file_playback_title);

					String desc = getResources().getString(R.string.file_playback_error);
					displayPlayFailedAlert2(message,desc);
									
				}
			};
		      // Implemented in the libraries loaded by the static block. This class calls naInit,
		      // naGetVideoRes, naSetup, renderFrame and naStop, and treats a naInit or renderFrame
		      // result below 0 as failure and end of playback.
		      private static native int naPrepare(String dataPath, String fileName, int channel);
		      private static native int naPlay();
		      private static native int naInit(String dataPath, String fileName, String fileType, int channel);
		      private static native int naIsFirstFrameReceived();
		      private static native int naFileAvi();
		      private static native void naStop();
		      private static native int naSetup(int width, int  height);
		      private static native int naSetSurface(Surface surface);
		      private static native int renderFrame(Bitmap AndroidBitmap);
		      private static native int[] naGetVideoRes();
}
