/*
 * Shared mutable record of one download's source, target, state and byte progress.
 */
package ir.beltera.rasad.DownloadManager;

public class QueueFile {
    public String Title;
    public String Url;
    public String SavePath;

    public QueueFileState State;
    public long downloaded;
    public long total;
    public int persent;

}
