/*
 * Runs a two-step password change. Pressing the code button disables it, starts a 60-second
 * countdown on a background thread and asks the server to send an SMS code to the entered phone,
 * keeping the response body as the code to match. The confirm button compares the typed code with
 * it and, on a match, hides the phone and code inputs and shows the new-password section. The
 * submit button posts the new password with that phone as JSON and, when the reply contains
 * SUCCESS, resets the saved user state and closes the screen. countdown is shared between the
 * worker thread and the UI thread.
 */
package com.lanvinia.flowcat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class XiugaiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Seconds left before the code button is re-enabled; written by the CountdownTask thread and
     * read in runnables on the UI thread, hence volatile.
     */
    private volatile int countdown = 60;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted through it
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    private Button codeButton;
    private LinearLayout phoneLayout;
    private LinearLayout successLayout;
    private LinearLayout inputLayout;
    private EditText phoneEdit;
    private Button submitButton;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button confirmButton;
    private LinearLayout allLayout;
    private EditText codeEdit;
    /**
     * Response body of the SMS request; it stays null until that request succeeds, so confirming
     * fails until then.
     */
    private String code;
    private String phone;
    private Toolbar toolbar;
    private TextView toolbarTitle;


    /**
     * Ticks once a second off the UI thread, handing each label change to the UI thread through
     * handler, then restores the button and resets countdown for the next request.
     */
    private class CountdownTask implements Runnable {

        @Override
        public void run() {

            while (countdown > 0) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        codeButton.setClickable(false);
                        // Example: the first tick shows 60(S); the loop posts at 60, 59, down to
                        // 1, so it runs 60 times (about 60 seconds) before the button comes back.
                        codeButton.setText(countdown + "(S)");
                    }
                });

                try {

                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                countdown--;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    codeButton.setClickable(true);
                    codeButton.setText("获取验证码");

                }
            });

            // Resetting here lets the next press count down from 60 again.
            countdown = 60;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bt:

                // Made unclickable at once, before the thread's first posted update runs, so a
                // fast second tap does not start a second countdown.
                codeButton.setClickable(false);
                new Thread(new CountdownTask()).start();
                // Kept in a field because the submit step later sends it as UserTEL.
                phone = phoneEdit.getText().toString();
                OkHttpUtils.get().url("http://203.0.113.10:8082/api/Sendsms/Send?TELMobile=" + phone).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(DeviceUtils.getContext(), "网络问题，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The whole response body becomes the expected code and is compared
                        // verbatim in the confirm step.
                        code = response;
                    }
                });
                break;
            case R.id.sure:
                String editCode = codeEdit.getText().toString();
                // Needs a received code and a non-empty entry exactly equal to it; if the SMS
                // request never answered, code is null and this always fails.
                if (code != null && !editCode.isEmpty() && code.equals(editCode)) {


                    // Detaches animations from every view whose visibility is switched below.
                    allLayout.setAnimation(null);
                    inputLayout.setAnimation(null);
                    codeButton.setAnimation(null);
                    phoneLayout.setAnimation(null);
                    successLayout.setAnimation(null);
                    submitButton.setAnimation(null);
                    confirmButton.setAnimation(null);

                    allLayout.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);
                    codeButton.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                    // After this only the new-password section and its submit button remain
                    // visible.
                    successLayout.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                } else {

                    Toast.makeText(DeviceUtils.getContext(), "验证码有误,请输入正确的验证码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_xiugai:

               // The password fields are looked up on each submit press rather than in onCreate.
               newPasswordEdit = (EditText) findViewById(R.id.met_newpassword);
               confirmPasswordEdit = (EditText) findViewById(R.id.med_password);
                String confirmPsw = confirmPasswordEdit.getText().toString();
                String newPsw = newPasswordEdit.getText().toString();


              // Proceeds only when the new password is non-empty and equals the confirmation; an
              // empty entry also lands in the mismatch toast.
              if (newPsw != null && !newPsw.equals("") && newPsw.equals(confirmPsw)){

                  // LinkedHashMap keeps insertion order, so the JSON body lists Pwd before
                  // UserTEL, e.g. {"Pwd":"abc","UserTEL":...}.
                  final LinkedHashMap<String, String> map = new LinkedHashMap<>();
                  map.put("Pwd", confirmPsw);
                  // phone is set only by the code-button press, so this is the number the matched
                  // code was sent to.
                  map.put("UserTEL", phone);

                  OkHttpUtils.postString().url("http://203.0.113.10:8082/api/PwdUpdate/Pwd").
                          content(new Gson().toJson(map, Map.class)).
                          mediaType(MediaType.parse("application/json; charset=utf-8")).build().
                          execute(new StringCallback() {
                              @Override
                              public void onError(Call call, Exception e, int id) {

                                  Toast.makeText(DeviceUtils.getContext(), "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();

                              }

                              @Override
                              public void onResponse(String response, int id) {

                                  Log.i("XiugaiActivity", "onResponse: " + response);
                                  // Success is judged by the substring SUCCESS appearing anywhere
                                  // in the body, without parsing it.
                                  if(response.indexOf("SUCCESS")>=0)
                                  {//重置本地保存的用户状态
                                      // Clears the saved jtwo value, turns off isTAgent and
                                      // rewrites typeName, committing each change separately
                                      // before the screen closes.
                                      DeviceUtils.getSharedPreferencesEditor().putString("jtwo", "").commit();
                                      DeviceUtils.getSharedPreferencesEditor().putBoolean("isTAgent", false).commit();
                                      DeviceUtils.getSharedPreferencesEditor().putString("typeName","普通用户").commit();
                                      DeviceUtils.showToast("密码修改成功", Toast.LENGTH_SHORT);
                                      finish();
                                  } else {
                                      DeviceUtils.showToast("密码修改失败", Toast.LENGTH_SHORT);
                                  }

                              }
                          });
              }else {
                  Toast.makeText(DeviceUtils.getContext(), "输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
              }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiugai);

        toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle=(TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        toolbarTitle.setText("修改密码");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar=getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);


        submitButton = (Button) findViewById(R.id.bt_xiugai);
        codeButton = (Button) findViewById(R.id.bt_bt);
        successLayout = (LinearLayout) findViewById(R.id.ll);
        inputLayout = (LinearLayout) findViewById(R.id.ll1);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_shouji);
        allLayout = (LinearLayout) findViewById(R.id.ll_quanbu);

        String phoneMessage = DeviceUtils.getSharedPreferences().getString("j","");

        phoneEdit=(EditText) findViewById(R.id.shouji);
        // A stored number other than empty or the 请登录 value is filled in and locked, so the code
        // is sent to the account's own number.
        if (!phoneMessage.equals("") && !phoneMessage.equals("请登录")){
            phoneEdit.setText(phoneMessage);
            phoneEdit.setFocusable(false);
            phoneEdit.setFocusableInTouchMode(false);

        }



        confirmButton = (Button) findViewById(R.id.sure);
        confirmButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // codeEdit is read only when confirm is pressed, which is after onCreate has finished.
        codeEdit = (EditText) findViewById(R.id.yanzhenma);

    }
}
