/*
 * Schedules downloads across three lists of DownloadFile: waiting (dQueueFiles), active (dFiles)
 * and finished (doneFiles). A Runnable reposts itself on a Handler every second. On each tick it
 * moves Done entries to the finished list and Error entries back to the waiting list. Then, if
 * fewer than Queue_Download_Limit_Num entries are active, it starts the head of the waiting list.
 * AddDownload only appends to the waiting list, so a download begins on a later tick. CheckInQueue
 * and GetState search all three lists by SavePath.
 */
package ir.beltera.rasad.DownloadManager;

import android.os.Handler;

import ir.beltera.rasad.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {

    /**
     * Static, so ids are unique across every manager in the process; the first id handed out is 1.
     */
    private final static AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * Cap on the active list. Only one entry starts per tick, so filling two slots takes two
     * ticks.
     */
    public int Queue_Download_Limit_Num = 2;

    public boolean State = false;
    private List<DownloadFile> dQueueFiles = new ArrayList<>();
    private List<DownloadFile> dFiles = new ArrayList<>();
    private List<DownloadFile> doneFiles = new ArrayList<>();
    private Handler mHandler;
    Runnable StartLoop = new Runnable() {
        @Override
        public void run() {

            // Check Download State
            if (dFiles.size() > 0) {
                // Done entries go to doneFiles. Error entries go to the back of the waiting list,
                // so they are retried after everything queued before them.
                for (int i = 0; i < dFiles.size(); i++) {
                    try {
                        if (dFiles.get(i).State == DownloadFileState.Done) {
                            doneFiles.add(dFiles.get(i));
                            dFiles.remove(i);
                        }
                        if (dFiles.get(i).State == DownloadFileState.Error) {
                            dQueueFiles.add(dFiles.get(i));
                            dFiles.remove(i);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Example: with limit 2 and five waiting, ticks one and two each start one download,
            // and the rest wait until an active entry ends as Done or Error.
            if (dFiles.size() < Queue_Download_Limit_Num && dQueueFiles.size() > 0) {
                // The head is added to the active list, started, then removed from the waiting
                // list, so the next tick sees it as active.
                dFiles.add(dQueueFiles.get(0));
                dQueueFiles.get(0).StartDownload();
                dQueueFiles.remove(0);
            }

            // Reposts every 1000 ms with no exit condition, so the loop runs as long as the
            // Handler's Looper does.
            mHandler.postDelayed(this, 1 * 1000);
        }
    };


    public DownloadManager() {
        // The Handler binds to the Looper of the constructing thread, so every tick runs on that
        // thread.
        mHandler = new Handler();
        mHandler.postDelayed(StartLoop, 0 * 1000);
    }

    public static int getID() {
        return idCounter.incrementAndGet();
    }

    /**
     * Returns true on the first SavePath match in the active, done or waiting list, and false when
     * none of the three has a match.
     */
    public boolean CheckInQueue(String SavePath)
    {
        boolean result = false;
        QueueFile item = new QueueFile();
        for (int i = 0; i < dFiles.size(); i++) {
            if (dFiles.get(i).dFile.SavePath.equals(SavePath)) return true;
        }
        for (int i = 0; i < doneFiles.size(); i++) {
            if (doneFiles.get(i).dFile.SavePath.equals(SavePath)) return true;
        }
        for (int i = 0; i < dQueueFiles.size(); i++) {
            if (dQueueFiles.get(i).dFile.SavePath.equals(SavePath)) return true;
        }
        return result;
    }


    /**
     * Returns the live shared QueueFile from the active, done or waiting list. When nothing
     * matches, it returns a fresh QueueFile whose SavePath is null, which AddDownload treats as
     * not found.
     */
    public QueueFile GetState(String SavePath)
    {
        QueueFile item = new QueueFile();
        for (int i = 0; i < dFiles.size(); i++) {
            if (dFiles.get(i).dFile.SavePath.equals(SavePath)) {
                item = dFiles.get(i).dFile;
                return item;
            }
        }
        for (int i = 0; i < doneFiles.size(); i++) {
            if (doneFiles.get(i).dFile.SavePath.equals(SavePath)) {
                item = doneFiles.get(i).dFile;
                return item;
            }
        }
        for (int i = 0; i < dQueueFiles.size(); i++) {
            if (dQueueFiles.get(i).dFile.SavePath.equals(SavePath)) {
                item = dQueueFiles.get(i).dFile;
                return item;
            }
        }
        return item;
    }


    /**
     * Queues only when no file exists at SavePath and no list holds that path. Spaces in the URL
     * become %20, so "a b.mp3" becomes "a%20b.mp3". Returns true only when an entry was added.
     */
    public boolean AddDownload(String url, String SavePath, String Title) {
        boolean result = false;

        if (!new File(SavePath).exists() && !MyApp.CheckString(GetState(SavePath).SavePath)) {
            QueueFile item = new QueueFile();
            item.Title = Title;
            item.Url = url.replace(" ", "%20");
            item.SavePath = SavePath;
            result = true;

            DownloadFile DFile = new DownloadFile(item);
            // A unique id gives each download its own notification slot.
            DFile.id = DownloadManager.getID();
            dQueueFiles.add(DFile);
        }

        return result;
    }

}
