/*
 * Shows the activity_kefu layout under a toolbar set as the support action bar. The default title
 * is blanked so the toolbar_title TextView carries the heading, and the up arrow is enabled;
 * nothing else runs.
 */
package com.lanvinia.flowcat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;

public class KefuActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        titleText.setText("在线客服");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
