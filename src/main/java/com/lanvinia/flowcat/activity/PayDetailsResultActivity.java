/*
 * Shows the logged-in user's flow-purchase orders together with this month's spending and data
 * totals. onCreate binds the views and reads the stored phone number under "j". Unless that number
 * is empty or the "请登录" placeholder, it shows the loading panel and calls loadFlowData; otherwise
 * it shows the empty state. The request's callback hides the loading panel, parses the JSON reply
 * into PayFlow items, and sums the current month's payments and packet sizes using the two-digit
 * month from initCurrentMonth. It then binds the list to a new PayFlowAdapter. The empty, loading,
 * list and summary layouts are always switched together.
 */
package com.lanvinia.flowcat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.adapter.PayFlowAdapter;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.bean.PayFlow;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

/**
 * 查询流量订单
 **/
public class PayDetailsResultActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleText;
    private RecyclerView orderRecycler;
    private PayFlowAdapter flowAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced on each response by the parsed list, so it holds the newest orders in reversed
     * server order; after a response is handled it is never null.
     */
    private ArrayList<PayFlow> flowList;
    private TextView monthMoneyText;
    private TextView monthFlowText;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private LinearLayout summaryLayout;
    private String phoneNumber;
    /**
     * Two-digit month from "01" to "12", written by initCurrentMonth and compared against
     * characters 5-6 of each order's createDate.
     */
    private String currentMonth;

    /**
     * Queries every order for phoneNumber, which must be set first as onCreate does, because it is
     * appended unencoded to the query string.
     */
    private void loadFlowData() {
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8082/Flow_Service.asmx/FlowOredSelect?MobilePhone=" + phoneNumber)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only the loading panel is hidden; the list and summary stay
                        // as onCreate left them, visible but empty.
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(DeviceUtils.getContext(), "网络问题，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        loadingLayout.setVisibility(View.GONE);
                        // Only an empty body switches to the empty state; any other text, even
                        // text that does not parse, goes to the list branch.
                        if (("").equals(response)) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            orderRecycler.setVisibility(View.GONE);
                            summaryLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            orderRecycler.setVisibility(View.VISIBLE);
                            summaryLayout.setVisibility(View.VISIBLE);
                            Gson converter = new Gson();
                            if (flowList == null) {
                                flowList = new ArrayList<>();
                            }
                            flowList.clear();
                            try {
                                flowList = converter.fromJson(response, new com.google.gson.reflect.TypeToken<List<PayFlow>>() {
                                }.getType());
                            } catch (JsonSyntaxException e) {
                                // A malformed reply leaves flowList null here, and the check below
                                // replaces it with an empty list, so the screen shows no rows with
                                // totals of 0.0元 and 0MB.
                                flowList = null;
                            }
                            if (flowList == null) {
                                flowList = new ArrayList<>();
                            }
                            // The reversal happens before both summing and display, so the adapter
                            // receives the reversed sequence.
                            Collections.reverse(flowList);
                            initCurrentMonth();
                            String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                            double monthMoney = 0;
                            int monthFlow = 0;
                            for (int i = 0; i < flowList.size(); i++) {
                                // Counts an order only when its createDate has the current month
                                // at characters 5-6 and starts with the current year, which
                                // assumes a "yyyy-MM..." layout; in month "03", an order dated
                                // "yyyy-03-..." this year matches, while the same month of another
                                // year does not.
                                if (flowList.get(i).getCreateDate().substring(5, 7).equals(currentMonth)
                                        && flowList.get(i).getCreateDate().startsWith(currentYear)) {
                                    monthMoney = monthMoney + flowList.get(i).getPayment();
                                    monthFlow = monthFlow + flowList.get(i).getPacketSize();
                                }
                            }
                            // Rounds to two decimals for display: 12.345 gives Math.round(1234.5)
                            // = 1235, shown as "12.35元", while a whole 10 shows as "10.0元".
                            String monthMoneyShow = Math.round(monthMoney * 100) / 100.0 + "元";
                            String monthFlowShow = monthFlow + "MB";
                            monthMoneyText.setText(monthMoneyShow);
                            monthFlowText.setText(monthFlowShow);
                            // The layout manager is created once and reused across responses,
                            // while a fresh adapter is built for every response.
                            if (layoutManager == null) {
                                layoutManager = new LinearLayoutManager(PayDetailsResultActivity.this, LinearLayoutManager.VERTICAL, false);
                            }
                            orderRecycler.setLayoutManager(layoutManager);
                            flowAdapter = new PayFlowAdapter(flowList, PayDetailsResultActivity.this);
                            orderRecycler.setAdapter(flowAdapter);
                        }
                    }
                });
    }

    private void initCurrentMonth() {
        // Calendar.MONTH is zero-based, so one is added: March gives 2 + 1 = 3, which is padded
        // below to "03".
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // 不足十前面加 0
        currentMonth = "";
        if (month < 10) {
            currentMonth = "0" + String.valueOf(month);
        } else {
            currentMonth = String.valueOf(month);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_details_result);

        //页面创建完毕时初始化所有的 View 控件
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Eight hex digits are read as alpha followed by red, green and blue.
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("订单详情");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_wei);
        orderRecycler = (RecyclerView) findViewById(R.id.rv_dingdan);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_jiazai);
        monthMoneyText = (TextView) findViewById(R.id.tv_now_month_money);
        monthFlowText = (TextView) findViewById(R.id.tv_now_month_flow);
        summaryLayout = (LinearLayout) findViewById(R.id.ll_zon);
        // 从存储中读取手机号码
        phoneNumber = DeviceUtils.getSharedPreferences().getString("j", "");
        // 有手机号码则查询该号码的订单, 否则显示无订单提示
        if (!("").equals(phoneNumber) && !("请登录").equals(phoneNumber)) {
            // The loading panel is shown alongside the list and summary until the request's
            // callback hides it.
            orderRecycler.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadFlowData();
        } else {
            // "请登录" is the value RegistActivity stores after registering, so a user who has just
            // registered but not logged in lands here.
            loadingLayout.setVisibility(View.GONE);
            orderRecycler.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
