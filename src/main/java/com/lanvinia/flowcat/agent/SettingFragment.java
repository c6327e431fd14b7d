/*
 * Builds the "more" page: a four-entry settings list with a floating-window toggle in its first
 * row, plus an exit button. The inflated view and the adapter are created once and reused across
 * onCreateView calls, so the view is detached from any earlier parent before it is returned. After
 * the list lays out, the toggle is synced from the shared "open" preference, and
 * SpeedCalculationService is started when that preference is on. After that, user toggles rewrite
 * the preference and start or stop the service.
 */
package com.lanvinia.flowcat.agent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.adapter.SettingAdapter;
import com.lanvinia.flowcat.activity.AboutActivity;
import com.lanvinia.flowcat.activity.JiqiaoActivity;
import com.lanvinia.flowcat.activity.KefuActivity;
import com.lanvinia.flowcat.activity.PersonerActivity;
import com.lanvinia.flowcat.base.MyApplication;
import com.lanvinia.flowcat.service.SpeedCalculationService;
import com.lanvinia.flowcat.util.DeviceUtils;

import java.util.ArrayList;

/**
 *
 * 模块名称 : SettingFragment
 * 功能描述 : 更多Fragment页面
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Row titles handed to SettingAdapter in this order.
     */
    private String[] menuTitles = {"个人中心", "省流教程", "关于", "在线客服"};
    private ListView listView;
    private Button exitButton;
    private SettingAdapter adapter;
    private ArrayList<String> items;
    /**
     * Kept across view re-creations, so later onCreateView calls return the same view.
     */
    private View rootView;


    /**
     * 初始化Fragment页面
     *
     * @param inflater           布局加载器
     * @param container          父容器
     * @param savedInstanceState
     * @return 页面视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent. Attaching the reused view again while it is still in
        // its old parent would throw IllegalStateException, so it is removed from that parent
        // first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.setting_fragment, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if (parent != null) {
            parent.removeView(rootView);
        }
        listView = (ListView) rootView.findViewById(R.id.lv_setting);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 to 4 each open one page; any other position, including 0, does
                // nothing.
                switch (position) {
                    case 1:
                        Intent persional = new Intent(getActivity(), PersonerActivity.class);
                        startActivity(persional);
                        break;
                    case 2:
                        Intent jiqiao = new Intent(getActivity(), JiqiaoActivity.class);
                        startActivity(jiqiao);
                        break;
                    case 3:
                        Intent guanyu = new Intent(getActivity(), AboutActivity.class);
                        startActivity(guanyu);
                        break;
                    case 4:
                        Intent kefu = new Intent(getActivity(), KefuActivity.class);
                        startActivity(kefu);
                        break;
                }
            }
        });

        // Built only the first time, so later calls reattach the same item list and adapter to the
        // ListView.
        if (adapter == null) {
            items = new ArrayList<>();
            for (int i = 0; i < menuTitles.length; i++) {
                items.add(menuTitles[i]);
            }
            adapter = new SettingAdapter(getActivity(), items);
        }
        listView.setAdapter(adapter);

        // Posted so it runs after the list has created its rows; before layout, getChildAt(0)
        // returns null.
        listView.post(new Runnable() {
            @Override
            public void run() {

                ToggleButton floatingToggle = (ToggleButton) listView.getChildAt(0).findViewById(R.id.tb_xuanfu);

                // "open" stores 0 for on and 1 for off, and a missing key reads as 0. On first
                // launch, therefore, the toggle shows checked and the service starts. Any other
                // stored value leaves the toggle as the layout set it.
                switch (DeviceUtils.getSharedPreferences().getInt("open", 0)) {
                    case 0:
                        floatingToggle.setChecked(true);
                        getActivity().startService(new Intent(DeviceUtils.getContext(), SpeedCalculationService.class));
                        break;
                    case 1:
                        floatingToggle.setChecked(false);
                        break;
                }
                floatingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // 只响应用户手动切换
                        if (buttonView.isPressed()) {
                            // Reached only for real presses: setChecked called from code leaves
                            // isPressed false, so it neither rewrites the preference nor starts or
                            // stops the service. commit writes synchronously before the service
                            // call.
                            SharedPreferences.Editor edit = DeviceUtils.getSharedPreferencesEditor();
                            if (isChecked) {
                                edit.putInt("open", 0).commit();
                                getActivity().startService(new Intent(DeviceUtils.getContext(), SpeedCalculationService.class));
                            } else {
                                edit.putInt("open", 1).commit();
                                getActivity().stopService(new Intent(DeviceUtils.getContext(), SpeedCalculationService.class));
                            }
                        }
                    }
                });

            }
        });

        exitButton = (Button) rootView.findViewById(R.id.bt_exit);
        exitButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * 点击监听
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Only the exit button uses this listener, so no id check is needed. The click calls the
        // application's onTerminate directly.
        MyApplication myApplication = (MyApplication) getActivity().getApplication();

        myApplication.onTerminate();
    }
}
