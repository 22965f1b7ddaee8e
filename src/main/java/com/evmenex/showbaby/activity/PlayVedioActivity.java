/*
 * Plays a video full-screen on a SurfaceView, from either a local file or a remote one cached to
 * storage first. With no "type" extra, path is a URL and p is its cache location. An optional
 * thumbnail is fetched from path1, then mHandler plays p if it is cached or starts a multi-thread
 * download that renames to p and posts code 5. With "type" set, path is a local file, and the
 * surface's size change posts code 3 to start it. play builds the MediaPlayer, a background thread
 * moves the seek bar while isPlaying, and the surface callbacks save and restore the position.
 */
package com.evmenex.showbaby.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.showbaby.R;
import com.evmenex.showbaby.utils.AppUtil;
import com.evmenex.showbaby.utils.FileDownloadThread;
import com.evmenex.showbaby.utils.FileUtils;
import com.evmenex.showbaby.utils.JsonConn;
import com.evmenex.showbaby.utils.TimeUtils;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("HandlerLeak")
public class PlayVedioActivity extends Activity{
     private SurfaceView sv;
     /**
      * Only one player is held at a time: play releases the previous one before building a new
      * one, and onDestroy releases the last.
      */
     private MediaPlayer mediaPlayer;
     private SeekBar seekBar;
     private ImageView btn_play,btn_pause,btn_pause1;
     Thread thread;

