/*
 * Shows a download-progress dialog for an app update. onCreate builds the title, the message, a
 * 0–100 progress bar and the continue and cancel buttons, then registers the activity with the
 * UpdateManager singleton as a DownloadListener. The download callbacks turn byte counts into a
 * percentage and post it, along with a completion signal, to a ProgressHandler, which does the
 * view work. The listener is removed when the download completes and again in onDestroy.
 */
package com.daldato.lockscreen.update;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.app.R;
import com.daldato.appupdate.DownloadListener;
import com.daldato.appupdate.UpdateManager;
import com.daldato.lockscreen_sdk.DebugConfig;

public class DownloadProgressActivity extends Activity implements DownloadListener {

    private static final boolean debug = DebugConfig.DEBUG;
    UpdateManager updater;
    ProgressBar progressBar;
    private ProgressHandler progressHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_download_progress_dialog);
        // The handler is created here on the UI thread, so its handleMessage runs there no matter
        // which thread calls the download callbacks. It exists before registration, so no callback
        // can find it null.
        progressHandler = new ProgressHandler(this);
        updater = UpdateManager.getInstance(getApplicationContext());

        String message = getString(R.string.update_download_message, getString(R.string.app_name));
        ((TextView) findViewById(R.id.title)).setText(R.string.update_title_download);
        ((TextView) findViewById(R.id.message)).setText(message);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        Button ok = (Button) findViewById(R.id.ok);
        ok.setVisibility(View.VISIBLE);
        ok.setText(R.string.update_download_continue);
        ok.setOnClickListener(new DownloadProgressContinueListener(this));

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(R.string.update_download_cancel);
        cancel.setOnClickListener(new DownloadProgressCancelListener(this));

        // Registration comes last, after the progress bar and handler exist, because a callback
        // may arrive as soon as the listener is known.
        updater.registerDownloadListener(this);
    }

    @Override
    protected void onDestroy() {
        updater.unregisterDownloadListener(this);
        super.onDestroy();
    }

    @Override
    public void onDownloadStarted(Context context, String fileName, long bytesReceived, long totalBytes) {
        if (debug) {
            Log.d("DownloadActivity", "downloading is started, filename: " + fileName
                    + ", bytes received: " + bytesReceived + ", total received: " + totalBytes);
        }
        // The percentage is computed in long arithmetic, so large files don't overflow. For
        // example, 512 of 2048 bytes gives 51200 / 2048 = 25. A total of zero or less yields 0
        // instead of dividing by zero.
        int progress = totalBytes > 0 ? (int) (bytesReceived * 100 / totalBytes) : 0;
        updateProgress(progress);
    }

    @Override
    public void onDownloadProgress(Context context, long bytesReceived, long totalBytes) {
        if (debug) {
            Log.d("DownloadActivity", "downloading progress updated, bytes received: " + bytesReceived
                    + ", totalBytes: " + totalBytes);
        }
        int progress = totalBytes > 0 ? (int) (bytesReceived * 100 / totalBytes) : 0;
        updateProgress(progress);
    }

    @Override
    public void onDownloadCompleted(Context context, String filename, boolean success, int retryAfter, String newUri, int reason) {
        if (debug) {
            Log.i("DownloadActivity", "downloading completed, success: " + success + ", filename: " + filename
                    + ", retryAfter: " + retryAfter + ", newUri: " + newUri + ", result: " + reason);
        }

        // Message 1 makes ProgressHandler finish the activity on every completion, whether success
        // is true or false.
        progressHandler.sendEmptyMessage(1);
        updater.unregisterDownloadListener(this);
    }

    /**
     * A fresh Message with code 2 carries the percentage in arg1, which ProgressHandler writes
     * into the progress bar.
     */
    private void updateProgress(int progress) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = progress;
        progressHandler.sendMessage(msg);
    }

}
