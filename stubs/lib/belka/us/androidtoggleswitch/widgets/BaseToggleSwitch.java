/*
 * Stand-in for the androidtoggleswitch library's BaseToggleSwitch (no registry serves it), written
 * from this app's callers: two options side by side, labelled by the XML attributes
 * app:textToggleLeft / app:textToggleRight (declared in res/values/attrs_stubs.xml), one of them
 * checked (the left one at first); a tap on the other one checks it and tells the listener.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivel.goyemen.R;

public abstract class BaseToggleSwitch extends LinearLayout implements View.OnClickListener {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private final TextView[] toggles = new TextView[2];
    private int checkedPosition;
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleSwitch);
        String[] labels = {a.getString(R.styleable.ToggleSwitch_textToggleLeft),
                a.getString(R.styleable.ToggleSwitch_textToggleRight)};
        a.recycle();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < toggles.length; i++) {
            toggles[i] = new TextView(context);
            toggles[i].setText(labels[i]);
            toggles[i].setGravity(Gravity.CENTER);
            toggles[i].setPadding(padding, padding, padding, padding);
            toggles[i].setOnClickListener(this);
            addView(toggles[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        showChecked();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (TextView toggle : toggles) {
            toggle.setEnabled(enabled);
        }
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void onClick(View v) {
        int position = v == toggles[0] ? 0 : 1;
        if (position != checkedPosition) {
            checkedPosition = position;
            showChecked();
            if (listener != null) {
                listener.onToggleSwitchChangeListener(position, true);
            }
        }
    }

    private void showChecked() {
        for (int i = 0; i < toggles.length; i++) {
            boolean checked = i == checkedPosition;
            // The colours are fixed in this stub, whereas the library's toggle switch takes them
            // from attributes such as activeBgColor and inactiveBgColor.
            toggles[i].setBackgroundColor(checked ? Color.rgb(0x15, 0x65, 0xC0) : Color.rgb(0xE0, 0xE0, 0xE0));
            toggles[i].setTextColor(checked ? Color.WHITE : Color.rgb(0x21, 0x21, 0x21));
        }
    }
}
