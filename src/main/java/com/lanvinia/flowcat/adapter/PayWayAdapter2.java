/*
 * Shows two payment options from the lv_pay1 layout, with the same selection rules as
 * PayWayAdapter. The list-adapter methods not written here come from BaseListAdapter. Selection
 * lives in checkedStates, keyed by position. The non-clickable radio button only mirrors that
 * selection, and getView checks the first option whenever neither option is selected.
 */
package com.lanvinia.flowcat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseListAdapter;
import com.lanvinia.flowcat.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PayWayAdapter2 extends BaseListAdapter {

    private int[] icons;
    private ArrayList<String> titles;
    private ArrayList<String> descriptions;
    /**
     * Holds position strings mapped to flags. An absent key reads back as null from isChecked and
     * counts as unchecked.
     */
    private HashMap<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    ViewHolder holder = null;

    public PayWayAdapter2(int[] icons, ArrayList<String> titles, ArrayList<String> descriptions) {
        this.icons = icons;
        this.titles = titles;
        this.descriptions = descriptions;
    }

    public Boolean isChecked(int position) {
        return checkedStates.get(String.valueOf(position));
    }

    public void setChecked(int position, boolean checked) {
        checkedStates.put(String.valueOf(position), checked);
    }

    /**
     * Sets every stored entry false and then the chosen position true, leaving exactly one
     * position checked in the map. A redraw is needed before the radio buttons change.
     */
    public void selectOnly(int position) {
        for (String i : checkedStates.keySet()) {
            checkedStates.put(i, false);
        }
        checkedStates.put(String.valueOf(position), true);
    }

    @Override
    public int getCount() {
        // Always two rows, so icons needs two entries and titles and descriptions need two
        // elements each.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.lv_pay1, null);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_zfb);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_way);
            holder.title = (TextView) convertView.findViewById(R.id.tv_way);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_biaoqian);
            holder.description = (TextView) convertView.findViewById(R.id.tv_miaoshu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A reused row may come from the other position, so its contents are set on every call.
        holder.icon.setImageResource(icons[position]);
        holder.title.setText(titles.get(position));
        if (position == 0) {
            holder.tagIcon.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.tagIcon.setVisibility(View.INVISIBLE);
        }
        holder.description.setText(descriptions.get(position));

        holder.radioButton.setClickable(false);

        // Example with states {0: false, 1: true}: position 0 is stored false and shown unchecked
        // because position 1 is checked, and position 1 keeps its check. With an empty map,
        // position 0 ends up checked and position 1 unchecked.
        if (isChecked(position) != null && isChecked(position)) {
            setChecked(position, true);
            holder.radioButton.setChecked(true);
        } else {
            setChecked(position, false);
            if ((isChecked(0) != null && isChecked(0)) || (isChecked(1) != null && isChecked(1))) {
                holder.radioButton.setChecked(false);
            } else {
                // Nothing selected yet: the first option is checked by default
                if (position == 0) {
                    setChecked(position, true);
                    holder.radioButton.setChecked(true);
                } else if (position == 1) {
                    setChecked(position, false);
                    holder.radioButton.setChecked(false);
                }
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public RadioButton radioButton;
        public ImageView icon;
        public TextView title;
        public ImageView tagIcon;
        public TextView description;
    }
}
