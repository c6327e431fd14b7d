/*
 * Shows a speed test result passed in through the launching Intent. The two strings of the
 * "huibao" extra are displayed as given, and calculate() parses them into a broadband figure and a
 * ranking sentence. onCreate must bind bandwidth and description before calling calculate(),
 * because calculate() writes into both. Both buttons go through onClick. One stores a preference
 * flag and closes the screen. The other opens GetAgentActivity only when the stored "j" value is
 * 11 characters long.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.bean.Huibao;
import com.lanvinia.flowcat.util.DeviceUtils;

public class HuibaoActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleText;

    private TextView bandwidth;
    private TextView description;

    /**
     * shang and xia keep the raw extra strings, unit text included; calculate() strips its own
     * copies down to digits and dots.
     */
    private String shang;
    private String xia;

    private Button choose;
    private Button chongzhi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huibao);
        initView();

        Intent intent = getIntent();
        // The extra must be present: getSerializableExtra returns null when it is absent, and the
        // getShang() call on the next line would then throw.
        Huibao huibao = (Huibao) intent.getSerializableExtra("huibao");

        shang = huibao.getShang();
        xia = huibao.getXia();

        TextView shangLiu = (TextView) findViewById(R.id.tv_shang);
        TextView xiaLiu = (TextView) findViewById(R.id.tv_xia);

        bandwidth = (TextView) findViewById(R.id.one);
        description = (TextView) findViewById(R.id.two);

        choose = (Button) findViewById(R.id.bt_chon);
        chongzhi = (Button) findViewById(R.id.iv_chongzhi);

        choose.setOnClickListener(this);
        chongzhi.setOnClickListener(this);


        // Runs after bandwidth and description are found, since calculate() sets the text of both.
        calculate();

        shangLiu.setText(shang);
        xiaLiu.setText(xia);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("网络测速");
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Blanking the action bar title leaves the toolbar_title TextView as the only visible
        // heading.
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void calculate(){
        // Only digits and dots survive, so "12.5MB/s" becomes "12.5"; a string with no digits
        // makes parseDouble throw NumberFormatException.
        String shang = this.shang.replaceAll("[^0-9.]", "");
        String xia = this.xia.replaceAll("[^0-9.]", "");
        double shangdata = Double.parseDouble(shang);
        double xiadata = Double.parseDouble(xia);
        double totalData = xiadata + shangdata;

        // The unit comes from the first string alone. If it contains "MB", the sum counts as
        // megabytes: for example 1.5 + 0.8 = 2.3, truncated to 2, times 10 gives "20M".
        if (this.shang.contains("MB")){
            int res = (int) totalData;
            res = res * 10;

            // Truncating before multiplying sends any megabyte sum below 1 to this fixed branch.
            if (res == 0) {
                bandwidth.setText("相当于 " + "6M" + " 宽带");
                description.setText("领先全国60%的用户，当前网速可以看标清电影");
            } else{
                bandwidth.setText("相当于 " + res + "M" + " 宽带");
                description.setText("领先全国90%的用户，当前网速可以流畅看高清电影");
            }
        }else {
            // Otherwise the sum is divided by 1024. For example 300 + 500 = 800, and 800 / 1024 =
            // 0.78, truncated to 0, so the fixed "3M" text shows; every sum below 1024 lands
            // there.
            int res = (int) (totalData / 1024);
            res = res * 10;

            if (res == 0) {
                bandwidth.setText("相当于 " + "3M" +" 宽带");
                description.setText("领先全国30%的用户，当前网速可以进行聊天等低耗流行为");
            } else {
                bandwidth.setText("相当于 " + res + "M" + " 宽带");
                description.setText("领先全国50%的用户，当前网速可以浏览网页");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_chon:
                // commit() writes the value synchronously, before finish() closes the screen.
                DeviceUtils.getSharedPreferencesEditor().putInt("huibaoactivity",6).commit();
                finish();
                break;
            case R.id.iv_chongzhi:
                String phone = DeviceUtils.getSharedPreferences().getString("j", "");

                // Only a stored value of exactly 11 characters opens GetAgentActivity; an absent
                // or shorter value shows the login toast and keeps this screen open.
                if (phone.length() == 11){
                    Intent intent = new Intent(this,GetAgentActivity.class);
                    startActivity(intent);
                    // Finishing means Back from GetAgentActivity does not return to this result
                    // screen.
                    finish();
                }else {
                    DeviceUtils.showToast("请先登录",Toast.LENGTH_SHORT);
                }

                break;
        }
    }
}
