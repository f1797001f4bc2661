/*
 * Downloads the expansion file over HTTP into expansionFilePath on a worker thread, showing a
 * status line and a byte progress bar. onCreate binds both views and sets the downloading text
 * before starting the thread, since downloadFile uses those views. The copy ends with the
 * completed text, or, on any exception, with the failed text after the target is deleted.
 * showStatus posts both texts to the UI thread.
 */
package com.pelmebex.decimal_division_free;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;


public class APKExpansionDownload extends Activity
{
    private static final String TAG = "APKExpansionDownload";
    private TextView mStatusText;
    private ProgressBar mProgressBar;

    /**
     * Both paths are package-visible and are read only when downloadFile runs, so tests can set
     * them on the unstarted activity.
     */
    String downloadUrl = "http://localhost:8000/main.8.com.mango.decimal_division_free.obb";

    String expansionFilePath = "/mnt/sdcard/Android/obb/com.pelmebex.decimal_division_free/main.8.com.mango.decimal_division_free.obb";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.download);
        mStatusText = findViewById(R.id.statusText);
        mProgressBar = findViewById(R.id.progressBar);
        mStatusText.setText(R.string.state_downloading);
        new Thread(new Runnable() {
            public void run() {
                downloadFile();
            }
        }).start();
    }

    private void downloadFile()
    {
        File file = new File(expansionFilePath);
        try
        {
            URL url = new URL(downloadUrl);
            URLConnection cn = url.openConnection();
            cn.connect();
            // Throws on an error answer such as 404, before anything is written.
            InputStream stream = cn.getInputStream();
            // The bar's maximum is the Content-Length, e.g. 18000 for the test's body, so the bar
            // is full once total reaches it.
            mProgressBar.setMax(cn.getContentLength());
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            byte buf[] = new byte[8192];
            int total = 0;
            do
            {
                int numread = stream.read(buf);
                if (numread <= 0)
                    break;
                out.write(buf, 0, numread);
                total += numread;
                // ProgressBar may be updated from any thread.
                mProgressBar.setProgress(total);
            }
            while (true);
            out.close();
            stream.close();
            showStatus(R.string.state_completed);
        }
        catch (Exception e)
        {
            Log.e(TAG, "error: " + e.getMessage(), e);
            // A failed copy leaves no partial file; on an error answer the file was never opened.
            file.delete();
            showStatus(R.string.state_failed);
        }
    }

    private void showStatus(final int resId)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                mStatusText.setText(resId);
            }
        });
    }
}
