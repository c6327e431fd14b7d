/*
 * Shows the agent page: it loads agent tiers from a server into a two-column grid, sends taps on
 * that grid to purchase, rules or upgrade screens, and lets a logged-in agent recruit a sub-agent
 * by phone number after an SMS code check. onCreateView inflates and caches the root view once,
 * points every click handler at onClick, and starts loadAgentTypes. onClick and onItemClick then
 * drive OkHttpUtils requests whose callbacks update the views. The recruit flow shares
 * requestedPhone, serverAuthCode and countdown between the code button, the CountdownTask thread
 * and the submit button, so a code must be requested before a submit can pass.
 */
package com.lanvinia.flowcat.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lanvinia.flowcat.activity.DailiGonlueActivity;
import com.lanvinia.flowcat.activity.DailiJieshaoActivity;
import com.lanvinia.flowcat.activity.JingjiPayAgentActivity;
import com.lanvinia.flowcat.activity.LoginActivity;
import com.lanvinia.flowcat.activity.WanActivity;
import com.lanvinia.flowcat.activity.WithDrawActivity;
import com.lanvinia.flowcat.adapter.AgentLevelAdapter;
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

//代理界面
public class AgentFragment extends Fragment implements View.OnClickListener ,AgentLevelAdapter.OnItemClickListener{

    private View rootView;//root View
    private LinearLayout improveUserLayout;//完善个人信息
    private LinearLayout withdrawLayout;//提现布局
    private String phone;//手机号
    private Button authCodeButton;//验证码
    private LinearLayout zoomLayout;//放大
    private TextView expandAgentText;//放大标题
    private MyLinearLayout nextAgentLayout;//下级代理布局
    private LinearLayout myNextAgentLayout;//我的下级代理
    private EditText nextAgentInput;//下级代理输入框
    private EditText authCodeInput;//验证码输入框
    /**
     * Set only when the code button is pressed with an 11-character number; submit requires the
     * current input to equal it, so the number cannot be changed after a code was requested.
     */
    private String requestedPhone;//发展下级代理时用户输入的号码
    /**
     * Holds the raw response body of the SMS request; submit compares the typed code against it
     * character for character.
     */
    private String serverAuthCode;//验证码
    private String zoomState;//放大的文字
    private Button submitButton;//提交下级代理
    /**
     * Written only by PersonMessageCallback.
     */
    boolean loadFailed = false;
    boolean infoComplete = false;
    /**
     * Volatile because the UI thread writes it (code button, clearInputs, submit error) while
     * CountdownTask reads and decrements it on its own thread; writing 0 ends the countdown at the
     * loop's next check.
     */
    private volatile int countdown = 60;//倒计时
    /**
     * Bound to the looper of the thread that constructs the fragment; CountdownTask posts through
     * it so button changes run on that thread rather than the countdown thread.
     */
    private Handler handler = new Handler();//handler
    private ArrayList<String> stringList;
    private GridView subAgentGrid;//下级代理列表
    private PopupWindow subAgentPopup;//下级代理的popup
    /**
     * Rows for the popup's SimpleAdapter, each a map with the single key "123" that the adapter
     * binds to the row's text view.
     */
    private ArrayList<HashMap<String, Object>> subAgentData;//加载下级代理的数据
    /**
     * Null after a failed fetch, which openSubAgentPopup turns into a single error row instead of
     * phone numbers.
     */
    private ArrayList<Jiaji> subAgentList;//下级代理集合
    private RecyclerView agentRecycler;
    private LinearLayout retryLayout;//重试布局
    private AgentLevelAdapter agentAdapter;
    /**
     * Tier list from the server; onItemClick treats adapter positions size() and size()+1 as the
     * two extra items after the tiers.
     */
    private ArrayList<MyAgentPrice> agentPrices;
    private String prefTwo;
    private Button agentGuideButton;//代理规则
    private AgentRulesDialog agentDialog;

