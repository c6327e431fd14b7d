package com.lanvinia.flowcat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.util.DeviceUtils;

import java.util.ArrayList;

public class SettingAdapter extends BaseAdapter {
    private ArrayList<String> items;
    public Context context;
    public SettingAdapter(Context context, ArrayList<String> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size()+1;
    }

    @Override
    public Object getItem(int position) {
        if(position==0){
            return position;
        }else{
            return items.get(position-1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        if (position==0){
            return 0;
        }else{
            return 1;
        }
    }
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //首先分派类型
        int type = getItemViewType(position);
        switch (type) {
        //根据类型分别处理，重用
      case 0:
            SettingHolder holder1=null;
            if(convertView==null){
                holder1=new SettingHolder();
                convertView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.setting_item1, null);
                holder1.toggleButton=(ToggleButton)convertView.findViewById(R.id.tb_xuanfu);
                convertView.setTag(holder1);
            }else{
                holder1=(SettingHolder)convertView.getTag();
            }

            break;
        case 1:
            SettingHolder holder2=null;
            if(convertView==null){
                holder2=new SettingHolder();
                convertView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.setting_item2, null);
                holder2.titleText=(TextView) convertView.findViewById(R.id.tv_set);
                holder2.arrowIcon=(ImageView) convertView.findViewById(R.id.iv_go);
                convertView.setTag(holder2);
            }else{
                holder2=(SettingHolder)convertView.getTag();
            }
            holder2.titleText.setText(items.get(position-1));
            break;
        }
        return convertView;
    }

    class SettingHolder {
        public  TextView titleText;
        public ToggleButton toggleButton;
        public ImageView arrowIcon;
    }


}
