/*
 * An EditText that, after its normal drawing, paints an opaque white line along its bottom pixel
 * row.
 */
package com.lanvinia.flowcat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不改变原来的 EditText，画出底部横线
 */
public class MyEditText extends EditText{

    private final Paint linePaint;


    /**
     * Only the XML constructor exists, so the view is built from layouts.
     */
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default stroke width of 0 draws a one-pixel hairline.
        linePaint=new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#FFFFFFFF"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1,linePaint);
    }
}
