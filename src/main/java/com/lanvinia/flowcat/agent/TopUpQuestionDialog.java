/*
 * Shows a centred, untitled dialog with five numbered notes about top-up results that are delayed
 * or missing, how to check data per carrier, and refunds. Taps on the close icon are reported to
 * the host activity. onAttach takes the activity as the listener, and onCreateView fills the rows
 * and records the screen width. onResume then sizes the window to 80% of that width with a
 * content-wrapping height.
 */
package com.lanvinia.flowcat.agent;

import android.app.Activity;
import android.app.DialogFragment;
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
import com.lanvinia.flowcat.view.ShangshabanChangeTextSpaceView;

/**
 *
 * 模块名称 : TopUpQuestionDialog
 * 功能描述 : 充值有问题问号弹窗
 */
public class TopUpQuestionDialog extends DialogFragment implements View.OnClickListener {
    private ImageView closeButton;
    private TopUpQuestionCloseListener listener;
    private int screenWidth;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TopUpQuestionCloseListener; otherwise this cast throws
        // ClassCastException on attach.
        listener = (TopUpQuestionCloseListener) getActivity();
    }

    /**
     * 点击监听
     *
     * @param view 关闭按钮
     */
    @Override
    public void onClick(View view) {
        // Only the close icon registers this listener. The host handles the tap, and the dialog is
        // not dismissed here.
        switch (view.getId()) {
            case R.id.iv_close:
                listener.onCloseClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before the content is set, as window features must be; calling it later throws.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View tipsView = inflater.inflate(R.layout.fragment_tan_yiwen, container);

        closeButton = (ImageView) tipsView.findViewById(R.id.iv_close);
        ShangshabanChangeTextSpaceView tv_first = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_first);
        ShangshabanChangeTextSpaceView tv_second = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_second);
        ShangshabanChangeTextSpaceView tv_third = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_third);
        ShangshabanChangeTextSpaceView tv_forth = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_forth);
        ShangshabanChangeTextSpaceView tv_five = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_five);

        // These five rows use 2.0 spacing, wider than the 1.2 used by the rule and tips dialogs.
        tv_first.setSpacing(2.0f);
        tv_first.setText("1、充值结果可能无或延迟收到短信通知是正常情况，请以运营商查询结果为准;");

        tv_second.setSpacing(2.0f);
        tv_second.setText("2、如你的手机是移动号码请编辑短信CXTCLL到10086查询流量详情,或拨打电话至10086;");

        tv_third.setSpacing(2.0f);
        tv_third.setText("3、如你的手机是联通号码请编辑短信CXLL到10010查询流量详情,或拨打电话至10010;");

        tv_forth.setSpacing(2.0f);
        tv_forth.setText("4、如你的手机是电信号码请直接拨打电话至10000;");

        tv_five.setSpacing(2.0f);
        tv_five.setText("5、如付款成功流量未到账，退款请联系客服QQ:123456789;");


        closeButton.setOnClickListener(this);

        // The width is stored for onResume, which runs after this method and sizes the window from
        // it.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getDialog().getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // The back key cancels the dialog; touches outside it do not.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(true);
        screenWidth = dm.widthPixels;
        return tipsView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;// 设置对话框居中显示
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 80% of the screen, e.g. 720 px gives 576 px, and the height wraps the five
        // rows.
        window.setLayout((int) (screenWidth * 0.8), window.getAttributes().height);// 设置对话框大小
    }

    /**
     * 关闭监听
     */
    public interface TopUpQuestionCloseListener {
        void onCloseClicked();
    }
}
