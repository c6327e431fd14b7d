/*
 * Records on an AgentFragment whether a fetched profile is complete, and whether the fetch failed;
 * fragment must be assigned before either callback runs.
 */
package com.lanvinia.flowcat.agent;

import com.lanvinia.flowcat.bean.PersonMessage;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

//检查个人信息是否已完善
class PersonMessageCallback extends StringCallback {
    AgentFragment fragment;

    @Override
    public void onResponse(String response, int id) {
        fragment.loadFailed = false;
        PersonMessage personMessage = new com.google.gson.Gson().fromJson(response, PersonMessage.class);
        String customerName = personMessage.getCustomerName();
        String idCard = personMessage.getIDCard();
        String qq = personMessage.getQQ();
        // Complete only when name, ID card and QQ all differ from ""; a missing (null) field also
        // passes this test.
        if (!"".equals(customerName) && !"".equals(idCard) && !"".equals(qq)) {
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
