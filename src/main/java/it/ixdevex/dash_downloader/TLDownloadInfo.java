package it.ixdevex.dash_downloader;

/**
 * Class to store the status of the download with all the needed information
 */
public class TLDownloadInfo {

    private int status;
    private int downloadedBytes;
    private int totalBytes;
    private int extraInfo;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(int downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(int totalBytes) {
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
