/*
 * Makes an ImageView half transparent while it is pressed, so a tap is visible without a separate
 * pressed image.
 */
package com.selmetra.pdcalibrate.ui.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的 ImageView
 */
public class ClickImageView extends ImageView {

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change, so the alpha returns to 1 when the touch ends.
        setAlpha(isPressed() ? 0.5f : 1f);
    }
}
