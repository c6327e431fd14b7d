/*
 * Lets the user choose a higher agent level and pay for the upgrade through Alipay or WeChat Pay.
 * onCreate fills a payment-method list and a Spinner of level names taken from the
 * "arraylistchuandi" extra. Each Spinner selection asks the server for a price and writes it into
 * tvMoney with a trailing "元". The pay button reads that displayed text back as the order price,
 * so paying depends on a price request having succeeded. The Alipay result comes back from a
 * worker thread through handler; for WeChat this class only looks at the "isWeixin" preference,
 * which onCreate resets and onResume checks.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alipay.sdk.app.PayTask;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.adapter.PayWayAdapter2;
import com.lanvinia.flowcat.agent.WaitDialog;
import com.lanvinia.flowcat.base.MyApplication;
import com.lanvinia.flowcat.bean.Chajia;
import com.lanvinia.flowcat.bean.Chuandi;
import com.lanvinia.flowcat.bean.PayResult;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.Md5Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.MediaType;

public class JingjiPayAgentActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleText;

    private TextView agentName;
    private Spinner level;
    private TextView tvMoney;
    private ListView lvAgentPay;
    private Button btAgentPay;

    private WaitDialog waitDialog;

    private PayWayAdapter2 payAdapter;

    /**
     * payIcons, payNames and payDescriptions line up by index: 0 is Alipay and 1 is WeChat Pay,
     * the same values selectedPayType takes.
     */
    private int[] payIcons = {R.mipmap.s74_zfb,R.mipmap.s74_weixin};
    private ArrayList<String> payNames = new ArrayList<>();
    private ArrayList<String> payDescriptions = new ArrayList<>();

    /**
     * Read from the "j" preference in onCreate, then sent as MobilePhone in the price request and
     * as both Tagen and Mobile in each order.
     */
    private String mobilePhone;
    //支付
    private int selectedPayType = 0;

    /**
     * Holds the level names in Spinner order, so a Spinner position indexes straight into this
     * list.
     */
    private ArrayList<String> agentNameData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingji_pay_agent);

        initView();

        SharedPreferences sp = DeviceUtils.getSharedPreferences();
        mobilePhone = sp.getString("j", "");

        agentName = (TextView) findViewById(R.id.tv_agent_num);
        level = (Spinner) findViewById(R.id.spJieBie);
        tvMoney = (TextView) findViewById(R.id.tv_money_agent);
        lvAgentPay = (ListView) findViewById(R.id.lv_agent_pay);
        btAgentPay = (Button) findViewById(R.id.bt_agent_pay);

        // Resetting the flag here means the onResume that follows onCreate shows no success toast;
        // it can only appear after something sets the flag to true again.
        DeviceUtils.getSharedPreferencesEditor().putBoolean("isWeixin",false).commit();

        //填充充值方式列表
        if (payAdapter == null){
            payNames.add(0,"支付宝");
            payNames.add(1,"微信支付");

            payDescriptions.add(0,"数亿用户都在用，安全可托付");
            payDescriptions.add(1,"亿万用户的选择，更快更安全");

            // The adapter holds the checked state per row; the item listener below keeps exactly
            // one row checked.
            payAdapter = new PayWayAdapter2(payIcons, payNames, payDescriptions);
        }

        lvAgentPay.setAdapter(payAdapter);
        lvAgentPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // selectOnly clears the other rows, the clicked RadioButton is set to match, and
                // notifyDataSetChanged redraws the rest. A position other than 0 or 1 leaves
                // selectedPayType unchanged.
                RadioButton rb = (RadioButton) view.findViewById(R.id.rb_zfb);
                payAdapter.selectOnly(position);
                rb.setChecked(payAdapter.isChecked(position));
                payAdapter.notifyDataSetChanged();

                if (position == 0){
                    selectedPayType = 0;
                }else if (position == 1){
                    selectedPayType = 1;
                }
            }
        });

        btAgentPay.setOnClickListener(this);


        Intent intent = getIntent();
        // The extra must be present; if it is missing, agentLevels is null and the size() calls
        // below throw.
        ArrayList<Chuandi> agentLevels = (ArrayList<Chuandi>) intent.getSerializableExtra("arraylistchuandi");

        if (agentNameData == null){
            agentNameData = new ArrayList<>();
        }
        agentNameData.clear();

        // When no typeName is stored, the default "普通用户" is used, which lists every level.
        String currentTypeName = DeviceUtils.getSharedPreferences().getString("typeName","普通用户");

        if ("普通用户".equals(currentTypeName)){
            for ( int i = 0; i < agentLevels.size(); i++){
                agentNameData.add(agentLevels.get(i).agentName);
            }
        }else {
            // Keeps the index of the last level whose name matches the current one. If none
            // matches, it stays 0 and every level after the first is offered. Example: for levels
            // [A, B, C, D] with current B, the index is 1 and the Spinner shows C and D.
            int currentIndex = 0;
            for ( int i = 0; i < agentLevels.size(); i++){
                if (agentLevels.get(i).agentName.equals(currentTypeName)){
                    currentIndex = i;
                }
            }
            // only the levels above the current one
            for ( int i = 0; i < agentLevels.size(); i++){
                if (i > currentIndex){
                    agentNameData.add(agentLevels.get(i).agentName);
                }
            }
        }

        //填充Spinner列表
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,agentNameData);
        // Once the adapter has items, the Spinner reports its initial selection, so a price
        // request goes out as soon as the screen opens. An empty list triggers no request, and
        // tvMoney keeps its layout text.
        level.setAdapter(adapter);
        level.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                // Shows the chosen level and then requests its price with that name and the stored
                // phone value.
                agentName.setText(agentNameData.get(position));

                //总价格请求
                OkHttpUtils
                        .get()
                        .url("http://203.0.113.10:8082/TAgent_Up_Prince.aspx?")

                        .addParams("Lever",agentNameData.get(position))
                        .addParams("MobilePhone",mobilePhone)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                Log.i("JingjiPayAgentActivity", "onResponse: " + response);
                                Gson converter = new Gson();
                                // The response is parsed as Chajia. Its price string is shown with
                                // "元" appended; both order methods remove that last character to
                                // get the price back.
                                Chajia chajia = converter.fromJson(response, Chajia.class);

                                String money = chajia.getPrince();
                                tvMoney.setText(money + "元");
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DeviceUtils.showToast("网络问题请联网重试",Toast.LENGTH_SHORT);
                                // On failure the price text becomes "未知" instead of a number.
                                tvMoney.setText("未知");
                            }
                        });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Builds a string of digitsNum decimal digits, each from Random.nextInt(10). Zero gives an
     * empty string. The WeChat request uses 16 digits as its nonce.
     */
    private String randomDigits(int digitsNum) {
        StringBuilder digits = new StringBuilder();
        int num;
        Random r = new Random();
        for (int i = 0; i < digitsNum; i++) {
            num = r.nextInt(10);
            digits.append(num);
        }
        return digits.toString();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread, so its Toasts run on the UI thread. Only what == 1, the Alipay result, is
     * handled.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    //支付宝回调状态
                    String resultState = payResult.getResultStatus();
                    // Only status "9000" counts as success; every other status, including a
                    // cancelled payment, shows the failure toast.
                    if (TextUtils.equals(resultState,"9000")){
                        Toast.makeText(DeviceUtils.getContext(),"代理升级成功",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DeviceUtils.getContext(),"支付失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void createWechatOrder(){

        String shownMoney = tvMoney.getText().toString();
        // Drops the trailing "元". For example "12.5元" becomes "12.5", times 100 gives 1250, sent
        // as the price in cents.
        String price =  shownMoney.substring(0,shownMoney.length() - 1);
        int priceInCents = (int) (Double.parseDouble(price) * 100);

        // LinkedHashMap keeps insertion order, so the JSON fields come out in the order they are
        // put.
        LinkedHashMap<String,String> paydata = new LinkedHashMap<>();
        paydata.put("price",""+priceInCents);
        paydata.put("body","流量测速猫-代理升级");
        paydata.put("pid","106001");
        paydata.put("client_id",DeviceUtils.getDeviceId());
        paydata.put("APPName","流量测速猫");
        paydata.put("Tagen",mobilePhone);
        paydata.put("Mobile",mobilePhone);
        paydata.put("flow","");
        paydata.put("type","升级代理");

        // Serializing as Map writes the entries as one flat JSON object of string values.
        String json = new Gson().toJson(paydata, Map.class);

        OkHttpUtils.postString()
                .url("http://203.0.113.10:8082/WeChat_order.aspx")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("JingjiPayAgentActivity", "onResponse: " + response);
                        // onClick shows waitDialog just before calling this method, and both
                        // callbacks dismiss it; calling this method any other way leaves
                        // waitDialog null here.
                        waitDialog.dismiss();
                        // The reply is JSON with a timestamp and an XML body; DeviceUtils.parseXml
                        // turns the XML into a key/value map.
                        WechatOrderResult allResponse = new Gson().fromJson(response, WechatOrderResult.class);
                        String time = allResponse.getTimeStamp();
                        String body = allResponse.getXml();
                        Map<String, String> map = DeviceUtils.parseXml(body);
                        // Three checks lead to the failure toast: an empty or null map, a
                        // return_code other than SUCCESS, and a result_code other than SUCCESS. An
                        // empty prepay_id or a trade_type other than APP ends silently, with no
                        // toast.
                        if (map!=null&&map.size()!=0){
                            String return_code = map.get("return_code");
                            if ("SUCCESS".equals(return_code)){
                                String result_code = map.get("result_code");
                                if ("SUCCESS".equals(result_code)){
                                    //请求返回成功，开始调用微信支付
                                    String appid = map.get("appid");
                                    String partnerid = map.get("mch_id");
                                    String prepayid = map.get("prepay_id");
                                    String trade_type = map.get("trade_type");
                                    if (!"".equals(prepayid)&&"APP".equals(trade_type)){
                                        Log.i("JingjiPayAgentActivity", "onResponse: 2");
                                        PayReq payreq = new PayReq();
                                        payreq.appId = appid;
                                        payreq.partnerId = partnerid;
                                        payreq.prepayId = prepayid;
                                        payreq.packageValue = "Sign=WXPay";
                                        String noncestr = randomDigits(16);
                                        payreq.nonceStr = noncestr;
                                        payreq.timeStamp = time;
                                        // The fields are joined in ascending key order (appid,
                                        // noncestr, package, partnerid, prepayid, timestamp), and
                                        // the key is appended last. The nonce and timestamp signed
                                        // here must be the same values set on payreq above.
                                        String beforeSign = "appid=" + appid
                                                + "&noncestr=" + noncestr
                                                + "&package=Sign=WXPay" + "&partnerid=" + partnerid
                                                + "&prepayid=" + prepayid
                                                + "&timestamp=" + time
                                                + "&key=" + "YOUR_WECHAT_PAY_API_KEY";
                                        payreq.sign = Md5Utils.md5(beforeSign).toUpperCase();
                                        // sendReq only hands the request to WeChat and returns no
                                        // payment outcome; in this class, onResume's "isWeixin"
                                        // check is the only place that reacts to it.
                                        MyApplication.getWxApi().sendReq(payreq);

                                        DeviceUtils.getSharedPreferencesEditor().putString("renzhengagent", "0").commit();
                                    }
                                }else {
                                    Toast.makeText(DeviceUtils.getContext(),"支付失败",Toast.LENGTH_SHORT).show();
                                    //业务出错
                                }
                            }else {
                                Toast.makeText(DeviceUtils.getContext(),"支付失败",Toast.LENGTH_SHORT).show();
                                //通讯出错
                            }
                        }else {
                            Toast.makeText(DeviceUtils.getContext(),"支付失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("JingjiPayAgentActivity", "onError: " + e);
                        waitDialog.dismiss();
                        Toast.makeText(DeviceUtils.getContext(),"与服务器链接异常请稍后再试",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void createAlipayOrder(){
        String shownMoney = tvMoney.getText().toString();
        // Removes the same "元" suffix, but the Alipay order sends the price in yuan exactly as
        // displayed instead of converting to cents.
        String price =  shownMoney.substring(0,shownMoney.length() - 1);


        LinkedHashMap<String,String> data = new LinkedHashMap<>();

        data.put("price",price);
        data.put("body","流量测速猫");
        data.put("pid","106001");
        data.put("client_id",DeviceUtils.getDeviceId());
        data.put("APPName","流量测速猫");
        data.put("Tagen",mobilePhone + "");
        data.put("Mobile",mobilePhone + "");
        data.put("flow","");
        data.put("subject","特卖特卖");
        data.put("type","升级代理");

        String json = new Gson().toJson(data,Map.class);

        OkHttpUtils.postString()
                .url("http://203.0.113.10:8082/alipay_signature.aspx")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // PayTask.payV2 blocks, so it runs on a new thread. The server's response
                        // string is passed as the order info, and the result map goes to handler
                        // as what = 1 for the toast on the main thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(JingjiPayAgentActivity.this);
                                Map<String,String> result = alipay.payV2(response,true);

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;

                                handler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The Alipay path shows no wait dialog, so a failed request only needs a
                        // toast.
                        DeviceUtils.showToast("与服务器连接异常",Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_agent_pay:
                // The WeChat path shows the dialog before sending the request because
                // createWechatOrder's callbacks dismiss it.
                if (selectedPayType == 0) {
                    createAlipayOrder();
                } else if (selectedPayType == 1) {
                    waitDialog = new WaitDialog();
                    waitDialog.show(getFragmentManager(), "mMyWaitDialogFragment");


                    createWechatOrder();

                }
                break;
        }
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#e11387cf"));
        titleText.setText("代理升级");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = DeviceUtils.getSharedPreferences();
        // Nothing here clears the flag, so while it stays true every resume of this instance
        // repeats the toast.
        boolean isWeixin = sp.getBoolean("isWeixin",false);

        if (isWeixin){
            DeviceUtils.showToast("升级代理成功",Toast.LENGTH_SHORT);
        }
    }
}
