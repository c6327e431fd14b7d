/*
 * Lets the user withdraw part of a balance passed in by the launching intent, either to an account
 * chosen by the first radio option (payType 0) or to a bank card with a bank name (payType 1).
 * onCreate reads the balance and the stored phone number, binds the views and attaches a
 * WithdrawAmountWatcher seeded with the balance and given this activity, whose public show*
 * methods switch between the normal balance row and a single error line. onClick sends the form as
 * a JSON POST. On a reply of exactly "SUCCESS" it subtracts the amount from the local balance and
 * passes the new ceiling to the watcher. While the error line is visible, submission is blocked.
 */
package com.lanvinia.flowcat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.listener.WithdrawAmountWatcher;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.view.MyTixianEditext;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.MediaType;

public class TiXianActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RadioGroup wayGroup;
    private TextView cardNumLabel;
    private MyTixianEditext cardNumInput;
    private LinearLayout bankLayout;
    private MyTixianEditext bankNameInput;
    private EditText amountInput;
    private TextView balanceText;
    private TextView allMoneyButton;
    private Button submitButton;
    /**
     * Balance in yuan taken from the "yue" extra; reduced locally after each successful withdrawal
     * and stored rounded to two decimals.
     */
    private double balance;
    private String mobilePhone;
    /**
     * 0 sends type "1" with an empty bank, 1 sends type "2" with the bank name input; kept in step
     * with wayGroup by its checked-change listener.
     */
    private int payType = 0;
    /**
     * Created once in onCreate with the starting balance and lowered with setMaxAmount after every
     * successful withdrawal.
     */
    private WithdrawAmountWatcher amountWatcher;
    /**
     * normalLayout and overLimitText are shown one at a time; overLimitText being visible is what
     * onClick reads as "input rejected".
     */
    private LinearLayout normalLayout;
    private TextView overLimitText;

    /**
     * Every error state hides the normal row and shows one message, so a new error case must
     * follow the same pattern or onClick will still submit.
     */
    public void showOverLimitError() {
        normalLayout.setVisibility(View.GONE);
        overLimitText.setVisibility(View.VISIBLE);
        overLimitText.setText("输入金额超出当前余额");
    }
    public void showFormatError() {
        normalLayout.setVisibility(View.GONE);
        overLimitText.setVisibility(View.VISIBLE);
        overLimitText.setText("格式不正确");
    }

    public void showNegativeError() {
        Log.i("TiXianActivity", "cai: " );
        normalLayout.setVisibility(View.GONE);
        overLimitText.setVisibility(View.VISIBLE);
        overLimitText.setText("金额不能为负");
    }

    /**
     * Restores the normal row without touching the balance text, unlike showBalanceState below.
     */
    public void showNormalState() {
        normalLayout.setVisibility(View.VISIBLE);
        overLimitText.setVisibility(View.GONE);
    }

    /**
     * Rewrites the balance line from the current balance field, undoing the 0.0 preview that the
     * all-money button writes.
     */
    public void showBalanceState() {
        normalLayout.setVisibility(View.VISIBLE);
        overLimitText.setVisibility(View.GONE);
        balanceText.setText("当前零钱余额"+balance+"元，");
    }

    /**
     * Appends count independent digits 0–9, so leading zeros are kept and the result is always
     * count characters long, e.g. count 5 can give "04719".
     */
    private String generateRandomDigits(int count) {
        String result = "";
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            result += random.nextInt(10);
        }
        return result;
    }

    /**
     * The timestamp is followed by five random digits, so two requests within one timestamp value
     * usually differ, though nothing prevents a repeat.
     */
    private String generateMerNo() {
        String timestamp = DeviceUtils.getTimestamp();
        String randomPart = generateRandomDigits(5);
        return timestamp + randomPart;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fills the amount field with the whole balance as Java prints the double (12.5
            // becomes "12.5") and previews the remaining balance as 0.0; setText on the EditText
            // also fires the amount watcher.
            case R.id.tv_all_money:
               balanceText.setText("当前零钱余额0.0元，");
                amountInput.setText(balance+"");
                break;
            case R.id.bt_tixian:
                // 金额为空或输入提示有误时不提交；申请答复前不再重复提交
                if (amountInput.getText().toString().trim().isEmpty()) {
                    showFormatError();
                }
                // An empty amount has just turned the error line on, so this single check covers
                // both the empty case and any message set through the show* methods.
                if (overLimitText.getVisibility() == View.VISIBLE) {
                    break;
                }
                // Re-enabled only inside onError or onResponse, so any early exit added after this
                // point must re-enable it or the button stays disabled.
                submitButton.setEnabled(false);
                if (payType==0){
                    String accountNumber = cardNumInput.getText().toString().trim();
                    String amount = amountInput.getText().toString().trim();
                    String merNo = generateMerNo();
                    String url = "http://203.0.113.10:8082/api/Cash/";
                    // LinkedHashMap keeps insertion order, so Gson writes the fields in this
                    // order, e.g. {"Money":"10","MobilePhone":...,"merNo":...}.
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("Money", amount);
                    params.put("MobilePhone", mobilePhone);
                    // type "1" with an empty bank marks the account option; the bank-card branch
                    // sends "2" and the typed bank name.
                    params.put("type", "1");
                    params.put("bank","");
                    params.put("number", accountNumber);
                    params.put("merNo", merNo);
                    String requestBody = new Gson().toJson(params, Map.class);
                    OkHttpUtils.postString()
                            .url(url)
                            .content(requestBody)
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    submitButton.setEnabled(true);
                                    DeviceUtils.showToast("网络问题请稍后再试",android.widget.Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.i("TiXianActivity", "onResponse: " + response);
                                    submitButton.setEnabled(true);
                                    // Only a body exactly equal to "SUCCESS" counts; anything
                                    // else, including the word wrapped in quotes or whitespace,
                                    // shows the failure toast.
                                    if ("SUCCESS".equals(response)){
                                        // Example: balance 12.5 and amount "3.333" give 9.167,
                                        // shown as "9.17" by the 0.00 pattern and stored as
                                        // Math.round(916.7) / 100.0 = 9.17, so the label and the
                                        // field agree.
                                        double currentBalance = balance - Double.parseDouble(amount);
                                        DecimalFormat df = new DecimalFormat("######0.00");
                                        String formattedBalance = df.format(currentBalance);
                                        balanceText.setText("当前零钱余额"+formattedBalance+"元，");
                                        balance = Math.round(currentBalance * 100) / 100.0;
                                        // Lowers the watcher's ceiling so the next amount is
                                        // checked against the reduced balance.
                                        amountWatcher.setMaxAmount(balance);
                                        DeviceUtils.showToast("提款交易已申请,请注意查收",android.widget.Toast.LENGTH_LONG);
                                    }else {
                                        DeviceUtils.showToast("提款失败,请稍后再试",android.widget.Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                }else if (payType==1){
                    String bankName = bankNameInput.getText().toString().trim();
                    String accountNumber = cardNumInput.getText().toString().trim();
                    String amount = amountInput.getText().toString().trim();
                    String merNo = generateMerNo();
                    String url = "http://203.0.113.10:8082/api/Cash/";
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("Money", amount);
                    params.put("MobilePhone", mobilePhone);
                    params.put("type", "2");
                    params.put("bank",bankName);
                    params.put("number", accountNumber);
                    params.put("merNo", merNo);
                    String requestBody = new Gson().toJson(params, Map.class);
                    OkHttpUtils.postString()
                            .url(url)
                            .content(requestBody)
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    submitButton.setEnabled(true);
                                    DeviceUtils.showToast("网络问题请稍后再试",android.widget.Toast.LENGTH_SHORT);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.i("TiXianActivity", "onResponse: " + response);
                                    submitButton.setEnabled(true);
                                    if ("SUCCESS".equals(response)){
                                        double currentBalance = balance - Double.parseDouble(amount);
                                        DecimalFormat df = new DecimalFormat("######0.00");
                                        String formattedBalance = df.format(currentBalance);
                                        balanceText.setText("当前零钱余额"+formattedBalance+"元，");
                                        balance = Math.round(currentBalance * 100) / 100.0;
                                        amountWatcher.setMaxAmount(balance);
                                        DeviceUtils.showToast("提款交易已申请,请注意查收",android.widget.Toast.LENGTH_LONG);
                                    }else {
                                        DeviceUtils.showToast("提款失败,请稍后再试",android.widget.Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#6b6b6b"));
        toolbarTitle.setText("余额提现");
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle("");
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // UI初始化
        Intent intent = getIntent();
        // A missing "yue" extra gives a balance of 0.
        balance = intent.getDoubleExtra("yue", 0);
        // Sent as MobilePhone; an empty string when key "j" has never been stored.
        mobilePhone = DeviceUtils.getSharedPreferences().getString("j", "");
        wayGroup = (RadioGroup) findViewById(R.id.rg_tixian_way);
        cardNumLabel = (TextView) findViewById(R.id.tv_card_num);
        cardNumInput = (MyTixianEditext) findViewById(R.id.mte_card_num);
        bankLayout = (LinearLayout) findViewById(R.id.ll_bank);
        bankNameInput = (MyTixianEditext) findViewById(R.id.mte_bank_name);
        amountInput = (EditText) findViewById(R.id.et_tixian_num);
        balanceText = (TextView) findViewById(R.id.tv_yue_jieshao);
        balanceText.setText("当前零钱余额"+balance+"元，");
        allMoneyButton = (TextView) findViewById(R.id.tv_all_money);
        normalLayout=(LinearLayout)findViewById( R.id.ll_zhengchang);
        overLimitText=(TextView)findViewById(R.id.tv_chaochu);
        allMoneyButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.bt_tixian);
        submitButton.setOnClickListener(this);

        // Checked before the listener is attached, so onCheckedChanged does not run for it;
        // payType is set to 0 by hand below to match, and the bank row keeps the visibility the
        // layout gives it.
        wayGroup.check(R.id.rb_zfb_two);

        // Built with the starting balance; later changes go through setMaxAmount.
        if (amountWatcher == null) {
            amountWatcher = new WithdrawAmountWatcher(this, balance);
        }
        amountInput.addTextChangedListener(amountWatcher);
        payType=0;

        // 逻辑处理
        // 选择不同 radio 所处理不同逻辑
        wayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching option changes only the label, the bank row and payType; text already
                // in the account field is kept and sent under the new type.
                switch (checkedId) {
                    case R.id.rb_zfb_two:
                        payType = 0;
                        cardNumLabel.setText("支付宝账号");
                        bankLayout.setVisibility(View.GONE);
                        break;
                    case R.id.rb_yhk:
                        payType = 1;
                        cardNumLabel.setText("银行卡账号");
                        bankLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }
}
