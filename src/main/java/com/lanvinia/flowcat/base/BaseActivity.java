/*
 * Base screen that adds itself to the application's activity registry in onCreate and removes
 * itself in onDestroy, so the registry holds only screens not yet destroyed; the toolbar home
 * arrow simply finishes the screen.
 */
package com.lanvinia.flowcat.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * 所有界面的基类：登记到MyApplication，退出时统一关闭
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the activity is initialised before it is registered.
        super.onCreate(savedInstanceState);
        // 登记界面，退出应用时统一finish
        ((MyApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // 已销毁的界面不再留在登记表里
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 标题栏返回箭头关闭当前界面
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