     private boolean isPlaying;
     private final String TAG = "main";  
     private int currentPosition = 0;// 当前播放位置  
     String path1;
     /**
      * path starts as the intent's source, a URL or a local file, and for a remote video it is
      * replaced by the local file before playing. p is the cache file for a URL, named from the
      * text after the last slash.
      */
     String path,p;
     String type;
     ProgressBar loadin_vedio_play;
     RelativeLayout play_rel;
     TextView start_time,stop_time;
     /**
      * Codes: 2 carries the thumbnail Bitmap and 4 means there is no thumbnail, and both then
      * check the cache. 3 follows a surface size change, and 5 means the download has finished and
      * been renamed.
      */
     Handler mHandler = new Handler(){
    	 public void handleMessage(Message msg) {
    		 // Only the URL branch of onCreate looks up the progress bar, so it is null when
    		 // playing a local file.
    		 if(loadin_vedio_play!=null){
    			 loadin_vedio_play.setVisibility(View.GONE);
    		 }
    		 if (msg.what == 5) {
    			 // Turns path from the URL into its cache file. For example, dir/clip.mp4 gives
    			 // SDPATH + clip.mp4, the same value as p, so play opens the renamed download.
    			 path = FileUtils.SDPATH+path.substring(path.lastIndexOf("/")+1, path.length());
    			 MediaMetadataRetriever media = new MediaMetadataRetriever();
    			 media.setDataSource(p);
    			 Log.i("tag", "1");
    	         play(0);
    	         Toast.makeText(PlayVedioActivity.this, "轻触退出", Toast.LENGTH_LONG).show();
			} else if(msg.what == 2){
				bitmap = (Bitmap) msg.obj;
				 // The bitmap is kept in the field so onDestroy can recycle it. It covers the
				 // surface until play clears the background.
				 if(bitmap!=null){
    				 sv.setBackgroundDrawable(new BitmapDrawable(bitmap));
    			 }
				 File file = new File(p);
		 		if(file.exists()){
		 			path = p;
		 			MediaMetadataRetriever media = new MediaMetadataRetriever();
		 			media.setDataSource(p);
		 			Log.i("tag", "2");
		 	         play(0);
		 	         Toast.makeText(PlayVedioActivity.this, "轻触退出", Toast.LENGTH_LONG).show();
		 		}else{
			 		  // The progress bar stays visible until the next message arrives, which is
			 		  // code 5 once the download completes.
			 		  doDownload();
			 		  loadin_vedio_play.setVisibility(View.VISIBLE);
			 		}
			} else if(msg.what == 3){
				// For a URL, path is not a file yet, so playback waits for codes 2, 4 or 5. A local
				// file starts once; a recreated surface resumes it in surfaceCreated.
				if(type!=null&&!isplay){
					Log.i("tag", "3");
		  		      play(0);
		  		     Toast.makeText(PlayVedioActivity.this, "轻触退出", Toast.LENGTH_LONG).show();
				}
			} else if(msg.what == 4){
		 		 File file = new File(p);
		 		if(file.exists()){
		 			path = p;
		 			MediaMetadataRetriever media = new MediaMetadataRetriever();
		 			media.setDataSource(p);
		 			Log.i("tag", "2");
		 	         play(0);
		 	         Toast.makeText(PlayVedioActivity.this, "轻触退出", Toast.LENGTH_LONG).show();
		 		}else{
		 		  doDownload();
		 		  loadin_vedio_play.setVisibility(View.VISIBLE);
		 		}
			}
	 	};
     	};
     Bitmap bitmap;
     protected void onCreate(Bundle savedInstanceState) {     
         super.onCreate(savedInstanceState);     
         setContentView(R.layout.activity_play_vedio);   
     	path = getIntent().getStringExtra("path");
     	type = getIntent().getStringExtra("type");
     	path1 = getIntent().getStringExtra("path1");
     	play_rel = (RelativeLayout) findViewById(R.id.play_rel);
     	play_rel.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				finish();
 			}
 		});
     	// Without type, path must be a URL whose last segment names the file. The progress bar,
     	// the thumbnail load and the cache check happen only in this branch.
     	if(type==null){
     		p = FileUtils.SDPATH+path.substring(path.lastIndexOf("/")+1, path.length());
     		load_bitmap();
     		loadin_vedio_play = (ProgressBar)findViewById(R.id.loadin_vedio_play);
     		init();
     		seekBar.setOnSeekBarChangeListener(change);
     	}else{
     		// Nothing plays yet in this branch; playback waits for surfaceChanged to post code 3.
     		init();
     		MediaMetadataRetriever media = new MediaMetadataRetriever();
	        media.setDataSource(path);
	        seekBar.setOnSeekBarChangeListener(change);
     	}
     }
     
     public void load_bitmap(){
 		if(AppUtil.checkNetWork(PlayVedioActivity.this)){
 			if(path1!=null){
 				// mHandler's code 2 expects a Bitmap in obj and then continues to the same cache
 				// check as code 4.
 				JsonConn.bitmap1(path1, mHandler);
 			}else{
 			   mHandler.sendEmptyMessage(4);
 			}
 		}else{
 			// When offline, neither message is sent, so a remote video is neither played nor
 			// downloaded.
 			Toast.makeText(PlayVedioActivity.this, "请检测网络设置", Toast.LENGTH_LONG).show();
 		}
 	}
     
     public void init(){
    	 seekBar = (SeekBar) findViewById(R.id.seekBar);
         sv = (SurfaceView) findViewById(R.id.play_sv);
         btn_play = (ImageView) findViewById(R.id.btn_play);
         btn_pause = (ImageView) findViewById(R.id.btn_pause);
         btn_pause1 =  (ImageView) findViewById(R.id.btn_pause1);
         btn_play.setOnClickListener(click);
         btn_pause.setOnClickListener(click);
         btn_pause1.setOnClickListener(click);
         // The callback saves and resumes the position when the surface is lost and recreated, and
         // posts code 3 on each size change.
         sv.getHolder().addCallback(callback);   
         sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
         stop_time =  (TextView) findViewById(R.id.stop_time);
         start_time =  (TextView) findViewById(R.id.start_time);
         start_time.setText("0:00");
     }
     
     // 停止播放
     protected void stop() {
         // Only acts while playing. Clearing isPlaying ends the progress thread's loop, and
         // btn_play is re-enabled for another start.
         if (mediaPlayer != null && mediaPlayer.isPlaying()) {
             mediaPlayer.stop();
             mediaPlayer.release();// 释放资源
             mediaPlayer = null;
             btn_play.setEnabled(true);
             isPlaying = false;
         }
     }
     private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {           
             
             @Override     
             public void surfaceDestroyed(SurfaceHolder holder) {     
                 Log.i(TAG, "SurfaceHolder 被销毁");     
                 // 保存当前的播放位置     
                 if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
                 // The player is stopped but kept. When the surface returns, surfaceCreated calls
                 // play, which releases it and builds a new one at the saved position.
                 currentPosition = mediaPlayer.getCurrentPosition();     
                 mediaPlayer.stop();     
                 }
             }     
             
             @Override     
             public void surfaceCreated(SurfaceHolder holder) {     
                 Log.i(TAG, "SurfaceHolder 被创建");     
                 // 从保存的播放位置继续播放     
                 if (currentPosition > 0) {     
                     play(currentPosition);     
                     currentPosition = 0;     
                 }     
             }     
             
             @Override     
             public void surfaceChanged(SurfaceHolder holder, int format, int width,     
                     int height) {     
                 Log.i(TAG, "SurfaceHolder 大小被改变");
                 // Each size change posts code 3, which starts a local file only while isplay is
                 // false.
                 mHandler.sendEmptyMessage(3);
             }     
         };     
	/**
	 * Builds a new MediaPlayer on every call, releasing the one before, and starts it
	 * asynchronously. msec is applied after start, in onPrepared. If the file is missing, it shows a
	 * toast and returns.
	 */
	protected void play(final int msec) {
		// Set before the existence check, so code 3 does not try again even when the file is
		// missing.
		this.isplay = true;
		//获取要播放的文件
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(PlayVedioActivity.this, "视频文件路径错误", Toast.LENGTH_SHORT).show();
			return;
		} else {
			try {
				// The previous player is released before it is replaced, since play is reached
				// from onError, replay, btn_play, surfaceCreated and mHandler.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				// Removes the thumbnail so it no longer covers the video.
				sv.setBackgroundDrawable(null);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(file.getAbsolutePath());
				mediaPlayer.setDisplay(sv.getHolder());
				Log.i(TAG, "开始装载");  
				// Preparation runs asynchronously; the listeners set next handle the prepared,
				// completed and error cases.
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								Log.i(TAG, "装载完成");
								mediaPlayer.start();
								// getDuration is in milliseconds, so the seek bar runs in
								// milliseconds and its progress maps straight to seekTo.
								Long time = (long) mediaPlayer.getDuration();
								stop_time.setText(TimeUtils.min_time(time));
								// 跳到指定的位置开始播放
								mediaPlayer.seekTo(msec);
								// 进度条最大值设为视频长度
								seekBar.setMax(mediaPlayer.getDuration());
								// 每500毫秒自动更新进度
									thread = new Thread() {
								//更新进度条
								public void run() {
									try {
										isPlaying = true;
										// Loops until isPlaying is cleared by stop, replay,
										// onError or onDestroy. Each prepared player starts
										// another such thread.
										while (isPlaying) {
											int current = mediaPlayer.getCurrentPosition();
											seekBar.setProgress(current);
											sleep(500);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								};};
								// 启动线程
								thread.start();
								// btn_play stays disabled while prepared playback runs; completion
								// and stop enable it again.
								btn_play.setEnabled(false);
							}
						});
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								btn_play.setEnabled(true);
								// Reaching the end of the video closes the screen.
								finish();
							}
						});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.i("tag", "4");
						  play(0);
						isPlaying = false;
						// An error closes the screen; onDestroy releases the player play(0) made.
						// (play(0) has released this one, so its completion listener no longer
						// runs.)
						finish();
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	 // 从头开始播放         
     protected void replay() {     
         // While playing, a seek to 0 is enough. Otherwise the progress loop is stopped and play
         // builds a new player.
         if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {     
         mediaPlayer.seekTo(0);     
         Toast.makeText(PlayVedioActivity.this, "重新播放", Toast.LENGTH_SHORT).show();     
         return;     
         }
         isPlaying = false;
         Log.i("tag", "5");
         play(0);     
     }     
     // 暂停与继续     
     protected void pause() {     
		     // The click handler swaps button visibility before calling this. A visible btn_pause
		     // therefore means the user has just chosen to continue, and a hidden one means pause.
		     if (btn_pause.getVisibility()==View.VISIBLE) {     
		        mediaPlayer.start();     
		        Toast.makeText(PlayVedioActivity.this, "继续播放", Toast.LENGTH_SHORT).show();     
		     } else if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {     
		         mediaPlayer.pause();     
		         Toast.makeText(PlayVedioActivity.this, "暂停播放", Toast.LENGTH_SHORT).show();     
		     }     
     }            
     //控件拖动监听
     private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only while playing. A drag while paused changes the bar and the start-time
			// label but not the player.
			int progress = seekBar.getProgress();
			if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
				//设置mediaPlayer播放的位置
				mediaPlayer.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for both user drags and the progress thread's updates, so the start-time label
			// follows playback.
			start_time.setText(TimeUtils.min_time(progress));
		}
     };
     
     private View.OnClickListener click = new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			switch (v.getId()) {
 			case R.id.btn_play:
 				// Starts from the beginning and swaps the play icon for the pause icon.
 				play(0);
 				btn_play.setVisibility(View.GONE);
 				btn_pause.setVisibility(View.VISIBLE);
 				break;
 			case R.id.btn_pause:
 				// btn_pause and btn_pause1 alternate as the pause and resume buttons, and each
 				// click leaves only one of them visible.
 				btn_pause1.setVisibility(View.VISIBLE);
 				btn_pause.setVisibility(View.GONE);
 				pause();
 				break;
 			case R.id.btn_pause1:
 				btn_pause1.setVisibility(View.GONE);
 				btn_pause.setVisibility(View.VISIBLE);
 				pause();
 				break;
 			}
 			
 		}
 	};
 	boolean isplay = false;
 	private void doDownload() {
 		// p's name with ".part": the download becomes p once whole, so the existence check finds
 		// only complete files.
 		String fileName = FileUtils.SDPATH+path.substring(path.lastIndexOf("/")+1, path.length())+".part";
         // Five parts. With a 1001-byte file, blockSize is 201: 1001 % 5 is 1, so 1001 / 5 is
         // rounded up from 200, and the blocks cover every byte.
         int threadNum =5;
         downloadTask task = new downloadTask(path,threadNum,fileName);
         // The task runs on its own thread, so it reaches the UI only through mHandler.
         task.start();;

	}
 	
 	 class downloadTask extends Thread {  
         private String downloadUrl;//下载链接地址  
         private int threadNum;//开启的线程数  
         private int blockSize;//每一个线程的下载量  
         private String filePath;
         /* 
          *  
          * @param downloadUrl 
          *            下载地址  
          * @param threadNum 
          *            线程数量  
          * @param fileptah 
          *            保存文件路径  
          */
         public downloadTask(String downloadUrl, int threadNum,String fileptah) {  
             this.downloadUrl = downloadUrl;
             this.threadNum = threadNum;
             filePath =fileptah;
         }
         public void run() {
        	 FileDownloadThread[] threads = new FileDownloadThread[threadNum];
             try {  
                 URL url = new URL(downloadUrl);  
                 Log.d(TAG, "download file http path:" + downloadUrl);  
                 URLConnection conn = url.openConnection();
                 // 读取下载文件总大小  
                 int fileSize = conn.getContentLength();
                 // getContentLength returns -1 when the length is unknown. In that case no threads
                 // start and nothing is played.
                 if (fileSize > 0) {  
                     // 计算每个线程要下载的数据量  
                     blockSize = fileSize % threadNum == 0 ? fileSize / threadNum  
                             : fileSize / threadNum + 1;  
                     Log.d(TAG, "fileSize:" + fileSize + "  blockSize:" + blockSize);  
                     File file = new File(filePath);// 创建文件  
                     // 启动多个线程下载数据  
                     for (int i = 0; i < threads.length; i++) {  
                         // Every thread gets the same file and block size plus a 1-based index.
                         threads[i] = new FileDownloadThread(url, file, blockSize, (i + 1));  
                         threads[i].setName("Thread:" + i);  
                         threads[i].start();  
                     }
                     boolean isfinished = false;  
                     int downloadedAllSize = 0;// 下载的总进度  
                     // Sums the bytes of every part on each pass, and stops when all threads report
                     // completed or the screen closes.
                     while (!isfinished && !isFinishing()) {  
                         isfinished = true;  
                         downloadedAllSize = 0;  
                         for (int i = 0; i < threads.length; i++) {  
                             downloadedAllSize += threads[i].getDownloadLength();// 累计每个线程完成的进度  
                             if (!threads[i].isCompleted()) {  
                                 isfinished = false;// 假设有没完成的线程  
                             }  
                         }  
                         Log.i("tag", downloadedAllSize+";"+fileSize);  
                         // Playback starts, once, as soon as the summed bytes equal the content length.
                         if(downloadedAllSize==fileSize){
                         // The rename makes the file appear at p, which code 5 then plays.
                         file.renameTo(new File(p));
                         mHandler.sendEmptyMessage(5);
                         break;
                         }
                     }
                 } else {  
                     System.out.println("读取文件失败");  
                 }  
             } catch (Exception e) {  
                 e.printStackTrace();  
             }  
         }  
     }  
 	 @Override
	 protected void onDestroy() {
	 	super.onDestroy();
	 	// Frees the thumbnail bitmap, which the surface no longer shows, and the player, whose
	 	// progress thread ends with isPlaying.
	 	if(bitmap!=null){
	 		bitmap.recycle();
	 	}
	 	isPlaying = false;
	 	if (mediaPlayer != null) {
	 		mediaPlayer.release();
	 	}
	 }
}
