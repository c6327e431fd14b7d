/*
 * Fills a menu list with one text row per item and a closing logout row. getView picks one of two
 * layouts by view type. Menu rows open a screen or share according to their position, and two of
 * them require a login, judged from the stored "j" preference. The logout row clears several
 * login-related preferences. All preference reads and writes go through DeviceUtils.
 */
package com.lanvinia.flowcat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.activity.PayDetailsResultActivity;
import com.lanvinia.flowcat.activity.WanActivity;
import com.lanvinia.flowcat.activity.XiugaiActivity;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.ShareHelper;

import java.util.ArrayList;

/**
 * 菜单列表，最后一行为退出登录按钮
 */
public class MenuAdapter extends BaseAdapter {
    private ArrayList<String> items;
    private Context context;

    public MenuAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // With 4 items there are 5 rows. Position 4 is the logout row, which getItem reports as
        // the Integer 4 rather than a string.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == items.size() ? position : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter reports one view type by default, so this gives 2, matching the values 0 and
        // 1 from getItemViewType. The list recycles views only within a type, so the logout row is
        // never handed a menu row to reuse.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // The switch covers both values getItemViewType can return, so holder and convertView are
        // always set before the method returns.
        switch (type) {
            case 0:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.quit, null);
                    holder.quitButton = (Button) convertView.findViewById(R.id.bt_quit);
                    convertView.setTag(holder);
                    // Attached once, when the row is inflated. That is enough because the logout
                    // row shows nothing that depends on position.
                    holder.quitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isLoggedOut()) {
                                Toast.makeText(DeviceUtils.getContext(), "你暂未登录", Toast.LENGTH_SHORT).show();
                            } else {
                                // Each key is committed separately. The agent flag and "jtwo" are
                                // cleared, "isLogin" becomes false, "j" gets the placeholder that
                                // isLoggedOut treats as logged out, and the type name is reset to
                                // the ordinary-user label.
                                DeviceUtils.getSharedPreferencesEditor().putBoolean("isTAgent", false).commit();
                                DeviceUtils.getSharedPreferencesEditor().putString("jtwo", "").commit();
                                DeviceUtils.getSharedPreferencesEditor().putBoolean("isLogin", false).commit();
                                DeviceUtils.getSharedPreferencesEditor().putString("j", "请登录").commit();
                                DeviceUtils.getSharedPreferencesEditor().putString("typeName", "普通用户").commit();
                                Toast.makeText(DeviceUtils.getContext(), "退出登录成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            case 1:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.open, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.iv_goto);
                    holder.text = (TextView) convertView.findViewById(R.id.tv_open);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // A reused row may come from another position: its title and action are set again.
                holder.text.setText(items.get(position));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Actions are fixed by position: 0 opens payment details without a
                        // login check, 1 and 2 need a login, and 3 shares. The position used
                        // is the one this row was last bound to.
                        if (position == 0) {
                            Intent intent = new Intent(context, PayDetailsResultActivity.class);
                            context.startActivity(intent);
                        } else if (position == 1) {
                            if (isLoggedOut()) {
                                Toast.makeText(DeviceUtils.getContext(), "登录后操作", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(context, WanActivity.class);
                                context.startActivity(intent);
                            }
                        } else if (position == 2) {
                            if (isLoggedOut()) {
                                Toast.makeText(DeviceUtils.getContext(), "登录后操作", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(context, XiugaiActivity.class);
                                context.startActivity(intent);
                            }
                        } else if (position == 3) {
                            // Sharing needs no login check.
                            ShareHelper.showShare();
                        }
                    }
                });
        }

        return convertView;
    }

    // Under key "j", an empty string means never logged in. Logout stores "请登录" there instead of
    // clearing it; both count as not logged in.
    private static boolean isLoggedOut() {
        String loginPhone = DeviceUtils.getSharedPreferences().getString("j", "");
        return "".equals(loginPhone) || "请登录".equals(loginPhone);
    }

    class ViewHolder {
        public ImageView icon;
        public TextView text;
        public Button quitButton;
    }
}
