/*
 * Shows the details of one finished transaction passed in by the previous screen and lets the user
 * open a question dialog about it. onCreate copies the "phone", "time", "xiangqing" and "jiage"
 * intent extras into four text views and wires two clickable views to onClick, which creates and
 * shows a new TopUpQuestionDialog. The dialog reports its close button through onCloseClicked,
 * which dismisses the dialog held in questionDialog. Leaving by the back key or the toolbar's up
 * arrow first writes false to the "isWeixin" preference and then finishes.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.agent.TopUpQuestionDialog;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.util.DeviceUtils;

public class PayResultOne extends BaseActivity implements View.OnClickListener, TopUpQuestionDialog.TopUpQuestionCloseListener {
    private Toolbar toolbar;
    private TextView titleText;
    /**
     * Holds the most recently shown dialog; onCloseClicked relies on onClick having set it, since
     * nothing else assigns it.
     */
    private TopUpQuestionDialog questionDialog;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The share icon and the underlined text open the same dialog under the same tag; each
            // click makes a new instance and replaces the stored reference.
            case R.id.iv_fenxiang:
                questionDialog = new TopUpQuestionDialog();
                questionDialog.show(getFragmentManager(), "myYiwenFragment");
                break;
            case R.id.tv_yiwen:
                questionDialog = new TopUpQuestionDialog();
                questionDialog.show(getFragmentManager(), "myYiwenFragment");
                break;
        }
    }

    @Override
    public void onCloseClicked() {
        questionDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#e11387cf"));
        titleText.setText("交易详情");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        ImageView fenXiang = (ImageView) findViewById(R.id.iv_fenxiang);
        TextView yiwen = (TextView) findViewById(R.id.tv_yiwen);
        TextView name = (TextView) findViewById(R.id.tv_name);
        TextView time = (TextView) findViewById(R.id.tv_time);
        TextView phone = (TextView) findViewById(R.id.tv_phone);
        TextView money = (TextView) findViewById(R.id.tv_money);
        Intent intent = getIntent();//收到上一个页面发来的intent
        // Extras are read by these exact keys, so the sending screen must put them under the same
        // names.
        String phoneTheOne = intent.getStringExtra("phone");
        String timeTheOne = intent.getStringExtra("time");
        String nameTheOne = intent.getStringExtra("xiangqing");
        String moneyTheOne = intent.getStringExtra("jiage");
        name.setText(nameTheOne);
        time.setText(timeTheOne);
        phone.setText(phoneTheOne);
        money.setText(moneyTheOne);
        fenXiang.setOnClickListener(this);
        yiwen.setOnClickListener(this);
        yiwen.getPaint().setUnderlineText(true);  //设置下划线
        yiwen.getPaint().setAntiAlias(true);  //抗锯齿
    }

    //按返回键时清除标志并关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back-key event of a press; repeated events fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // commit writes synchronously, so the cleared flag is stored before finish closes the
            // screen.
            DeviceUtils.getSharedPreferencesEditor().putBoolean("isWeixin",false).commit();
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                DeviceUtils.getSharedPreferencesEditor().putBoolean("isWeixin",false).commit();
                finish();
                break;
            default:
                break;
        }
        // The super call still runs after finish in the home case.
        return super.onOptionsItemSelected(item);
    }
}
