/*
 * Main screen of the app: a bottom bar of four tabs that swaps fragments in one container, plus
 * startup work. onCreate builds the SocketService intent, binds the views, shows the home tab,
 * starts the background services that the saved settings ask for, requests permissions and posts a
 * signed update check. replaceFragment hides the current fragment and shows or adds the one tagged
 * with the tab's position, so each tab keeps its state between switches. The lifecycle callbacks
 * set foreground flags in MyApplication, onNewIntent shows a payment dialog from MyApplication's
 * stored bean, and setPrintAmount sends one print count to many screens' static setters.
 */
package com.example.eightfacepayment.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.UpDateEntity;
import com.example.eightfacepayment.dialog.UpDateDialog;
import com.example.eightfacepayment.entity.YuYinBean;
import com.example.eightfacepayment.fragment.ActivityOrderInquiryFragment;
import com.example.eightfacepayment.fragment.HomeFrag;
import com.example.eightfacepayment.fragment.SetFrag;
import com.example.eightfacepayment.fragment.StoreFrag;
import com.example.eightfacepayment.print.PrinterService;
import com.example.eightfacepayment.server.ServiceDialog;
import com.example.eightfacepayment.server.SocketService;
import com.example.eightfacepayment.server.StarServiceUtils;
import com.example.eightfacepayment.utils.CharacterUtils;
import com.example.eightfacepayment.utils.GsonUtil;
import com.example.eightfacepayment.utils.IsContext;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.SignUtil;
import com.example.eightfacepayment.utils.StatusBarUtils;
import com.example.eightfacepayment.utils.UpdateAppHttpUtil;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.listener.ExceptionHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主页
 */
public class MainActivity extends FragmentActivity {

    private RelativeLayout rl_ming,rl_homepage,rl_store,rl_set;                    //明细、首页、店铺、设置
    private FrameLayout fl_fragreplace;                         //fragment的布局
    private ImageView iv_homepage,iv_store,iv_set,iv_ming;      //首页、店铺、设置、明细图标
    private TextView  tv_homepage,tv_store,tv_set,tv_ming;                      //首页、店铺、设置、明细文字
    private HomeFrag homeFrag;                                  //定义首页fragment
    private FragmentTransaction transaction;                    //定义transaction
    private FragmentManager fragmentManager;                    //定义fragmentManager管理器
    private SharedUtil sharedUtil;
    /**
     * Intent for SocketService, built once in onCreate; initData starts the service with it and
     * onDestroy stops it, so both calls must use this same object.
     */
    private Intent intent;
    /**
     * Signing key that upData passes to SignUtil.getSign; it is set in initData, so upData must
     * run after initData.
     */
    private String key;
    private Context context;
    private ServiceDialog serviceDialog;
    /**
     * Update reply saved by parseJson when its status is 1; hasNewApp reads its version and info
     * to fill the update dialog.
     */
    private UpDateEntity upDateEntity;

    Map<String, Fragment> map = new HashMap<>();

    /**
     * Fragment now showing in fl_fragreplace; replaceFragment hides it before showing the next
     * one.
     */
    private Fragment currentFragment;         // 当前fragment

    private String TAG = "MainActivityState";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");

        // The order below matters: views must exist before initUI binds them, and initUI must run
        // before initData because setDefaultFragment sets those views' icons and colors. The
        // intent must be built before initData, which starts the service with it.
        setContentView(R.layout.activity_main);
            SetFrag setFrag = new SetFrag();
            setFrag.setMainActivity(this);
            setPrintAmount(1); // SetFrag's starting print count, until its tab is opened

