/*
 * Shows an untitled, transparent "processing" dialog that the user cannot cancel, sized to 80% of
 * the screen in each direction. onCreateView configures the window, inflates the layout and
 * records the display metrics. onResume runs afterwards and reuses the stored window to apply
 * gravity and size.
 */
package com.lanvinia.flowcat.agent;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanvinia.flowcat.R;

/**
 *
 * 模块名称 : WaitDialog
 * 功能描述 : 处理中的弹窗
 * 
 */
public class WaitDialog extends DialogFragment {

    private int screenWidth, screenHeight;
    /**
     * Set in onCreateView and read in onResume, which relies on onCreateView having run first.
     */
    private Window window;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View view = inflater.inflate(R.layout.fragment_wait, container);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = window.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        getDialog().setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside tap dismisses it, so it stays up until it is
        // dismissed programmatically.
        setCancelable(false);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;// 设置对话框居中显示
        // Both sides are 80% of the display, e.g. 1080 × 1920 px gives a 864 × 1536 px window.
        window.setLayout((int) (screenWidth * 0.8), (int) (screenHeight * 0.8));// 设置对话框大小

    }

}
