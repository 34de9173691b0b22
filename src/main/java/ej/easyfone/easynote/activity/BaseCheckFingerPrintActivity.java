/*
 * Locks each screen behind a fingerprint check and shows interstitial ads at two moments. Intent
 * extras, request codes returned through onActivityResult and the pause/stop lifecycle decide
 * whether onResume opens FingerPrintPasswordActivity. onPause and onStop re-arm the check, while
 * onCreate's intent extras, returning request codes and the one-shot skip flag disarm it for the
 * next resume only. A ScreenStateMonitor callback shows a lock-screen interstitial when the user
 * unlocks while this screen stayed in front. Subclasses can load "reset" interstitials and start a
 * timer that shows one once it has loaded, and the shared adShown flag keeps a second interstitial
 * from opening while one is up.
 */
package ej.easyfone.easynote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.phone.ScreenStateMonitor;
import ej.easyfone.easynote.util.AppLog;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.common.PackageVariantHelper;
import ej.easyjoy.easyrecord.R;

public abstract class BaseCheckFingerPrintActivity extends BaseThemeActivity {
    protected boolean needFingerPrint = true; //判断是否需要检测指纹密码
    protected boolean skipFingerPrintOnResume = false; // 跳过resume时的指纹密码显示

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            Log.v("CheckFingerPrint", "intent is null:");
            needFingerPrint = true;
        } else {
            // A screen started through this class's startActivityForResult carries the marker
            // string, so it opens without asking for the fingerprint again; any other or missing
            // value, including a null intent, keeps the check armed.
            String requestResult = intent.getStringExtra("common_request_result");
            Log.v("CheckFingerPrint", "intent data:" + requestResult);
            if (requestResult != null && requestResult.equals("NO_NEED_TO_SHOW_FINGER_PRINT"))
                needFingerPrint = false;
            else
                needFingerPrint = true;
        }

        if (intent != null) {
            // add_note set to true makes the very next onResume skip the check once; onResume
            // clears the flag after using it.
            if (intent.getBooleanExtra("add_note", false)) {
                skipFingerPrintOnResume = true;
            }
        }

        // The monitor reports unlocks to screenListener and is stopped and released in onDestroy.
        screenStateMonitor = new ScreenStateMonitor(this);
        screenStateMonitor.startMonitoring(screenListener);
        // This Handler is separate from the ad-timer handler, so cancelAdTimer does not remove
        // this post; ad loading starts 2000 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // a screen gone within the delay loads no ads
                if (isDestroyed()) {
                    return;
                }
                loadLockScreenGoogleAd();
                loadLockScreenFacebookAd();
            }
        }, 2000);
    }

    // 启动的Activity返回后不再显示指纹认证
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The marker makes the child screen's onCreate set needFingerPrint to false, so opening a
        // sub-screen does not prompt for the fingerprint on top of this one.
        intent.putExtra("common_request_result", "NO_NEED_TO_SHOW_FINGER_PRINT");
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    /**
     * Same marker as startActivityForResult but with the reverse slide animation.
     */
    public void startActivityWithoutFingerPrint(Intent intent, int requestCode) {
        intent.putExtra("common_request_result", "NO_NEED_TO_SHOW_FINGER_PRINT");
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    /**
     * Adds no marker and no animation; calling super here also bypasses this class's
     * startActivityForResult override, so showFingerPrint can start the password screen without
     * the marker extra.
     */
    public void startActivityRaw(Intent intent, int requestCode){
        super.startActivityForResult(intent, requestCode);
    }
    /**
     * The animation is overridden after finish so it applies to the closing transition; Left
     * slides in from the left, Right from the right.
     */
    public void finishWithResultLeft(Intent intent, int resultCode) {
        setResult(resultCode, intent);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    public void finishWithResultRight(Intent intent, int resultCode) {
        setResult(resultCode, intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    @Override
    public void finishWithResult(Intent intent, int resultCode) {
        setResult(resultCode, intent);
        finish();
    }
    @Override
    protected void onResume() {
        // Marks the user as present; onUserLeaveHint clears it, so a later unlock shows a
        // lock-screen ad only if no leave hint arrived since this resume.
        userPresent = true;
        // The skip flag is one-shot: it is consumed here without running the check.
        if (skipFingerPrintOnResume) {
            skipFingerPrintOnResume = false;
        } else {
            checkFingerPrint();
        }

        super.onResume();
    }

    /**
     * A pending theme change is consumed instead of running the check, so that resume does not
     * prompt. Otherwise, with fingerprint enabled in the note store, the password screen opens
     * when the check is armed and no success was reported.
     */
    protected void checkFingerPrint() {
        Log.v("CheckFingerPrint", "isThemeChange:" + ((NoteApplication) getApplication()).isThemeChanged());
        if (((NoteApplication) getApplication()).isThemeChanged()) {
            ((NoteApplication) getApplication()).setThemeChanged(false);
        } else if (NoteApplication.getInstance().getNoteStore().isFingerPrintOn()) {//判断是否开启了指纹
            Log.v("CheckFingerPrint", "finger print open->showFingerPrint:" + needFingerPrint + ",isFingerPrintOk:" + fingerPrintOk);
            if (needFingerPrint) {//从类似设置页面退出回来的判断是否已经检测过了
                if (!fingerPrintOk) {//标记指纹显示并通过指纹校验
                    showFingerPrint();
                }
            } else {
                Log.v("CheckFingerPrint", "校验指纹成功");
            }
            // fingerPrintOk is reset after every check, so a reported success covers only the
            // first resume after the password screen returns.
            fingerPrintOk = false;
        }
    }
    /**
     * Set from the password screen's result extra in onActivityResult and consumed by
     * checkFingerPrint.
     */
    private boolean fingerPrintOk = false;

    /**
     * Returns true only when the password screen was started; with no fingerprint hardware or no
     * enrolled fingerprints it only logs and returns false, and the screen stays open.
     */
    protected boolean showFingerPrint() {
        boolean result = false;
        // 施加指纹拦截
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
        if (!fingerprintManager.isHardwareDetected()) {
            Log.e("CheckFingerPrint", "not support finger print");
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            Log.e("CheckFingerPrint", "no finger print");
        } else {
            Log.v("CheckFingerPrint", "start FingerPrintActivity");
            Intent intent = new Intent(this, FingerPrintPasswordActivity.class);
            // Request code 10001 routes the result back to the first branch of onActivityResult.
            startActivityRaw(intent, 10001);
            result = true;
        }

        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs just before the returning screen's onResume, so clearing
        // needFingerPrint here overrides the true set by onPause and onStop for that resume only.
        // Each listed code from 10000 to 10012 disarms the check; any other request code leaves it
        // armed, so the fingerprint is asked again.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {//指纹密码界面返回:是否指纹认证成功
            // A missing result intent leaves fingerPrintOk unchanged, and needFingerPrint is
            // cleared whatever the outcome.
            if (data != null) {
                Log.i("CheckFingerPrint", "onActivityResult");
                fingerPrintOk = data.getBooleanExtra("Finger_Print_Activity", false);
            }
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form fingerprint ok");
        } else if (requestCode == 10002) {//设置界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form Setting Activity");
        } else if (requestCode == 10003) {//记事界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form NoteText Activity");
        } else if (requestCode == 10004) {//语音记事界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form NoteVoice Activity");
        } else if (requestCode == 10005) {//获取背景界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form GetBackground Activity");
        } else if (requestCode == 10006) {//关于我们界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form AboutUs Activity");
        } else if (requestCode == 10007) {//隐私策略界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form Privacy policy Activity");
        } else if (requestCode == 10008) {//记事日历界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form Calender activity");
        } else if (requestCode == 10009) {//待办事项界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form Check list activity");
        } else if (requestCode == 10010) {//标签界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form Tag activity");
        } else if (requestCode == 10011) {//标签中对应的记事列表界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form Note list Tag activity");
        } else if (requestCode == 10012) {//左移广告界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form Move left ad activity");
        } else if (requestCode == 10000) {//easyNote界面返回
            needFingerPrint = false;
            Log.v("CheckFingerPrint", "fingerprint no need to show form EasyNote activity");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground re-arms the check, so returning from anything not cleared by
        // onCreate's extras or onActivityResult prompts again.
        needFingerPrint = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        needFingerPrint = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        needFingerPrint = true;
        // Pending timer posts are removed before the monitor and ads are released; Facebook
        // interstitials are destroyed, while Google ones are only dropped.
        cancelAdTimer();
        if (screenStateMonitor != null) {
            screenStateMonitor.stopMonitoring();
            screenStateMonitor = null;
        }

        if (facebookLockScreenAd != null) {
            facebookLockScreenAd.destroy();
        }

        if (facebookResetAd != null) {
            facebookResetAd.destroy();
        }

        if (googleResetAd != null) {
            googleResetAd = null;
        }

        if (googleLockScreenAd != null) {
            googleLockScreenAd = null;
        }
    }

    private ScreenStateMonitor screenStateMonitor;
    /**
     * True from onResume until onUserLeaveHint; onUserPresent reads it to decide on a lock-screen
     * ad.
     */
    private boolean userPresent = false;

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        userPresent = false;
        Log.i("BaseActivity", "onUserLeaveHint>>>>>>>>>>>>>>>>>>");
    }

    /**
     * Only onUserPresent acts: it tries the Google lock-screen ad first and falls back to
     * Facebook, and shows nothing when the user had left, when NoteUtils.shouldShowAdOnExit
     * returns false, when an ad is already shown, or when neither has loaded yet.
     */
    private ScreenStateMonitor.ScreenStateCallback screenListener = new ScreenStateMonitor.ScreenStateCallback() {
        @Override
        public void onScreenOn() {
            Log.i("ScreenListener", "onScreenOn");
        }

        @Override
        public void onUserPresent() {
            if (userPresent) {
                Log.w("ScreenListener", "onUserPresent:should show ad");
                // 显示广告
                if (NoteUtils.shouldShowAdOnExit()) {
                    if (!adShown) {
                        if (googleLockScreenAd != null && googleLockScreenAd.isLoaded()) {
                            googleLockScreenAd.show();
                            adShown = true;
                        } else if (facebookLockScreenAd != null && facebookLockScreenAd.isAdLoaded()) {
                            facebookLockScreenAd.show();
                            adShown = true;
                        } else {
                            Log.w("ScreenListener", "还没有锁屏广告可以显示");
                        }
                    } else {
                        Log.w("ScreenListener", "isAlreadyShowAD :no need for this");
                    }
                } else {
                    Log.w("ScreenListener", "概率不显示锁屏广告");
                }
            } else {
                Log.w("ScreenListener", "onUserPresent:no need show ad");
            }
        }

        @Override
        public void onScreenOff() {
        }
    };

    private InterstitialAd googleLockScreenAd;
    private com.facebook.ads.InterstitialAd facebookLockScreenAd;
    /**
     * Main-looper handler used only by the reset-ad timer, so cancelAdTimer can clear all of its
     * posts at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared by lock-screen and reset ads; set when either is shown and cleared when one is
     * closed.
     */
    protected boolean adShown = false;

    /**
     * Each call builds a new interstitial, and closing one loads a fresh one so the next unlock
     * has an ad ready. The listener is attached after loadAd is called; a failed load is only
     * logged and is not retried.
     */
    private void loadLockScreenGoogleAd() {
        googleLockScreenAd = new InterstitialAd(this);
        googleLockScreenAd.setAdUnitId(PackageVariantHelper.getAdmobAdUserPresent(this));
        googleLockScreenAd.loadAd(new AdRequest.Builder().build());
        googleLockScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adShown = false;
                loadLockScreenGoogleAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AppLog.log("ScreenOnOffGoogleAd", "reset onAdFailedToLoad:" + i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        Log.i("ScreenOnOffGoogleAd", "start load admob ad");
    }

    /**
     * Facebook counterpart of the lock-screen ad; it too reloads after dismissal and only logs
     * errors.
     */
    private void loadLockScreenFacebookAd() {
        facebookLockScreenAd = new com.facebook.ads.InterstitialAd(this, PackageVariantHelper.getFacebookAdUserPresent(this));

        facebookLockScreenAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adShown = false;
                loadLockScreenFacebookAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("ScreenOnOffGoogleAd", " adError:" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("ScreenOnOffGoogleAd", " onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookLockScreenAd.loadAd();
        Log.i("ScreenOnOffGoogleAd", "start load facebook ad");
    }


    /**
     * Shows a reset interstitial, Google first then Facebook, once one has loaded. If neither is
     * ready it re-posts itself every 8000 ms until one loads or the timer is cancelled; it stops
     * without re-posting when an ad is already shown or shouldShowAdOnExit returns false. Example:
     * started at 0 ms, the first check runs at 9500 ms, then retries at 17500, 25500 and so on.
     */
    protected Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.log("--->", "wait 8s ad want to show");
            if (NoteUtils.shouldShowAdOnExit()) {
                if (!adShown) {
                    if (googleResetAd != null && googleResetAd.isLoaded()) {
                        googleResetAd.show();
                        adShown = true;
                    } else if (facebookResetAd.isAdLoaded()) {
                        facebookResetAd.show();
                        adShown = true;
                    } else {
                        handler.postDelayed(adTimeoutRunnable, 8000);
                        AppLog.log("--->", "没有加载好，等待一段时间检查广告");
                    }
                }
            } else {
                AppLog.log("--->", "概率不显示");
            }

        }
    };

    protected void startAdTimer() {
        // Cancelling first keeps a single pending check when the timer is restarted.
        cancelAdTimer();
        AppLog.log("--->", "开始监听8秒广告");
        handler.postDelayed(adTimeoutRunnable, 9500);
    }

    protected void cancelAdTimer() {
        AppLog.log("--->", "取消监听8秒广告");
        // Passing null removes every callback and message on this handler, including the retries
        // that adTimeoutRunnable queued.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Filled by loadResetGoogleAd and loadResetFacebookAd and shown by adTimeoutRunnable.
     */
    private InterstitialAd googleResetAd;
    private com.facebook.ads.InterstitialAd facebookResetAd;

    /**
     * Unlike the lock-screen ad it is not reloaded after closing. Opening it sets
     * skipFingerPrintOnResume, so coming back from the full-screen ad does not prompt for the
     * fingerprint.
     */
    protected void loadResetGoogleAd() {
        googleResetAd = new InterstitialAd(this);
        googleResetAd.setAdUnitId(PackageVariantHelper.getAdmobAdSettingReset(this));
        googleResetAd.loadAd(new AdRequest.Builder().build());
        googleResetAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adShown = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AppLog.log("SettingActivity", "reset onAdFailedToLoad:" + i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                skipFingerPrintOnResume = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        Log.i("SettingActivity", "start load reset admob ad");
    }

    /**
     * Works like the Google reset ad: displaying it sets the one-shot skip flag, and dismissing it
     * only clears adShown.
     */
    protected void loadResetFacebookAd() {
        facebookResetAd = new com.facebook.ads.InterstitialAd(this, PackageVariantHelper.getFacebookAdSettingReset(this));

        facebookResetAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                skipFingerPrintOnResume = true;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adShown = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("SettingActivity", "reset adError:" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("SettingActivity", "reset onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookResetAd.loadAd();
        Log.i("SettingActivity", "start load reset facebook ad");
    }
}
