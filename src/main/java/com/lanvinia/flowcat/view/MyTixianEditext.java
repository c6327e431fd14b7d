/*
 * An EditText that draws a 2px, partly transparent grey line along its bottom edge, on top of the
 * normal drawing.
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
public class MyTixianEditext extends EditText{

    private final Paint linePaint;


    public MyTixianEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint=new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        // Alpha 0xc8 is 200 out of 255.
        linePaint.setColor(Color.parseColor("#c88b8b8b"));
        linePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 2px stroke centred on height − 2 covers rows height − 3 to height − 1.
        canvas.drawLine(0,getHeight()-2,getWidth()-1.5f,getHeight()-2,linePaint);
    }
}
