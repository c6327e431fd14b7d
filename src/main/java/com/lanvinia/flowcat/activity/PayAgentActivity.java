/*
 * Sells an agent level: onCreate reads an AgentUserPay from the launching intent, shows its name
 * and price, and fills a two-row list where row 0 is Alipay and row 1 is WeChat Pay, with the
 * choice kept in selectedPayType. The pay button posts a JSON order to the backend for the chosen
 * way. For Alipay, the signed order string that comes back goes to PayTask on a worker thread, and
 * the result is handed to mHandler on the main thread, which records success in preferences and
 * shows AgentSuccessDialog. For WeChat, the backend reply is parsed from XML into a signed PayReq
 * and sent through the app-wide WeChat API. The outcome is picked up in onResume through the
 * "isWeixin" preference.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.adapter.PayWayAdapter2;
import com.lanvinia.flowcat.agent.AgentSuccessDialog;
import com.lanvinia.flowcat.agent.WaitDialog;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.base.MyApplication;
import com.lanvinia.flowcat.bean.AgentUserPay;
import com.lanvinia.flowcat.bean.PayResult;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.Md5Utils;
import com.lanvinia.flowcat.view.ShangshabanChangeTextSpaceView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Also serves as the close listener of AgentSuccessDialog, so onCloseClicked dismisses whichever
 * success dialog was shown last.
 */
public class PayAgentActivity extends BaseActivity implements View.OnClickListener, AgentSuccessDialog.AgentSuccessCloseListener {

