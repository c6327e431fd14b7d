/*
 * Feeds a RecyclerView with a header row, one row per agent price level, and two fixed rows after
 * them. Position 0 uses the header layout. Every other position uses the item layout, whose text
 * is either the agent's type name or one of two fixed labels. Clicks go to an optional listener,
 * with the position shifted down by one.
 */
package com.lanvinia.flowcat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.bean.MyAgentPrice;
import com.lanvinia.flowcat.util.DeviceUtils;

import java.util.ArrayList;

public class AgentLevelAdapter extends RecyclerView.Adapter {

    private ArrayList<MyAgentPrice> agents;
    private OnItemClickListener listener;

    public AgentLevelAdapter(ArrayList<MyAgentPrice> agents) {
        this.agents = agents;
    }

    @Override
    public int getItemCount() {
        // One header plus two fixed trailing rows. With 3 agents there are 6 rows: 0 is the
        // header, 1 to 3 are the agents, and 4 and 5 are the fixed labels.
        return agents.size() + 1 + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View headerView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.agent_header, null);
            return new HeaderViewHolder(headerView);
        } else {
            View itemView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.agent_item, null);
            return new AgentViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (!isHeader(position)) {
            // Agent rows sit one below their list index because of the header, so position 3 shows
            // agents.get(2).
            if (position <= agents.size()) {
                ((AgentViewHolder) holder).levelText.setText(agents.get(position - 1).getTypeName());
            }else if (position == agents.size() + 1){
                ((AgentViewHolder) holder).levelText.setText("代理机制");

            }else if (position == agents.size() + 2){
                ((AgentViewHolder) holder).levelText.setText("升级代理");
            }
            // The listener is read at bind time, so one set after a row is bound reaches that row
            // only when it is bound again. It receives position minus one: agents get their list
            // index, and the two fixed rows get agents.size() and agents.size() + 1.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position - 1);
                    }
                });
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AgentViewHolder extends RecyclerView.ViewHolder {
        public TextView levelText;

        public AgentViewHolder(View itemView) {
            super(itemView);
            levelText = (TextView) itemView.findViewById(R.id.tv_agent_level);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public boolean isHeader(int position) {
        // Header is always at 0 position
        return position == 0;
    }
}
