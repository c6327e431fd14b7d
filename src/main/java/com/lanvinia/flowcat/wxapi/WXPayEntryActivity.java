/*
 * Receives the pay result: onCreate and onNewIntent hand the intent to the shared API object,
 * which calls onResp. A successful pay response stores isWeixin true, and every response closes
 * the screen.
 */
package com.lanvinia.flowcat.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.base.MyApplication;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调界面：支付成功时记下isWeixin，支付界面回到前台时在onResume里读取
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        MyApplication.getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // commit writes synchronously, so the flag is stored before the screen finishes;
            // failed or cancelled payments leave it untouched.
            DeviceUtils.getSharedPreferencesEditor().putBoolean("isWeixin", true).commit();
        }
        finish();
    }
}
