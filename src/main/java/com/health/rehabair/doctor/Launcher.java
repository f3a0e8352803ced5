/*
 * Splash activity that decides where the app goes on launch. onCreate notes the start time, asks
 * for storage and phone permissions and then calls startTodo. Outside debug builds it starts MTA
 * stats, and it also turns on crash reporting, connects HMS push on Huawei or Honor devices and
 * updates the push client. startTodo either starts auth or asks for the newest app version. The
 * replies come back through the receivers set up in onRegisterMsgReceiver. A version reply leads
 * to start() or to an update dialog whose callback calls start(). start() opens MainActivity or
 * LoginActivity depending on the login state. The requestId field ties each version request to its
 * reply.
 */
package com.health.rehabair.doctor;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.Utils;
import com.health.rehabair.doctor.engine.Config;
import com.health.rehabair.doctor.engine.MyEngine;
import com.health.rehabair.doctor.utils.Constant;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.open.hule.library.entity.AppUpdate;
import com.open.hule.library.utils.UpdateManager;
import com.jalvofen.health.core.domain.common.InfoRes;
import com.jalvofen.health.core.domain.system.AppVersionInfo;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;

import java.io.File;

public class Launcher extends BaseActivity {

    /**
     * Minimum time, in milliseconds, that the splash screen should stay visible.
     */
    public static final int LAUNCHER_MIN_TIME = 1500;
    public static final int LAUNCHER_FINISH = 0x00;

    private long mStartTime;

    private boolean mPushJumpFlag = false;
    private boolean isBackGroundupdate = false;
    UpdateManager updateManager;

    /**
     * UpdateManager calls startThread to let the launch go on after its dialog, and that call
     * leads into the same start() routing.
     */
    UpdateManager.DialogCallback dialogCallback = new UpdateManager.DialogCallback() {
        @Override
        public void startThread() {
            start();
        }
    };

