/*
 * Keeps the text set on it as a source and displays a spaced copy. Each setText stores the source
 * and rebuilds the display with a non-breaking space between each pair of characters, each space
 * narrowed by a scale derived from the spacing. setSpacing rebuilds with the new value, and
 * getText returns the source rather than the displayed copy.
 */
package com.lanvinia.flowcat.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 在字符之间插入按比例缩放的不换行空格，用来调整文字间距
 */
public class ShangshabanChangeTextSpaceView extends TextView {


    // 字符间距
    private float space = 0.0f;
    // 不设初值：父类构造时已经通过 setText 保存了布局里的文字
    private CharSequence srcText;

    public ShangshabanChangeTextSpaceView(Context context) {
        super(context);
    }

    public ShangshabanChangeTextSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShangshabanChangeTextSpaceView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    private void calculateText() {
        // With no source text, the displayed text is left unchanged.
        if (srcText == null) {
            return;
        }

        //给需要间隔空格的地方好做间隔span
        StringBuilder srcTextbuff = new StringBuilder();
        for (int i = 0; i < srcText.length(); ++i) {
            char c = srcText.charAt(i);
            srcTextbuff.append(c);
            if ((i + 1) < srcText.length())
                srcTextbuff.append('\u00A0');
        }

        SpannableString spaceText = new SpannableString(srcTextbuff.toString());
        if(srcTextbuff.toString().length()>1){
            // Spaces sit at odd indices: "abc" becomes a␣b␣c, with spans on indices 1 and 3. The
            // scale is (space + 1)/10, so the default 0 gives a tenth of a space and 9 gives a
            // full one. Empty and one-character text get no spans.
            for (int i = 1; i < srcTextbuff.toString().length(); i = i + 2) {
                spaceText.setSpan(new ScaleXSpan((space + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


        super.setText(spaceText, TextView.BufferType.SPANNABLE);
    }


    public float getSpacing() {
        return space;
    }

    @Override
    public CharSequence getText() {
        return srcText;
    }

    public void setSpacing(float space) {
        this.space = space;
        calculateText();
    }

    @Override
    public void setText(CharSequence spaceText, BufferType type) {
        srcText = spaceText;
        calculateText();

    }

}
