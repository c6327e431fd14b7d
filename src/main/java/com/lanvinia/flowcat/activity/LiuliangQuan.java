/*
 * Shows a one-row list holding the discount passed in the "discount" extra, and lets a logged-in
 * user go on to GetAgentActivity. onCreate reads the discount and two stored login values. From
 * them it builds a user type, and the DiscountAdapter receives both the one-entry list and that
 * type. Tapping the row only closes the screen. The button repeats the login check that onCreate
 * uses: the phone stored under "j", which LoginActivity writes, must be exactly 11 characters
 * long.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.adapter.DiscountAdapter;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.util.DeviceUtils;

import java.util.ArrayList;

public class LiuliangQuan extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Button youhuiButton;
    private ListView quanList;
    private DiscountAdapter quanAdapter;
    private ArrayList<Double> discountValues;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //点击获取优惠
            case R.id.bt_youhui:
                //如果没有登录的话
                if (DeviceUtils.getSharedPreferences().getString("j","").length() != 11){
                    DeviceUtils.showToast("",Toast.LENGTH_SHORT);
                } else {
                    //如果登录的话，打开GetAgentActivity
                    startActivity(new Intent(this, GetAgentActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        setContentView(R.layout.activity_liuliang_quan);
        //初始化控件
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        youhuiButton = (Button) findViewById(R.id.bt_youhui);
        //设置toolbar
        toolbar.setBackgroundColor(Color.parseColor("#e11387cf"));
        toolbarTitle.setText("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        youhuiButton.setOnClickListener(this);

        // 获取流量优惠信息
        final Intent intent = getIntent();
        // When the launching intent carries no "discount" extra, 0.98 is used.
        double quanDiscount = intent.getDoubleExtra("discount", 0.98);
        //是否已经登录
        String loginTel = DeviceUtils.getSharedPreferences().getString("j", "");
        //用户类型
        int userType = DeviceUtils.getSharedPreferences().getBoolean("isTAgent",false) ? 2 : loginTel.length() == 11 ? 1 : 0;
        if (discountValues == null) {
            discountValues = new ArrayList<Double>();
        }
        // add discount value
        discountValues.clear();
        discountValues.add(quanDiscount);
        quanList = (ListView) findViewById(R.id.lv_choose_quan);
        // setup adapter
        if (quanAdapter == null) {
            // The adapter keeps the list it is given and gets the user type only here, so a later
            // change to the type does not reach this adapter.
            quanAdapter = new DiscountAdapter(discountValues, userType);
        }
        quanList.setAdapter(quanAdapter);
        quanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row closes the screen the same way, and the position is not used.
                finish();
            }
        });
    }
}