    /**
     * LAUNCHER_FINISH is handled with no action. Navigation happens in start(), which the
     * version-check reply triggers.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case LAUNCHER_FINISH:
                    break;
            }
        }
    };
    /**
     * Id returned by the latest checkVersion call. A version reply that carries a different id is
     * ignored.
     */
    private int requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launcher);

        //记录启动开始的时间
        mStartTime = System.currentTimeMillis();

        // If the intent only brings an existing task to the front, the splash closes at once and
        // skips permissions, stats and push setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // If storage permission is already granted, startTodo runs now; otherwise it runs once
        // the request result arrives, whether granted or not.
        checkPermissions();

        //初始化MTA
        if (!Utils.isDebug()) {
            try {
                StatService.startStatService(this, Constant.APPKEY_MTA, "3.3.1");
                Log.d("MTA", "MTA初始化成功");
            } catch (MtaSDkException e) {
                // MTA初始化失败
                Log.d("MTA", "MTA初始化失败" + e);
            }
        }

        //启用java异常捕获上传
        StatCrashReporter crashReporter =
                StatCrashReporter.getStatCrashReporter(getApplicationContext());
        crashReporter.setJavaCrashHandlerStatus(true);

        // The match ignores case. The first token result triggers a second getToken request, and
        // only that second request's code is logged.
        if (Build.MANUFACTURER.equalsIgnoreCase("Huawei") ||
                Build.MANUFACTURER.equalsIgnoreCase("honor")){
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Log.e("HMSAgent:","HMS connect end:" + rst);
                    HMSAgent.Push.getToken(new GetTokenHandler() {

                        @Override
                        public void onResult(int rst) {

                            HMSAgent.Push.getToken(new GetTokenHandler() {
                                @Override
                                public void onResult(int code) {
                                    Log.e("HSMAgent--", "getTokenResult" + code);
                                }

                            });
                        }
                    });
                }
            });
        }

        // Runs on every full launch, whatever the result of the permission request.
        updatePushClientId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the queue keeps a pending delayed message from reaching the handler after the
        // activity is gone.
        if (mHandler != null) {
            mHandler.removeMessages(LAUNCHER_FINISH);
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void startDelayIfNeed() {
        //若 启动的时间不够，则需要延迟设置闪屏界面显示时间
        long currentTime = System.currentTimeMillis();
        // Example: the start time is 0 and now is 600 ms, so the message is delayed 1500 + 0 − 600
        // = 900 ms and fires at 1500. At 1500 ms or later nothing is sent.
        if (currentTime - mStartTime < LAUNCHER_MIN_TIME) {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(LAUNCHER_FINISH, (LAUNCHER_MIN_TIME + mStartTime) - currentTime);
            }
        }
    }

    private void start() {
        Intent intent = null;
        MyEngine engine = MyEngine.singleton();
        // A logged-in user also triggers the app-open report before MainActivity opens. Everyone
        // else goes to LoginActivity.
        if (engine.getUserMgr().isLogin()) {
            intent = new Intent();
            intent.setClass(this, MainActivity.class);
            BaseEngine.singleton().getSystemMgr().systemAppUseingOpen();
            startActivity(intent);
        } else {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

        // Finishing the splash keeps Back from returning to it.
        finish();
    }

    /**
     * 初始化defatult目录下data目录下的各目录文件夹
     */
    private void initLocalDir() {
        //1.初始化图片的扩展文件夹 .nomedia
        File goodsCache = new File(Config.CACHE_DIR + "/.nomedia");
        // ".nomedia" is created as a directory here. The mkdirs results are not checked, so a
        // failure goes unnoticed.
        if (!goodsCache.exists()) {
            goodsCache.mkdirs();
        }

        File filesCache = new File(Config.getFilesCachePath());
        if (!filesCache.exists()) {
            filesCache.mkdirs();
        }

        File updateDir = new File(Config.getUpdateDir());
        if (!updateDir.exists()) {
            updateDir.mkdirs();
        }
    }

    //检查当前的版本号是否和上次不一样
    //如果当前版本号和上次使用 的不一样，则需要保存当前的版本号
    private boolean isShowGuideActivity() {
        // Returns true on first run (no saved version) or when versionName differs from the saved
        // one, and in those cases stores the current version. If the lookup fails while a version
        // is saved, it returns false.
        boolean ret = false;
        final SharedPreferences localPreferences = getSharedPreferences(Constant.APP_VERSION, MODE_PRIVATE);
        String saved_app_version =
                localPreferences.getString(Constant.SAVED_APP_VERSION, null);
        String current_app_version = null;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            current_app_version = packInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (saved_app_version == null) {
            ret = true;
        } else if (current_app_version != null) {
            if (!saved_app_version.equals(current_app_version)) {
                ret = true;
            }
        }

        if (ret) {
            // commit() writes synchronously, so the new version is stored before this returns.
            localPreferences.edit().putString(Constant.SAVED_APP_VERSION, current_app_version).commit();
        }
        return ret;
    }

    @Override
    public void onRegisterMsgReceiver() {
        // The logout flag makes the tip and the logout happen once, even if several invalid-token
        // messages arrive.
        registerMsgReceiver("cmd_invalid_token", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                if (!MyEngine.singleton().getConfig().isLogout()) {
                    MyEngine.singleton().getConfig().setLogout(true);
                    BaseConstant.showTipInfo(Launcher.this, "用户信息已失效，请重新登录！");
                    MyEngine.singleton().getUserMgr().logout();
                }
            }
        });

        registerMsgReceiver("/system/app/version/newest/get", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);

                // Only the reply to the request stored in requestId is handled. A missing id reads
                // as 0.
                if (Launcher.this.requestId != requestId) {
                    return;
                }

                if (isMsgOK(msg)) {
                    InfoRes res = (InfoRes) msg.obj;
                    int updateFlag = ((AppVersionInfo) res.getInfo()).getUpdateFlag();
                    String descr = ((AppVersionInfo) res.getInfo()).getDescr();
                    String url = ((AppVersionInfo) res.getInfo()).getUpdateUrl();
                    // Flags 0 and 1 go on without updating, 2 offers an optional update and 3
                    // forces one. Any other value leaves the splash where it is.
                    if (updateFlag == 0 || updateFlag == 1) {
                        // 不更新
                        start();
                    } else if (updateFlag == 2) {
                        AppUpdate appUpdate = new AppUpdate.Builder()
                                .newVersionUrl(url)
                                .updateInfo(descr)
                                .isSilentMode(false)
                                .build();

                        updateManager = new UpdateManager();
                        updateManager.setDialogCallback(dialogCallback);
                        updateManager.startUpdate(Launcher.this,
                                appUpdate);

                    } else if (updateFlag == 3) {
                        AppUpdate appUpdate = new AppUpdate.Builder()
                                .newVersionUrl(url)
                                .updateInfo(descr)
                                .forceUpdate(1)
                                .isSilentMode(false)
                                .build();

                        updateManager = new UpdateManager();
                        updateManager.setDialogCallback(dialogCallback);
                        updateManager.startUpdate(Launcher.this,
                                appUpdate);

                    }
                } else if (isMsgError(msg)) {
                	start();
                }
            }
        });

        registerMsgReceiver("/system/app/launch/add", new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                Bundle bundle = msg.getData();
                // Only the error code "E00015" starts a version check here. Any other error or a
                // success does nothing.
                String errorcode = bundle.getString("error_code", null);
                bundle.getInt("requestId", 0);
                if (isMsgOK(msg)) {
                } else if (isMsgError(msg) && "E00015".equals(errorcode)) {
                    requestId = MyEngine.singleton().getSystemMgr().checkVersion(Launcher.this, true);
                }
            }
        });

        // Once a token is obtained, the version check runs unless the intent carries the logout
        // extra.
        registerMsgReceiver(CommonAPI.API_OAUTH_TOKEN_GET, new BaseMsgLooper.OnMsgListener() {
            @Override
            public void onMsg(Message msg) {
                boolean isLogout = getIntent().getBooleanExtra(Constant.LOGOUT, false);
                if (!isLogout) {
                    requestId = MyEngine.singleton().getSystemMgr().checkVersion(Launcher.this, true);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent() calls read the newest LOGOUT extra.
        setIntent(intent);
    }

    private void checkPermissions() {
        // Only storage is checked, but phone state is requested with it. Request code
        // Permission.WRITE_EXTERNAL_STORAGE must match the case in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, Constant.Permission.WRITE_EXTERNAL_STORAGE);
        } else {
            startTodo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constant.Permission.WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startTodo();
                } else {
                    // Without storage the local directories may not be created, but the launch goes on.
                    startTodo();
                }
                return;
            }
        }
    }

    private void startTodo() {
        //未认证
        MyEngine engine = MyEngine.singleton();
        // Without auth, doAuth runs and no version check starts here. The API_OAUTH_TOKEN_GET
        // receiver starts it instead.
        if (!engine.isAuth()) {
            engine.doAuth();
        } else {
            boolean isLogout = getIntent().getBooleanExtra(Constant.LOGOUT, false);
            if (!isLogout) {
                requestId = MyEngine.singleton().getSystemMgr().checkVersion(Launcher.this, true);
            }
        }

        //初始化Engine的图片载入的最大占用空间
        int[] res = com.health.rehabair.doctor.utils.Utils.getDeviceResolution(this);
        // The first value from the device resolution sets the image loader's cache limit.
        MyEngine.singleton().getImageLoader().setMaxCacheSize(res[0]);

        // The directories are created after the permission result, whether or not storage was
        // granted.
        initLocalDir();

        Intent intent = getIntent();
        boolean isLogout = intent.getBooleanExtra(Constant.LOGOUT, false);
        // On logout the same intent is retargeted to LoginActivity, so its extras carry over. No
        // transition animation is used, and the splash closes at once.
        if (isLogout) {
            intent.setClass(this, LoginActivity.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        } else {
            startDelayIfNeed();
        }
    }

    private void updatePushClientId() {
        MyEngine engine = MyEngine.singleton();
        // Sends this device's push client details through the user manager.
        engine.getUserMgr().updatePushClient(this);
    }
}
