/*
 * Parses a customer-info reply and reports the result back to the GetAgentActivity it was built
 * with. It returns nothing; it only writes that activity's package-visible requesting and
 * userInfoComplete fields.
 */
package com.lanvinia.flowcat.activity;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvinia.flowcat.bean.PersonMessage;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class CustomerInfoCallback extends StringCallback {
    GetAgentActivity activity;

    CustomerInfoCallback(GetAgentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response, int id) {
        Log.i("GetAgentActivity", "onResponse");
        // This is cleared before parsing, so the request counts as finished even if the conversion
        // below throws.
        activity.requesting = false;
        Gson jsonConverter = new Gson();
        PersonMessage personMessage = jsonConverter.fromJson(response, PersonMessage.class);
        String name = personMessage.getCustomerName();
        String idCard = personMessage.getIDCard();
        String qq = personMessage.getQQ();
        // Info counts as complete only when none of the three fields is an empty string. For
        // example, a name "A", an ID card "" and a QQ "1" give false. A null field does not equal
        // "", so it counts as present.
        if ("".equals(name) || "".equals(idCard) || "".equals(qq)) {
            activity.userInfoComplete = false;
        } else {
            activity.userInfoComplete = true;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Toast.makeText(DeviceUtils.getContext(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
        activity.requesting = true;
    }
}
