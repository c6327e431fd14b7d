/*
 * Shows the logged-in customer's profile and lets them edit and resubmit it. onCreate reads the
 * login phone from preferences key "j" and starts an asynchronous GET before binding the views.
 * When the reply arrives, loadCustomerInfo fills every field, caches each value in shared
 * preferences and locks the fields and radio groups. The edit button toggles between an editable
 * state and a read-only state rebuilt from those cached values. Submit checks the fields locally
 * together with formValid, which changes only through the public setFormValid, then POSTs the form
 * as JSON and closes the screen on success.
 */
package com.lanvinia.flowcat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.bean.PersonMessage;
import com.lanvinia.flowcat.listener.PhoneCheckWatcher;
import com.lanvinia.flowcat.listener.WanPhoneWatcher;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.IdCardValidator;
import com.lanvinia.flowcat.util.Md5Utils;
import com.lanvinia.flowcat.view.MyEditText;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class WanActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Used only to query the profile; the MobilePhone sent on submit is read from phoneInput
     * instead.
     */
    private String loginPhone;
    private MyEditText agentText;
    /**
     * Set from the GET reply and sent unchanged as AgentId on submit; stays "" if submit happens
     * before the reply arrives.
     */
    private String loadedAgentId = "";//上级代理号码，界面上只显示打码后的
    private TextView levelText;
    /**
     * Filled from genderIndex just before each submit.
     */
    private String genderText;

    private MyEditText nameInput;//姓名
    private MyEditText phoneInput;//手机号
    private RadioGroup genderGroup;
    private RadioGroup marriageGroup;
    private MyEditText idCardInput;//身份证
    private MyEditText addressInput;//地址
    private MyEditText qqInput;//qq
    private EditText memoInput;//描述
    private Button submitButton;//提交
    private Button editButton;//编辑
    private PhoneCheckWatcher phoneWatcher;
    private WanPhoneWatcher editModeWatcher;

    /**
     * Starts false, so submit is refused until setFormValid(true) has been called.
     */
    private boolean formValid = false;
    /**
     * genderIndex is 0 for rb_man and 1 for rb_woman; marriageIndex is 0, 1, 2 for rb_no, rb_have,
     * rb_ago and is sent as that number in Marriage.
     */
    private int genderIndex = 0;
    private int marriageIndex = 0;
    private boolean editMode=false;

    /**
     * SJMD5 is Md5Utils.md5 of the same timestamp sent as Sj, so both come from the one
     * getTimestamp call above.
     */
    private void loadCustomerInfo() {
        String timestamp = DeviceUtils.getTimestamp();
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8082/api/SelectTCustomer/TCustomer?MobilePhone=" + loginPhone + "&Sj=" + timestamp + "&SJMD5=" + Md5Utils.md5(timestamp))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(DeviceUtils.getContext(), "网络问题稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The request is started in onCreate before the views are looked up; this
                        // handler relies on those fields being bound by the time it runs.
                        PersonMessage personMessage = new Gson().fromJson(response, PersonMessage.class);
                        String typeName = personMessage.getTypeName();
                        // A null TypeName leaves the level text as the layout set it; an empty one
                        // shows 普通用户.
                        if (typeName != null) {
                            if (typeName.equals("")) {
                                levelText.setText("普通用户");
                            } else {
                                levelText.setText(typeName);
                            }
                        }
                        String agentId = personMessage.getAgentId();
                        loadedAgentId = agentId;
                        String customerName = personMessage.getCustomerName();
                        // Each value is cached with commit, which writes synchronously. The cancel
                        // branch of onClick restores the form from these keys, so the key names
                        // here and there must match, including "qqhaha" for the QQ value.
                        DeviceUtils.getSharedPreferencesEditor().putString("customerName", customerName).commit();
                        String gender = personMessage.getGender();
                        DeviceUtils.getSharedPreferencesEditor().putString("gender", gender).commit();
                        String idCard = personMessage.getIDCard();
                        DeviceUtils.getSharedPreferencesEditor().putString("idCard", idCard).commit();
                        int marriage = personMessage.getMarriage();
                        DeviceUtils.getSharedPreferencesEditor().putInt("marriage", marriage).commit();
                        String address= personMessage.getAddress();
                        DeviceUtils.getSharedPreferencesEditor().putString("address", address).commit();
                        String qq = personMessage.getQQ();
                        DeviceUtils.getSharedPreferencesEditor().putString("qqhaha",qq).commit();
                        String memo = personMessage.getMemo();
                        DeviceUtils.getSharedPreferencesEditor().putString("memo", memo).commit();
                        String mobilePhone = personMessage.getMobilePhone();
                        DeviceUtils.getSharedPreferencesEditor().putString("mobilePhone", mobilePhone).commit();
                        // An 11-character agent id keeps its first three and last four characters,
                        // e.g. 12345678901 becomes 123****8901; null or any other length is shown
                        // as it is.
                        String maskedPhone = agentId;
                        if (agentId != null && agentId.length() == 11) {
                            maskedPhone = agentId.substring(0, 3) + "****" + agentId.substring(7, 11);
                        }
                        agentText.setText(maskedPhone);
                        agentText.setFocusable(false);
                        agentText.setFocusableInTouchMode(false);
                        nameInput.setText(customerName);
                        nameInput.setFocusable(false);
                        nameInput.setFocusableInTouchMode(false);
                        // A gender string other than 男 or 女 leaves both the radio group and
                        // genderIndex unchanged.
                        if ("男".equals(gender)){
                            genderGroup.check(R.id.rb_man);
                            genderIndex=0;
                        }else if ("女".equals(gender)){
                            genderGroup.check(R.id.rb_woman);
                            genderIndex=1;
                        }
                        disableRadioGroup(genderGroup);
                        idCardInput.setText(idCard);
                        idCardInput.setFocusable(false);
                        idCardInput.setFocusableInTouchMode(false);
                        // A marriage value outside 0–2 leaves the group and marriageIndex as they
                        // were.
                        if (marriage==0){
                            marriageGroup.check(R.id.rb_no);
                            marriageIndex=0;
                        }else if (marriage==1){
                            marriageGroup.check(R.id.rb_have);
                            marriageIndex=1;
                        }else if (marriage==2){
                            marriageGroup.check(R.id.rb_ago);
                            marriageIndex=2;
                        }
                        disableRadioGroup(marriageGroup);
                        addressInput.setText(address);
                        addressInput.setFocusable(false);
                        addressInput.setFocusableInTouchMode(false);
                        qqInput.setText(qq);
                        qqInput.setFocusable(false);
                        qqInput.setFocusableInTouchMode(false);
                        memoInput.setText(memo);
                        memoInput.setFocusable(false);
                        memoInput.setFocusableInTouchMode(false);
                        phoneInput.setText(mobilePhone);
                        phoneInput.setFocusable(false);
                        phoneInput.setFocusableInTouchMode(false);
                    }
                });
    }
    /**
     * Only the children stop taking clicks; the group's checked state and listener are untouched,
     * so check() still works while locked.
     */
    public void disableRadioGroup(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setClickable(false);
        }
    }
    public void enableRadioGroup(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setClickable(true);
        }
    }
    public void setFormValid(boolean valid) {
        formValid = valid;
    }
    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bianji:
                // The button's own label holds the mode: 编辑 means read-only and 取消 means editing,
                // so both label strings must stay exactly as compared here.
                if (editButton.getText().equals("编辑")){
                    editButton.setText("取消");
                    // Each field is unlocked and requests focus in turn, so phoneInput, the last
                    // one, ends up focused; the agent field is never unlocked.
                    nameInput.setFocusable(true);
                    nameInput.setFocusableInTouchMode(true);
                    nameInput.requestFocus();
                    enableRadioGroup(genderGroup);
                    idCardInput.setFocusable(true);
                    idCardInput.setFocusableInTouchMode(true);
                    idCardInput.requestFocus();
                    enableRadioGroup(marriageGroup);
                    addressInput.setFocusable(true);
                    addressInput.setFocusableInTouchMode(true);
                    addressInput.requestFocus();
                    qqInput.setFocusable(true);
                    qqInput.setFocusableInTouchMode(true);
                    qqInput.requestFocus();
                    memoInput.setFocusable(true);
                    memoInput.setFocusableInTouchMode(true);
                    memoInput.requestFocus();
                    phoneInput.setFocusable(true);
                    phoneInput.setFocusableInTouchMode(true);
                    phoneInput.requestFocus();
                }else if (editButton.getText().equals("取消")){// 进入查看状态
                    editButton.setText("编辑");
                    // Cancel discards edits by reloading the values cached in loadCustomerInfo;
                    // the defaults (男, marriage 0, empty strings) apply only when nothing was
                    // cached.
                    String customerName = DeviceUtils.getSharedPreferences().getString("customerName", "");
                    String gender = DeviceUtils.getSharedPreferences().getString("gender", "男");
                    String idCard = DeviceUtils.getSharedPreferences().getString("idCard", "");
                    int marriage = DeviceUtils.getSharedPreferences().getInt("marriage", 0);
                    String address = DeviceUtils.getSharedPreferences().getString("address", "");
                    String qq = DeviceUtils.getSharedPreferences().getString("qqhaha", "");
                    String memo = DeviceUtils.getSharedPreferences().getString("memo", "");
                    String mobilePhone = DeviceUtils.getSharedPreferences().getString("mobilePhone", "");

                    nameInput.setText(customerName);
                    nameInput.setFocusable(false);
                    nameInput.setFocusableInTouchMode(false);
                    if (gender.equals("男")) {
                        genderGroup.check(R.id.rb_man);
                        genderIndex = 0;
                    } else if (gender.equals("女")) {
                        genderGroup.check(R.id.rb_woman);
                        genderIndex = 1;
                    }
                    disableRadioGroup(genderGroup);

                    idCardInput.setText(idCard);
                    idCardInput.setFocusable(false);
                    idCardInput.setFocusableInTouchMode(false);
                    if (marriage == 0) {
                        marriageGroup.check(R.id.rb_no);
                        marriageIndex = 0;
                    } else if (marriage == 1) {
                        marriageGroup.check(R.id.rb_have);
                        marriageIndex = 1;
                    } else if (marriage == 2) {
                        marriageGroup.check(R.id.rb_ago);
                        marriageIndex = 2;
                    }
                    disableRadioGroup(marriageGroup);

                    addressInput.setText(address);
                    addressInput.setFocusable(false);
                    addressInput.setFocusableInTouchMode(false);

                    qqInput.setText(qq);
                    qqInput.setFocusable(false);
                    qqInput.setFocusableInTouchMode(false);
                    memoInput.setText(memo);
                    memoInput.setFocusable(false);
                    memoInput.setFocusableInTouchMode(false);
                    phoneInput.setText(mobilePhone);
                    phoneInput.setFocusable(false);
                    phoneInput.setFocusableInTouchMode(false);
                }
                break;
            case R.id.bt_tijiao:
                // Submission is refused when the name is empty, formValid is false,
                // IdCardValidator.validate returns 身份证号码不正确, the address is shorter than 2
                // characters, the QQ is not 6 to 10 characters or the memo is empty; e.g. QQ
                // "12345" (length 5) fails.
                String customerName = nameInput.getText().toString();
                int len = customerName.length();
                String idCard = idCardInput.getText().toString();
                String address = addressInput.getText().toString();
                int lenAddress=address.length();
                String qq = qqInput.getText().toString();
                int lenQQ = qq.length();
                String memo = memoInput.getText().toString();
                int lenMemo = memo.length();
                try {
                    if (len == 0 || !formValid || IdCardValidator.validate(idCard).equals("身份证号码不正确")||lenAddress<2 || lenQQ < 6 || lenQQ > 10||lenMemo <= 0) {
                        Toast.makeText(DeviceUtils.getContext(), "信息有误，请检查后再输入", Toast.LENGTH_SHORT).show();
                    } else {
                        String url = "http://203.0.113.10:8082/api/Perfect/Information";
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("AgentId", loadedAgentId);
                        params.put("CustomerName", nameInput.getText().toString());
                        // genderIndex is turned back into the label text that the server receives
                        // as Gender.
                        if (genderIndex == 0) {
                            genderText = "男";
                        } else if (genderIndex == 1) {
                            genderText = "女";
                        }
                        params.put("Gender", genderText);
                        params.put("IDCard", idCard);
                        params.put("Marriage", "" + marriageIndex);
                        params.put("Address",addressInput.getText().toString());
                        params.put("QQ", qqInput.getText().toString());
                        params.put("Memo", memoInput.getText().toString());
                        params.put("MobilePhone", phoneInput.getText().toString());
                        String requestBody = new Gson().toJson(params, Map.class);
                        OkHttpUtils.postString()
                                .url(url)
                                .content(requestBody)
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(DeviceUtils.getContext(), "网络问题请稍后再试", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // contains is used, so any body mentioning SUCCESS counts
                                        // and closes the screen; a body with neither SUCCESS nor
                                        // Error shows no message.
                                        if (response.contains("SUCCESS")) {
                                            Toast.makeText(DeviceUtils.getContext(), "提交成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else if (response.contains("Error")) {
                                            Toast.makeText(DeviceUtils.getContext(), "提交失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }catch (ParseException e) {
                        e.printStackTrace();
                    }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wan);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        toolbarTitle.setText("完善用户信息");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle("");
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        loginPhone = DeviceUtils.getSharedPreferences().getString("j", "");

        // Started before the views below are bound; its reply handler writes into them.
        loadCustomerInfo();
        nameInput = (MyEditText) findViewById(R.id.tv_customername);
        phoneInput = (MyEditText) findViewById(R.id.tv_mobilephone);
        genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
        marriageGroup = (RadioGroup) findViewById(R.id.rg_marriage);
        idCardInput = (MyEditText) findViewById(R.id.tv_idcard);
        addressInput = (MyEditText) findViewById(R.id.tv_address);
        qqInput = (MyEditText) findViewById(R.id.tv_qq);
        memoInput = (EditText) findViewById(R.id.et_memo);
        submitButton = (Button) findViewById(R.id.bt_tijiao);

        agentText = (MyEditText) findViewById(R.id.tv_agent);
        editButton=(Button)findViewById( R.id.bt_bianji);
        levelText = (TextView) findViewById(R.id.tv_jiebie);

        editButton.setOnClickListener(this);
        if (editModeWatcher == null) {
            editModeWatcher = new WanPhoneWatcher(this);
        }
        if (phoneWatcher == null) {
            phoneWatcher = new PhoneCheckWatcher(this);
        }
        // Only the phone field gets a watcher; it is given this activity, and setFormValid is the
        // one way formValid changes.
        phoneInput.addTextChangedListener(phoneWatcher);

        // Seeds the index from the layout's initial selection; later changes, from taps or from
        // check() in the reply and cancel handlers, arrive through the listener.
        int nowGenderRadioId = genderGroup.getCheckedRadioButtonId();
        if (nowGenderRadioId == R.id.rb_man) {
            genderIndex = 0;
        } else if (nowGenderRadioId == R.id.rb_woman) {
            genderIndex = 1;
        }

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_man:
                        genderIndex = 0;
                        break;
                    case R.id.rb_woman:
                        genderIndex = 1;
                        break;
                }
            }
        });

        // Same seeding as for gender, for the three marriage options.
        int nowMarriageRadioId= marriageGroup.getCheckedRadioButtonId();
        if (nowMarriageRadioId == R.id.rb_no) {
            marriageIndex = 0;
        } else if (nowMarriageRadioId == R.id.rb_have) {
            marriageIndex = 1;
        }else if (nowMarriageRadioId == R.id.rb_ago){
            marriageIndex=2;
        }
        marriageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_no:
                        marriageIndex = 0;
                        break;
                    case R.id.rb_have:
                        marriageIndex = 1;
                        break;
                    case R.id.rb_ago:
                        marriageIndex = 2;
                        break;
                }
            }
        });
        submitButton.setOnClickListener(this);
    }
}
