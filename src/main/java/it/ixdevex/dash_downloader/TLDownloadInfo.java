package it.ixdevex.dash_downloader;

/**
 * Class to store the status of the download with all the needed information
 */
public class TLDownloadInfo {

    private int status;
    private long downloadedBytes;
    private long totalBytes;
    private int extraInfo;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Function used to get the downloading percentage of the current download
     * @return the value from 0 to 100
     */
    public int getPercentageDownloaded(){
        if(this.totalBytes != 0)
            return Math.round((float)this.downloadedBytes/(float)this.totalBytes*100f);
        return 0;
    }
}
