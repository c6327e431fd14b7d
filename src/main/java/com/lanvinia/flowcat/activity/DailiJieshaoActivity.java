/*
 * Displays the benefits of one agent tier and lets the user open the guide or go on to pay. It
 * reads an AgentUserPay extra in onCreate and shows its type name and discount. On the pay button
 * it forwards only the amount and name in a new AgentUserPay to PayAgentActivity and then closes
 * itself.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.bean.AgentUserPay;

public class DailiJieshaoActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleTv;

    private TextView tvJiebie;
    private TextView tvZhekou;
    private Button btHuofan;
    private Button btAgentpay;
    private AgentUserPay agentUserPay;
    /**
     * These three values are copied from the incoming extra in onCreate so that onClick can build
     * the next payload from them.
     */
    private double typeAmount;
    private String typeName;
    private double zhekou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daili_jieshao);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTv = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#dd4dcc3e"));
        titleTv.setText("代理福利");
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        //去掉标题文字
        actionBar.setTitle("");
        // 添加返回图标
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The extra is required. Without it, agentUserPay is null and the getters below throw.
        // GetAgentActivity.onItemClick sets all three values under this key.
        agentUserPay = (AgentUserPay) getIntent().getSerializableExtra("agentuserpay");
        zhekou = agentUserPay.getDiscount();
        typeAmount = agentUserPay.getTypeAmount();
        typeName = agentUserPay.getTypeName();
        tvJiebie = (TextView) findViewById(R.id.tv_jiebie);
        tvZhekou = (TextView) findViewById(R.id.tv_zhekou);
        btHuofan = (Button) findViewById(R.id.bt_fanxian_all);
        btAgentpay = (Button) findViewById(R.id.bt_agent_pay);
        btHuofan.setOnClickListener(this);
        btAgentpay.setOnClickListener(this);

        tvJiebie.setText(typeName);
        // The discount is appended after a fixed label as a multiplier. A discount of 0.8 shows
        // the label followed by 0.8.
        tvZhekou.setText("平台服务费×"+zhekou);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_fanxian_all:
                startActivity(new Intent(DailiJieshaoActivity.this, DailiGonlueActivity.class));
                break;
            case R.id.bt_agent_pay:
                Intent intent = new Intent(DailiJieshaoActivity.this, PayAgentActivity.class);
                // This new object carries only the amount and name, so the discount is not passed
                // on. It also goes out under a different key from the one this screen reads.
                AgentUserPay ap = new AgentUserPay();
                ap.setTypeAmount(typeAmount);
                ap.setTypeName(typeName);
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentuserpay1", ap);
                intent.putExtras(bundle);
                startActivity(intent);
                // finish() takes this screen off the back stack, so backing out of the payment
                // screen skips it.
                finish();

                break;
            default:
                break;
        }
    }
}
