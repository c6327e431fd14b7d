/*
 * Shows one coupon row per price, labelled as the kind of discount coupon chosen by type. The
 * number shown is the price passed through DeviceUtils.multiplyToMoney with a factor of 10. It
 * appears both in the title and in the discount field.
 */
package com.lanvinia.flowcat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.util.DeviceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DiscountAdapter extends BaseAdapter {

    private ArrayList<Double> prices;
    private int type;

    public DiscountAdapter(ArrayList<Double> prices, int type) {
        this.prices = prices;
        this.type = type;
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the price at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.item_quan, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_liuliangquan);
            holder.discountText = (TextView) convertView.findViewById(R.id.tv_zhekou);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BigDecimal discount = DeviceUtils.multiplyToMoney(prices.get(position), 10);
        // Types 0, 1 and 2 pick the new-user, registered-user and agent coupon titles. For any
        // other value, neither text is set on this call.
        if (type == 0) {
            holder.nameText.setText(discount + "折新人折扣券");
            holder.discountText.setText(discount + "折");
        } else if (type == 1) {
            holder.nameText.setText(discount + "折注册用户折扣券");
            holder.discountText.setText(discount + "折");
        } else if (type == 2) {
            holder.nameText.setText(discount + "折代理折扣券");
            holder.discountText.setText(discount + "折");
        }
        return convertView;
    }

    class ViewHolder {
        public TextView nameText;
        public TextView discountText;
    }
}
