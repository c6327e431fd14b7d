/*
 * Shows a centred, untitled dialog with seven numbered notes on how top-ups are billed and
 * limited, how to check data per carrier, and refunds. Taps on the close icon are forwarded to the
 * host activity. onAttach stores the activity as the listener, and onCreateView fills the rows and
 * records the screen width. onResume runs afterwards and sets the window to 80% of that width,
 * with the height wrapping the content.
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
 * 模块名称 : TopUpTipsDialog
 * 功能描述 : 充值提示弹窗
 */
public class TopUpTipsDialog extends DialogFragment implements View.OnClickListener {
    private ImageView closeButton;
    private TopUpTipsCloseListener listener;
    private int screenWidth;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TopUpTipsCloseListener, or this cast throws
        // ClassCastException when the dialog attaches.
        listener = (TopUpTipsCloseListener) getActivity();
    }

    /**
     * 点击监听
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        // Only the close icon registers this listener; the tap goes to the host, which decides
        // whether to dismiss.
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
        // Has to come before the dialog's content is set after onCreateView returns; a later
        // request throws.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View tipsView = inflater.inflate(R.layout.fragment_tan, container);

        closeButton = (ImageView) tipsView.findViewById(R.id.iv_close);
        ShangshabanChangeTextSpaceView tv_first = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_first);
        ShangshabanChangeTextSpaceView tv_second = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_second);
        ShangshabanChangeTextSpaceView tv_third = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_third);
        ShangshabanChangeTextSpaceView tv_forth = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_forth);
        ShangshabanChangeTextSpaceView tv_five = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_five);
        ShangshabanChangeTextSpaceView tv_six = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_six);
        ShangshabanChangeTextSpaceView tv_seven = (ShangshabanChangeTextSpaceView) tipsView.findViewById(R.id.tv_seven);

        // Every note row gets the same 1.2 spacing before its text, and rows 1 to 7 are filled in
        // layout order.
        tv_first.setSpacing(1.2f);
        tv_first.setText("1、订购立即生效并一次性实时收取全额费用，当月有效，月底失效;");

        tv_second.setSpacing(1.2f);
        tv_second.setText("2、短时间内同一号码重复充值10次左右,会被暂时禁止充值3天;");

        tv_third.setSpacing(1.2f);
        tv_third.setText("3、充值可能无或延迟收到短信通知是正常情况，请以查询结果为准;");

        tv_forth.setSpacing(1.2f);
        tv_forth.setText("4、如你的手机是移动号码请编辑短信CXTCLL到10086查询流量详情,或拨打电话至10086;");

        tv_five.setSpacing(1.2f);
        tv_five.setText("5、如你的手机是联通号码请编辑短信CXLL到10010查询流量详情,或拨打电话至10010;");

        tv_six.setSpacing(1.2f);
        tv_six.setText("6、如你的手机是电信号码请直接拨打电话至10000;");

        tv_seven.setSpacing(1.2f);
        tv_seven.setText("7、如付款成功流量未到账，退款请联系客服QQ:123456789;");


        closeButton.setOnClickListener(this);

        // Display metrics are read here, and the width is kept in a field because onResume needs
        // it later.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getDialog().getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // Outside taps cannot close the dialog, but the back key can.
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
        // For a 1080 px wide screen the window becomes 864 px wide, with WRAP_CONTENT height from
        // the line above.
        window.setLayout((int) (screenWidth * 0.8), window.getAttributes().height);// 设置对话框大小
    }

    /**
     * 关闭监听
     */
    public interface TopUpTipsCloseListener {
        void onCloseClicked();
    }
}
