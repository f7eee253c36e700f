/*
 * Stand-in for Xamarin.Forms' Android renderer base EntryRenderer (a Java peer of the Xamarin.Forms
 * platform), which no registry serves: a plain Android view with the three usual constructors.
 */
package crc643f46942d9dd1fff9;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EntryRenderer extends FrameLayout {

    public EntryRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EntryRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntryRenderer(Context context) {
        super(context);
    }
}
