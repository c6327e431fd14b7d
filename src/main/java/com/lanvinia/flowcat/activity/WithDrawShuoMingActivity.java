/*
 * Shows a static explanation screen opened from WithDrawActivity: onCreate inflates its layout,
 * installs the toolbar as the action bar, writes the title into toolbarTitle and enables the up
 * arrow.
 */
package com.lanvinia.flowcat.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;

public class WithDrawShuoMingActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_shuo_ming);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("结算说明");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // The action bar's own title is blanked so only toolbarTitle's text shows.
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