    //加载代理商等级的方法
    private void loadAgentTypes(){
        // A failure hides the grid and shows retryLayout, whose click (the ll_again case in
        // onClick) sends this same request again.
        OkHttpUtils.get().url("http://203.0.113.10:8082/TAgentType.aspx").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                retryLayout.setVisibility(View.VISIBLE);
                agentRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                //通过Gson将返回的json字符串解析成列表，并且传入到adapter中
                com.google.gson.Gson gson = new com.google.gson.Gson();
                if (agentPrices == null) {
                    agentPrices = new ArrayList<>();
                }
                agentPrices.clear();
                Type type = new com.google.gson.reflect.TypeToken<List<MyAgentPrice>>() {
                }.getType();
                // Replaces the list object entirely, so a new adapter is built below around the
                // new list rather than notifying the old one.
                agentPrices = gson.fromJson(response, type);
                retryLayout.setVisibility(View.GONE);
                agentRecycler.setVisibility(View.VISIBLE);
                agentAdapter = new AgentLevelAdapter(agentPrices);
                agentRecycler.setAdapter(agentAdapter);
                //给recyclerview设置布局管理器
                //将Recyclerview设置为两列
                final GridLayoutManager layoutManager = new GridLayoutManager(DeviceUtils.getContext(), 2);
                //RecyclerView的布局管理器
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        boolean isHeader = agentAdapter.isHeader(position);
                        //如果是头部就占满一行
                        return isHeader ? layoutManager.getSpanCount() : 1;
                    }
                });

                //点击事件的设定
                agentAdapter.setOnItemClickListener(AgentFragment.this);
                agentRecycler.setLayoutManager(layoutManager);
            }
        });
    }

    //下级代理信息输入栏清空
    private void clearInputs() {
        nextAgentInput.setText("");
        authCodeInput.setText("");
        // Setting 0 makes CountdownTask leave its loop at the next check, re-enable the code
        // button and reset the count to 60.
        countdown = 0;
    }


    //下级代理Popup
    private void showSubAgentPopup() {
            // Sends the stored phone number and opens the popup on either outcome; the error path
            // nulls subAgentList so the popup shows a message row.
            OkHttpUtils.get()
                    .url("http://203.0.113.10:8082/TAgent_Bubordinate.aspx")
                    .addParams("MobilePhone", DeviceUtils.getSharedPreferences().getString("j", ""))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            subAgentList = null;
                            openSubAgentPopup();
                        }


                        @Override
                        public void onResponse(String response, int id) {
                            //通过Gson将返回的json字符串解析成列表
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            if (subAgentList == null) {
                                subAgentList = new ArrayList<>();
                            }
                            subAgentList.clear();
                            Type type = new com.google.gson.reflect.TypeToken<List<Jiaji>>() {
                            }.getType();
                            subAgentList = gson.fromJson(response, type);
                            openSubAgentPopup();
                        }
                    });
    }

    //下级代理Popup：请求答复后显示
    private void openSubAgentPopup() {
        // A new PopupWindow and grid are built on every call; the popup is two thirds of the
        // screen width, e.g. 1080 px wide gives 720 px.
        View view = LayoutInflater.from(DeviceUtils.getContext()).inflate(R.layout.item_xiaji, null);
        subAgentGrid = (GridView) view.findViewById(R.id.gv_xiaji);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        subAgentPopup = new PopupWindow(view, width * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        subAgentPopup.setBackgroundDrawable(getResources().getDrawable(R.color.white));

        if (subAgentData == null) {
            subAgentData = new ArrayList<>();
        }
        subAgentData.clear();
        // One row per sub-agent phone number; an empty list from the server yields a popup with no
        // rows, while a null list yields the single error row below.
        if (subAgentList != null) {
            for (int i = 0; i < subAgentList.size(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("123", subAgentList.get(i).getMobilePhone());
                subAgentData.add(i, map);
            }
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("123", "未知错误请联网重试!");
            subAgentData.add(0, map);
        }
        //设定Adapter
        SimpleAdapter adapter = new SimpleAdapter(DeviceUtils.getContext(), subAgentData,
                R.layout.item, new String[]{"123"}, new int[]{R.id.tvtv});
        subAgentGrid.setAdapter(adapter);
        // With the background drawable set above, outside touches plus focus let a tap outside the
        // popup close it.
        subAgentPopup.setOutsideTouchable(true);
        subAgentPopup.setFocusable(true);
        subAgentPopup.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        // Anchored under the "my sub-agents" row, shifted 7 px down.
        subAgentPopup.showAsDropDown(myNextAgentLayout, 0, 7);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only on the first call; later calls reuse the cached rootView and
        // its fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.huiyuan_fragment, null);
            withdrawLayout = (LinearLayout) rootView.findViewById(R.id.ll_withdraw);
            improveUserLayout = (LinearLayout) rootView.findViewById(R.id.ll_improve_user);
            expandAgentText = (TextView) rootView.findViewById(R.id.tv_expand_agent);
            nextAgentInput = (EditText) rootView.findViewById(R.id.et_next_agent);
            authCodeButton = (Button) rootView.findViewById(R.id.bt_get_auth_code);
            authCodeInput = (EditText) rootView.findViewById(R.id.et_auth_code);
            submitButton = (Button) rootView.findViewById(R.id.bt_submit);
            zoomLayout = (LinearLayout) rootView.findViewById(R.id.ll_zoom);
            nextAgentLayout = (MyLinearLayout) rootView.findViewById(R.id.mll_next_agent);
            myNextAgentLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_next_agent);
            retryLayout = (LinearLayout) rootView.findViewById(R.id.ll_again);
            agentGuideButton = (Button) rootView.findViewById(R.id.bt_fz_gz);
            agentRecycler =(RecyclerView)rootView.findViewById(R.id.rv_agent_size);
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Preferences are reread each time the view is created, so a login made in between is
        // picked up.
        prefTwo = DeviceUtils.getSharedPreferences().getString("jtwo", "");
        phone = DeviceUtils.getSharedPreferences().getString("j", "");
        retryLayout.setOnClickListener(this);
        myNextAgentLayout.setOnClickListener(this);
        zoomLayout.setOnClickListener(this);
        authCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        improveUserLayout.setOnClickListener(this);
        agentGuideButton.setOnClickListener(this);
        if (stringList == null) {
            stringList = new ArrayList<>();
        }
        // Tiers are fetched again on every view creation.
        loadAgentTypes();
        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions past the tier list are extra items: with 3 tiers, position 3 opens the rules
        // dialog, 4 the upgrade screen, and 0 to 2 index agentPrices directly.
        if (position == agentPrices.size()) {
            agentDialog = new AgentRulesDialog();
            agentDialog.show(getActivity().getFragmentManager(), "mMyAgentDialogFragment");
        } else if(position == agentPrices.size()+1){
            // Upgrading is open only when the stored isTAgent flag is true.
            if(DeviceUtils.getSharedPreferences().getBoolean("isTAgent",false)){
                Intent intent = new Intent(getActivity(), JingjiPayAgentActivity.class);
                // Passes just the tier names, wrapped as Chuandi objects, to the upgrade screen.
                ArrayList<Chuandi> arraylistchuandi=new ArrayList<>();
                for(int i=0;i<agentPrices.size();i++){
                    Chuandi chuandi=new Chuandi();
                    chuandi.agentName = agentPrices.get(i).getTypeName();
                    arraylistchuandi.add(chuandi);
                }
                intent.putExtra("arraylistchuandi",arraylistchuandi);
                startActivity(intent);
            }else {
                DeviceUtils.showToast("你暂时不是代理,请先成为代理", Toast.LENGTH_SHORT);
            }
        } else {
            // An 11-character stored phone number is treated as being logged in; otherwise the
            // user is sent to LoginActivity.
            if(DeviceUtils.getSharedPreferences().getString("j", "").length()==11) {
                Intent intent = new Intent(getActivity(), DailiJieshaoActivity.class);
                // Copies amount, name and discount of the tapped tier into a Serializable object
                // for the detail screen.
                AgentUserPay agentUserPay = new AgentUserPay();
                agentUserPay.setTypeAmount(agentPrices.get(position).getTypeAmount());
                agentUserPay.setTypeName(agentPrices.get(position).getTypeName());
                agentUserPay.setDiscount(agentPrices.get(position).getDiscount());
                Bundle bundle = new Bundle();
                bundle.putSerializable("agentuserpay",agentUserPay);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                DeviceUtils.showToast("请先登录", Toast.LENGTH_LONG);
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //计时器的开启 发展下级的功能
            case R.id.bt_get_auth_code:
                // Remembered so submit can check that the number was not edited after the code was
                // sent.
                requestedPhone = nextAgentInput.getText().toString();
                if (requestedPhone.length() == 11) {
                    // The button is disabled and the countdown thread started before the SMS
                    // request, so a second press cannot fire during the 60 seconds even if the
                    // request fails.
                    authCodeButton.setClickable(false);
                    countdown = 60;
                    Thread countdownThread = new Thread(new CountdownTask());
                    countdownThread.start();
                    // The number is appended to the query string as typed; the length check above
                    // is its only validation.
                    String url = "http://203.0.113.10:8082/api/Sendsms/Send?TELMobile=" + requestedPhone;
                    OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            Toast.makeText(DeviceUtils.getContext(), "网络问题，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }


                        @Override
                        public void onResponse(String response, int id) {
                            // Whatever body the server returns becomes the expected code.
                            serverAuthCode = response;

                        }
                    });
                } else {
                    DeviceUtils.showToast("请输入正确号码", Toast.LENGTH_SHORT);
                }
                break;
            //提交 发展下级代理的按钮
            case R.id.bt_submit:
                String authCodeInputText = authCodeInput.getText().toString();
                String nextAgentInputText = nextAgentInput.getText().toString();
                // The checks run in order: logged in, code requested, same number, code received,
                // code matches; only the last passing sends the request, and failures after the
                // second also clear the inputs and stop the countdown.
                if(DeviceUtils.getSharedPreferences().getString("j", "").length()==11) {
                    if (requestedPhone != null) {
                        if (requestedPhone.equals(nextAgentInputText)) {
                            if (serverAuthCode != null) {
                                if (serverAuthCode.equals(authCodeInputText)) {
                                    // LinkedHashMap keeps Mobile before TAgentMobile in the
                                    // serialized JSON body.
                                    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
                                    paramMap.put("Mobile", nextAgentInputText);
                                    paramMap.put("TAgentMobile", DeviceUtils.getSharedPreferences().getString("j", ""));
                                    String json = new com.google.gson.Gson().toJson(paramMap, Map.class);
                                    OkHttpUtils.postString().url("http://203.0.113.10:8082/DeveLop.aspx")
                                            .content(json)
                                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    DeviceUtils.showToast("网络错误,稍后再试", Toast.LENGTH_SHORT);
                                                    // A network error stops the countdown so a new code
                                                    // can be requested, but leaves the typed number and
                                                    // code in place.
                                                    countdown = 0;
                                                }


                                                @Override
                                                public void onResponse(String response, int id) {
                                        //通过Gson解析器将json类型的字符串转成对应类
                                        IsSuccess isSuccess = new com.google.gson.Gson().fromJson(response, IsSuccess.class);
                                        String result = isSuccess.getYz();
                                        if (result.equals("SUCCESS")) {
                                            DeviceUtils.showToast("成功发展下级", Toast.LENGTH_SHORT);
                                        clearInputs();
                                        } else if (result.equals("Error:NullUser")) {
                                        DeviceUtils.showToast("未找到此用户", Toast.LENGTH_SHORT);
                                        clearInputs();
                                        } else if (result.equals("Error:User")) {
                                        DeviceUtils.showToast( "该用户已存在上级代理", Toast.LENGTH_SHORT);
                                        clearInputs();
                                        } else if (result.equals("Error")) {
                                        DeviceUtils.showToast("未知错误", Toast.LENGTH_SHORT);
                                        clearInputs();
                                        } else if (result.equals("Error:TAgentMobile")) {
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
                                }
                            } else {
                                DeviceUtils.showToast("请获取正确的验证码", Toast.LENGTH_SHORT);
                                clearInputs();
                            }
                        } else {
                            DeviceUtils.showToast("与输入号码不一致", Toast.LENGTH_SHORT);
                            clearInputs();
                        }
                    } else {
                        DeviceUtils.showToast("请输入正确的号码与验证码", Toast.LENGTH_SHORT);
                    }
                }else {
                    DeviceUtils.showToast("请先登录", Toast.LENGTH_SHORT);
                }
                break;

            case R.id.ll_again:
                // Repeats the tier request and grid setup of loadAgentTypes, but also toasts on
                // failure and uses the activity as the layout manager's context.
                OkHttpUtils.get().url("http://203.0.113.10:8082/TAgentType.aspx").build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DeviceUtils.showToast("请求错误请检查网络设置", Toast.LENGTH_SHORT);
                        retryLayout.setVisibility(View.VISIBLE);
                        agentRecycler.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //通过Gson将返回的json字符串解析成列表，并且传入到adapter中
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        if (agentPrices == null) {
                            agentPrices = new ArrayList<>();
                        }
                        agentPrices.clear();
                        Type type = new com.google.gson.reflect.TypeToken<List<MyAgentPrice>>() {
                        }.getType();
                        agentPrices = gson.fromJson(response, type);
                        retryLayout.setVisibility(View.GONE);
                        agentRecycler.setVisibility(View.VISIBLE);
                        agentAdapter = new AgentLevelAdapter(agentPrices);
                        agentRecycler.setAdapter(agentAdapter);
                        //给recyclerview设置布局管理器
                        //将Recyclerview设置为两列
                        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                        //RecyclerView的布局管理器
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                boolean isHeader = agentAdapter.isHeader(position);
                                //如果是头部就占满一行
                                return isHeader ? layoutManager.getSpanCount() : 1;
                            }
                        });

                        //点击事件的设定
                        agentAdapter.setOnItemClickListener(AgentFragment.this);
                        agentRecycler.setLayoutManager(layoutManager);
                    }
                });break;

            case R.id.bt_fz_gz:
                Intent intent = new Intent(getActivity(), DailiGonlueActivity.class);
                startActivity(intent);
                break;
            //完善代理商信息
            case R.id.ll_improve_user:
                if (DeviceUtils.getSharedPreferences().getString("j", "").length()==11) {
                        Intent improveIntent = new Intent(getActivity(), WanActivity.class);
                        startActivity(improveIntent);

                } else {
                    DeviceUtils.showToast("请你先登录", Toast.LENGTH_SHORT);
                }
                break;
            //我的下级代理
            case R.id.ll_my_next_agent:
                // The sub-agent list is fetched only when the stored isTAgent flag is true.
                if (DeviceUtils.getSharedPreferences().getBoolean("isTAgent",false)) {
                    showSubAgentPopup();
                } else {
                    DeviceUtils.showToast("你暂时不是代理", Toast.LENGTH_SHORT);
                }
                break;
            //放大功能的切换
            case R.id.ll_zoom:
                // The label text itself is the expand state: "详情" expands the sub-agent form, "收起"
                // collapses it, and any other text leaves both unchanged.
                zoomState = expandAgentText.getText().toString();
                if (zoomState.equals("详情")) {
                    expandAgentText.setText("收起");
                    nextAgentLayout.setVisibility(View.VISIBLE);
                } else if (zoomState.equals("收起")) {
                    expandAgentText.setText("详情");
                    nextAgentLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_withdraw:
                // Withdrawal is offered only when the stored isTAgent flag is true.
                if(DeviceUtils.getSharedPreferences().getBoolean("isTAgent",false)) {
                    startActivity(new Intent(getActivity(), WithDrawActivity.class));
                }else {
                    DeviceUtils.showToast("你暂时不是代理,请先成为代理", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    //计时器的开启
    private class CountdownTask implements Runnable {
        @Override
        public void run() {
            // Each pass posts a label update, sleeps one second, then decrements; from 60 the
            // label shows 60 down to 1 over about a minute. The posted runnable reads countdown
            // when it runs, not when posted.
            while (countdown > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        authCodeButton.setClickable(false);

                        authCodeButton.setText(countdown + "(S)");
                    }
                });
                try {
                    // An interrupt only cuts that second short; the count still drops by one.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                countdown--;
            }
            // Runs once the count reaches 0, whether by running out or by clearInputs, restoring
            // the clickable button and its label.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    authCodeButton.setClickable(true);
                    authCodeButton.setText("获取验证码");
                }
            });
            // Leaves the count at 60 for the next request.
            countdown = 60;

        }

    }

}
