/*
 * Shows a speedometer-style network test screen that estimates upload and download rates from the
 * connection type rather than by moving data, sweeps a dashboard needle to targets derived from
 * those estimates, and then opens a report screen. A tap on the start button runs startSpeedTest.
 * It has updateSpeedForNetwork fill the shared speed strings, turns them into dashboard targets
 * through the kb and MB tables, and chains two four-second animations, download then upload. The
 * idle flag is cleared when a test starts and set again when the upload sweep ends, so button taps
 * in between do nothing. onCreateView builds the view once per fragment instance and also sends
 * device details, queries account state and looks up the public IP in the background.
 */
package com.lanvinia.flowcat.agent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.activity.HuibaoActivity;
import com.lanvinia.flowcat.activity.LoginActivity;
import com.lanvinia.flowcat.bean.Huibao;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.Md5Utils;
import com.lanvinia.flowcat.util.ShareHelper;
import com.lanvinia.flowcat.view.DashboardView4;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;

/**
 * Acts as the click listener for its four clickable views; onClick dispatches on the view id.
 */
public class SpeedFragment extends Fragment implements View.OnClickListener {

    private TextView messageText;
    private TextView firstText;
    private ImageView userIcon;
    private DashboardView4 dashboard;
    private TextView downSpeedText;
    private TextView upSpeedText;
    private TextView ipText;
    private Button startButton;
    private TextView networkTypeText;
    private TextView noticeText;
    /**
     * Needle targets for the down and up sweeps. The kb and MB tables set them from 10 to 170 in
     * steps of 20, an unknown network sets them to 0, and each keeps its last value when no table
     * range matches.
     */
    private int downTarget;
    private int upTarget;
    /**
     * True while no test is running; onClick only starts a test when it is set, and the end of the
     * upload sweep sets it back.
     */
    private boolean idle = true;
    /**
     * Estimated rates as display text, such as "0.95MB/S" or "46.93kb/S", or "0" when the network
     * is unknown. startSpeedTest parses them by unit, and the report screen receives them
     * unchanged.
     */
    private String downSpeedValue = "0";
    private String upSpeedValue = "0";
    private String networkTypeLabel = "未知";

    private View rootView;

