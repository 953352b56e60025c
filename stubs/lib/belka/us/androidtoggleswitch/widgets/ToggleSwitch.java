/*
 * Stand-in for the androidtoggleswitch library's ToggleSwitch (no registry serves it), written from
 * this app's callers: the two-option switch of BaseToggleSwitch, as the layouts name it.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
