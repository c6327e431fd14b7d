/*
 * A TextView that always reports itself focused, so focus-gated TextView behaviour such as marquee
 * scrolling runs without the view holding focus.
 */
package com.lanvinia.flowcat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AwaysText extends TextView {

    public AwaysText(Context context) {
        super(context);

    }

    public AwaysText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public AwaysText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
