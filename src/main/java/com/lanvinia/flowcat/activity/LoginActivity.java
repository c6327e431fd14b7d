/*
 * Login screen whose button sends the typed phone number and password in a GET request, parses the
 * JSON reply into Login and saves the result to shared preferences. The register link opens
 * RegistActivity and closes this screen, and the forgot-password link opens XiugaiActivity on top
 * of it. A reply counts as a successful login only when it has a mobile phone. On success the
 * phone is stored under "j", the password under "pard" and a true flag under "isLogin", and the
 * screen finishes. Every other reply, including one that is not valid JSON, shows the same
 * wrong-credentials toast.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.bean.Login;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

//登录界面
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private EditText telephoneInput;
    private EditText passwordInput;
    private TextView forgotPasswordView;
    private TextView registerView;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //点击注册
            case R.id.tv_regist:
                //打开注册类
                startActivity(new Intent(this, RegistActivity.class));
                //关闭当前页面
                finish();
                break;
            //点击修改密码
            case R.id.tv_wangji:
                //打开修改密码类
                startActivity(new Intent(this, XiugaiActivity.class));
                break;
            //点击登录
            case R.id.bt_login:
                // The inputs are looked up on each click and stay in fields because the
                // asynchronous callback below reads their text again when the reply arrives, not
                // when the request was sent.
                telephoneInput = (EditText) findViewById(R.id.met_telephone1);
                passwordInput = (EditText) findViewById(R.id.med_password1);
                // Uri.encode escapes both values, so characters such as '&', '=' or spaces in the
                // input cannot break the query string.
                String dengluurl = "http://203.0.113.10:8082/trafficUP.asmx/Login?Name=" + Uri.encode(telephoneInput.getText().toString()) + "&Pwd=" + Uri.encode(passwordInput.getText().toString());
                //get请求登录
                OkHttpUtils
                        .get()
                        .url(dengluurl)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DeviceUtils.showToast("",2);
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                Gson gson = new Gson();
                                Login login;
                                // A reply that is not valid JSON is turned into null, so it takes
                                // the same path as an empty reply.
                                try {
                                    login = gson.fromJson(response,Login.class);
                                } catch (JsonSyntaxException e) {
                                    login = null;
                                }
                                //如果有数据进入
                                if (login != null){
                                    //判断登录返回的电话号码是否有数据
                                    String mobilePhone = login.getMobilePhone();
                                    int isTAgent = login.getIsTAgent();
                                    String typeName = login.getTypeName();
                                    // typeName and the agent flag are saved before the phone
                                    // check, so they are written even when the login then fails.
                                    DeviceUtils.getSharedPreferencesEditor().putString("typeName",typeName).commit();
                                    // Only 0 and 1 update the stored agent flag; any other value
                                    // leaves the earlier stored value unchanged.
                                    if (isTAgent == 0){
                                        DeviceUtils.getSharedPreferencesEditor().putBoolean("isTAgent",false).commit();
                                    }else if (isTAgent == 1){
                                        DeviceUtils.getSharedPreferencesEditor().putBoolean("isTAgent",true).commit();
                                    }
                                    //如果电话号码有数据，登录成功，进入以前页面，并存储上
                                    if (mobilePhone != null){
                                        Toast.makeText(DeviceUtils.getContext(),"",Toast.LENGTH_SHORT).show();
                                        //存储boolean值
                                        DeviceUtils.getSharedPreferencesEditor().putBoolean("isLogin",true).commit();
                                        //存储电话号码
                                        DeviceUtils.getSharedPreferencesEditor().putString("j",telephoneInput.getText().toString()).commit();
                                        //存储密码
                                        DeviceUtils.getSharedPreferencesEditor().putString("pard",passwordInput.getText().toString()).commit();
                                        finish();
                                        //如果电话号码没有数据，请输入正确的用户名和密码
                                    }else if (mobilePhone == null){
                                        Toast.makeText(DeviceUtils.getContext(),"请输入正确的用户名密码",Toast.LENGTH_SHORT).show();
                                    }
                                    //如果没有数据，请输入正确的用户名和密码
                                }else{
                                    Toast.makeText(DeviceUtils.getContext(),"请输入正确的用户名密码",Toast.LENGTH_SHORT).show();
                                }
                            }

                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        setContentView(R.layout.activity_login);
        //初始化控件
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An 8-digit hex colour string is parsed as ARGB, with the first pair as alpha.
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        Button loginButton = (Button) findViewById(R.id.bt_login);
        forgotPasswordView = (TextView) findViewById(R.id.tv_wangji);
        registerView = (TextView) findViewById(R.id.tv_regist);
        // setFlags replaces the paint's whole flag set with the underline flag; it does not add
        // the flag to the ones already set.
        registerView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerView.setOnClickListener(this);
        forgotPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }
}
