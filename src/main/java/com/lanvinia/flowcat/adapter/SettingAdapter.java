/*
 * ListView adapter for a settings screen whose first row is a toggle switch and whose remaining
 * rows show the given strings. Positions are shifted by one: position 0 is the toggle row and
 * position n shows items[n-1], so the count is the list size plus one. getItemViewType separates
 * the two layouts, so getView only receives a recycled view of the matching kind and can reuse its
 * SettingHolder from the view tag.
 */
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
        // One extra row for the toggle at the top, so an empty list still gives a single row.
        return items.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // The toggle row has no string, so its position (0) is returned instead.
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
        // BaseAdapter reports one type, so this gives the two types used by getItemViewType.
        return super.getViewTypeCount() + 1;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //首先分派类型
        int type = getItemViewType(position);
        switch (type) {
        //根据类型分别处理，重用
      case 0:
            SettingHolder toggleHolder=null;
            if(convertView==null){
                toggleHolder=new SettingHolder();
                // Inflated with a null parent, so the root layout parameters from the layout file
                // are not applied; this holder keeps only the toggle.
                convertView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.setting_item1, null);
                toggleHolder.toggleButton=(ToggleButton)convertView.findViewById(R.id.tb_xuanfu);
                convertView.setTag(toggleHolder);
            }else{
                toggleHolder=(SettingHolder)convertView.getTag();
            }

            break;
        case 1:
            SettingHolder rowHolder=null;
            if(convertView==null){
                rowHolder=new SettingHolder();
                convertView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.setting_item2, null);
                rowHolder.titleText=(TextView) convertView.findViewById(R.id.tv_set);
                rowHolder.arrowIcon=(ImageView) convertView.findViewById(R.id.iv_go);
                convertView.setTag(rowHolder);
            }else{
                rowHolder=(SettingHolder)convertView.getTag();
            }
            // The text is set on every call because a recycled row may have shown a different
            // item.
            rowHolder.titleText.setText(items.get(position-1));
            break;
        }
        return convertView;
    }

    /**
     * Shared holder for both row kinds; each kind fills only the fields its layout has.
     */
    class SettingHolder {
        public  TextView titleText;
        public ToggleButton toggleButton;
        public ImageView arrowIcon;
    }


}
