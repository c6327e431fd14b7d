/*
 * Builds the personal-center screen: an orange toolbar titled "个人中心" with an up arrow, and a
 * ListView filled with four fixed menu entries through a MenuAdapter. loadMenu runs from onCreate
 * after the list view has been found.
 */
package com.lanvinia.flowcat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.adapter.MenuAdapter;
import com.lanvinia.flowcat.base.BaseActivity;

import java.util.ArrayList;

public class PersonerActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleText;
    private ListView listView;
    /**
     * The order here is the order the entries appear in the list, from top to bottom.
     */
    private String[] menuTitles = {"充值记录", "用户信息", "修改密码", "分享软件"};
    private ArrayList<String> menuItems;
    private MenuAdapter menuAdapter;

    private void loadMenu() {
        // Builds the item list and adapter only on the first call; later calls reattach the
        // existing adapter instead of rebuilding it.
        if (menuAdapter == null) {
            menuItems = new ArrayList<>();
            for (int i = 0; i < menuTitles.length; i++) {
                menuItems.add(i, menuTitles[i]);
            }
            menuAdapter = new MenuAdapter(menuItems, this);
        }
        listView.setAdapter(menuAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personer);

        //页面创建完毕时初始化所有的 View 控件
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        titleText.setText("个人中心");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        listView =(ListView) findViewById(R.id.lv_personer);
        loadMenu();
    }
}
