package it.ixdevex.dash_downloader;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's DownloadManager cursor answers getInt for the status alone; a device's answers it
 * for every numeric column, as TLDownloadManager reads them. This one does too.
 */
@Implements(DownloadManager.class)
public class ShadowDownloadRows extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor rows = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
        for (long id : shadowOf(query).getIds()) {
            DownloadManager.Request request = getRequest(id);
            if (request != null) {
                ShadowRequest row = shadowOf(request);
                rows.addRow(new Object[]{id, row.getStatus(), 0, row.getTotalSize(), row.getBytesSoFar()});
            }
        }
        return rows;
    }
}
