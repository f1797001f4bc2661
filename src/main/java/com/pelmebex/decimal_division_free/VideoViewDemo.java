/*
 * Plays one video from an APK expansion zip in full screen, with buttons to pause or resume,
 * restart and stop. onCreate sets up the window, the VideoView and the button handlers, then
 * starts a background thread that runs playVideo. playVideo reads the "video_name" intent extra,
 * copies the matching ".mp4" entry to a temp file, and goes back to the UI thread to play that
 * file. If the expansion file is missing, the activity shows a toast, closes itself and opens
 * APKExpansionDownload. isPaused is shared by the play/pause handler and resumeVideo so the button
 * icon matches the player state.
 */
package com.pelmebex.decimal_division_free;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;


public class VideoViewDemo extends Activity 
{
    private static final String TAG = "VideoViewDemo";
    private VideoView mVideoView;
    private EditText mPath;
 
    String tempPath_video;
 
    private ImageButton mPlayPause;
    private ImageButton mReset;
    private ImageButton mStop ;
    private ImageButton mForward ;
    private ImageButton mBackWard;
    private String current;
    
    boolean isPaused =false;
    
    /**
     * Absolute path of the expansion zip; playVideo and getSampleDataSource each check that it
     * exists before reading it.
     */
    String expansionFilePath = "/mnt/sdcard/Android/obb/com.pelmebex.decimal_division_free/main.8.com.mango.decimal_division_free.obb";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        // The window flags and the no-title request come before setContentView, because Android
        // rejects requestWindowFeature once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        mVideoView = findViewById(R.id.surface_view);
        
        mPlayPause = findViewById(R.id.pause);
        mReset = findViewById(R.id.reset);
        mStop  = findViewById(R.id.stop);
        // When playback ends, the activity does the same as the stop button: pause, toast, then
        // finish.
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				 mVideoView.pause();
				 ShowToast();
				 finish();
				}
			});
        isPaused =false;
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		// isPaused false means the video is playing, so a click pauses it and shows the play icon;
		// a second click calls resumeVideo, which restores the pause icon.
		if(isPaused){
			resumeVideo();
		}else{
			if (mVideoView != null)
			{
			    mVideoView.pause();
			    mPlayPause.setImageResource(R.drawable.play);
			    isPaused = true;
			}
		}
            }
        });
   
    mReset.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            if (mVideoView != null)
            {
                // Seeking to 0 restarts from the beginning but keeps the play or pause state, so a
                // paused video stays paused at the start.
                mVideoView.seekTo(0);

            }

    
        }
    });
    mStop.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            mVideoView.pause();
            ShowToast();
            finish();
        }
    });
        // Start playing video; the entry is unpacked off the main thread.
        new Thread(new Runnable() {
            public void run() {
                // Copying the entry can take a while, so it runs here rather than in onCreate on
                // the UI thread.
                playVideo();              

            }
        }).start();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    void ShowToast()
    {
    	   Toast.makeText(this, "Please wait...", Toast.LENGTH_LONG).show();
    }
    private void resumeVideo()
    {
    	mVideoView.start();
    	mVideoView.requestFocus();
    	mPlayPause.setImageResource(R.drawable.pause);
    	isPaused =false;
    }

    private void playVideo() {
        try {
         	// The extra holds the entry name without its extension; getSampleDataSource adds
         	// ".mp4".
         	String videoName = getIntent().getStringExtra("video_name");
        	if(new File(expansionFilePath).exists()){
            final String path = getSampleDataSource(videoName);
            // VideoView must be used on the UI thread, so the path is passed back through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
            mVideoView.setVideoPath(path);    
            mVideoView.start();

            mVideoView.requestFocus();
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                public void run() {
        			ShowToast();
        			finish();
        			// finish only marks the activity to close, so the download activity still
        			// starts after it.
        			startActivity(new Intent(getApplicationContext(),APKExpansionDownload.class));
                }
            });
                }
        }
        catch (Exception e) {
            // Any failure, such as a missing zip entry that raises "stream is null", is logged and
            // playback is stopped.
            Log.e(TAG, "error: " + e.getMessage(), e);
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
        }
    }

private String getSampleDataSource(String videoName) throws IOException
   {
    	// Returns "" when the expansion file does not exist.
    	if(new File(expansionFilePath).exists()){
    	InputStream inputStream = new ZipResourceFile(expansionFilePath).getInputStream(videoName+".mp4");
        if (inputStream == null) 
        {
            throw new RuntimeException("stream is null");
        } 
        else 
        {
            // A null directory puts the file in the default temp directory; deleteOnExit removes
            // it when the VM exits.
            File temp = File.createTempFile("mlvideo", ".mp4", null);
            temp.deleteOnExit();
            tempPath_video = temp.getAbsolutePath();
            FileOutputStream out = new FileOutputStream(temp);
            // Copies in 128-byte chunks until read returns -1 at end of stream. For a 300-byte
            // entry the reads return 128, 128, 44, then -1.
            byte buf[] = new byte[128];
            do 
            {
                final int numread = inputStream.read(buf);
                if (numread <= 0)
                    break;
                out.write(buf, 0, numread);
            } 
            while (true);
            out.close();
            try 
            {
                inputStream.close();
            } 
            catch (IOException ex) 
            {
                Log.e(TAG, "error: " + ex.getMessage(), ex);
            }
            return tempPath_video;
        }
    	}else{
    		return "";
    	}
    }

    private String getDataSource(String path) throws IOException
    {
        // A path that is not an http or https URL, such as a local file path, is returned
        // unchanged.
        if (!URLUtil.isNetworkUrl(path))
        {
            return path;
        }
        else
        {
            URL url = new URL(path);
            URLConnection cn = url.openConnection();
            cn.connect();
            InputStream stream = cn.getInputStream();
            if (stream == null) 
            {
                throw new RuntimeException("stream is null");
            }
            // The suffix has no dot, so the name ends in "dat" and not ".dat".
            File temp = File.createTempFile("mediaplayertmp", "dat");
            temp.deleteOnExit();
            String tempPath = temp.getAbsolutePath();
            FileOutputStream out = new FileOutputStream(temp);
            byte buf[] = new byte[128];
            do 
            {
                int numread = stream.read(buf);
                if (numread <= 0)
                    break;
                out.write(buf, 0, numread);
            } 
            while (true);
            try
            {
                stream.close();
            } 
            catch (IOException ex)
            {
                Log.e(TAG, "error: " + ex.getMessage(), ex);
            }            
            return tempPath;
        }
    }
    
   
}
