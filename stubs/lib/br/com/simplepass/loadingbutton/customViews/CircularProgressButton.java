/*
 * Stand-in for the loading-button library's CircularProgressButton (no registry serves it), written
 * from this app's callers: a button that startAnimation() puts in a busy state (disabled, "...")
 * and revertAnimation() gives back its text and clicks.
 */
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {
    private CharSequence idleText;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library shrinks it into a spinner; here it is only disabled and shows "...".
     */
    public void startAnimation() {
        if (idleText == null) {
            idleText = getText();
        }
        setEnabled(false);
        setText("...");
    }

    public void revertAnimation() {
        if (idleText != null) {
            setText(idleText);
            idleText = null;
        }
        setEnabled(true);
    }
}
