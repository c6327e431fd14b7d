/*
 * Abstract RecyclerView adapter that shows a list of groups, each with a header row and child rows
 * that appear only while that group is expanded. setData stores the sections and resets one
 * collapsed flag per section. getItemCount and getFlatPosition walk those flags to turn an adapter
 * position into either a group header or a child of a given group. onCreateViewHolder and
 * onBindViewHolder dispatch on that result to the subclass's abstract group and child hooks, and a
 * header click flips its flag and reports the inserted or removed child range. The flags and
 * sections lists must stay the same length, which setSections keeps by rebuilding the flags.
 */
package com.lanvinia.flowcat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableSectionAdapter<GVH,SVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One flag per section, in the same order as sections; true means the group's children are
     * counted and shown. Rebuilt as all false whenever data is set.
     */
    private List<Boolean> expandedStates = new ArrayList<Boolean>();// 用于存储分组的展开与折叠状态，默认为折叠状态
    private List<Section> sections = new ArrayList<Section>();//保存一个存放了所有分组和孩子的集合

    /**
     * Replaces the whole data set, so every group starts collapsed again; the flags must be
     * rebuilt before notifyDataSetChanged because the item count is read from them.
     */
    private final void setSections(List sections) {
        this.sections = sections;
        expandedStates.clear();
        initExpandedStates(expandedStates);
        notifyDataSetChanged();
    }

    /**
     * Walks the groups in order, counting one row for each header plus its children when expanded,
     * until the running count reaches or passes the position. Example: group 0 expanded with 2
     * children and group 1 collapsed; position 2 finds count 3 at group 1, so it is child
     * 2-(3-2)=1 of group 0, while position 3 is the header of group 1.
     */
    private FlatPosition getFlatPosition(int position) {

        FlatPosition flatPosition = new FlatPosition();
        int count = 0;//计数变量从0开始
        int i;
        for (i = 0; i < expandedStates.size(); i++) {
            if (count == position) {
                flatPosition.setType(0);
                flatPosition.setGroupIndex(i);//给扁平类设置组头索引
                break;
            } else if (count > position) {
                flatPosition.setType(1);
                flatPosition.setGroupIndex(i - 1);//给扁平类设置组索引
                flatPosition.setChildIndex(position - (count - sections.get(i - 1).getValues().size()));//当前位置-前面孩子的总数
                break;
            }

            ++count;
            if (expandedStates.get(i)) {
                count += sections.get(i).getValues().size();//count累计当前组所有的子条目数

            }
        }

        // The loop ran out, so the position lies in the last group's children. Example: group 0
        // expanded with 2 children and group 1 expanded with 3; position 5 ends with count 7,
        // giving child 5-(7-3)=1 of group 1.
        if(i>=expandedStates.size()){
            flatPosition.setGroupIndex(i-1);
            flatPosition.setType(1);
            flatPosition.setChildIndex(position-(count-sections.get(i-1).getValues().size()));
        }

        return flatPosition;
    }

    /*
    *初始化展开的条目
    */
    private void initExpandedStates(List list) {

        for (int i = 0; i < sections.size(); i++) {
            list.add(false);
        }
    }

    @Override
    public final int getItemCount() {

        int count = 0;
        // Empty flags mean no data has been set, giving 0 rows. Otherwise each group adds one
        // header row plus its child count when expanded; for example, 2 children expanded and 4
        // collapsed give 3+1=4.
        if (expandedStates.size() != 0) {
            for (int i = 0; i < sections.size(); i++) {
                if (expandedStates.get(i)) {//当前条目展开了
                    count = count + sections.get(i).getValues().size() + 1;//每部分数量，分组长度+孩子长度。

                } else {
                    count = count + 1;
                }
            }
        }
        return count;
    }



    @Override
    public final int getItemViewType(int position) {
     // Type 0 is a group header and type 1 a child row; onCreateViewHolder relies on only these
     // two values.
     return getFlatPosition(position).getType();

    }
    public  abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    /**
     *将onCreateViewHolder按类型分派给onCreateGroupViewHolder和onCreateChildViewHolder
     */

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder holder=null;
        if(viewType==0){
            holder=onCreateGroupViewHolder(parent);
        }else if(viewType==1){
            holder=onCreateChildViewHolder(parent);
        }
        return holder;
    }
    /**
    将onBindViewHolder绑定中的四个抽象方法
    */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
           // Captured at bind time and reused by the click listeners below; the group index stays
           // correct because expanding or collapsing moves rows but never renumbers groups.
           final FlatPosition flatPosition=getFlatPosition(position);
           final Section section=sections.get(flatPosition.getGroupIndex());
        if(flatPosition.getType()==0){

            onBindGroupViewHolder(holder,flatPosition.getGroupIndex());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   int groupIndex=flatPosition.getGroupIndex();
                    //如果当前分组未展开
                    if(!expandedStates.get(groupIndex)){
                        // The hook receives the state before the toggle: false when the group is
                        // about to expand, true when it is about to collapse.
                        onExpandChange(false,(GVH)holder,groupIndex);
                        // The flag is changed before notifying, so getItemCount already includes
                        // the new child rows when RecyclerView asks; the range starts just after
                        // the header row.
                        expandedStates.set(groupIndex,true);
                        notifyItemRangeInserted(holder.getAdapterPosition() + 1, section.getValues().size());
                    }else{//当前分组已展开，折叠时传入true
                        onExpandChange(true,(GVH)holder,groupIndex);
                        expandedStates.set(groupIndex,false);
                        notifyItemRangeRemoved(holder.getAdapterPosition() + 1, section.getValues().size());

                    }
                }
            });
        }else if(flatPosition.getType()==1){

            onBindChildViewHolder(holder,flatPosition.getGroupIndex(),flatPosition.getChildIndex());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildClick((SVH)holder,flatPosition.getGroupIndex(),flatPosition.getChildIndex());
                }
            });
        }
    }

        public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder,int groupIndex, int childIndex);
        public abstract void onExpandChange(Boolean isExpand,GVH holder,int groupIndex);
        public abstract  RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);
        public abstract  void onChildClick(SVH holder,int groupIndex, int childIndex);
        /**
         * Public entry point for data; the list is expected to hold Section objects and replaces
         * any earlier data.
         */
        public  void setData(List list) {
            setSections(list);
        }
        public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder,int groupIndex);

    /**
     * Holds a group key and its child values; only the size and order of values affect row
     * positions.
     */
    public static final class Section<K,V> {

        private K key;
        private List<V> values;

        public Section(K key,List<V> values) {
            this.key = key;
            this.values = values;
        }

        public K getKey() {
            return key;
        }

        public List<V> getValues() {
            return values;
        }
    }

    /**
     * 需要如同group和children中有重复的条目应使用一个int类型的变量type去区分
     */
    private static class FlatPosition {
        /**
         * 0 for a group header and 1 for a child row, matching the view types.
         */
        private int type;

        private int groupIndex=0;
        private int childIndex=-1;//默认为-1，当为分组时

        public FlatPosition() {
        }

        public int getType(){
            return type;
        }

        public void setType(int type){
            this.type=type;
        }

        public int getGroupIndex() {
            return groupIndex;
        }

        public void setGroupIndex(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        public int getChildIndex() {
            return childIndex;
        }

        public void setChildIndex(int childIndex) {
            this.childIndex = childIndex;
        }

    }
}