    private Toolbar toolbar;   // 取代原本的actionbar
    private TextView toolbarTitle;   // toolbar的标题
    private PayWayAdapter2 payAdapter;
    private AgentSuccessDialog successDialog;
    private WaitDialog waitDialog;
    /**
     * Icon order must match payNames and payDescriptions: index 0 is Alipay and index 1 is WeChat,
     * the same values selectedPayType takes.
     */
    private int[] payIcons = new int[]{R.mipmap.s74_zfb, R.mipmap.s74_weixin};
    private TextView agentNumView, agentDetailView;
    private ShangshabanChangeTextSpaceView levelView, moneyView;
    private ListView listView;
    private Button payButton;  // 立即支付按钮
    private ArrayList<String> payNames = new ArrayList<>();
    private ArrayList<String> payDescriptions = new ArrayList<>();
    /**
     * Starts at 0, so pressing pay without tapping a row uses Alipay.
     */
    private int selectedPayType = 0;    // 选择支付类型，为0时为支付宝，为1时为微信
    private AgentUserPay agentUserPay;
    private String typeName;
    private double amount;
    /**
     * Read from the "j" preference in onCreate, empty if unset, and sent as both buyer and
     * beneficiary account in both requests.
     */
    private String phoneNumber;

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the main thread,
     * so the Alipay result posted from the worker thread is handled where dialogs and toasts can
     * be shown.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Only the Alipay runnable sends what == 1, with the Map returned by payV2 as obj.
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Marks the user as an agent; commit writes synchronously before the
                        // dialog appears.
                        DeviceUtils.getSharedPreferencesEditor().putBoolean("isTAgent", true).commit();
                        successDialog = new AgentSuccessDialog();
                        successDialog.show(getFragmentManager(), "myAgentSuccessDialogFragment");
                    } else {
                        Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                }
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_agent);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#e11387cf"));
        toolbarTitle.setText("购买代理");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // The caller must put an AgentUserPay under "agentuserpay1"; without it,
        // getSerializableExtra returns null and the next line throws.
        agentUserPay = (AgentUserPay) intent.getSerializableExtra("agentuserpay1");
        amount = agentUserPay.getTypeAmount();
        typeName = agentUserPay.getTypeName();
        phoneNumber = DeviceUtils.getSharedPreferences().getString("j", "");
        agentNumView = (TextView) findViewById(R.id.tv_agent_num);
        agentNumView.setText(typeName);
        agentDetailView = (TextView) findViewById(R.id.tv_agent_detail);
        // amount is a double, so a price of 99 is shown as "99.0".
        agentDetailView.setText("支付" + amount + "元成为" + typeName);
        levelView = (ShangshabanChangeTextSpaceView) findViewById(R.id.tv_jibie);
        levelView.setText(typeName);
        moneyView = (ShangshabanChangeTextSpaceView) findViewById(R.id.tv_money_agent);
        // The text always ends in a single "元"; requestAlipayPay reads the price back by cutting
        // that last character, e.g. "99.0元" becomes "99.0".
        moneyView.setText(amount + "元");
        listView = (ListView) findViewById(R.id.lv_agent_pay);

        // A new activity instance always has a null adapter, so the guard fills the name and
        // description lists once per instance.
        if (payAdapter == null) {
            payNames.add(0, "支付宝");
            payNames.add(1, "微信支付");
            payDescriptions.add(0, "数亿用户都在用，安全可托付");
            payDescriptions.add(1, "亿万用户的选择，更快更安全");
            payAdapter = new PayWayAdapter2(payIcons, payNames, payDescriptions);
        }

        listView.setAdapter(payAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the tapped row's radio button is set directly; selectOnly clears the other
                // rows and notifyDataSetChanged redraws them.
                RadioButton rb = (RadioButton) view.findViewById(R.id.rb_zfb);
                payAdapter.selectOnly(position);
                rb.setChecked(payAdapter.isChecked(position));
                payAdapter.notifyDataSetChanged();
                // Any position other than 0 or 1 leaves the previous choice unchanged.
                if (position == 0) {
                    selectedPayType = 0;
                } else if (position == 1) {
                    selectedPayType = 1;
                }

            }
        });
        payButton = (Button) findViewById(R.id.bt_agent_pay);
        payButton.setOnClickListener(this);
    }

    // 随机生成位数
    private String randomDigits(int length) {
        String string = "";
        Random random = new Random();
        for (int i = 0; i < length; i++)
            string += random.nextInt(10);

        return string;
    }

    // 接口一：网络请求后台程序接口微信支付

    private void requestWechatPay() {
        // Converts yuan to fen; the cast truncates toward zero, so 99.0 becomes 9900.
        int totalFee = (int) (amount * 100);
        // LinkedHashMap keeps insertion order, so the JSON keys are written in the order they are
        // put.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("price", totalFee + "");// 商品金额。(单位：分)
        paramMap.put("body", "流量测速猫-购买代理");// 商品描述
        paramMap.put("pid", "106001");// 产品ID
        paramMap.put("client_id", DeviceUtils.getDeviceId());// 支付设备标识
        paramMap.put("APPName", "流量测速猫");// 支付APP名称
        paramMap.put("Tagen", phoneNumber);// 购买人账号
        paramMap.put("Mobile", phoneNumber);// 收益人帐号
        paramMap.put("flow", "");//流量
        paramMap.put("type", "购买代理");// 购买类型

        Gson gson = new Gson();
        // Serialised as a flat JSON object of string pairs and posted as the request body.
        String requestBody = gson.toJson(paramMap, Map.class);


        OkHttpUtils.postString().url("http://203.0.113.10:8082/WeChat_order.aspx")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(requestBody)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("PayAgentActivity", "onError: " + e);
                        // waitDialog was created in onClick just before this request, so it is
                        // dismissed on both the error and success paths.
                        waitDialog.dismiss();
                        Toast.makeText(DeviceUtils.getContext(), "与服务器链接异常请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("PayAgentActivity", "onResponse: "+response);
                        waitDialog.dismiss();

                        Gson gson = new Gson();
                        // The reply is JSON holding a timestamp and an XML payload; the timestamp
                        // is reused when signing the payment request below.
                        WechatOrderResult entity = gson.fromJson(response, WechatOrderResult.class);
                        String timeStamp = entity.getTimeStamp();
                        // A null or empty map from the XML is treated as a failed payment.
                        Map<String, String> map = DeviceUtils.parseXml(entity.getXml());

                        if (map == null || map.size() == 0) {
                            Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // Both return_code and result_code must equal "SUCCESS"; otherwise a
                            // failure toast is shown.
                            String returnCode = map.get("return_code");
                            if ("SUCCESS".equals(returnCode)) {
                                String resultCode = map.get("result_code");
                                if ("SUCCESS".equals(resultCode)) {
                                    String appId = map.get("appid");
                                    String partnerId = map.get("mch_id");
                                    String prepayId = map.get("prepay_id");
                                    String tradeType = map.get("trade_type");

                                    // Proceeds only for a non-empty prepay_id with trade_type
                                    // "APP"; when this check fails, nothing is shown to the user.
                                    if (!"".equals(prepayId) && "APP".equals(tradeType)) {
                                        Log.i("PayAgentActivity", "onResponse: 2");
                                        // 启动微信支付的代码
                                        PayReq req = new PayReq();
                                        req.appId = appId;
                                        req.partnerId = partnerId;
                                        req.prepayId = prepayId;
                                        // "Sign=WXPay" is the package value the WeChat app payment
                                        // request uses, and it is also part of the signed string.
                                        req.packageValue = "Sign=WXPay";
                                        req.nonceStr = randomDigits(16);
                                        req.timeStamp = timeStamp;

                                        // Field names are in ascending order and joined with "&",
                                        // which is the order the WeChat Pay signature scheme
                                        // expects; changing the order changes the signature.
                                        String stringA = "appid=" + appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue + "&partnerid=" + partnerId + "&prepayid=" + prepayId + "&timestamp=" + timeStamp;
                                        String stringSignTemp = stringA + "&key=" + "YOUR_WECHAT_PAY_KEY";
                                        // The key is appended last, and the MD5 digest is
                                        // upper-cased to form the sign.
                                        req.sign = Md5Utils.md5(stringSignTemp).toUpperCase();
                                        // Hands the request to the WeChat app; the outcome does
                                        // not come back here but is read from the "isWeixin"
                                        // preference in onResume.
                                        MyApplication.getWxApi().sendReq(req);
                                        // Sets "renzhengagent" to "0" right after the request is
                                        // sent, before the payment outcome is known.
                                        DeviceUtils.getSharedPreferencesEditor().putString("renzhengagent", "0").commit(); // 记录代理认证状态
                                    }

                                } else {
                                    Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                });
    }

    // 接口二：网络请求后台程序接口支付宝支付
    private void requestAlipayPay() {
        String money = moneyView.getText().toString();
        // Drops the trailing "元" set in onCreate, so price is in yuan with the same formatting as
        // amount, e.g. "99.0".
        String price = money.substring(0, money.length() - 1);
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("price", price);// 商品金额。(单位：元)
        paramMap.put("body", "流量测速猫");// 商品描述
        paramMap.put("pid", "106001");// 产品ID
        paramMap.put("client_id", DeviceUtils.getDeviceId());// 支付设备标识
        paramMap.put("APPName", "流量测速猫");// 支付APP名称
        paramMap.put("Tagen", "" + phoneNumber);// 购买人账号
        paramMap.put("Mobile", "" + phoneNumber);// 收益人帐号
        paramMap.put("flow", "");//流量
        paramMap.put("subject", "特卖特卖");// 商品名称
        paramMap.put("type", "购买代理");// 商品类型

        Gson gson = new Gson();
        String requestBody = gson.toJson(paramMap, Map.class);


        // Unlike the WeChat path, no wait dialog is shown here, so on error only a toast appears.
        OkHttpUtils.postString().url("http://203.0.113.10:8082/alipay_signature.aspx")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(requestBody)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DeviceUtils.showToast("与服务器连接异常", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        // payV2 blocks until the Alipay flow finishes, so it must not run on the
                        // main thread; the true argument lets the SDK show its own loading
                        // indicator.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayAgentActivity.this);
                                Map<String, String> result = alipay.payV2(response,
                                        true);

                                // The result map goes back to mHandler with what = 1, the only
                                // case it handles.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        // 在子线程中调起支付
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                });

    }


    @Override
    public void onCloseClicked() {
        // Dismisses the dialog created by the Alipay success path or by onResume.
        successDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_agent_pay:
                // Only the WeChat path shows waitDialog, because only requestWechatPay dismisses
                // it.
                if (selectedPayType == 0) { // 支付宝支付
                    requestAlipayPay();
                } else if (selectedPayType == 1) {   // 微信支付
                    waitDialog = new WaitDialog();
                    waitDialog.show(getFragmentManager(), "mMyWaitDialogFragment");
                    requestWechatPay();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first; this activity never clears "isWeixin", so
        // while it stays true a new success dialog is shown each time the screen returns.
        boolean isWeixinSuccess = DeviceUtils.getSharedPreferences().getBoolean("isWeixin", false);
        if (isWeixinSuccess) {
            successDialog = new AgentSuccessDialog();
            successDialog.show(getFragmentManager(), "myAgentSuccessDialogFragment");
        }
    }
}
