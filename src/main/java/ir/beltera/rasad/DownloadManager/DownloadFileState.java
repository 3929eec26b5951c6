/*
 * Lifecycle of a DownloadFile, read by DownloadManager's polling loop.
 */
package ir.beltera.rasad.DownloadManager;

public enum DownloadFileState {
    DownLoading,
    Done,
    Error,
    Waiting
}
