/*
 * Binds a list of titled sections to an expandable RecyclerView. Each section's key becomes a
 * group header and its values become child rows. setSections keeps the list here for binding and
 * passes it to setData in the parent adapter; until it is called, groups is empty. The parent
 * calls onExpandChange when a group opens or closes, and that turns the group's arrow.
 */
package com.lanvinia.flowcat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter extends ExpandableSectionAdapter {
    /**
     * Indexed by groupPosition and childPosition in the bind methods, so it must hold the same
     * sections that were passed to setData.
     */
    private List<Section<String, String>> groups = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        View mItemView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.huiyuan_baba_item, parent, false);
        return new GroupViewHolder(mItemView);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        ((ChildViewHolder) holder).title.setText(groups.get(groupPosition).getValues().get(childPosition));
    }

    public void bindChild(ChildViewHolder holder, int groupPosition, int childPosition) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View mItemView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.huiyuan_xiangxi, parent, false);
        return new ChildViewHolder(mItemView);
    }

    @Override
    public void onChildClick(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        bindChild((ChildViewHolder) holder, groupPosition, childPosition);
    }

    /**
     * The arrow turns about its centre over 900 ms: to 0 degrees when expanded and to 180 when
     * collapsed. setFillAfter keeps the final angle after the animation ends, so the arrow stays
     * pointing the new way.
     */
    public void animateArrow(Boolean isExpanded, GroupViewHolder holder, int position) {
        if (isExpanded) {
            RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(900);
            rotateAnimation.setFillAfter(true);
            holder.arrow.setAnimation(rotateAnimation);
            holder.arrow.startAnimation(rotateAnimation);

        } else {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(900);
            rotateAnimation.setFillAfter(true);
            holder.arrow.setAnimation(rotateAnimation);
            holder.arrow.startAnimation(rotateAnimation);

        }

    }

    @Override
    public void onExpandChange(Boolean isExpanded, Object holder, int position) {
        // The holder arrives as Object and must be a GroupViewHolder, as built by
        // onCreateGroupViewHolder.
        animateArrow(isExpanded, ((GroupViewHolder) holder), position);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        ((GroupViewHolder)holder).title.setText(groups.get(groupPosition).getKey());
        ((GroupViewHolder)holder).title.getPaint().setFakeBoldText(true);
    }

    /**
     * The raw List is assigned without a check. Its elements must be Section<String, String>, or
     * the bind methods fail with a ClassCastException when they read keys and values.
     */
    public void setSections(List sections){
        groups = sections;
        setData(sections);
    }
    public class ChildViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        public ChildViewHolder(View mView) {
            super(mView);
            title = (TextView) mView.findViewById(R.id.tv_xiangxi);
        }
    }
    public class GroupViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView arrow;
        public GroupViewHolder(View mView) {
            super(mView);
            title = (TextView) mView.findViewById(R.id.tv_jianyi);
            arrow = (ImageView) mView.findViewById(R.id.iv_zhixiang);

        }
    }
}
