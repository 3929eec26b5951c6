/*
 * Download states as exposed on a QueueFile, set alongside DownloadFileState.
 */
package ir.beltera.rasad.DownloadManager;

public enum QueueFileState {
    DownLoading,
    Done,
    Error,
    Waiting
}
