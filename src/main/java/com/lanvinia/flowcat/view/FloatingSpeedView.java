/*
 * Inflates the speed layout into a frame whose upload and download text views are public for
 * callers to fill, and lets the user drag the frame around the screen. Dragging edits the view's
 * WindowManager layout parameters, so the view must be attached through a WindowManager.
 */
package com.lanvinia.flowcat.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.util.FloatingWindow;

/**
 * 显示网速的悬浮窗布局
 */
public class FloatingSpeedView extends FrameLayout {
    /**
     * 上传速度的TextView
     */
    public TextView speedUpView;
    /**
     * 下载速度的TextView
     */
    public TextView speedDownView;
    /**
     * 上下文环境
     */
    private Context context;

    /**
     * 移动的x的位置
     */
    private float moveX;
    /**
     * 移动的y的位置
     */
    private float moveY;
    /**
     * 按下的x的位置
     */
    private float downX;
    /**
     * 按下的y的位置
     */
    private float downY;
    private WindowManager windowManager;

    private int statusBarOffset;
    public FloatingSpeedView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    /**
     * view初始化方法
     */
    private void initViews() {
        // Copied once at construction; later changes to FloatingWindow.statusBarOffset are not
        // seen.
        statusBarOffset=FloatingWindow.statusBarOffset;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        inflate(context, R.layout.speed_layout, this);
        speedDownView = (TextView) findViewById(R.id.speed_down);
        speedUpView = (TextView) findViewById(R.id.speed_up);
    }
    /**
     * 重写onTouchEvent方法让悬浮窗随着手指移动
     */
    @Override
    public boolean onTouchEvent( MotionEvent event) {
        // Down and move are consumed so move events keep arriving; other actions go to
        // FrameLayout.
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                // The offset is subtracted from both the down and the move y, so it cancels in the
                // difference and only finger movement moves the window.
                downY = event.getRawY()-statusBarOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                moveY = event.getRawY()-statusBarOffset;
                // 更新浮动窗口位置参数
                WindowManager.LayoutParams layoutParams=
                        (WindowManager.LayoutParams)this.getLayoutParams();
                // The compound assignment casts each float delta to int, so x 100 plus a 2.7px
                // move becomes 102. Resetting the last point afterwards makes each event add only
                // its own movement.
                layoutParams.x += moveX - downX;
                layoutParams.y += moveY - downY;
                windowManager.updateViewLayout(this, layoutParams);
                downX = moveX;
                downY = moveY;
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

}
