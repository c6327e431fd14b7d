/*
 * Main screen that hosts four fragment tabs and runs update, permission and status-report work on
 * start. onCreate makes the status bar translucent. It builds the tabs at once only if overlay
 * drawing is allowed; otherwise it opens the system settings and builds them in onActivityResult.
 * It then asks for storage, phone-state and contacts permissions and starts three independent
 * requests. One stores the update download URL under "genxin". One compares version codes and,
 * when the server's is higher, goes through the storage permission and a dialog, then asks
 * DownloadManager to fetch the APK. The third reports online state. A download-complete receiver
 * is registered when the download is enqueued and removed in onPause.
 */
package com.lanvinia.flowcat.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvinia.flowcat.R;
import com.lanvinia.flowcat.agent.AgentFragment;
import com.lanvinia.flowcat.agent.AgentRulesDialog;
import com.lanvinia.flowcat.agent.HomeFragment;
import com.lanvinia.flowcat.agent.SettingFragment;
import com.lanvinia.flowcat.agent.SpeedFragment;
import com.lanvinia.flowcat.base.BaseActivity;
import com.lanvinia.flowcat.bean.Check;
import com.lanvinia.flowcat.broadcast.ApkInstallReceiver;
import com.lanvinia.flowcat.util.DeviceUtils;
import com.lanvinia.flowcat.util.FloatingWindow;
import com.lanvinia.flowcat.util.TabItem;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

//主界面
public class MainActivity extends BaseActivity implements AgentRulesDialog.AgentRulesCloseListener{
    /**
     * Null until setupTabs runs, which is why onResume checks it before switching tabs.
     */
    public FragmentTabHost tabHost;			// 表示选项卡的FragmentTabHost
    private LayoutInflater inflater;		 //底部标签栏
    /**
     * The initial capacity is 3, but four tabs are added and the list grows to hold them.
     */
    private ArrayList<TabItem> tabs = new ArrayList<>(3);	//底部标签栏上面的内容
    /**
     * Request code for the overlay-permission settings screen, matched in onActivityResult.
     */
    private int overlayRequestCode = 6;
    private DownloadManager downloadManager;
    private Dialog updateDialog;
    private ApkInstallReceiver apkInstallReceiver;


    //界面恢复时触发的事件
    @Override
    public void onResume(){
        //判断获取的int值，触发界面动作
        int reportAction = DeviceUtils.getSharedPreferences().getInt("huibaoactivity",0);
        //判断int值是否为某个值
        if (reportAction == 6 && tabHost != null){
            //重置int值
            DeviceUtils.getSharedPreferencesEditor().putInt("huibaoactivity",0).commit();
            tabHost.setCurrentTab(1);

        }
        super.onResume();
    }

    //初始化底部标签栏内容
    private View createTabView(TabItem tabItem) {
        // Inflating with a null parent means the indicator root's own layout params are not
        // applied.
        View view = inflater.inflate(R.layout.tab_indicator, null);
        ImageView icon = (ImageView) view.findViewById(R.id.iv);
        TextView title = (TextView) view.findViewById(R.id.tv);

        icon.setBackgroundResource(tabItem.getIconRes());
        title.setText(tabItem.getTitleRes());

        return view;
    }

