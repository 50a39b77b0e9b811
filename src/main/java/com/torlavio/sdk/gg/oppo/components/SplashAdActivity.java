/*
 * Base splash-ad activity. On first launch it stores a flag and skips the ad. Otherwise it goes
 * full screen, reads the splash code id and the auto-show setting from OppoAdCtrl, and calls
 * fetchSplashAd, which subclasses override to build the ad with this activity as its
 * ISplashAdListener. Leaving is gated by mCanJump: next() leaves only when the flag is already
 * set, so an ad that ends while paused waits for onResume. When it leaves, it either starts
 * com.torlavio.sdk.SplashActivity or sets result 1001 and finishes.
 */
package com.torlavio.sdk.gg.oppo.components;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.torlavio.sdk.gg.oppo.v2.OppoAdCtrl;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.permission.IPermissionResultListener;
import com.torlavio.sdk.permission.MARPermission;
import com.torlavio.sdk.utils.ResourceHelper;
import com.torlavio.sdk.utils.StoreUtils;

/**
 * 开屏的登录页基类，封装部分开屏用到的方法
 * 继承此类实现不同的方向的实现
 */
public class SplashAdActivity extends Activity implements ISplashAdListener {

    protected static final String TAG = "MARSDK-OppoAd";
    /**
     * Timeout passed to SplashAdParams by subclasses, in milliseconds, so 3000 is three seconds.
     */
    protected static final int FETCH_TIME_OUT = 3000;

    /**
     * Set by onResume or by a next() call made while it is false; cleared by onPause. next()
     * leaves only when it is already true.
     */
    private boolean mCanJump = false;

    protected String codeID;
    // 注意替换为正确的title和desc
    protected String title = "";
    protected String desc = "";

    /**
     * Filled in onCreate, but next() reads OppoAdCtrl.isSplashAutoShow again instead of this
     * field.
     */
    protected boolean autoShowSplash = false;//是否自动跳转领航员
    private boolean gameStart = false;//游戏启动 在onCreate第一步获取 只获取一次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // With no extras, getExtras() returns null and the call throws inside the try, so
            // gameStart keeps its false default.
            gameStart = this.getIntent().getExtras().getBoolean("gamestart", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored flag defaults to true, so only the very first run skips the ad and then
        // stores false.
        boolean isFirst = StoreUtils.getBoolean(this, "isFirstLaunch", true);
        if (isFirst) {
            Log.d("MARSDK", "skip splash ad. because first launch");
            StoreUtils.putBoolean(this, "isFirstLaunch", false);
            // mCanJump is still false here, so this next() only sets it; the activity actually
            // leaves in the following onResume, which sees true and calls next() again.
            next();
            return;
        }
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.mar_oppo_ad_splash_layout"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getWindow();
            // Hides the status and navigation bars and lays the content out full screen.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // codeID must be set before fetchSplashAd, because subclasses pass it to the ad
        // constructor.
        codeID = OppoAdCtrl.Inst().getSplashId();
        autoShowSplash = OppoAdCtrl.Inst().isSplashAutoShow();
        fetchSplashAd();
    }

    /**
     * 拉取开屏广告，开发者需要根据开发者自身媒体状况和客户端流量情况设置超时时间，单位为ms
     */
    protected void fetchSplashAd() {
        // 初始化广告控制器
        OppoAdCtrl.Inst().init();
    }

    /**
     * 可跳转时进入游戏或返回结果并关闭，否则标记为下次可跳转
     */
    private void next() {
        Log.e("MARSDK", "setResult   11111111  mCanJump" + mCanJump + " gameStart" + gameStart);
        if (mCanJump) {
            // Example: auto-show true and gameStart false starts the game activity; gameStart
            // true, or auto-show false, returns 1001 to the caller instead.
            if (OppoAdCtrl.Inst().isSplashAutoShow() && !gameStart) {//自动打开领航员 进入领航员界面
                startGameActivity();
            } else {
                Log.e("MARSDK", "setResult  1001");
                setResult(1001);
                finish();
            }
        } else {
            mCanJump = true;
        }
    }

    /**
     * 启动 com.torlavio.sdk.SplashActivity 进入游戏
     */
    private void startGameActivity() {
        final Class<?> clazz;
        try {
            // If the class cannot be loaded, the exception is only printed, and this activity
            // neither starts it nor finishes.
            clazz = Class.forName("com.torlavio.sdk.SplashActivity");
            Intent intent = new Intent(this, clazz);
            startActivity(intent);
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow");
    }

    @Override
    public void onAdShow(String transportData) {

    }

    @Override
    public void onAdFailed(String msg) {
        // Both failure callbacks go through next() just like a dismissal, so a failed ad still
        // leads out of the splash.
        Log.d(TAG, "onAdFailed errMsg=" + (msg != null ? msg : "null"));
        next();
    }

    @Override
    public void onAdFailed(int code, String msg) {
        Log.d(TAG, "onAdFailed errMsg=" + (msg != null ? msg : "null"));
        next();
    }

    @Override
    public void onAdClick() {
        Log.d(TAG, "onAdClick");
    }

    @Override
    public void onAdDismissed() {
        Log.d(TAG, "onAdDismissed");
        next();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the ad ended during a pause, that next() only set mCanJump, and this call now leaves.
        if (mCanJump) {
            next();
        }
        // Set after the check, so a resume with the flag still false only arms next() instead of
        // leaving.
        mCanJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing it means an ad dismissal during the pause only re-arms next(), and leaving
        // waits for the next resume.
        mCanJump = false;
    }

    /**
     * 开屏页屏蔽返回键和Home键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming these keys keeps the user on the splash until next() leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 申请开屏所需权限，成功后拉取开屏广告
     */
    private void checkAndRequestPermissions() {
        // Results for CODE_SPLASH_PERMISSION are handed to MARPermission by
        // onRequestPermissionsResult below.
        MARPermission.getInstance().requestPermissions(this, CODE_SPLASH_PERMISSION, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new IPermissionResultListener() {
            @Override
            public void onPermissionSuccess() {
                fetchSplashAd();
            }

            @Override
            public void onPermissionCanceled() {

            }

            @Override
            public void onPermissionFailed(String[] deniedPermissions, String[] deniedForeverPermissions) {
                Log.e(TAG, "splash ad permission request failed");
                Toast.makeText(SplashAdActivity.this, "需要开启应用需要的所有权限才能运行哦，您可以手动开启这些权限", Toast.LENGTH_SHORT).show();
                //提示系统设置中给予此应用相应权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // Forcing mCanJump true makes the following next() leave at once instead of only
                // arming it.
                mCanJump = true;
                next();
            }
        });
    }

    /**
     * Public entry with the same effect as the success branch of checkAndRequestPermissions: it
     * fetches the ad.
     */
    public void permissionReqSuccess() {
        fetchSplashAd();
    }

    public void permissionReqFailed() {
        Log.e(TAG, "splash ad permission request failed");
        Toast.makeText(SplashAdActivity.this, "需要开启应用需要的所有权限才能运行哦，您可以手动开启这些权限", Toast.LENGTH_SHORT).show();
        //提示系统设置中给予此应用相应权限
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        // As in the listener, the flag is forced true so next() leaves right away after opening
        // the settings screen.
        mCanJump = true;
        next();

    }

    /**
     * Request code shared by the permission request and the result filter below.
     */
    protected static final int CODE_SPLASH_PERMISSION = 1000024;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_SPLASH_PERMISSION:
                MARPermission.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
                break;
            // Results with any other request code are ignored.
            default:
                break;
        }
    }
}
