/*
 * RecyclerView adapter that lists data-package offers, one row per NewPrinceFlow.ResultCodeBean,
 * with a title built from price and size plus a price line. Each row view is created with the
 * adapter itself as its click listener. onBindViewHolder stores the row position in the view's
 * tag, so onClick can report it to the registered OnItemClickListener.
 */
package com.lanvinia.flowcat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.bean.NewPrinceFlow;

import java.util.List;

public class FlowPriceAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private  List<NewPrinceFlow.ResultCodeBean> flows;
    private OnItemClickListener listener=null;

    public FlowPriceAdapter(List<NewPrinceFlow.ResultCodeBean> flows){
        this.flows=flows;

    }
    @Override
    public int getItemCount() {
        return flows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_llb,parent,false);
        // One listener instance serves every row; the row is identified later from the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);

        return new FlowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String price = flows.get(position).getFlow_Price();
        String size = flows.get(position).getFlow_Size();
         // The size is parsed as an integer number of megabytes, so a non-numeric size makes
         // parseInt throw. Whole multiples of 1024 are shown in GB, so 2048 gives 2GB while 1500
         // stays 1500M.
         int flowSize=Integer.parseInt(size);
        if (flowSize>=1024 && flowSize%1024==0){
            ((FlowViewHolder)holder).titleText.setText(price+"元"+flowSize/1024+"GB全国流量加餐包");
        }else{
            ((FlowViewHolder)holder).titleText.setText(price+"元"+size+"M全国流量加餐包");
        }
        ((FlowViewHolder) holder).priceText.setText("售价:"+price+"￥");
        // Updated on every bind, so a recycled view reports its current position rather than the
        // one it was created for.
        holder.itemView.setTag(position);

    }
    @Override
    public void onClick(View v) {
        // Clicks are dropped until setOnItemClickListener is called.
        if (listener!=null){
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    public class FlowViewHolder extends RecyclerView.ViewHolder {
        TextView titleText,priceText;

        public FlowViewHolder(View itemView) {
            super(itemView);
            titleText=(TextView)itemView.findViewById(R.id.tv_xiangqi);
            priceText=(TextView)itemView.findViewById(R.id.tv_shoujia);
        }
    }
    public interface OnItemClickListener{
        void onItemClick(View view, int position);

    }
}
