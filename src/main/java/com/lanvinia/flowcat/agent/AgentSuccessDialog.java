/*
 * Shows an untitled success dialog sized to the full display and forwards close-icon taps to the
 * host activity. onAttach(Context) stores the activity as the listener. onCreateView inflates the
 * layout and records the screen width and height. onResume then applies those sizes to a window
 * with a transparent background.
 */
package com.lanvinia.flowcat.agent;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvinia.flowcat.R;

/**
 *
 * 模块名称 : AgentSuccessDialog
 * 功能描述 : 代理成功弹窗
 */
public class AgentSuccessDialog extends DialogFragment implements View.OnClickListener {
    private ImageView closeButton;
    /**
     * Public, so code outside the class can reassign it after onAttach has set it to the host
     * activity; the cast there throws if the activity does not implement the interface.
     */
    public AgentSuccessCloseListener listener;
    private int screenWidth, screenHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (AgentSuccessCloseListener) getActivity();
    }

    /**
     * 点击监听
     *
     * @param view 关闭按钮
     */
    @Override
    public void onClick(View view) {
        // There is no default branch, so any id other than the close icon passes through with no
        // effect, and the dialog is not dismissed here.
        switch (view.getId()) {
            case R.id.iv_close:
                listener.onCloseClicked();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_agent_success, container);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getDialog().getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // Taps outside the window are ignored, while the back key still cancels the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(true);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;// 设置对话框居中显示
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Uses the full display metrics recorded in onCreateView, e.g. 1080 × 1920 px, so the
        // transparent window covers the whole screen instead of a fraction of it.
        window.setLayout(screenWidth, screenHeight);// 设置对话框大小
    }

    /**
     * 关闭监听
     */
    public interface AgentSuccessCloseListener {
        void onCloseClicked();
    }
}
