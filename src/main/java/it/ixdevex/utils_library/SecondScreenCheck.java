/*
 * Watches for displays being connected or removed and passes each event to a TLPlayerEvents
 * callback as code 0 for added or 1 for removed, with the display id. checkSecondScreen and
 * stopSecondScreenCheck share dm and displayListener: the first registers a listener, the second
 * unregisters it and clears the field.
 */
package it.ixdevex.utils_library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;

import it.ixdevex.secure_player_lib.TLPlayerEvents;

public class SecondScreenCheck {

    private DisplayManager dm;
    private DisplayManager.DisplayListener displayListener;

    /**
     * Does nothing below API 17. A call replaces the listener of the previous one, so each display
     * event is reported once until stopSecondScreenCheck.
     */
    public void checkSecondScreen(Context activity, final TLPlayerEvents tlPlayerEvents) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Removing the old listener first keeps more than one registered listener from
            // reporting the same event.
            stopSecondScreenCheck();
            dm = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
            displayListener = new DisplayManager.DisplayListener() {

                @Override
                public void onDisplayAdded(int displayId) {
                    if(tlPlayerEvents != null)
                        tlPlayerEvents.onSecondScreenEvent(0, displayId);
                    // trigger si second screen
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                    if(tlPlayerEvents != null)
                        tlPlayerEvents.onSecondScreenEvent(1, displayId);
                    // trigger no second screen
                }

                // Changes to a display that stays connected are not reported.
                @Override
                public void onDisplayChanged(int displayId) {
                }
            };

            // new Handler() binds the callbacks to the calling thread's Looper, so that thread
            // must have one or this throws.
            dm.registerDisplayListener(displayListener, new Handler());
        }
    }

    @SuppressLint("NewApi")
    public void stopSecondScreenCheck() {
        // The null check makes stopping a no-op when no listener was ever registered, including
        // below API 17 where checkSecondScreen registers nothing.
        if (displayListener != null) {
            dm.unregisterDisplayListener(displayListener);
            displayListener = null;
        }
    }
}