        context = this;
        intent = new Intent(this, SocketService.class);
        initUI();      //初始化控件
        initData();    // 初始化数据
        setListener(); //设置监听器
        StatusBarUtils.setWindowStatusBarColor(this, R.color.feilu); // 状态栏颜色
        getQuanXian();                                      //获取权限
        // Runs after initData so the request is signed with the key set there.
        upData(1);
        // Saves the language result from IsContext.isZh in MyApplication, where the rest of the
        // app can read it.
        MyApplication.setYuYanType(IsContext.isZh(this));


    }


    /*
    ui组件的初始化
     */
    private void initUI() {
        // The detail tab's layout, icon and text are bound at the end and use the rl_ming_xi,
        // iv_ming_xi and tv_ming_xi ids.
        rl_ming = findViewById(R.id.rl_ming_xi);
        fl_fragreplace = findViewById(R.id.fl_fragreplace);

        rl_homepage = findViewById(R.id.rl_homepage);
        iv_homepage = findViewById(R.id.iv_homepage);
        tv_homepage = findViewById(R.id.tv_homepage);

        rl_store = findViewById(R.id.rl_store);
        iv_store = findViewById(R.id.iv_store);
        tv_store = findViewById(R.id.tv_store);

        rl_set = findViewById(R.id.rl_set);
        iv_set = findViewById(R.id.iv_set);
        tv_set = findViewById(R.id.tv_set);

        tv_ming = findViewById(R.id.tv_ming_xi);
        iv_ming = findViewById(R.id.iv_ming_xi);

    }

    private void initData() {
        // The manager must be set before setDefaultFragment, which starts its first transaction
        // with it.
        fragmentManager = getSupportFragmentManager();
        setDefaultFragment();
        sharedUtil = SharedUtil.getShare(this);

        // Copies the saved voice and popup settings into MyApplication so that other code reads
        // them from there.
        MyApplication.setYuyin(sharedUtil.getYuyin());
        MyApplication.setTanchuan(sharedUtil.getTanChuan());

        //初始化后台服务
        if (MyApplication.isYuyin()) {
            // Both branches start the same service, so it runs when either the voice or the popup
            // setting is on and stays off only when both are off.
            StarServiceUtils.starServiceUtils(this, intent);
        } else if (MyApplication.isTanchuan()) {
            StarServiceUtils.starServiceUtils(this, intent);
        }
        key = "YOUR_SIGN_KEY";

        // The printer service starts only when the flag saved in SharedUtil is true.
        if (sharedUtil.getFlag()) {
            startService(new Intent(this, PrinterService.class));//启动后台打印服务
        }

    }

    /**
     * 点击事件的监听
     */
    private void setListener() {
        // Detail tab: it marks its own icon and text as active, greys out the other three and
        // shows the fragment at position 1, the order inquiry list.
        rl_ming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_homepage.setImageResource(R.mipmap.ic_shouye);
                iv_store.setImageResource(R.mipmap.ic_mendian);
                iv_set.setImageResource(R.mipmap.ic_shezhi);

                tv_homepage.setTextColor(getResources().getColor(R.color.dialog_gray));
                tv_store.setTextColor(getResources().getColor(R.color.dialog_gray));
                tv_set.setTextColor(getResources().getColor(R.color.dialog_gray));
                tv_ming.setTextColor(getResources().getColor(R.color.appcolor));

                iv_ming.setImageResource(R.mipmap.ic_mingxion);

                // 替换fragment
                replaceFragment(1);

            }
        });

        //首页
        rl_homepage.setOnClickListener(new View.OnClickListener() {
            // Home tab: it marks the home icon and text as active and greys out the rest. Position
            // 0 finds the HomeFrag that setDefaultFragment added with tag "0", so no second copy
            // is made.
            @Override
            public void onClick(View v) {
                iv_homepage.setImageResource(R.mipmap.ic_onshouye);
                iv_store.setImageResource(R.mipmap.ic_mendian);
                iv_set.setImageResource(R.mipmap.ic_shezhi);

                tv_homepage.setTextColor(getResources().getColor(R.color.appcolor));
                tv_store.setTextColor(getResources().getColor(R.color.dialog_gray));
                tv_set.setTextColor(getResources().getColor(R.color.dialog_gray));
                tv_ming.setTextColor(getResources().getColor(R.color.dialog_gray));

                iv_ming.setImageResource(R.mipmap.ic_mingxi);
                // 替换fragment
                replaceFragment(0);
            }
        });

        //店铺
        rl_store.setOnClickListener(new View.OnClickListener() {
            // Store tab: it marks the store icon and text as active, greys out the others and
            // shows StoreFrag at position 2.
            @Override
            public void onClick(View v) {
                iv_store.setImageResource(R.mipmap.ic_onmendian);
                iv_homepage.setImageResource(R.mipmap.ic_shouye);
                iv_set.setImageResource(R.mipmap.ic_shezhi);

                tv_store.setTextColor(getResources().getColor(R.color.appcolor));
                tv_homepage.setTextColor(getResources().getColor(R.color.dialog_gray));
                tv_set.setTextColor(getResources().getColor(R.color.dialog_gray));
                tv_ming.setTextColor(getResources().getColor(R.color.dialog_gray));

                iv_ming.setImageResource(R.mipmap.ic_mingxi);

                // 替换fragment
                replaceFragment(2);



            }
        });

        //设置
        rl_set.setOnClickListener(new View.OnClickListener() {
            // Settings tab: it marks the settings icon and text as active, greys out the others
            // and shows SetFrag at position 3.
            @Override
            public void onClick(View v) {
                iv_set.setImageResource(R.mipmap.ic_onshezhi);
                iv_homepage.setImageResource(R.mipmap.ic_shouye);
                iv_store.setImageResource(R.mipmap.ic_mendian);


                tv_set.setTextColor(getResources().getColor(R.color.appcolor));
                tv_store.setTextColor(getResources().getColor(R.color.dialog_gray));
                tv_homepage.setTextColor(getResources().getColor(R.color.dialog_gray));
                tv_ming.setTextColor(getResources().getColor(R.color.dialog_gray));

                iv_ming.setImageResource(R.mipmap.ic_mingxi);
                // 替换fragment
                replaceFragment(3);
            }
        });
    }



    /**
     * 设置默认的fragment
     */
    private void setDefaultFragment(){
        // Only the home, store and settings tabs are styled here; the detail tab keeps the look
        // set in the layout.
        iv_homepage.setImageResource(R.mipmap.ic_onshouye);
        iv_store.setImageResource(R.mipmap.ic_mendian);
        iv_set.setImageResource(R.mipmap.ic_shezhi);
        tv_homepage.setTextColor(getResources().getColor(R.color.appcolor));
        tv_store.setTextColor(getResources().getColor(R.color.dialog_gray));
        tv_set.setTextColor(getResources().getColor(R.color.dialog_gray));

        homeFrag = new HomeFrag();
        transaction = fragmentManager.beginTransaction();
        // Tag "0" matches position 0 in replaceFragment, so later home clicks find this instance
        // with findFragmentByTag and show it again.
        transaction.replace(R.id.fl_fragreplace,homeFrag,"0");
        transaction.commit();
        currentFragment = homeFrag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this activity; it opens the home screen, and the activity and its
        // services keep running in the background.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
		
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 替换fragment
     */
    private void replaceFragment(int position){
        // Each tab fragment stays in the FragmentManager and is hidden, not removed, so its state
        // is kept across switches.
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
        }
        // The tag is the position as text. Example: the first store click hides HomeFrag, finds no
        // fragment tagged "2", creates a StoreFrag and adds it with tag "2". A later store click
        // finds that same instance and only shows it.
        currentFragment = getSupportFragmentManager().findFragmentByTag(position + "");
        if (currentFragment == null) {
            switch (position) {
                case 0:
                    currentFragment = new HomeFrag();
                    break;
                case 1:
                    currentFragment = new ActivityOrderInquiryFragment();
                    break;
                case 2:
                    currentFragment = new StoreFrag();
                    break;
                case 3:
                    currentFragment = new SetFrag();
                    break;
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragreplace, currentFragment, position + "").commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(currentFragment).commit();
        }
    }

    private void getQuanXian() {
        // Asks for every permission declared in the manifest. The results are only logged, and no
        // startup step waits for them.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this,
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        Log.i("TAG", "onGranted: ");
                    }
                    @Override
                    public void onDenied(String permission) {
                        Log.i("TAG", "onDenied: ");
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // MyApplication holds the latest payment bean for the voice or popup feature. When it is
        // set, each new intent refills and shows one reused dialog with its pay type, amount and
        // order number.
        if (MyApplication.getYuYinBean() != null) {
            YuYinBean yuYinBean = MyApplication.getYuYinBean();

            // The dialog is created only once and reused, so repeated intents do not stack several
            // dialogs.
            if (serviceDialog == null) {
                serviceDialog = new ServiceDialog(this);
            }
            serviceDialog.setData(yuYinBean.getPayType(), yuYinBean.getOrderMenyVnd(), yuYinBean.getOrderNo());
            serviceDialog.show();
        }
    }

    /**
     * @param context
     * @return 返回当前程序版本名
     */
    private String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        // Reads versionName from the package manager; compareVersion uses this value as the
        // current version.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * @param version1
     * @param version2
     * @return 0 相等  1 version1比version2新 -1 version1 比version2 老
     */
    private int compareVersion(String version1, String version2) {
        // Equal strings return at once. Otherwise the parts are compared as numbers, so "1.10" is
        // newer than "1.9", unlike a plain text compare.
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");

        int version1Len = version1Array.length;
        int version2Len = version2Array.length;
        int minLen = Math.min(version1Len, version2Len);

        int diff = 0;
        int i = 0;
        // When a part differs, the loop stops with i at that index. When all shared parts are
        // equal, i ends at minLen and the tail checks below start there.
        for (i = 0; i < minLen; i++) {
            // Every part goes through Integer.parseInt, so a non-numeric part such as "2a" throws
            // NumberFormatException instead of returning a result.
            diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i]);
            if (diff != 0) {
                break;
            }
        }
        // Example: "1.2.10" vs "1.2.9" gives diff 10 - 9 = 1 at index 2, so the result is 1.
        if (diff != 0) {
            return diff > 0 ? 1 : -1;
        }
        // A longer version is newer only if one of its extra parts is above zero. For example,
        // "1.2.1" vs "1.2" gives 1, while "1.2" vs "1.2.0" gives 0.
        for (int j = i; j < version1Len; j++) {
            if (Integer.parseInt(version1Array[j]) > 0) {
                return 1;
            }
        }
        for (int j = i; j < version2Len; j++) {
            if (Integer.parseInt(version2Array[j]) > 0) {
                return -1;
            }
        }
        return 0; //版本号相等
    }

    /**
     * The type argument is not used in the body. Downloaded APKs go to the root of external
     * storage.
     */
    private void upData(int type) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        // A LinkedHashMap keeps insertion order for the request parameters. Here nonce_str is a
        // fresh 13-character random string on each call.
        Map<String, String> map1 = new LinkedHashMap<>();
        map1.put("mark", "0001");
        map1.put("type", "3");
        map1.put("nonce_str", "" + CharacterUtils.getRandomString(13));
        //根据apk的签名算法来生成验签
        String sign = SignUtil.getSign(map1, key);
        // The sign is computed over mark, type and nonce_str before it is added, so it does not
        // cover itself.
        map1.put("sign", sign);
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(this)
                .setHttpManager(new UpdateAppHttpUtil())
                //更新地址
                .setUpdateUrl(getString(R.string.server_url) + "api/update")
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                        Log.i("TAG", "onException: " + e.toString());
                    }
                })
                .setPost(true)
                .setParams(map1)
                .setTargetPath(path)
                .build()
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     *
                     * @param json 请求接口成功后的json
                     * @return UpdateAppBean
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        // The default is "No", so the update dialog appears only when the code
                        // below sets "Yes".
                        updateAppBean.setUpdate("No");
                        UpDateEntity upDateEntity = GsonUtil.JsonObjToClsObj(json, UpDateEntity.class);
                        // Status 1 means the reply is good. Any other status shows the server's
                        // msg in a Toast and reports no update.
                        if (upDateEntity.getStatus() == 1) {
                            MainActivity.this.upDateEntity = GsonUtil.JsonObjToClsObj(json, UpDateEntity.class);
                            String versions = MainActivity.this.upDateEntity.getVersion();
                            try {
                                // The leading "V" is removed from the server version before
                                // comparing. Example: the app is at "1.2.5" and the server sends
                                // "V1.3.0"; compareVersion("1.2.5", "1.3.0") returns -1, so an
                                // update is offered. A server version equal to or older than the
                                // app's gives no update.
                                int s = compareVersion(getVersionName(MainActivity.this), versions.replace("V", ""));
                                if (s == -1) {
                                    updateAppBean.setUpdate("Yes");
                                    updateAppBean.setApkFileUrl(MainActivity.this.upDateEntity.getUrl());
                                    // The new version keeps its "V" prefix here and in the dialog;
                                    // the prefix is removed only for the comparison.
                                    updateAppBean.setNewVersion(versions);
                                    updateAppBean.setUpdateLog(MainActivity.this.upDateEntity.getInfo());
                                } else {
                                    Log.d("txx", "noNewAPP");
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, upDateEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                        return updateAppBean;
                    }

                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // The dialog takes its text from the upDateEntity field that parseJson
                        // saved, so this relies on parseJson having run first with status 1.
                        UpDateDialog upDateDialog = new UpDateDialog(MainActivity.this, updateApp, updateAppManager);
                        upDateDialog.setData(upDateEntity.getVersion(), upDateEntity.getInfo());
                        upDateDialog.show();
                    }

                    /**
                     * 网路请求之前
                     */
                    @Override
                    protected void onBefore() {
                        super.onBefore();
                    }

                    /**
                     * 网路请求之后
                     */
                    @Override
                    protected void onAfter() {
                        super.onAfter();
                    }

                    //没有新版本
                    @Override
                    protected void noNewApp(String error) {
                        Log.i("TAG", "noNewApp: ");
                        super.noNewApp(error);
                    }
                });
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {

        super.onActivityReenter(resultCode, data);

    }

    @Override
    protected void onDestroy() {
        // Stops the same SocketService intent that initData may have started. If it was never
        // started, the stop call has nothing to stop.
        super.onDestroy();

        Log.i(TAG, "onDestroy:");
        stopService(intent);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
        // Paired with onResume, so MyApplication's flag is true only while this activity is in the
        // foreground.
        MyApplication.setActvityIsSo(false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // Also sets the receivables flag to true on every resume, including a return from another
        // screen.
        MyApplication.setActvityIsSo(true);
        MyApplication.setIsReceivables(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart: ");
        super.onRestart();
    }


    /**
     * Sends one print count to the static setters of the order, report, gathering, advertising,
     * store and port screens, so they all share it. onCreate sends 1 at startup.
     */
    public void setPrintAmount(int i){
        ActivityOrderInquiryFragment.setPrintAmount(i);
        OrderInquiryActivity.setPrintAmount(i);
        BusinessReportActivity.setPrintAmount(i);
        GatheringActivity.setPrintAmount(i);
        AdvertisingActivity.setPrintAmount(i);
        StoreFrag.setPrintAmount(i);
        GatheringActivity1.setPrintAmount(i);
        AdvertisingActivity1.setPrintAmount(i);
        AdvertisingActivity2.setPrintAmount(i);
        PortActivity1.setPrintAmount(i);

    }
}
