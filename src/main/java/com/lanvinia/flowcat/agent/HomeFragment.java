/*
 * Home screen that turns an 11-digit number into a list of data packages and hands the chosen one
 * to PayDetails. PhoneInputWatcher calls searchPhone whenever the field holds a valid number. That
 * request resolves the number's province and carrier, shows the province, and passes both to
 * loadFlowPackages, which fills flowList and binds the RecyclerView. Pull-to-refresh runs the
 * parallel pair queryAttribution and refreshFlowPackages, which reuse the same flowList and
 * adapter and always end by stopping the spinner. The contact picker and the clear button only
 * rewrite the text field, so the watcher drives every normal lookup.
 */
package com.lanvinia.flowcat.agent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.activity.PayDetails;
import com.lanvinia.flowcat.adapter.FlowPriceAdapter;
import com.lanvinia.flowcat.bean.Attribution;
import com.lanvinia.flowcat.bean.NewPrinceFlow;
import com.lanvinia.flowcat.bean.UserPay;
import com.lanvinia.flowcat.listener.PhoneInputWatcher;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.Md5Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Size label of the last tapped package, such as 2GB or 500MB, built in the item click
     * handler.
     */
    String selectedFlow;
    private View rootView;
    private EditText phoneEdit;
    private TextView provinceText;
    private ImageView clearButton, contactButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * One list shared with flowAdapter. Both load paths clear and refill this same instance, so
     * the adapter, built once over it, sees the new data.
     */
    private List<NewPrinceFlow.ResultCodeBean> flowList = new ArrayList<>();
    private FlowPriceAdapter flowAdapter;
    /**
     * province and operator hold the raw city and carrier text from the latest lookup. savedPhone
     * is read from preferences in onCreateView.
     */
    private String savedPhone, province, operator;
    private PhoneInputWatcher phoneWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view and its child references are cached across calls. Lookups and the text
        // watcher are therefore registered once per fragment instance, not stacked again on every
        // view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_fragment, null);
            phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
            provinceText = (TextView) rootView.findViewById(R.id.tv_province);
            clearButton = (ImageView) rootView.findViewById(R.id.iv_cha);
            contactButton = (ImageView) rootView.findViewById(R.id.iv_tonxun);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_llb);
            // 给输入框添加文字改变观察者
            if (phoneWatcher == null) {
                phoneWatcher = new PhoneInputWatcher(this);
            }
            phoneEdit.addTextChangedListener(phoneWatcher);
        }

        // A cached root can still be attached to the container from the previous view lifecycle.
        // Adding a view that already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // 从本地配置获取保存的号码
        savedPhone = DeviceUtils.getSharedPreferences().getString("j", "");

        // 不是11位的号码不予保留
        if (savedPhone.length() != 11) {
            // Preference key j holds the number that loadFlowPackages also sends as Mobile. Any
            // stored value that is not exactly 11 characters, including the empty default, is
            // reset to empty.
            savedPhone = "";
        }

        // 设置相关操作的监听
        clearButton.setOnClickListener(this);     // 清空重置按钮的监听
        contactButton.setOnClickListener(this);   // 从通讯录中选择按钮的监听
        refreshLayout.setOnRefreshListener(this); // 下拉刷新监听
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick uses for the contact picker; any other result is only
        // passed to the superclass.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                //处理返回的data,获取选择的联系人信息
                ContentResolver contentResolver = getActivity().getContentResolver();
                Uri contactData = data.getData();
                // Reads the _id of the picked contact from the returned contact URI. This cursor
                // is managed by the activity, so it is not closed here.
                @SuppressWarnings("deprecation")
                Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                // Fetches every phone row for that contact id, with the id placed directly into
                // the selection string.
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                        null, null);
                // Each number overwrites the field, so a contact with several numbers ends up with
                // the last row's value. Spaces are stripped, and setText fires PhoneInputWatcher,
                // which starts the lookup when the result is 11 valid digits.
                while (phone.moveToNext()) {
                    String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phoneEdit.setText(usernumber.replaceAll(" ", ""));
                }
                phone.close();
            }
        }
    }

    /**
     * Entry point for PhoneInputWatcher: it hides the keyboard, then asks the attribution service
     * for the number's province and carrier. The request carries the current time as
     * yyyyMMddHHmmss together with Md5Utils.md5 of that string, so each call is stamped with its
     * own send time.
     */
    public void searchPhone(final String phone) {
        // 关闭输入法
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String simpleTime = sdf.format(new Date(System.currentTimeMillis()));
        String shijianmd5 = Md5Utils.md5(simpleTime);
        String url = "http://203.0.113.1:8082/trafficUP.asmx/TEL?Tel=" + Uri.encode(phone) + "&sjmd5=" + shijianmd5 + "&sj=" + simpleTime;

        OkHttpUtils.get().url(url)
                .build()
                .execute(new StringCallback() {
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a toast appears; the province label and the list stay as
                        // they were.
                        Toast.makeText(DeviceUtils.getContext(), "网络问题请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    public void onResponse(String response, int id) {
                        // A null or empty body ends the lookup silently, leaving the previous
                        // number's province and list on screen.
                        if (null != response && !response.equals("")) {
                            Gson gson = new Gson();
                            Attribution attribution = gson.fromJson(response, Attribution.class);
                            province = attribution.getTelCity();
                            operator = attribution.getTelOperator();
                            String operatorName;
                            // When the carrier is 未知, the package query asks for 三网. Otherwise the
                            // first two characters of the carrier text are dropped and the rest is
                            // sent as Operator, while the operator field keeps the full text.
                            if ("未知".equals(operator)) {
                                operatorName = "三网";
                            } else {
                                operatorName = operator.substring(2);
                            }

                            provinceText.setVisibility(View.VISIBLE);
                            provinceText.setText(province);
                            // The looked-up number is passed along so the item click handler can
                            // later compare it with the field's current content.
                            loadFlowPackages(province, operatorName, phone);
                        }
                    }
                });
    }


    /**
     * 根据手机号码的归属加载对应的流量包数据
     */
    private void loadFlowPackages(String province, final String operator, final String phone) {

        // The query carries the looked-up number, province and carrier, plus the number saved
        // under preference key j as Mobile, and fixed app name and API version values.
        OkHttpUtils.get().url("http://203.0.113.1:8082/Get_Flow/Get_FlowCount.aspx").
                addParams("TELPhone", phone).
                addParams("Province", province).
                addParams("Operator", operator).
                addParams("Mobile", DeviceUtils.getSharedPreferences().getString("j", "")).
                addParams("APP_Name", "流量测速猫").
                addParams("APIversion", "1.2").build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(DeviceUtils.getContext(),
                        "网络错误，请稍候重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                NewPrinceFlow newPrinceFlow = gson.fromJson(response, NewPrinceFlow.class);
                // Both the state and the message must match exactly. Any other combination only
                // shows a toast and leaves the current list untouched.
                if (newPrinceFlow.getApiState().equals("SUCCESS") && newPrinceFlow.getMessage().equals("操作成功")) {

                    // Kept final because the click listener reads package data from it by adapter
                    // position. It is sorted in place and copied in the same order into flowList,
                    // so positions in both lists match.
                    final List<NewPrinceFlow.ResultCodeBean> resultCode = newPrinceFlow.getResultCode();
                    //排序,从小到大
                    Collections.sort(resultCode);
                    if (layoutManager == null) {
                        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    }
                    flowList.clear();
                    flowList.addAll(resultCode);

                    // An empty result still clears the list and binds the adapter, so the old
                    // packages disappear along with the toast.
                    if (flowList != null && flowList.size() == 0) {
                        DeviceUtils.showToast("该地区暂无可用流量包", Toast.LENGTH_SHORT);
                    }
                    // The adapter is built once over flowList, and later loads only refill that
                    // list. Setting it again on the RecyclerView makes it redraw with the new
                    // contents.
                    if (flowAdapter == null) {
                        flowAdapter = new FlowPriceAdapter(flowList);
                    }

                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(flowAdapter);
                    //对RecyclerView的中的每个Item设置点击时的触发事件
                    flowAdapter.setOnItemClickListener(new FlowPriceAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            String inputPhoneNum = phoneEdit.getText().toString();
                            // 输入的号码和流量包对应的手机号不一致, 不能进行订单生成和充值
                            if (inputPhoneNum.length() == 11 && inputPhoneNum.equals(phone)) {
                                Intent intent = new Intent(getActivity(), PayDetails.class);
                                // Records isWeixin as false in shared preferences before
                                // PayDetails starts.
                                DeviceUtils.getSharedPreferencesEditor().putBoolean("isWeixin", false).commit();

                                UserPay userpay = new UserPay();
                                // Flow_Size is parsed as whole megabytes. Exact multiples of 1024
                                // show in GB and everything else in MB: 2048 gives 2GB, 1536 gives
                                // 1536MB and 500 gives 500MB.
                                int flowSize = Integer.parseInt(resultCode.get(position).getFlow_Size());
                                if (flowSize >= 1024 && flowSize % 1024 == 0) {
                                    selectedFlow = "" + flowSize / 1024 + "GB";
                                } else {
                                    selectedFlow = "" + flowSize + "MB";
                                }
                                userpay.setLiuliangnum(selectedFlow);
                                userpay.setLiuliangjia("" + resultCode.get(position).getFlow_Price() + "元");
                                // This operator is the parameter sent to the package query, for
                                // example 三网 for an unknown carrier. It shadows the field that
                                // holds the full carrier text.
                                userpay.setYunyingshan(operator);
                                userpay.setPhoneNum(inputPhoneNum);
                                // The discount is fixed at 1.0 on this path.
                                userpay.setDisCount(1.0);
                                userpay.setPayChannel(resultCode.get(position).getPassAgeWay());
                                userpay.setFlowId(resultCode.get(position).getFlow_ID());

                                //Intent传递参数到下个页面
                                Bundle bundle = new Bundle();
                                // UserPay travels to PayDetails as a Serializable extra under the
                                // key userPay.
                                bundle.putSerializable("userPay", userpay);
                                intent.putExtras(bundle);
                                startActivity(intent);

                            } else {
                                Toast.makeText(DeviceUtils.getContext(), "请输入正确号码", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    DeviceUtils.showToast("意外错误请稍后再试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 刷新模式下根据手机号码的归属加载对应的流量包数据
     */
    private void refreshFlowPackages(String province, String operator, final String phone) {

        // Same request as loadFlowPackages, issued from the pull-to-refresh path. It differs in
        // never showing toasts and in always ending the refresh spinner.
        OkHttpUtils.get().url("http://203.0.113.1:8082/Get_Flow/Get_FlowCount.aspx").
                addParams("TELPhone", phone).
                addParams("Province", province).
                addParams("Operator", operator).
                addParams("Mobile", DeviceUtils.getSharedPreferences().getString("j", "")).
                addParams("APP_Name", "流量测速猫").
                addParams("APIversion", "1.2").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure empties the list instead of keeping old packages. The adapter
                // is notified only if an earlier load has created it.
                flowList.clear();
                if (flowAdapter != null) {
                    flowAdapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                NewPrinceFlow newPrinceFlow = gson.fromJson(response, NewPrinceFlow.class);
                if (newPrinceFlow.getApiState().equals("SUCCESS") && newPrinceFlow.getMessage().equals("操作成功")) {

                    List<NewPrinceFlow.ResultCodeBean> resultCode = newPrinceFlow.getResultCode();
                    //排序,从小到大
                    Collections.sort(resultCode);
                    // This path only refills flowList and notifies an existing adapter. It never
                    // binds the RecyclerView, so nothing appears until loadFlowPackages has
                    // created and set the adapter.
                    if (layoutManager == null) {
                        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    }
                    flowList.clear();
                    flowList.addAll(resultCode);

                    if (flowAdapter != null) {
                        flowAdapter.notifyDataSetChanged();
                    }
                }
                // Reached for both accepted and rejected responses, so the spinner always stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 在手机号输入长度不足 11 位时隐藏归属地
     */
    public void hideProvince() {
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift while
        // typing.
        provinceText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRefresh() {
        // Refresh sends whatever the field holds as-is, without the 11-digit check the watcher
        // applies.
        String inputPhone = phoneEdit.getText().toString();
        queryAttribution(inputPhone);
    }

    /**
     * Refresh counterpart of searchPhone: the same timestamped attribution request, but it leaves
     * the keyboard alone and clears the list on a network failure. The spinner must stop on every
     * outcome: here on an error or an empty body, otherwise in refreshFlowPackages.
     */
    private void queryAttribution(final String inputPhone) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String simpleTime = sdf.format(new Date(System.currentTimeMillis()));
        String shijianmd5 = Md5Utils.md5(simpleTime);
        String url = "http://203.0.113.1:8082/trafficUP.asmx/TEL?Tel=" + Uri.encode(inputPhone) + "&sjmd5=" + shijianmd5 + "&sj=" + simpleTime;
        OkHttpUtils.get().url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        flowList.clear();
                        if (flowAdapter != null) {
                            flowAdapter.notifyDataSetChanged();
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (null != response && !response.equals("")) {
                            Gson gson = new Gson();
                            Attribution attribution = gson.fromJson(response, Attribution.class);
                            province = attribution.getTelCity();
                            operator = attribution.getTelOperator();
                            String operatorName;
                            if ("未知".equals(operator)) {
                                operatorName = "三网";
                            } else {
                                operatorName = operator.substring(2);
                            }

                            provinceText.setVisibility(View.VISIBLE);
                            provinceText.setText(province);
                            refreshFlowPackages(province, operatorName, inputPhone);
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cha: // 清空按键的点击响应
                // Emptying the field fires PhoneInputWatcher with length 0, which hides the
                // province label.
                phoneEdit.setText("");
                break;
            case R.id.iv_tonxun: // 从通讯录选取号码的点击响应
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 1 routes the picked contact to onActivityResult.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }
}
