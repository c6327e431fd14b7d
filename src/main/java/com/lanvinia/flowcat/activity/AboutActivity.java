/*
 * Shows the static about screen. It inflates the layout, colors the toolbar with a fixed ARGB
 * value, installs it as the support action bar with an up arrow, and shows the title in the
 * toolbar's own TextView.
 */
package com.lanvinia.flowcat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTv = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        // The action bar calls below depend on this toolbar being installed first, and actionBar
        // is used without a null check.
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        //去掉标题文字
        actionBar.setTitle("");
        // 添加返回图标
        actionBar.setDisplayHomeAsUpEnabled(true);
        titleTv.setText("关于");

    }
}
