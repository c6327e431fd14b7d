/*
 * Runs the agent center. It loads agent tiers into a two-column grid, registers a subordinate by
 * phone number with an SMS code, shows the user's subordinates in a popup, and routes to the
 * withdrawal, profile, guide, rules and upgrade screens. Tiers load in onCreate and can be retried
 * from llAgain. Adapter item clicks choose a screen by their position relative to the loaded list.
 * Registration needs two steps in order: the code button stores the number and the server reply,
 * then submit checks both before posting. A background CountdownTask and the UI share the volatile
 * countdown, which clearInputs zeroes to end the timer early.
 */
package com.lanvinia.flowcat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.adapter.AgentLevelAdapter;
import com.lanvinia.flowcat.agent.AgentRulesDialog;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.bean.AgentUserPay;
import com.lanvinia.flowcat.bean.Chuandi;
import com.lanvinia.flowcat.bean.IsSuccess;
import com.lanvinia.flowcat.bean.Jiaji;
import com.lanvinia.flowcat.bean.MyAgentPrice;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.view.MyLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class GetAgentActivity extends BaseActivity implements View.OnClickListener, AgentLevelAdapter.OnItemClickListener, AgentRulesDialog.AgentRulesCloseListener {

    private Toolbar toolbar;
    private TextView titleTv;
    private RecyclerView mRecyclerViewLevel;

    private String savedJtwo;
    /**
     * This is the phone number stored under preference key "j". It is sent as TAgentMobile when a
     * subordinate is registered.
     */
    private String loginPhone;
    private LinearLayout llWithdraw;
    private LinearLayout llImprove;
    private TextView tvExpand;
    private EditText etNextAgent;
    /**
     * Holds the number the last code was requested for. Submit requires the current input to equal
     * it, so editing the number after requesting means a new code is needed.
     */
    private String nextAgent;
    private Button btHuoqu;
    private EditText etAuthCode;
    private Button btSubmit;
    private LinearLayout llZoom;
    private String expandText;
    /**
     * Holds the raw body of the SMS request reply. Submit compares the typed code with it as-is,
     * and it stays null until a reply arrives.
     */
    private String code;
    private LinearLayout llTuiguang;
    private AgentRulesDialog mMyAgentDialogFragment;
    private MyLinearLayout nextAgentLayout;
    private LinearLayout llAgain;
    /**
     * Holds the subordinates from the last lookup. Null marks a failed lookup, and the popup then
     * shows an error row.
     */
    private ArrayList<Jiaji> mSubordinates;
    private PopupWindow mPopupWindow;
    /**
     * Holds the tier list from the last successful load. onItemClick reads positions against its
     * size.
     */
    private ArrayList<MyAgentPrice> mMyAgentPrices;
    /**
     * Holds the rows for the popup's SimpleAdapter. Each row is a map with the single key "123".
     */
    private ArrayList<HashMap<String, Object>> mData;
    private ArrayList<String> mStrings;
    private GridView gridView;
    private AgentLevelAdapter mAgentLevelAdapter;
    private Button mBtFWGZ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_agent);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTv = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(Color.parseColor("#ebf97e03"));
        titleTv.setText("代理中心");
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        //去掉标题文字
        actionBar.setTitle("");
        // 添加返回图标
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Both values come from shared preferences with "" as the default, so with nothing stored
        // the phone sent to the server is empty.
        savedJtwo = DeviceUtils.getSharedPreferences().getString("jtwo", "");
        loginPhone = DeviceUtils.getSharedPreferences().getString("j", "");

        llWithdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
        llImprove = (LinearLayout) findViewById(R.id.ll_improve_user);
        tvExpand = (TextView) findViewById(R.id.tv_expand_agent);
        etNextAgent = (EditText) findViewById(R.id.et_next_agent);
        btHuoqu = (Button) findViewById(R.id.bt_get_auth_code);
        etAuthCode = (EditText) findViewById(R.id.et_auth_code);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        llZoom = (LinearLayout) findViewById(R.id.ll_zoom);
        nextAgentLayout = (MyLinearLayout) findViewById(R.id.mll_next_agent);
        llTuiguang = (LinearLayout) findViewById(R.id.ll_my_next_agent);
        llAgain = (LinearLayout) findViewById(R.id.ll_again);
        mBtFWGZ = (Button) findViewById(R.id.bt_fz_gz);

        llAgain.setOnClickListener(this);
        llTuiguang.setOnClickListener(this);
        llZoom.setOnClickListener(this);
        btHuoqu.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        llWithdraw.setOnClickListener(this);
        llImprove.setOnClickListener(this);
        mBtFWGZ.setOnClickListener(this);


        mRecyclerViewLevel = (RecyclerView) findViewById(R.id.rv_agent_size);

        if (null == mStrings) {
            mStrings = new ArrayList<>();
        }
        // The first load passes false, so a failure only shows the retry row without a toast. A
        // tap on the retry row passes true.
        loadAgentTypes(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_fz_gz:
                startActivity(new Intent(GetAgentActivity.this, DailiGonlueActivity.class));
                break;

            case R.id.ll_again:
                loadAgentTypes(true);
                break;

            case R.id.ll_my_next_agent://我的一级代理
                // Agent status is read fresh from preferences on every click rather than cached.
                boolean isTAgent = DeviceUtils.getSharedPreferences().getBoolean("isTAgent", false);
                if (isTAgent) {
                    showSubordinatePopup();
                } else {
                    DeviceUtils.showToast("你暂时不是代理", Toast.LENGTH_SHORT);
                }


                break;
            case R.id.ll_withdraw:
                boolean isTAgent1 = DeviceUtils.getSharedPreferences().getBoolean("isTAgent", false);
                if (isTAgent1) {
                    Intent withdrawIntent = new Intent(GetAgentActivity.this, WithDrawActivity.class);
                    startActivity(withdrawIntent);
                } else {
                    DeviceUtils.showToast("你暂时不是代理,请先成为代理", Toast.LENGTH_SHORT);
                }


                break;
            case R.id.ll_improve_user:
                Intent improveIntent = new Intent(GetAgentActivity.this, WanActivity.class);
                startActivity(improveIntent);
                break;
            case R.id.ll_zoom:
                expandText = tvExpand.getText().toString();
                // The toggle is keyed on the label text itself. "详情" expands and shows the
                // subordinate form, "收起" collapses it, and any other text does nothing.
                if (expandText.equals("详情")) {
                    tvExpand.setText("收起");
                    nextAgentLayout.setVisibility(View.VISIBLE);
                } else if (expandText.equals("收起")) {
                    tvExpand.setText("详情");
                    nextAgentLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.bt_get_auth_code:
                //验证号码正确性
                nextAgent = etNextAgent.getText().toString();
                // Only the length is checked, so any 11-character input passes, such as an
                // 11-digit mobile number.
                if (nextAgent.length() == 11) {
                    // The button is disabled and countdown is set to 60 before the thread starts,
                    // so the thread always begins from a full count.
                    btHuoqu.setClickable(false);
                    countdown = 60;
                    new Thread(new CountdownTask()).start();
                    //验证通过,请求验证码
                    OkHttpUtils
                            .get()
                            .url("http://203.0.113.10:8082/api/Sendsms/Send?TELMobile="
                                    + nextAgent)
                            .build()
                            .execute(new StringCallback() {

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Toast.makeText(DeviceUtils.getContext(), "网络问题，请稍后再试！", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The response body itself is kept as the expected code for
                                    // the submit check.
                                    GetAgentActivity.this.code = response;
                                }
                            });

                } else {
                    DeviceUtils.showToast("请输入正确号码", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.bt_submit:
                String submitCode = etAuthCode.getText().toString();
                // This local shadows the field. The checks below compare the field, which is the
                // number the code was requested for, against the current input.
                String nextAgent = etNextAgent.getText().toString();
                // The checks run in this order: a code was requested, the number is unchanged, a
                // reply arrived, and the typed code matches. Each failure toasts and returns. All
                // failures except this first one also clear the inputs and stop the countdown.
                if (null != this.nextAgent) {
                    if (this.nextAgent.equals(nextAgent)) {
                        if (null != code) {
                            if (code.equals(submitCode)) {//成功
                                //请求post数据
                                Map map = new LinkedHashMap();
                                map.put("Mobile", nextAgent);
                                map.put("TAgentMobile", loginPhone);
                                String json = new com.google.gson.Gson().toJson(map, Map.class);
                                OkHttpUtils
                                        .postString()
                                        .url("http://203.0.113.10:8082/DeveLop.aspx")
                                        .content(
                                                json)
                                        .mediaType(
                                                MediaType
                                                        .parse("application/json; charset=utf-8"))
                                        .build()
                                        .execute(new StringCallback() {

                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                DeviceUtils.showToast("网络错误,稍后再试", Toast.LENGTH_SHORT);
                                                // Zeroing countdown ends the timer, so the user can
                                                // request a new code right away.
                                                countdown = 0;
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                com.google.gson.Gson jsonConverter = new com.google.gson.Gson();
                                                IsSuccess isSuccess = jsonConverter.fromJson(response, IsSuccess.class);
                                                String yz = isSuccess.getYz();
                                                // Each known result string maps to its own toast.
                                                // Every branch, including unknown results, calls
                                                // clearInputs, which empties the form and stops the
                                                // countdown.
                                                if (yz.equals("SUCCESS")) {
                                                    DeviceUtils.showToast("成功发展下级", Toast.LENGTH_SHORT);
                                                    clearInputs();
                                                } else if (yz.equals("Error:NullUser")) {
                                                    DeviceUtils.showToast("未找到此用户", Toast.LENGTH_SHORT);
                                                    clearInputs();
                                                } else if (yz.equals("Error:User")) {
                                                    DeviceUtils.showToast("该用户已存在上级代理", Toast.LENGTH_SHORT);
                                                    clearInputs();
                                                } else if (yz.equals("Error")) {
                                                    DeviceUtils.showToast("未知错误", Toast.LENGTH_SHORT);
                                                    clearInputs();
                                                } else if (yz.equals("Error:TAgentMobile")) {
                                                    DeviceUtils.showToast("请先成为代理", Toast.LENGTH_SHORT);
                                                    clearInputs();
                                                } else {
                                                    DeviceUtils.showToast("未知情况", Toast.LENGTH_SHORT);
                                                    clearInputs();
                                                }

                                            }
                                        });


                            } else {
                                DeviceUtils.showToast("请填写正确的号码与验证码", Toast.LENGTH_SHORT);
                                clearInputs();
                                return;
                            }
                        } else {
                            DeviceUtils.showToast("请获取正确的验证码", Toast.LENGTH_SHORT);
                            clearInputs();
                            return;
                        }
                    } else {
                        DeviceUtils.showToast("与输入号码不一致", Toast.LENGTH_SHORT);
                        clearInputs();
                        return;
                    }
                } else {
                    DeviceUtils.showToast("请输入正确的号码与验证码", Toast.LENGTH_SHORT);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the tier list. On failure it shows the retry row, hides the grid, and toasts only
     * when showErrorToast is true. On success it parses the list into mMyAgentPrices, swaps the
     * retry row for the grid, and binds the adapter with a two-column grid layout.
     */
    private void loadAgentTypes(final boolean showErrorToast) {
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8082/TAgentType.aspx")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (showErrorToast) {
                            DeviceUtils.showToast("请求错误请检查网络设置", Toast.LENGTH_SHORT);
                        }
                        llAgain.setVisibility(View.VISIBLE);
                        mRecyclerViewLevel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        com.google.gson.Gson jsonConverter = new com.google.gson.Gson();
                        if (null == mMyAgentPrices) {
                            mMyAgentPrices = new ArrayList<>();
                        }
                        mMyAgentPrices.clear();
                        Type type = new com.google.gson.reflect.TypeToken<List<MyAgentPrice>>() {
                        }.getType();
                        mMyAgentPrices = jsonConverter.fromJson(response, type);
                        llAgain.setVisibility(View.GONE);
                        mRecyclerViewLevel.setVisibility(View.VISIBLE);
                        // The adapter is created only on the first successful load, from the list
                        // object parsed at that time.
                        if (null == mAgentLevelAdapter) {
                            mAgentLevelAdapter = new AgentLevelAdapter(mMyAgentPrices);
                        }
                        mRecyclerViewLevel.setAdapter(mAgentLevelAdapter);
                        final GridLayoutManager layoutManager = new GridLayoutManager(GetAgentActivity.this, 2);
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Header rows span both columns and every other row takes one.
                                // With span count 2, a header followed by four items lays out as
                                // one full row and then two rows of two.
                                return mAgentLevelAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
                            }
                        });
                        // Clicks from the adapter come back to onItemClick, which reads positions
                        // against mMyAgentPrices.
                        mAgentLevelAdapter.setOnItemClickListener(GetAgentActivity.this);
                        mRecyclerViewLevel.setLayoutManager(layoutManager);
                    }
                });
    }

    /**
     * Looks up the subordinates of the phone stored under "j". The popup opens only after the
     * reply, on success or failure. A failure sets mSubordinates to null, so the popup shows an
     * error row.
     */
    private void showSubordinatePopup() {
        //请求我的下级
        OkHttpUtils
                .get()
                .url("http://203.0.113.10:8082/TAgent_Bubordinate.aspx")
                .addParams("MobilePhone", DeviceUtils.getSharedPreferences().getString("j", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mSubordinates = null;
                        openSubordinatePopup();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        com.google.gson.Gson jsonConverter = new com.google.gson.Gson();
                        if (null == mSubordinates) {
                            mSubordinates = new ArrayList<>();
                        }
                        mSubordinates.clear();
                        Type type = new com.google.gson.reflect.TypeToken<List<Jiaji>>() {
                        }.getType();
                        mSubordinates = jsonConverter.fromJson(response, type);
                        openSubordinatePopup();
                    }
                });
    }

    //我的下级Popup：请求答复后显示
    private void openSubordinatePopup() {
        View xiajiView = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.item_xiaji, null);
        gridView = (GridView) xiajiView.findViewById(R.id.gv_xiaji);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        int screenWidth = defaultDisplay.getWidth();
        // The popup is two-thirds of the screen width in pixels, so a 1080-pixel-wide screen gives
        // 720. The height wraps the grid.
        mPopupWindow = new PopupWindow(xiajiView, (screenWidth * 2) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        if (null == mData) {
            mData = new ArrayList<>();
        }
        mData.clear();
        // One row is added per subordinate, showing its mobile phone. An empty list gives an empty
        // grid, and null gives a single error row.
        if (null != mSubordinates) {
            for (int i = 0; i < mSubordinates.size(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("123", mSubordinates.get(i).getMobilePhone());
                mData.add(i, map);
            }
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("123", "未知错误请联网重试!");
            mData.add(0, map);
        }

        // The key "123" binds each row's value to the tvtv TextView in R.layout.item.
        SimpleAdapter sa = new SimpleAdapter(DeviceUtils.getContext(), mData, R.layout.item, new String[]{"123"}, new int[]{R.id.tvtv});
        gridView.setAdapter(sa);
        mPopupWindow.setOutsideTouchable(true);
        // With a background set, focusable plus outside-touchable lets a tap outside the popup
        // dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        // The popup drops below the subordinate row, offset 7 pixels down.
        mPopupWindow.showAsDropDown(llTuiguang, 0, 7);
    }

    /**
     * Empties both input fields and sets countdown to 0. A running CountdownTask then leaves its
     * loop within about a second and re-enables the code button. nextAgent and code keep their
     * values.
     */
    private void clearInputs() {
        etNextAgent.setText("");
        etAuthCode.setText("");
        countdown = 0;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A position equal to the tier count opens the rules dialog, the count plus one opens the
        // upgrade screen, and any other position indexes mMyAgentPrices directly. For example,
        // with 3 tiers, position 3 is rules and 4 is upgrade.
        if (position == mMyAgentPrices.size()) {
            mMyAgentDialogFragment = new AgentRulesDialog();
            mMyAgentDialogFragment.show(getFragmentManager(), "mMyAgentDialogFragment");
        } else if (position == mMyAgentPrices.size() + 1) {
            boolean isTAgent = DeviceUtils.getSharedPreferences().getBoolean("isTAgent", false);
            if (isTAgent) {
                Intent upgradeIntent = new Intent(GetAgentActivity.this, JingjiPayAgentActivity.class);
                // Only tier names are sent: one Chuandi per loaded tier, in list order.
                ArrayList<Chuandi> chuandis = new ArrayList<>();
                for (int i = 0; i < mMyAgentPrices.size(); i++) {
                    Chuandi c = new Chuandi();
                    c.agentName = mMyAgentPrices.get(i).getTypeName();
                    chuandis.add(c);
                }
                upgradeIntent.putExtra("arraylistchuandi", chuandis);
                startActivity(upgradeIntent);
            } else {
                DeviceUtils.showToast("你暂时不是代理,请先成为代理", Toast.LENGTH_SHORT);
            }

        } else {
            //代理福利
            Intent welfareIntent = new Intent(GetAgentActivity.this, DailiJieshaoActivity.class);
            // The amount, name and discount of the chosen tier go to DailiJieshaoActivity under
            // the key it reads.
            AgentUserPay ap = new AgentUserPay();
            ap.setTypeAmount(mMyAgentPrices.get(position).getTypeAmount());
            ap.setTypeName(mMyAgentPrices.get(position).getTypeName());
            ap.setDiscount(mMyAgentPrices.get(position).getDiscount());
            Bundle bundle = new Bundle();
            bundle.putSerializable("agentuserpay", ap);
            welfareIntent.putExtras(bundle);
            startActivity(welfareIntent);
        }
    }

    @Override
    public void onCloseClicked() {
        // This dialog is assigned only in onItemClick, so a close callback assumes the rules
        // dialog was opened from there.
        mMyAgentDialogFragment.dismiss();
    }

    /**
     * CustomerInfoCallback writes this field.
     */
    boolean requesting = false;
    /**
     * The Handler is created when the activity is constructed on the main thread, so the runnables
     * posted to it run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * countdown is volatile because CountdownTask reads and decrements it on its own thread while
     * UI code zeroes it or sets it to 60.
     */
    private volatile int countdown = 60;

    /**
     * Counts down once per second off the UI thread and posts each update of the button label to
     * the main thread.
     */
    private class CountdownTask implements Runnable {
        @Override
        public void run() {
            // Each pass posts a label update and then sleeps one second. Starting at 60, the label
            // runs from 60(S) down to 1(S) over about a minute. The posted runnable reads
            // countdown when it runs, not when it is posted.
            while (countdown > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        btHuoqu.setClickable(false);
                        btHuoqu.setText(countdown + "(S)");
                    }
                });
                try {
                    Thread.sleep(1000); // 线程暂停1秒，单位毫秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                countdown--;
            }
            // After the loop, the button is re-enabled and relabelled on the main thread. This
            // also happens when clearInputs zeroed countdown early.
            handler.post(new Runnable() { // 返回到主线程更新UI
                @Override
                public void run() {
                    btHuoqu.setClickable(true);
                    btHuoqu.setText("获取验证码");
                }
            });
            // countdown is reset to the full count after the loop ends, whether it ran out or was
            // zeroed.
            countdown = 60;
        }
    }

    /**
     * CustomerInfoCallback sets this field to true only when the name, ID card and QQ are all
     * non-empty.
     */
    boolean userInfoComplete = false;
}
