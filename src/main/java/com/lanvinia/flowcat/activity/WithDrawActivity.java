/*
 * Shows the current user's account balance. onCreate sets up the grey toolbar and starts
 * loadBalance, whose asynchronous GET later fills moneyText with the balance parsed from the
 * server's JSON. onClick reads the amount back out of moneyText, not from the balance field, and
 * opens TiXianActivity only when it is positive; the explanation text opens
 * WithDrawShuoMingActivity. The views are looked up after loadBalance is called, and the callback
 * uses them only once the request returns.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.bean.PersonMessage;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.Md5Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class WithDrawActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private String phone;
    private double balance;
    private TextView moneyText;
    private TextView explainText;
    private Button balanceButton;

    private void loadBalance(){
        String timeStamp = DeviceUtils.getTimestamp();

        // The phone number is the value stored under key "j" in the shared preferences; with the
        // empty default the query is sent with an empty MobilePhone.
        phone = DeviceUtils.getSharedPreferences().getString("j", "");
        // The timestamp goes out as Sj and its MD5 digest as SJMD5, both taken from the one
        // getTimestamp call so the two always agree.
        String url = "http://203.0.113.10:8082/api/SelectTCustomer/TCustomer" + "?" + "MobilePhone=" + phone + "&" +
                "Sj=" + timeStamp + "&SJMD5=" + Md5Utils.md5(timeStamp);

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the amount is shown as zero, so a later tap on the withdraw button
                // parses 0.00 and shows the no-balance toast instead of opening TiXianActivity.
                Toast.makeText(DeviceUtils.getContext(), "网络错误,请连网重进", Toast.LENGTH_SHORT).show();
                moneyText.setText("￥0.00");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("WithDrawActivity", "onResponse: " + response);
                Gson jsonConverter = new Gson();
                PersonMessage personMessage = jsonConverter.fromJson( response, PersonMessage.class);

                // The text is built by plain double concatenation, so a balance of 12.5 is shown
                // as ￥12.5, not with two decimals.
                balance = personMessage.getBalance();

                moneyText.setText("￥"+balance);

            }
        });

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_yue:

                String moneyStr = moneyText.getText().toString();
                // Drops the leading currency character and parses the rest, so ￥12.5 yields 12.5;
                // this local shadows the balance field.
                double balance = Double.parseDouble(moneyStr.substring(1, moneyStr.length()));
                if (balance > 0) {
                    Intent intent = new Intent(this, TiXianActivity.class);
                    intent.putExtra("yue", balance);
                    startActivity(intent);
                    // Finishing here means going back from TiXianActivity does not return to this
                    // screen.
                    finish();
                }else {
                    DeviceUtils.showToast("暂无余额可用", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.tv_yue_shuoming:

                startActivity(new Intent(this,WithDrawShuoMingActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#6b6b6b"));
        toolbarTitle.setText("余额");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        loadBalance();

        balanceButton = (Button) findViewById(R.id.bt_yue);
        moneyText = (TextView) findViewById(R.id.tv_money_num);
        explainText = (TextView) findViewById(R.id.tv_yue_shuoming);

        explainText.setOnClickListener(this);
        balanceButton.setOnClickListener(this);

    }
}
