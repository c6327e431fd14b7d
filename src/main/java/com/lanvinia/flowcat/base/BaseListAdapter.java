/*
 * Adapter base whose getItem returns the boxed position and getItemId the position itself;
 * subclasses still supply getCount and getView.
 */
package com.lanvinia.flowcat.base;

import android.widget.BaseAdapter;

/**
 * ListView适配器基类：条目和id默认就是位置
 */
public abstract class BaseListAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