    /**
     * Sends the stored phone value (preference key "j") and the device id as a GET request. The
     * reply is only logged and a failure is dropped, so nothing on screen depends on it.
     */
    private void requestAccountState() {
        SharedPreferences sp = DeviceUtils.getSharedPreferences();
        String phone = sp.getString("j", "");
        String clientId = DeviceUtils.getDeviceId();
        OkHttpUtils.get().addParams("Phone", phone).addParams("Client_ID", clientId)
                .url("http://203.0.113.10:8082/AccountState.aspx")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("SpeedFragment", "onResponse: " + response);
            }
        });
    }

    private void showNetworkType() {
        String nt = getNetworkType();
        networkTypeText.setText("网络类型:" + nt);
    }

    private String getNetworkType() {
        return DeviceUtils.getNetworkType();
    }

    private void fetchExternalIp() {
        // The lookup runs off the UI thread. The text update is posted back with runOnUiThread
        // because views may only be touched from the UI thread. The activity is taken here, while
        // the fragment is attached: getActivity() is null once the user has left.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String ip = DeviceUtils.getPublicIp();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ip != "") ipText.setText("外网ip:" + ip);
                    }
                });
            }
        }).start();
    }

    /**
     * Posts device, build, screen and SIM details with a timestamp, plus an MD5 sign built from a
     * fixed string and that same timestamp. It reads the display metrics through getActivity(), so
     * the fragment must be attached; onCreateView calls it once per fragment instance. The
     * response is only logged.
     */
    private void reportClientInfo() {
        String timestamp = DeviceUtils.getTimestamp();
        String clientId = DeviceUtils.getDeviceId();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        OkHttpUtils.post().url("http://reports.example/appdata/api/ClientReport.aspx")
                .addParams("timestamp", timestamp)
                .addParams("sign", Md5Utils.md5("uid=YOUR_UID&upwd=YOUR_PASSWORD&timestamp=" + timestamp))
                .addParams("client_id", clientId)
                .addParams("pid", "YOUR_PID")
                .addParams("DeviceId", DeviceUtils.getImei())
                .addParams("BRAND", Build.BRAND)
                .addParams("DEVICE", Build.DEVICE)
                .addParams("MODEL", Build.MODEL)
                .addParams("PRODUCT", Build.PRODUCT)
                .addParams("CODENAME", Build.VERSION.CODENAME)
                .addParams("SDK", Build.VERSION.SDK)
                .addParams("SDK_INT", Build.VERSION.SDK_INT + "")
                .addParams("WidthPixels", screenWidth + "")
                .addParams("HeightPixels", screenHeight + "")
                .addParams("VersionCode", DeviceUtils.getVersionCode())
                .addParams("VersionName", DeviceUtils.getVersionName())
                .addParams("NetworkType", DeviceUtils.getNetworkType())
                .addParams("SimOperator", DeviceUtils.getSimOperator())
                .addParams("SimOperatorName", DeviceUtils.getOperatorName())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("SpeedFragment", "onResponse: " + response);
            }
        });
    }

    private void startSpeedTest() {
        // Cleared before anything else so that a second tap during the two sweeps is ignored by
        // onClick.
        idle = false;
        downSpeedText.setText("0");
        upSpeedText.setText("0");
        // The IP lookup runs on its own thread and fills its text whenever it finishes,
        // independent of the animation.
        fetchExternalIp();                                  //get外网ip
        // Fills downSpeedValue and upSpeedValue. The branches below read those strings, so this
        // call must come first.
        updateSpeedForNetwork(getNetworkType());//得到网络类型并估算相应带宽
        // Both units are four characters ("MB/S", "kb/S"), so dropping the last four leaves the
        // number. For example, "0.95MB/S" parses to 0.95, which is 972.8 kb, so the kb table gives
        // a target of 50. A value of "0" matches neither unit and leaves downTarget as
        // updateSpeedForNetwork or an earlier test set it.
        if (downSpeedValue.contains("MB")) {
            double downSpeedMb = Double.parseDouble(downSpeedValue.substring(0, downSpeedValue.length() - 4));
            double downSpeedKb = downSpeedMb * 1024;
            // A speed of exactly 1024 kb (1 MB) takes the MB table, as in the kb branch below.
            if (downSpeedKb >= 1024) {
                setDownTargetFromMb(downSpeedMb);
            } else {
                setDownTargetFromKb(downSpeedKb);
            }
        } else if (downSpeedValue.contains("kb")) {
            // Example: "40.00kb/S" parses to 40.00, which is about 0.039 MB, so the kb table gives
            // 10.
            double downSpeedKb = Double.parseDouble(downSpeedValue.substring(0, downSpeedValue.length() - 4));
            double downSpeedMb = downSpeedKb / 1024;
            if (downSpeedMb >= 1) {
                setDownTargetFromMb(downSpeedMb);
            } else {
                setDownTargetFromKb(downSpeedKb);
            }
        }
        // The upload string goes through the same unit split and tables as the download string
        // above.
        if (upSpeedValue.contains("MB")) {
            double upSpeedMb = Double.parseDouble(upSpeedValue.substring(0, upSpeedValue.length() - 4));
            double upSpeedKb = upSpeedMb * 1024;
            if (upSpeedKb >= 1024) {
                setUpTargetFromMb(upSpeedMb);
            } else {
                setUpTargetFromKb(upSpeedKb);
            }
        } else if (upSpeedValue.contains("kb")) {
            double upSpeedKb = Double.parseDouble(upSpeedValue.substring(0, upSpeedValue.length() - 4));
            double upSpeedMb = upSpeedKb / 1024;
            if (upSpeedMb >= 1) {
                setUpTargetFromMb(upSpeedMb);
            } else {
                setUpTargetFromKb(upSpeedKb);
            }
        }

        // nextInt(15) yields 0 to 14, so the needle strays by up to 14 above and below the target.
        // With a target of 50, the high point is 50 to 64 and the low point 36 to 50.
        int downHigh = downTarget + new Random().nextInt(15);
        int downLow = downTarget - new Random().nextInt(15);
        // The keyframes run from the current needle value up to 180, back to 0, then around the
        // target, and finally back to 0. The linear interpolator spreads them evenly over 4000 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(dashboard, "mRealTimeValue", dashboard.getVelocity(), 180, 0, downHigh, downTarget, downLow, downTarget, 0);
        animator.setDuration(4000).setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                downSpeedText.setText(downSpeedValue);
                int upHigh = upTarget + new Random().nextInt(15);
                int upLow = upTarget - new Random().nextInt(15);
                ObjectAnimator animator = ObjectAnimator.ofInt(dashboard, "mRealTimeValue", dashboard.getVelocity(), 180, 0, upHigh, upTarget, upLow, upTarget, 0);
                animator.setDuration(4000).setInterpolator(new LinearInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        upSpeedText.setText(upSpeedValue);
                        // Set before the report screen opens, so that returning to this screen
                        // allows a new test.
                        idle = true;
                        // The user left the main screen during the sweep: nothing opens the report.
                        if (getActivity() == null) {
                            return;
                        }
                        // The download string goes into setShang and the upload string into
                        // setXia. The bean travels as a Serializable under the key "huibao".
                        Intent intentForHuibao = new Intent(getActivity(), HuibaoActivity.class);
                        Huibao wangsudata = new Huibao();
                        wangsudata.setShang(downSpeedValue);
                        wangsudata.setXia(upSpeedValue);
                        Bundle bundleHuibao = new Bundle();
                        bundleHuibao.putSerializable("huibao", wangsudata);
                        intentForHuibao.putExtras(bundleHuibao);
                        startActivity(intentForHuibao);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                // Each frame's value is passed to setVelocity, which moves the needle during the
                // upload sweep.
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        dashboard.setVelocity(animatedValue);
                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // Drives the needle for the download sweep in the same way as the upload listener.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                dashboard.setVelocity(animatedValue);
            }
        });
        animator.start();
    }
    /**
     * Maps a rate below 1024 kb to 10, 30 or 50. The bounds at 256 and 512 are inclusive, so 256
     * gives 10 and 256.5 gives 30. A value outside 0 to 1024 matches no range and leaves
     * downTarget unchanged; startSpeedTest only passes values under 1024.
     */
    private void setDownTargetFromKb(double downSpeedKb) {
        if (downSpeedKb>= 0 && downSpeedKb <= 256) {
            downTarget = 10;
        }else if (downSpeedKb> 256 && downSpeedKb <= 512) {
            downTarget = 30;
        } else if (downSpeedKb> 512 && downSpeedKb < 1024) {
            downTarget = 50;
        }

    }

    /**
     * Same ranges as the download table, applied to upTarget.
     */
    private void setUpTargetFromKb(double upSpeedKb) {
        if (upSpeedKb >= 0 && upSpeedKb <= 256) {
            upTarget = 10;
        }else if (upSpeedKb > 256 && upSpeedKb <= 512) {
            upTarget = 30;
        } else if (upSpeedKb > 512 && upSpeedKb < 1024) {
            upTarget = 50;
        }

    }

    /**
     * Created on the first call to updateSpeedForNetwork and reused on every later call.
     */
    private Random random = null;
    // 按网络类型和子类型估算上下行速率
    private void updateSpeedForNetwork(String networkType) {
        if (random == null) {
            random = new Random();
        }
        // upFactor lies in 0.8 to 1.1 and downDivisor in 2.90 to 3.30, drawn anew on each call, so
        // repeated tests on the same network give slightly different rates. Each download value is
        // the upload value divided by downDivisor, so download is never the larger of the two.
        double upFactor = 0.8 + random.nextDouble() * (1.1 - 0.8);//取值0.8-1.1
        double downDivisor = 2.90 + random.nextDouble() * (3.30 - 2.90);//取值为2.90-3.30
        // The pattern keeps two decimals and at least one integer digit, so 0.5 formats as "0.50".
        // US symbols keep the decimal point that startSpeedTest and the report parse.
        //保留两位小数；
        DecimalFormat decimalFormat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));

        // An unknown type zeroes both targets as well as both strings. Because "0" has no unit,
        // startSpeedTest then leaves the targets at 0.
        if ("未知".equals(networkType)) {
            downSpeedValue = "0";
            upSpeedValue = "0";
            downTarget = 0;
            upTarget = 0;
            networkTypeLabel = "网络类型:未知";
            networkTypeText.setText(networkTypeLabel);
        } else if ("WIFI".equals(networkType)) {
            // Example: a link speed of 72 with upFactor 1.0 gives 72 / 30 = 2.40, shown as
            // "2.40MB/S" upload. Divided by a downDivisor of 3.0, it gives "0.80MB/S" download.
            double speed = DeviceUtils.getWifiLinkSpeed();
            speed = upFactor * speed / 30;
            upSpeedValue = decimalFormat.format(speed) + "MB/S";
            speed = speed / downDivisor;
            downSpeedValue = decimalFormat.format(speed) + "MB/S";

            networkTypeLabel = "网络类型:WIFI";
            networkTypeText.setText(networkTypeLabel);
        } else if ("4G".equals(networkType)) {
            networkTypeLabel = "网络类型:4G";
            networkTypeText.setText(networkTypeLabel);
            // Only LTE sets values here: the factor times 8 / 8, so 0.80 to 1.10 MB/S. Any
            // other raw type leaves both values as the previous call set them.
            if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                double speed = upFactor * 8 / 8;
                upSpeedValue = decimalFormat.format(speed) + "MB/S";
                speed = speed / downDivisor;
                downSpeedValue = decimalFormat.format(speed) + "MB/S";
            }
        } else if ("3G".equals(networkType)) {
            networkTypeLabel = "网络类型:3G";
            networkTypeText.setText(networkTypeLabel);
            // Each branch asks DeviceUtils for the raw type again. The rates are fixed except in
            // the HSDPA, EVDO_B and HSPAP cases, which scale upFactor. A raw type with no branch
            // keeps the previous strings. Example for EVDO_0: 1.10 * 128 = 140.80, shown as
            // "140.80kb/S", and with a divisor of 3.0 the download is "46.93kb/S".
            if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
                upSpeedValue = decimalFormat.format(3.00) + "MB/S";
                downSpeedValue = decimalFormat.format(3.00 / downDivisor) + "MB/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                upSpeedValue = decimalFormat.format(1.10 * 128) + "kb/S";
                downSpeedValue = decimalFormat.format(1.10 * 128 / downDivisor) + "kb/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                upSpeedValue = decimalFormat.format(1.40 * 128) + "kb/S";
                downSpeedValue = decimalFormat.format(1.40 * 128 / downDivisor) + "kb/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA) {
                double speed = upFactor * 6 / 8;
                upSpeedValue = decimalFormat.format(speed) + "MB/S";
                speed = speed / downDivisor;
                downSpeedValue = decimalFormat.format(speed) + "MB/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA) {
                // HSUPA and HSPA both yield zero rates. The parsed 0 falls into the lowest kb
                // range, so the needle target becomes 10.
                upSpeedValue = decimalFormat.format(0.0 * 128) + "kb/S";
                downSpeedValue = decimalFormat.format(0.0 * 128 / downDivisor) + "kb/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA) {
                upSpeedValue = decimalFormat.format(0.00) + "MB/S";
                downSpeedValue = decimalFormat.format(0.00 / downDivisor) + "MB/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                double speed = upFactor * 6.4 / 8;
                upSpeedValue = decimalFormat.format(speed) + "MB/S";
                speed = speed / downDivisor;
                downSpeedValue = decimalFormat.format(speed) + "MB/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_EHRPD) {
                upSpeedValue = decimalFormat.format(1.50 * 128) + "kb/S";
                downSpeedValue = decimalFormat.format(1.50 * 128 / downDivisor) + "kb/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP) {
                double speed = upFactor * 7 / 8;
                upSpeedValue = decimalFormat.format(speed) + "MB/S";
                speed = speed / downDivisor;
                downSpeedValue = decimalFormat.format(speed) + "MB/S";
            }
        } else if ("2G".equals(networkType)) {
            networkTypeLabel = "网络类型:2G";
            networkTypeText.setText(networkTypeLabel);
            // All 2G rates are in kb/S, and a raw type with no branch keeps the previous strings.
            // For GPRS, 0.3125 * 128 gives "40.00kb/S" upload; with a divisor of 3.0 the download
            // is "13.33kb/S", and both map to target 10.
            if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
                upSpeedValue = decimalFormat.format(0.3125 * 128) + "kb/S";
                downSpeedValue = decimalFormat.format(0.3125 * 128 / downDivisor) + "kb/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
                upSpeedValue = decimalFormat.format(110.0) + "kb/S";
                downSpeedValue = decimalFormat.format(110.0 / downDivisor) + "kb/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA) {
                upSpeedValue = decimalFormat.format(28.0) + "kb/S";
                downSpeedValue = decimalFormat.format(28.0 / downDivisor) + "kb/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT) {
                upSpeedValue = decimalFormat.format(60.0) + "kb/S";
                downSpeedValue = decimalFormat.format(60.0 / downDivisor) + "kb/S";
            }
            else if (DeviceUtils.getRawNetworkType() == TelephonyManager.NETWORK_TYPE_IDEN) {
                upSpeedValue = decimalFormat.format(50.0) + "kb/S";
                downSpeedValue = decimalFormat.format(50.0 / downDivisor) + "kb/S";
            }
        }
    }


    /**
     * Used for rates of 1 MB or more. Each band is closed below and open above, so 5 gives 90 and
     * 4.99 gives 70. Anything at 22 or above falls into the last branch and gets 170, the top
     * target. Example: 12.3 gives 110.
     */
    private void setDownTargetFromMb(double downSpeedMb) {
        if (downSpeedMb >= 1 && downSpeedMb < 5) {
            downTarget = 70;
        } else if (downSpeedMb >= 5 && downSpeedMb < 10) {
            downTarget = 90;
        } else if (downSpeedMb >= 10 && downSpeedMb < 15) {
            downTarget = 110;
        } else if (downSpeedMb >= 15 && downSpeedMb < 20) {
            downTarget = 130;
        } else if (downSpeedMb >= 20 && downSpeedMb < 22) {
            downTarget = 150;
        } else {
            downTarget = 170;
        }
    }

    /**
     * Same bands as the download table, applied to upTarget.
     */
    private void setUpTargetFromMb(double upSpeedMb) {
        if (upSpeedMb >= 1 && upSpeedMb < 5) {
            upTarget = 70;
        } else if (upSpeedMb >= 5 && upSpeedMb < 10) {
            upTarget = 90;
        } else if (upSpeedMb >= 10 && upSpeedMb < 15) {
            upTarget = 110;
        } else if (upSpeedMb >= 15 && upSpeedMb < 20) {
            upTarget = 130;
        } else if (upSpeedMb >= 20 && upSpeedMb < 22) {
            upTarget = 150;
        } else {
            upTarget = 170;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its lookups are built only once per fragment instance and kept in rootView.
        // reportClientInfo therefore runs once, and later calls reuse the same views.
        if (rootView == null) {
            reportClientInfo();
            rootView = inflater.inflate(R.layout.speed_fragment, null);

            messageText = (TextView) rootView.findViewById(R.id.tv_message);
            firstText = (TextView) rootView.findViewById(R.id.tv_first);
            userIcon = (ImageView) rootView.findViewById(R.id.iv_user);
            dashboard = (DashboardView4) rootView.findViewById(R.id.dv_4);
            ipText = (TextView) rootView.findViewById(R.id.tv3);
            startButton = (Button) rootView.findViewById(R.id.bt);
            downSpeedText = (TextView) rootView.findViewById(R.id.tv1);
            upSpeedText = (TextView) rootView.findViewById(R.id.tv2);
            networkTypeText = (TextView) rootView.findViewById(R.id.tv4);
            noticeText = (TextView) rootView.findViewById(R.id.tv_gongao);

            // The notice comes from the "gongao" preference and is read only when the view is
            // first built.
            SharedPreferences sp = DeviceUtils.getSharedPreferences();
            String gongao = sp.getString("gongao", "");
            noticeText.setText(gongao);
        }
        // These run on every call, so the network label, the account query and the IP lookup are
        // refreshed each time the view is created again.
        showNetworkType();
        requestAccountState();
        startButton.setOnClickListener(this);
        messageText.setOnClickListener(this);
        firstText.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        fetchExternalIp();

        // A reused rootView can still be attached to the container from the previous creation. It
        // is detached here because a view that already has a parent cannot be added again.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both non-empty cases hide the first prompt and show the stored value in the message
        // view. An empty value leaves the two views as they were.
        SharedPreferences sp = DeviceUtils.getSharedPreferences();
        String phone = sp.getString("j", "");
        if ("请登录".equals(phone)) {
            firstText.setVisibility(View.GONE);
            messageText.setText(phone);
            messageText.setVisibility(View.VISIBLE);
        } else if (!"".equals(phone)) {
            firstText.setVisibility(View.GONE);
            messageText.setText(phone);
            messageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user:
                ShareHelper.showShare();
                break;
            case R.id.tv_first:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.tv_message:
                // The message view opens login only when the "isLogin" flag is false or missing.
                if (!DeviceUtils.getSharedPreferences().getBoolean("isLogin", false)){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.bt:
                // A tap while a test is running does nothing; idle is set again at the end of the
                // upload sweep.
                if (idle) {
                    startSpeedTest();
                }
                break;
            default:
                break;
        }
    }
}