    //获取更新信息
    private void fetchUpdateInfo() {
        // The raw response body is stored unparsed under "genxin". startApkDownload later uses
        // that string as the download URL, and errors leave the previous value in place.
        OkHttpUtils.get()
                .url("http://203.0.113.10:8082/trafficUP.asmx/UpMassage")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                    @Override  //返回相应信息
                    public void onResponse(String genxin, int id) {
                        DeviceUtils.getSharedPreferencesEditor().putString("genxin",genxin).commit();
                    }
                });
    }

    //返回主界面的在线状态
    private void reportOnlineState() {
        // The current timestamp is sent as the Timer parameter, and the reply is only logged.
        String zaixian = "http://203.0.113.10:8082/trafficUP.asmx/WithState?Timer=" + DeviceUtils.getTimestamp();
        OkHttpUtils.get()
                .url(zaixian)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("MainActivity", "onResponse: " + response);
                    }
                });
    }

    //开始初始化底部标签栏界面
    private void initMainScreen() {
        //开始初始化底部标签栏界面上面内容
        setupTabs();
        //获取状态栏高度
        FloatingWindow.statusBarOffset = getStatusBarHeight();
    }

    //初始化底部标签栏界面上面内容
    private void setupTabs() {
        //初始化底部标签栏内容
        TabItem speed = new TabItem(R.drawable.selector_speed, R.string.speed, SpeedFragment.class);
        TabItem home = new TabItem(R.drawable.selector_home, R.string.home, HomeFragment.class);
        TabItem myAgent = new TabItem(R.drawable.selector_huiyuan, R.string.huiyuan, AgentFragment.class);
        TabItem settings = new TabItem(R.drawable.selector_setting, R.string.setting, SettingFragment.class);
        tabs.add(speed);
        tabs.add(home);
        tabs.add(myAgent);
        tabs.add(settings);
        //初始化选项卡
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        //设置选项卡，和内容
        tabHost.setup(this, getSupportFragmentManager(), R.id.realcontent);

        inflater = LayoutInflater.from(this);
        for(TabItem tabItem:tabs) {
            // The tag is the decimal string of the title resource id, so each tab gets a different
            // tag.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(tabItem.getTitleRes()))
                    .setIndicator(createTabView(tabItem));
            tabHost.addTab(tabSpec, tabItem.getTabClass(), null);
        }
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
    }

    //获取状态栏高度
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is the space the status bar takes; for example, a
        // frame starting at y=72 gives 72.
        return frame.top;
    }

    //检查是否有覆盖对话框 权限
    private boolean checkOverlayPermission() {
        // Before Android M, overlay permission comes with installation, so the method goes
        // straight to returning true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // Returning false makes onCreate skip initMainScreen; it runs from
                // onActivityResult once the user comes back with permission.
                startActivityForResult(intent, overlayRequestCode);
                return false;
            }
        }
        return true;
    }

    //检测app版本信息
    private void checkAppVersion() {
        OkHttpUtils.get()
                .url("http://203.0.113.10:8082/APPVersion.aspx")
                .addParams("Package_Name", getPackageName())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        try {
                            // 从服务器获取版本版本号
                            Check check = gson.fromJson(response, Check.class);
                            // Gson returns null for an empty body, so no update check happens
                            // then.
                            if (check == null) {
                                return;
                            }
                            String serverVer = check.getVersion();
                            // 获取应用版本
                            String localVer = DeviceUtils.getVersionCode();
                            // Versions are compared as integers, so local "12" against server "13"
                            // asks for an update. A missing or non-numeric version throws
                            // NumberFormatException, which is caught below, and no prompt is
                            // shown.
                            if (Integer.parseInt(localVer) < Integer.parseInt(serverVer)) {
                                checkStoragePermission();
                            }
                        } catch (JsonSyntaxException | NumberFormatException e) {
                            // 答复不是版本信息时不提示更新
                            e.printStackTrace();
                        }
                    }

                });
    }

    //检查存储权限
    private void checkStoragePermission() {
        // 检查权限 -- 写入存储
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
        } else {
            // 已经获得存储权限
            showUpdateDialog();
        }
    }

    //展示更新弹出框
    private void showUpdateDialog() {
        //create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("发现新版本，升级至最新版本");
        // With cancel turned off, the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ceshione, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // updateDialog is set by create() below before any button can be pressed, so both
                // handlers can dismiss it through the field.
                updateDialog.dismiss();
                // 开始下载
                startApkDownload();
            }
        });
        builder.setNegativeButton(R.string.ceshitwo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                updateDialog.dismiss();
            }
        });
        updateDialog = builder.create();
        updateDialog.show();
    }

    //开始下载apk
    private void startApkDownload() {
        // 获取下载路径
        String downUrl = DeviceUtils.getSharedPreferences().getString("genxin", "");
        // 开始下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 显示标题
        request.setTitle("");
        request.setDescription("下载完成后点击打开");
        request.setAllowedOverRoaming(true);//漫游网络是否可以下载

        // 设置文件存放路径
		 request.setDestinationInExternalFilesDir(DeviceUtils.getContext(),
		 Environment.DIRECTORY_DOWNLOADS, "cesumao.apk");

        // get download service and enqueue file
        downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        // The enqueue id is saved under the key string named by DownloadManager.EXTRA_DOWNLOAD_ID.
        DeviceUtils.getSharedPreferencesEditor().putLong(DownloadManager.EXTRA_DOWNLOAD_ID,downloadId).commit();

        // The receiver is created only if onPause has not kept one. It is registered here, so the
        // completion broadcast is received only until the next onPause.
        if (apkInstallReceiver == null) {
            apkInstallReceiver = new ApkInstallReceiver();
        }
        IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(apkInstallReceiver, downloadCompleteIntentFilter);

    }

    //即将关闭代理规则，点击返回关闭Dialog
    @Override
    public void onCloseClicked() {
        // The dialog is looked up in the platform fragment manager by the tag it must have been
        // shown under.
        AgentRulesDialog fragment = (AgentRulesDialog) getFragmentManager().findFragmentByTag("mMyAgentDialogFragment");
        fragment.dismiss();
    }

    //用于从其他程序中获取返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_CANCELED result is handled. The overlay grant is then checked again
        // directly, and the app finishes if it is still denied.
        if (requestCode == overlayRequestCode) {
            if (resultCode == RESULT_CANCELED) {	//判断返回的信息是否正确
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        initMainScreen();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // The translucent-status flag is ORed in, so flags already set on the window stay set.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        if (checkOverlayPermission()) {
            initMainScreen();
        }

        // 检测存储权限，电话状态权限和通讯录权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS},1);
        }

        // 获取更新信息
        fetchUpdateInfo();

        // 检测app
        checkAppVersion();

        // 在线状态上报
        reportOnlineState();




    }

    @Override
    protected void onPause() {
        super.onPause();
        // 当Activity不再可见的时候，反注册下载完成广播
        if (apkInstallReceiver != null) {
            // Setting the field to null after unregistering keeps a later pause from unregistering
            // the same receiver twice, and makes the next download register a new one.
            unregisterReceiver(apkInstallReceiver);
            apkInstallReceiver = null;
        }
    }

    //重写授予应用获取权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[]permissions, int[]grantResults){
        switch (requestCode){
            case 1:
                // Code 1 results are checked, but no action depends on them.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                }
                break;
            case 9: // 存储权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showUpdateDialog();
                } else {
                    // 没有获取到权限，作出相应的提示给用户
                    Toast.makeText(this, "没有相应权限，请添加权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Request codes other than 1 and 9 are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
