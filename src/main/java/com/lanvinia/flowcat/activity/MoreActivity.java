/*
 * Screen that only shows the activity_more layout and has no controls, listeners or data of its
 * own.
 */
package com.lanvinia.flowcat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvinia.flowcat.R;

//更多界面
public class MoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        setContentView(R.layout.activity_more);
    }
}
