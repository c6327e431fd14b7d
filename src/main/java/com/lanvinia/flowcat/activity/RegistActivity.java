/*
 * Sends a phone number and password to the server to register an account and moves on to
 * LoginActivity on success. Two text watchers, each given this activity, are attached to the
 * password and phone fields. validatePasswordLength and validatePhone record their results in the
 * int flags lengthValid and phoneValid. onClick checks that both passwords match and both flags
 * are 1 before it builds the request, which carries a time string and that string's MD5.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.listener.RegistLengthWatcher;
import com.lanvinia.flowcat.listener.RegistTextWatcher;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.Md5Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView titleText;
    private Button registButton;
    private EditText passwordInput;
    private EditText phoneInput;
    private EditText confirmPasswordInput;
    /**
     * 1 when the last checked password length was accepted, otherwise 0; it starts at 0, so
     * registration is refused until it is set.
     */
    private int lengthValid = 0;
    /**
     * Same 0/1 scheme for the phone number; nothing in this class calls the two validators, so
     * both flags change only from outside it.
     */
    private int phoneValid = 0;

    public void validatePhone(String phone) {
        // Accepts exactly eleven digits starting with 1: "1" followed by ten digits passes, while
        // ten digits in total or a leading 2 fails.
        if (phone.matches("[1]\\d{10}")) {
            phoneValid = 1;
        } else {
            phoneValid = 0;
        }
    }

    public void validatePasswordLength(int length) {
        // The bounds are inclusive: lengths 4 and 25 pass, 3 and 26 fail.
        if (length >= 4 && length <= 25) {
            lengthValid = 1;
        } else {
            lengthValid = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_regist:
                String phone = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                String passwordConfirm = confirmPasswordInput.getText().toString();
                // The confirmation is checked first, so the format-error toast appears only once
                // the two passwords agree.
                if (passwordConfirm.equals(password)) {
                    // Produces a 14-digit local time string, sent as sj next to its MD5 in sjmd5.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date(System.currentTimeMillis());
                    String sj = sf.format(date);
                    if (lengthValid == 1 && phoneValid == 1) {
                        /*时间戳的 MD5*/
                        String sjmd5 = Md5Utils.md5(sj);
                        // Only the password is URI-encoded; the phone has already matched the
                        // digits-only pattern and sj is all digits.
                        String url = "http://203.0.113.10:8082/trafficUP.asmx/Tcustomer?Password=" + Uri.encode(password) + "&MobilePhone=" + phone + "&sj=" + sj + "&sjmd5=" + sjmd5;
                        OkHttpUtils
                                .get()
                                .url(url)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(DeviceUtils.getContext(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // The server answers "1" for success, "0" for failure and
                                        // "2" for an existing number; any other text is ignored
                                        // without feedback.
                                        if ("1".equals(response)) {
                                            // Stores "请登录" under "j", the placeholder that
                                            // PayDetailsResultActivity treats as no phone number.
                                            DeviceUtils.getSharedPreferencesEditor()
                                                    .putString("j", "请登录")
                                                    .commit();
                                            Intent loginIntent = new Intent(RegistActivity.this, LoginActivity.class);
                                            startActivity(loginIntent);
                                            // Finishing removes the form, so going back from the
                                            // login screen does not return to it.
                                            finish();
                                        } else if ("0".equals(response)) {
                                            Toast.makeText(DeviceUtils.getContext(), "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        } else if ("2".equals(response)) {
                                            Toast.makeText(DeviceUtils.getContext(), "该号码已注册，请直接登录", Toast.LENGTH_SHORT).show();
                                            Intent loginIntent = new Intent(RegistActivity.this, LoginActivity.class);
                                            startActivity(loginIntent);
                                            finish();
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(DeviceUtils.getContext(), "格式错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DeviceUtils.getContext(), "两次密码不一致，请检查密码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        //页面创建完毕时初始化所有的 View 控件
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        titleText.setText("会员注册");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        registButton = (Button) findViewById(R.id.bt_regist);
        passwordInput = (EditText) findViewById(R.id.med_password);
        phoneInput = (EditText) findViewById(R.id.met_newpassword);
        confirmPasswordInput = (EditText) findViewById(R.id.med_password_concir);

        RegistLengthWatcher lengthWatcher = new RegistLengthWatcher(this);
        passwordInput.addTextChangedListener(lengthWatcher);
        RegistTextWatcher phoneWatcher = new RegistTextWatcher(this);
        phoneInput.addTextChangedListener(phoneWatcher);
        registButton.setOnClickListener(this);
    }
}
