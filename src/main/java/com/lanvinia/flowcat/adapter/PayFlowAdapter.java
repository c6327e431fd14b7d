/*
 * RecyclerView adapter for a list of past orders (PayFlow) that fills each row with package size,
 * discount, phone, order and batch numbers, type and payment status. The row's button starts a
 * repurchase: it queries the remote price list for the order's phone, province and operator, and
 * picks the entry whose size matches the order's packet size. It then packs the details into a
 * UserPay and opens PayDetails with it. The Context passed to the constructor is used to start
 * that activity, and userPhone is a single field shared by all rows, overwritten on each button
 * press.
 */
package com.lanvinia.flowcat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.activity.PayDetails;
import com.lanvinia.flowcat.bean.NewPrinceFlow;
import com.lanvinia.flowcat.bean.PayFlow;
import com.lanvinia.flowcat.bean.UserPay;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class PayFlowAdapter extends RecyclerView.Adapter {
    private ArrayList<PayFlow> flows;
    private Context context;
    private String userPhone;
    public PayFlowAdapter(ArrayList<PayFlow> flows,Context context){
        this.flows=flows;
        this.context=context;

    }
    @Override
    public int getItemCount() {
        return flows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_dingdan,parent,false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Copied into finals so the click and network callbacks use this row's values as captured
        // when it was bound.
        final int packetSize=flows.get(position).getPacketSize();
        final String province = flows.get(position).getProvince();
        final String mobilePhone = flows.get(position).getMobilePhone();
        final String operator = flows.get(position).getOperator();
       ((OrderViewHolder)holder).packetText.setText(flows.get(position).getPayment()+"元"+packetSize+"MB全国流量加油包");
       ((OrderViewHolder)holder).discountText.setText(flows.get(position).getActualDiscount()+"折");
       ((OrderViewHolder)holder).phoneText.setText("充值手机"+province+" "+mobilePhone);
       ((OrderViewHolder)holder).orderText.setText("订单号："+flows.get(position).getOrderNo());
       ((OrderViewHolder)holder).taskText.setText("批次号："+flows.get(position).getTaskId());
       ((OrderViewHolder)holder).typeText.setText(flows.get(position).getType());
       // Status 1 shows success and 0 shows failure; any other value leaves the status text as it
       // was.
       if(flows.get(position).getStatus()==1){
           ((OrderViewHolder)holder).statusText.setText("支付成功");
       }else if(flows.get(position).getStatus()==0){
           ((OrderViewHolder)holder).statusText.setText("支付失败");
       }
        ((OrderViewHolder)holder).buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored user number under key "j" is sent only when it has exactly 11
                // characters; otherwise an empty value is sent.
                userPhone=DeviceUtils.getSharedPreferences().getString("j","");
                if (userPhone.length()!=11){
                    userPhone="";
                }
                // GET request whose callback answers failure with a short toast and success by
                // parsing the JSON response.
                OkHttpUtils.get()
                        .url("http://203.0.113.10:8082/Get_Flow/Get_FlowCount.aspx")
                        .addParams("TELPhone", mobilePhone)
                        .addParams("Province", province)
                        .addParams("Operator", operator)
                        .addParams("Mobile", userPhone)
                        .addParams("APP_Name","流量测速猫")
                        .addParams("APIversion","1.2")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(DeviceUtils.getContext(),"网络问题请重试",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                               NewPrinceFlow newPrinceFlow=new com.google.gson.Gson().fromJson(response,NewPrinceFlow.class);
                                // Proceeds only when both the message and the API state report
                                // success; otherwise the press has no visible effect.
                                if (newPrinceFlow.getMessage().equals("操作成功")&&newPrinceFlow.getApiState().equals("SUCCESS")){
                                    List<NewPrinceFlow.ResultCodeBean> resultCode=newPrinceFlow.getResultCode();
                                    // Sorting uses the bean's own ordering, and because the loop
                                    // stops at the first size match, this order decides which
                                    // entry wins when several share a size.
                                    Collections.sort(resultCode);
                                    for (int i=0;i<resultCode.size();i++){
                                        // Sizes are compared as strings, so a packet size of 500
                                        // matches only a Flow_Size of exactly "500"; if none
                                        // matches, nothing is opened.
                                        if (resultCode.get(i).getFlow_Size().equals(packetSize+"")){
                                            String flow_price=resultCode.get(i).getFlow_Price();
                                            Intent intent = new Intent(context, PayDetails.class);
                                            UserPay userPay = new UserPay();
                                            // The discount is fixed at 1.0, and size and price are
                                            // stored as display text, for example "500MB" and the
                                            // price followed by 元.
                                            userPay.setDisCount(1.0);
                                            userPay.setLiuliangnum( packetSize + "MB");
                                            userPay.setLiuliangjia(flow_price + "元");
                                            userPay.setPhoneNum( mobilePhone);
                                            userPay.setYunyingshan( operator);
                                            userPay.setFlowId(resultCode.get(i).getFlow_ID());
                                            userPay.setPayChannel( resultCode.get(i).getPassAgeWay());
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("userPay", userPay);
                                            intent.putExtras(bundle);
                                            context.startActivity(intent);
                                            break;
                                        }
                                    }
                                }
                            }
                        });
            }
        });

    }
     /**
      * Holds the row's views, looked up once when the row layout is inflated.
      */
     public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView orderText;
        TextView packetText;
        TextView phoneText;
        TextView typeText;
        TextView statusText;
        TextView discountText;
        TextView taskText;
        Button buyButton;
       public OrderViewHolder(View itemView) {
           super(itemView);
           buyButton=(Button)itemView.findViewById(R.id.bt);
           packetText=(TextView)itemView.findViewById(R.id.tv_qianliu);
           discountText=(TextView)itemView.findViewById(R.id.zhekou);
           phoneText=(TextView)itemView.findViewById(R.id.haoma);
           orderText=(TextView)itemView.findViewById(R.id.order);
           taskText=(TextView)itemView.findViewById(R.id.taskid);
           statusText=(TextView)itemView.findViewById(R.id.zhuangtai);
           typeText=(TextView)itemView.findViewById(R.id.fangshi);
       }
   }
}
