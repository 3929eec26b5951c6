/*
 * Runs one HTTP download for a QueueFile and mirrors its progress into both its own State and the
 * shared QueueFile fields. When notification is on, it also shows the progress in a notification.
 * StartDownload builds the notification, marks both states DownLoading, and streams the response
 * into SavePath + "_tmp". onProgress then updates downloaded, total and persent. onCompleted
 * either zeroes the counters and marks Error, or moves the temp file onto SavePath and marks Done.
 */
package ir.beltera.rasad.DownloadManager;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;

import java.io.File;

public class DownloadFile {

    /**
     * Shared record that the callbacks below write into; DownloadManager.GetState hands this same
     * object to callers, so they see live progress.
     */
    public QueueFile dFile;
    private boolean notification = true;
    /**
     * Notification id used for both notify and cancel; DownloadManager.AddDownload overwrites the
     * default 1 with a unique id, so each download has its own notification.
     */
    public int id = 1;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    public DownloadFileState State = DownloadFileState.Waiting;

    /**
     * Whatever the passed record held before, it leaves here in Waiting with downloaded, total and
     * persent at zero.
     */
    public DownloadFile(QueueFile file) {
        file.State = QueueFileState.Waiting;
        this.State = DownloadFileState.Waiting;

        this.dFile = file;

        this.dFile.downloaded = 0;
        this.dFile.total = 0;
        this.dFile.persent = 0;
    }


    public void StartDownload() {

        // The builder must exist before onProgress runs, because that callback reuses mBuilder and
        // mNotifyManager.
        if (notification) {
            mNotifyManager = (NotificationManager) MyApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(MyApp.context);
            String Title = "فایل";
            // The record's title replaces the fixed default only when MyApp.CheckString accepts
            // it.
            if (MyApp.CheckString(dFile.Title))
                Title = dFile.Title;
            // title, text, small icon
            mBuilder.setContentTitle(Title)
                    .setContentText("درحال دانلود")
                    .setSmallIcon(R.drawable.appicon_m);
        }

        // Both states are set before the request is issued, so the manager's next tick already
        // sees this entry as active rather than finished.
        this.State = DownloadFileState.DownLoading;
        this.dFile.State = QueueFileState.DownLoading;

        AsyncHttpGet request = new AsyncHttpGet(dFile.Url);

        // Download into a temporary file, moved to SavePath when complete
        AsyncHttpClient.getDefaultInstance().executeFile(request, dFile.SavePath + "_tmp", new AsyncHttpClient.FileCallback() {
            @Override
            public void onProgress(AsyncHttpResponse response, long downloaded, long total) {

                dFile.downloaded = downloaded;
                dFile.total = total;
                // Example: 3 MB of 12 MB gives 0.25 * 100 = 25; the int cast truncates, so 99.9
                // shows as 99.
                dFile.persent = (int) (((double) downloaded / (double) total) * 100);

                if (notification) {
                    // Byte counts are shown in megabytes with two decimals, for example 5242880
                    // bytes becomes 5.00.
                    mBuilder.setProgress(100, dFile.persent, false).setContentText("میزان دانلود " + String.format("%.2f", (double) downloaded / (1024 * 1024)) + " مگابایت از " + String.format("%.2f", (double) total / (1024 * 1024)) + " مگابایت");
                    mNotifyManager.notify(id, mBuilder.build());
                }
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, File file) {

                // The notification is removed on both outcomes, before the state changes.
                if (notification)
                    mNotifyManager.cancel(id);
                if (e != null) {
                    State = DownloadFileState.Error;
                    dFile.State = QueueFileState.Error;

                    // Counters restart from zero because DownloadManager puts Error entries back
                    // on its waiting list for another attempt.
                    dFile.downloaded = 0;
                    dFile.total = 0;
                    dFile.persent = 0;

                    MyApp.Log("StartDownload Error", e.toString());
                } else {
                    // The file appears at SavePath only after success, so AddDownload's
                    // File.exists check sees finished downloads but not partial ones.
                    MyApp.MoveFile(dFile.SavePath + "_tmp", dFile.SavePath);
                    State = DownloadFileState.Done;
                    dFile.State = QueueFileState.Done;

                    // On success the counters are forced to complete values, whatever the last
                    // onProgress reported.
                    dFile.downloaded = dFile.total;
                    dFile.persent = 100;
                }
            }
        });
    }
}
