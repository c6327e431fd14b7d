/*
 * Shows a centred, untitled dialog that lists seven numbered agent rules and reports taps on its
 * close icon to the host activity. onAttach captures the activity as the close listener.
 * onCreateView inflates the layout, fills each letter-spaced text row and records the screen
 * width. onResume runs later and uses that width to set the window to 80% of the screen width.
 * Tapping the close icon does not dismiss the dialog by itself; what happens next is up to the
 * host's onCloseClicked.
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
 * 模块名称 : AgentRulesDialog
 * 功能描述 : 代理规则弹窗
 * 
 */
public class AgentRulesDialog extends DialogFragment implements View.OnClickListener {
    private ImageView closeButton;
    /**
     * Set to the host activity in onAttach. If the activity does not implement
     * AgentRulesCloseListener, the cast throws ClassCastException when the dialog attaches.
     */
    private AgentRulesCloseListener listener;
    private int screenWidth;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (AgentRulesCloseListener) getActivity();
    }

    /**
     * 点击监听
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        // Only the close icon registers this listener. The call passes control to the host, and
        // nothing here dismisses the dialog.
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
        // Has to run before the dialog's content is set, which happens after onCreateView returns;
        // requesting a window feature later throws.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View agentRulesView = inflater.inflate(R.layout.fragment_agent_tan, container);

        closeButton = (ImageView) agentRulesView.findViewById(R.id.iv_close);
        ShangshabanChangeTextSpaceView tv_first = (ShangshabanChangeTextSpaceView) agentRulesView.findViewById(R.id.tv_first);
        ShangshabanChangeTextSpaceView tv_second = (ShangshabanChangeTextSpaceView) agentRulesView.findViewById(R.id.tv_second);
        ShangshabanChangeTextSpaceView tv_third = (ShangshabanChangeTextSpaceView) agentRulesView.findViewById(R.id.tv_third);
        ShangshabanChangeTextSpaceView tv_forth = (ShangshabanChangeTextSpaceView) agentRulesView.findViewById(R.id.tv_forth);
        ShangshabanChangeTextSpaceView tv_five = (ShangshabanChangeTextSpaceView) agentRulesView.findViewById(R.id.tv_five);
        ShangshabanChangeTextSpaceView tv_six = (ShangshabanChangeTextSpaceView) agentRulesView.findViewById(R.id.tv_six);
        ShangshabanChangeTextSpaceView tv_seven = (ShangshabanChangeTextSpaceView) agentRulesView.findViewById(R.id.tv_seven);

        // Every rule row gets the same 1.2 spacing value before its text is set, numbered 1 to 7
        // in layout order.
        tv_first.setSpacing(1.2f);
        tv_first.setText("1、代理分为不同级别,每一级需支付不同费用并享受相应的权限;");

        tv_second.setSpacing(1.2f);
        tv_second.setText("2、不同代理购买流量相应享受不同程度的优惠,具体优惠请看具体代理说明;");

        tv_third.setSpacing(1.2f);
        tv_third.setText("3、发展下级代理成功(成功是指你的下级支付了钱成为了代理)，会返还你下级的代理费的40%至你的余额(只返第一次的,后续如遇升级代理不再返现);");

        tv_forth.setSpacing(1.2f);
        tv_forth.setText("4、你只可发展比你级别低或者平级的代理，发展代理条件是自己需先成为代理;");

        tv_five.setSpacing(1.2f);
        tv_five.setText("5、代理如过期期间，你的下级充值代理成功也会返现，但你不可继续发展代理，续费后即可恢复;");

        tv_six.setSpacing(1.2f);
        tv_six.setText("6、购买代理的有效期以一年为准;");

        tv_seven.setSpacing(1.2f);
        tv_seven.setText("7、如对此有疑问联系客服QQ:123456789;");


        closeButton.setOnClickListener(this);

        // The width is kept in a field because onResume runs after this method and needs it to
        // size the window.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getDialog().getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // The back key can still cancel the dialog, but taps outside it cannot.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(true);
        screenWidth = dm.widthPixels;

        return agentRulesView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;// 设置对话框居中显示
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Height is set to WRAP_CONTENT and passed back into setLayout, so only the width is
        // fixed. For example, a 1080 px wide screen gives an 864 px wide dialog whose height
        // follows the content.
        window.getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout((int) (screenWidth * 0.8), window.getAttributes().height);// 设置对话框大小
    }

    /**
     * 关闭监听
     */
    public interface AgentRulesCloseListener {
        /**
         * Called on the host activity each time the close icon is tapped; dismissing the dialog is
         * left to the implementation.
         */
        void onCloseClicked();
    }
}
