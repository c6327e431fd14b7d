/*
 * Shows the details of a mobile-data top-up order that arrives as a serialized UserPay, then
 * starts payment through Alipay or WeChat Pay. onCreate fills the views from UserPay and builds a
 * two-row channel list whose clicks set selectedPayIndex. onClick on the pay button reads the user
 * tag from preferences and routes to payAlipay for index 0 or payWeChat for index 1. Both pay
 * methods convert the flow size to megabytes, post a JSON order to a server path chosen by
 * payChannel, and hand the reply to the payment SDK. Alipay results return on the main thread
 * through payHandler, while WeChat completion is picked up in onResume through the "isWeixin"
 * preference flag; both paths then open PayResultOne and finish this screen.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.adapter.PayWayAdapter;
import com.lanvinia.flowcat.agent.TopUpTipsDialog;
import com.lanvinia.flowcat.agent.WaitDialog;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.base.MyApplication;
import com.lanvinia.flowcat.bean.PayResult;
import com.lanvinia.flowcat.bean.UserPay;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.Md5Utils;
import com.lanvinia.flowcat.view.ShangshabanChangeTextSpaceView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//支付详情页面
public class PayDetails extends BaseActivity implements View.OnClickListener ,TopUpTipsDialog.TopUpTipsCloseListener{
    private Toolbar toolbar; //ToolBar
    private TextView toolbarTitle; //ToolBar标题
    private ListView payListView; //支付渠道选择

    private TextView flowNumText;//流量数
    private TextView unitText;//单位
    private TextView detailText;//详情界面
    private ShangshabanChangeTextSpaceView operatorText;//运营商
    private ShangshabanChangeTextSpaceView phoneText;//手机号
    private ShangshabanChangeTextSpaceView priceText;//价钱

    private TextView ruleText;//点击查看对话框
    private LinearLayout couponLayout;//流量券
    private TextView couponText;//流量券文字

    private Button payButton;//支付

    private TopUpTipsDialog ruleDialog;//查看对话框
    private WaitDialog waitDialog;//进度条对话框

    /**
     * Coupon factor copied from UserPay; exactly 1 means no coupon, and onCreate and onClick both
     * branch on that equality.
     */
    private double  discount;//流量券折扣
    private String phoneNum;//手机号
    private String flowId;
    /**
     * Set by the pay methods, always in megabytes: "2GB" gives 2048 and "500MB" gives 500; it
     * stays at its previous value when the unit is neither GB nor MB.
     */
    private int flowAmount;//充值流量
    /**
     * Flow size text whose last two characters are the unit, such as "500MB" or "1GB"; every split
     * in this class assumes it is at least two characters long.
     */
    private String flowSize;//流量大小
    /**
     * Cached length of flowSize, set once in onCreate and reused by both pay methods for the same
     * number/unit split.
     */
    private int flowSizeLength;
    private String priceString;
    private UserPay userPay;
    /**
     * Chooses which server path and which request fields the pay methods use; a value matching
     * neither branch sends no request at all.
     */
    private String payChannel;//支付方式
    /**
     * Refreshed from the "j" preference (default "") at the start of every onClick, so requests
     * carry the current value.
     */
    private String userTag;


    private PayWayAdapter payChannelAdapter; //支付渠道adapter
    /**
     * 0 means Alipay and 1 means WeChat, matching the list positions and the order of channelIcons
     * and channelNames.
     */
    private int selectedPayIndex = 0; //已选择的支付渠道索引值
    /**
     * Icon order must stay in step with the names added at positions 0 and 1 in onCreate.
     */
    private int[] channelIcons = {R.mipmap.s74_zfb, R.mipmap.s74_weixin}; //渠道图标内容
    private ArrayList<String> channelNames = new ArrayList<String>(); //渠道名称内容容器
    private ArrayList<String> channelDescriptions = new ArrayList<String>(); //渠道描述内容容器

    @Override
    public void onCloseClicked() {
        // Close callback from TopUpTipsDialog; ruleDialog is only assigned when tv_guize is
        // clicked, so this relies on the dialog having been opened that way.
        ruleDialog.dismiss();
    }


    //生成指定位数的随机数字串
    private String randomDigits(int len){
        // Appends one digit from 0 to 9 per pass, so len 16 gives a 16-digit string and len 0
        // gives an empty string; it serves as the WeChat nonceStr.
        String randDigitsStr="";
        Random rand = new Random();
        for(int i=0;i<len;i++){
            randDigitsStr+=rand.nextInt(10);
        }
        return randDigitsStr;
    }

    //支付宝
    private void payAlipay() {
        // Splits the size into unit and number: "2GB" gives unit "GB" and number "2", so
        // flowAmount becomes 2 * 1024 = 2048; a non-integer number such as "1.5" makes parseInt
        // throw.
        String unit = flowSize.substring(flowSizeLength - 2, flowSizeLength);
        String number = flowSize.substring(0, flowSizeLength - 2);    //拿到充值流量
        if ("GB".equals(unit)) {
            flowAmount = Integer.parseInt(number) * 1024;
        } else if ("MB".equals(unit)) {
            flowAmount = Integer.parseInt(number);
        }
        String shownPrice = priceText.getText().toString();
        // Drops the last character of the displayed price, the unit suffix, so the server receives
        // only the numeric part.
        String price = shownPrice.substring(0, shownPrice.length() - 1);
        // LinkedHashMap keeps insertion order, so Gson writes the JSON fields in the order they
        // are put below.
        final LinkedHashMap<String, String> alipayMap = new LinkedHashMap<>(); //支付宝请求参数
        // Sign source with keys in alphabetical order (APPName, client_id, flow, pid, price); only
        // the first branch sends its uppercase MD5 as "sign".
        String qianming = "APPName=流量测速猫&client_id=" + DeviceUtils.getDeviceId() + "&flow=" + flowAmount + "&pid=" + Build.BRAND + "&price=" + price;
        if (payChannel.equals("乐免")) {
            alipayMap.put("price", price);
            alipayMap.put("body", "流量测速猫");
            alipayMap.put("pid", Build.BRAND);
            alipayMap.put("client_id", DeviceUtils.getDeviceId());
            alipayMap.put("APPName", "流量测速猫");
            alipayMap.put("Tagen", "" + userTag);
            alipayMap.put("Mobile", "" + phoneNum);
            alipayMap.put("flow", flowAmount + "");
            alipayMap.put("subject", "特卖特卖");
            alipayMap.put("type", "流量充值");
            alipayMap.put("sign", Md5Utils.md5(qianming).toUpperCase());

            // The response body is used unchanged as the signed order string for PayTask, so the
            // server must return exactly what payV2 expects.
            OkHttpUtils.postString().url("http://203.0.113.1:8082/alipay_signature.aspx").content(new com.google.gson.Gson().toJson(alipayMap, Map.class))
                    .mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
                @Override
                public void onResponse(final String orderInfo, int id) {
                    // payV2 blocks while the Alipay flow runs, so it runs on a new thread and
                    // reports back through payHandler with what = 1.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(PayDetails.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中调用
                    new Thread(payRunnable).start();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // No wait dialog is shown on the Alipay path, so a failure only needs a toast.
                    DeviceUtils.showToast("与服务器连接异常",Toast.LENGTH_SHORT);
                }
            });
        } else if (payChannel.equals("润谱")) {
            // This branch identifies the order by flowId and sends no price and no sign field.
            alipayMap.put("Runpu_ID", flowId);
            alipayMap.put("type", "流量充值");
            alipayMap.put("Mobile", "" + phoneNum);
            alipayMap.put("flow", flowAmount + "");
            alipayMap.put("Tagen", "" + userTag);
            alipayMap.put("client_id", DeviceUtils.getDeviceId());
            alipayMap.put("pid", Build.BRAND);
            alipayMap.put("APPName", "流量测速猫");
            OkHttpUtils.postString().url("http://203.0.113.1:8082/Pay/Alipay_Signature.aspx").content(new com.google.gson.Gson().toJson(alipayMap,Map.class))
                    .mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
                @Override
                public void onResponse(final String orderInfo, int id) {
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(PayDetails.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中调用
                    new Thread(payRunnable).start();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Same failure handling as the first branch: a toast and nothing else.
                    DeviceUtils.showToast("与服务器连接异常", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    //支付宝支付回调Handler
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // PayResult wraps the result map that payV2 returned on the worker thread;
                    // only its resultStatus decides the outcome here.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Intent intent = new Intent(PayDetails.this, PayResultOne.class);
                        // Formats the current time as local "yyyy-MM-dd HH:mm:ss" for the result
                        // page; onResume builds the same extras for the WeChat path.
                        long sysTime = System.currentTimeMillis();
                        String sysTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sysTime));
                        intent.putExtra("time", sysTimeStr);
                        intent.putExtra("phone", phoneNum);
                        // Detail line is the displayed price, then the flow size, then a fixed
                        // suffix, matching the detail text built in onCreate.
                        intent.putExtra("xiangqing", priceText.getText().toString() + userPay.getLiuliangnum() + "全国流量加餐包");
                        intent.putExtra("jiage", priceText.getText().toString());
                        startActivity(intent);
                        // Finishing removes this screen so Back from the result page does not
                        // return to a paid order.
                        finish();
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

    //微信支付
    private void payWeChat() {
        String unit = flowSize.substring(flowSizeLength - 2, flowSizeLength);
        String number = flowSize.substring(0, flowSizeLength - 2);    //拿到充值流量
        if ("GB".equals(unit)) {
            flowAmount = Integer.parseInt(number) * 1024;
        } else if ("MB".equals(unit)) {
            flowAmount = Integer.parseInt(number);
        }
        String shownPrice = priceText.getText().toString();
        String price = shownPrice.substring(0, shownPrice.length() - 1);
        // Converts the price to cents with a truncating int cast; "10" becomes 1000.
        int priceInCents = (int) (Double.parseDouble(price) * 100);
        final LinkedHashMap<String, String> wechatMap = new LinkedHashMap<>();
        // Same alphabetical sign source as the Alipay one, except the price is given in cents.
        String qianming = "APPName=流量测速猫&client_id=" + DeviceUtils.getDeviceId() + "&flow=" + flowAmount + "&pid=" + Build.BRAND + "&price=" + priceInCents;
        if (payChannel.equals("乐免")) {
            wechatMap.put("price", priceInCents + "");
            wechatMap.put("body", "流量测速猫-流量充值");
            wechatMap.put("pid", Build.BRAND);
            wechatMap.put("client_id", DeviceUtils.getDeviceId());
            wechatMap.put("APPName", "流量测速猫");
            wechatMap.put("Tagen", userTag);
            wechatMap.put("Mobile", phoneNum);
            wechatMap.put("flow", flowAmount + "");
            wechatMap.put("type", "流量充值");
            wechatMap.put("sign", Md5Utils.md5(qianming).toUpperCase());
            OkHttpUtils.postString().url("http://203.0.113.1:8082/WeChat_order.aspx").content(new com.google.gson.Gson().toJson(wechatMap,Map.class))
                    .mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    Log.i("PayDetails", "onResponse: " + response);
                  // The wait dialog was shown in onClick just before payWeChat, so both the
                  // response and error callbacks dismiss it.
                  waitDialog.dismiss();
                    JSONTokener parser = new JSONTokener(response);
                    try {
                        // The reply must be a JSON object holding "timestamp" and an "xml" string;
                        // a missing key throws JSONException, which is only logged below.
                        JSONObject jsonObject = (JSONObject) parser.nextValue();

                        String timestamp = jsonObject.getString("timestamp");
                        String str = jsonObject.getString("xml");
                        // The XML reply is turned into a map; the order goes ahead only when both
                        // return_code and result_code are "SUCCESS".
                        Map<String, String> map = DeviceUtils.parseXml(str);
                        if (map != null && map.size() != 0) {
                            String returnCode = map.get("return_code");
                            if ("SUCCESS".equals(returnCode)) {
                                String resultCode = map.get("result_code");
                                if ("SUCCESS".equals(resultCode)) {
                                    String appid = map.get("appid");
                                    Log.i("PayDetails", "onResponse: 1" + appid);
                                    String mc_id = map.get("mch_id");
                                    Log.i("PayDetails", "onResponse: 2" + mc_id);
                                    String prepayid = map.get("prepay_id");
                                    Log.i("PayDetails", "onResponse: 3" + prepayid);
                                    String trade_type = map.get("trade_type");
                                    Log.i("PayDetails", "onResponse: 4" + trade_type);
                                    // Launches payment only for a non-empty prepay_id of trade
                                    // type "APP"; otherwise the callback ends without any message
                                    // to the user.
                                    if (!"".equals(prepayid) && "APP".equals(trade_type)) {
                                        Log.i("PayDetails", "onResponse: 2");

                                        PayReq req = new PayReq();
                                        req.appId = appid;
                                        req.partnerId = mc_id;
                                        req.prepayId = prepayid;
                                        req.packageValue = "Sign=WXPay";
                                        // The nonce is kept on req and read back from req.nonceStr
                                        // when the sign is built, so the signed value and the sent
                                        // value are the same.
                                        req.nonceStr = randomDigits(16);
                                        req.timeStamp = timestamp;
                                        // Sign source lists appid, noncestr, package, partnerid,
                                        // prepayid, timestamp in alphabetical order, then appends
                                        // the key; its uppercase MD5 becomes req.sign.
                                        String originParams = "appid=" + appid + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=" + mc_id + "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=YOUR_WECHAT_PAY_API_KEY";
                                        req.sign = Md5Utils.md5(originParams).toUpperCase();
                                        // Hands the request to the WeChat app through the shared
                                        // API object; the outcome does not come back to this
                                        // callback.
                                        MyApplication.getWxApi().sendReq(req);
                                        // Writes "renzhengagent" = "1" with commit, which saves
                                        // synchronously, right after the request has been sent.
                                        DeviceUtils.getSharedPreferencesEditor().putString("renzhengagent", "1").commit();
                                    }

                                } else {
                                    Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.i("PayDetails", "onResponse: oooooooo");
                            Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.i("PayDetails", "onError: " + e);
                    waitDialog.dismiss();
                    Toast.makeText(DeviceUtils.getContext(), "与服务器链接异常请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (payChannel.equals("润谱")) {
            // Like the Alipay second branch, this sends flowId and no price or sign; the reply is
            // handled exactly as in the first branch.
            wechatMap.put("Runpu_ID", flowId);
            wechatMap.put("type", "流量充值");
            wechatMap.put("Mobile", phoneNum);
            wechatMap.put("flow", flowAmount + "");
            wechatMap.put("Tagen", userTag);
            wechatMap.put("client_id", DeviceUtils.getDeviceId());
            wechatMap.put("pid", Build.BRAND);
            wechatMap.put("APPName", "流量测速猫");
            OkHttpUtils.postString().url("http://203.0.113.1:8082/Pay/WeChat_Order.aspx").content(new com.google.gson.Gson().toJson(wechatMap,Map.class))
                    .mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    Log.i("PayDetails", "onResponse: " + response);
                    // Same dismissal rule as the first branch: the dialog shown in onClick closes
                    // on every response.
                    waitDialog.dismiss();
                    JSONTokener parser = new JSONTokener(response);
                    try {
                        JSONObject jsonObject = (JSONObject) parser.nextValue();

                        String timestamp = jsonObject.getString("timestamp");
                        String str = jsonObject.getString("xml");
                        Map<String, String> map = DeviceUtils.parseXml(str);
                        if (map != null && map.size() != 0) {
                            String returnCode = map.get("return_code");
                            if ("SUCCESS".equals(returnCode)) {
                                String resultCode = map.get("result_code");
                                if ("SUCCESS".equals(resultCode)) {
                                    String appid = map.get("appid");
                                    Log.i("PayDetails", "onResponse: 1" + appid);
                                    String mc_id = map.get("mch_id");
                                    Log.i("PayDetails", "onResponse: 2" + mc_id);
                                    String prepayid = map.get("prepay_id");
                                    Log.i("PayDetails", "onResponse: 3" + prepayid);
                                    String trade_type = map.get("trade_type");
                                    Log.i("PayDetails", "onResponse: 4" + trade_type);
                                    if (!"".equals(prepayid) && "APP".equals(trade_type)) {
                                        Log.i("PayDetails", "onResponse: 2");

                                        PayReq req = new PayReq();
                                        req.appId = appid;
                                        req.partnerId = mc_id;
                                        req.prepayId = prepayid;
                                        req.packageValue = "Sign=WXPay";
                                        // Nonce and sign are built exactly as in the first branch,
                                        // so the two copies must be changed together.
                                        req.nonceStr = randomDigits(16);
                                        req.timeStamp = timestamp;
                                        String originParams = "appid=" + appid + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=" + mc_id + "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=YOUR_WECHAT_PAY_API_KEY";
                                        req.sign = Md5Utils.md5(originParams).toUpperCase();
                                        MyApplication.getWxApi().sendReq(req);
                                        DeviceUtils.getSharedPreferencesEditor().putString("renzhengagent", "1").commit();
                                    }

                                } else {
                                    Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.i("PayDetails", "onResponse: oooooooo");
                            Toast.makeText(DeviceUtils.getContext(), "支付失败", Toast.LENGTH_SHORT).show();                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.i("PayDetails", "onError: " + e);
                    waitDialog.dismiss();
                    Toast.makeText(DeviceUtils.getContext(), "与服务器链接异常请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so every click refreshes userTag, including clicks that do not
        // pay.
        userTag=DeviceUtils.getSharedPreferences().getString("j","");
        switch (v.getId()) {
            case R.id.bt_pay:
                // Only the WeChat path shows a wait dialog, and its callbacks dismiss it; any
                // other index starts nothing.
                if (selectedPayIndex == 1) {
                    waitDialog=new WaitDialog();
                    waitDialog.show(getFragmentManager(), "mMyWaitDialogFragment");
                    payWeChat();
                }else if(selectedPayIndex==0){
                    payAlipay();
                }
                break;
            case R.id.tv_guize:
                // A new dialog is created on every click, and ruleDialog keeps the latest one for
                // onCloseClicked.
                ruleDialog = new TopUpTipsDialog(); //实例化Dialog
                ruleDialog.show(getFragmentManager(), "myDialogFragment"); //显示Dialog
                break;
            case R.id.ll_quan:
                // discount of exactly 1 means no coupon; any other value opens LiuliangQuan with
                // the discount passed on.
                if(discount==1){
                    Toast.makeText(DeviceUtils.getContext(), "暂无流量券", Toast.LENGTH_SHORT).show();

                }else{
                    Intent intent=new Intent(this,LiuliangQuan.class);
                    intent.putExtra("discount",discount);
                    startActivity(intent);
                }
                break;
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The colour string has eight hex digits, so parseColor reads the first pair (e1) as
        // alpha.
        toolbar.setBackgroundColor(Color.parseColor("#e11387cf"));
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title); //实例化toolbar title
        toolbarTitle.setText("充值详情"); //设置toolbar title
        //加载ToolBar及左侧返回按钮
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        // Empties the ActionBar title so only toolbar_title shows the heading.
        ab.setTitle("");
        ab.setDisplayHomeAsUpEnabled(true);
        //初始化并设置各类控件
        payListView = (ListView) findViewById(R.id.lv_pay);
        payButton = (Button) findViewById(R.id.bt_pay);
        ruleText = (TextView) findViewById(R.id.tv_guize);
        flowNumText = (TextView) findViewById(R.id.flow_num);
        unitText = (TextView) findViewById(R.id.tv_danwei);
        detailText = (TextView) findViewById(R.id.tv_detail);
        operatorText = (ShangshabanChangeTextSpaceView) findViewById(R.id.tv_juti);
        phoneText = (ShangshabanChangeTextSpaceView) findViewById(R.id.tv_phone);
        priceText = (ShangshabanChangeTextSpaceView) findViewById(R.id.tv_jia);
        couponText = (TextView) findViewById(R.id.tv_quan);
        couponLayout = (LinearLayout) findViewById(R.id.ll_quan);

        // The extra must be present; a missing userPay makes the next line throw.
        userPay = (UserPay) getIntent().getSerializableExtra("userPay"); //获取传过来的userPay
        flowId = userPay.getFlowId();
        payChannel = userPay.getPayChannel();
        discount = userPay.getDisCount();
        flowSize = userPay.getLiuliangnum();
        // The two substrings below split, for example, "500MB" into "500" for flowNumText and "MB"
        // for unitText.
        flowSizeLength = flowSize.length();
        //拆分流量数值与单位
        String flowSizeNum = flowSize.substring(0, flowSizeLength - 2);
        flowNumText.setText(flowSizeNum);
        unitText.setText(flowSize.substring(flowSizeLength - 2, flowSizeLength));
        priceString = userPay.getLiuliangjia();
        detailText.setText(priceString + userPay.getLiuliangnum() + "全国流量加餐包");
        operatorText.setText(userPay.getYunyingshan());
        phoneNum = userPay.getPhoneNum();
        phoneText.setText(phoneNum);
        priceText.setText(priceString);
        if(discount==1){
            couponText.setText("暂无流量券");
        }else{
           // The factor is scaled by 10 through DeviceUtils.multiplyToMoney and shown before 折.
           BigDecimal b= DeviceUtils.multiplyToMoney(discount, 10);
            couponText.setText("流量券"+b+"折");
        }
        //设置支付方式ListView也就是给adapter赋值
        if (payChannelAdapter == null) {
            channelNames.add(0, "支付宝");
            channelNames.add(1, "微信支付");
            channelDescriptions.add(0, "数亿用户都在用，安全可托付");
            channelDescriptions.add(1, "亿万用户的选择，更快更安全");
            payChannelAdapter = new PayWayAdapter(channelIcons, channelNames, channelDescriptions);
        }
        payListView.setAdapter(payChannelAdapter);
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectOnly marks only the tapped row; notifyDataSetChanged then redraws the
                // other rows so their radio buttons clear.
                RadioButton rb = (RadioButton) view.findViewById(R.id.rb_zfb);
                payChannelAdapter.selectOnly(position);
                rb.setChecked(payChannelAdapter.isChecked(position));
                payChannelAdapter.notifyDataSetChanged();
                // Position maps straight to selectedPayIndex; any position beyond 1 leaves the
                // earlier choice in place.
                if (position == 0) {
                    selectedPayIndex = 0;
                } else if(position==1){
                    selectedPayIndex = 1;
                }
            }
        });
        // Underlines the rule link text; anti-aliasing keeps the underlined glyphs smooth.
        ruleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ruleText.getPaint().setAntiAlias(true);
        ruleText.setOnClickListener(this);
        payButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a flag that is already true skips straight
        // to the result page; this class only reads the flag and never resets it.
        boolean isWeixin =DeviceUtils.getSharedPreferences().getBoolean("isWeixin", false);
        if(isWeixin){
            Intent intent = new Intent(this, PayResultOne.class);
            long sysTime = System.currentTimeMillis();
            String sysTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sysTime));
            intent.putExtra("time",sysTimeStr);
            intent.putExtra("phone",phoneNum);
            intent.putExtra("xiangqing",priceText.getText().toString()+userPay.getLiuliangnum()+"全国流量加餐包");
            intent.putExtra("jiage", priceText.getText().toString());
            startActivity(intent);
            // Finishing here mirrors the Alipay success path so Back from the result page does not
            // return to this order.
            finish();
        }
    }
}
