package com.lanvinia.flowcat.agent;

import com.lanvinia.flowcat.bean.PersonMessage;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

//检查个人信息是否已完善
class PersonMessageCallback extends StringCallback {
    AgentFragment fragment;

    @Override
    public void onResponse(String s, int i) {
        fragment.loadFailed = false;
        PersonMessage gongxiangBean = new com.google.gson.Gson().fromJson(s, PersonMessage.class);
        String CustomerName = gongxiangBean.getCustomerName();
        String IDCard = gongxiangBean.getIDCard();
        String QQ = gongxiangBean.getQQ();
        if (!"".equals(CustomerName) && !"".equals(IDCard) && !"".equals(QQ)) {
            fragment.infoComplete = true;
        } else {
            fragment.infoComplete = false;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        fragment.loadFailed = true;
    }
}
