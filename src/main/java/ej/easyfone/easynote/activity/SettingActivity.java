/*
 * Runs the settings screen: each row opens another screen, a popup or a system intent, and the
 * rest of the class handles the results that come back. The fingerprint switch does not save
 * anything by itself; it launches FingerPrintPasswordActivity, and onActivityResult stores ON or
 * OFF only when the returned extras confirm it. Import sends a picked file's path to an
 * ImportRunnable run by TaskManager. The support-us popup relies on a Google rewarded video and a
 * Facebook interstitial loaded in advance; adCheckRunnable later shows whichever is ready, or
 * picks a toast from the shared adState.
 */
package ej.easyfone.easynote.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.common.PackageVariantHelper;
import ej.easyfone.easynote.common.ThrottledClickListener;
import ej.easyfone.easynote.data.NoteDatabaseHelper;
import ej.easyfone.easynote.popup.BackupPopup;
import ej.easyfone.easynote.popup.BasePopup;
import ej.easyfone.easynote.popup.SupportUsPopup;
import ej.easyfone.easynote.task.ImportRunnable;
import ej.easyfone.easynote.task.NoteTaskException;
import ej.easyfone.easynote.task.TaskCallback;
import ej.easyfone.easynote.task.TaskManager;
import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.SwitchButton;
import ej.easyjoy.easyrecord.R;

import java.util.Locale;

public class SettingActivity extends BaseCheckFingerPrintActivity {

    /**
     * The three adState codes. adState starts at loading, the failure callbacks of both ad
     * networks overwrite it, and closing either ad resets it to loading. Because both networks
     * write one field, the last report wins: a Google no-fill sets 3, a later Facebook error sets
     * 2, and adCheckRunnable then shows the error toast.
     */
    private final int adStateLoading = 1;
    private final int adStateError = 2;
    private final int adStateNoFill = 3;
    private int adState = adStateLoading;
    private CommonTitleBar titleBar;
    private ImageView backgroundImage;
    private LinearLayout switchPicLayout;
    private SwitchButton fingerprintSwitch;
    private FingerprintManagerCompat fingerprintManager;
    private BackupPopup backupDialog;
    private SupportUsPopup supportDialog;
    private RewardedVideoAd rewardedVideoAd;
    private com.facebook.ads.InterstitialAd facebookAd;
    private LinearLayout rootLayout;
    /**
     * Request code for the content picker. onActivityResult tells it apart from 10001, the code
     * used for the fingerprint check.
     */
    private final int importRequestCode = 11100;
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread. This covers
     * the shake animation, the delayed ad loads, adCheckRunnable and the import error toast.
     * onDestroy clears all of them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ((NoteApplication)getApplication()).addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        rootLayout = findViewById(R.id.setting_root_layout);
        int navigationBarHeight = NoteUtils.getNavigationBarHeight(this);
        int screenHeight = NoteUtils.getScreenHeight(this);
        int titleBarHeight = (int)getResources().getDimension(R.dimen.title_height);
        // The space left below the title bar. For example, a 1920 px screen with a 96 px
        // navigation bar and a 144 px title bar gives 1680, and the root gets a minimum height of
        // 1681, one pixel more.
        int minHeight = screenHeight - navigationBarHeight - titleBarHeight;
        rootLayout.setMinimumHeight(minHeight + 1);

        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitleTextVisible(View.VISIBLE);
        titleBar.setTitleBoldWithColor(getResources().getString(R.string.setting));
        titleBar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with result code 10002. The back key takes the same path once no popup
                // is showing.
                finishWithResultRight(null, 10002);
            }
        });
        switchPicLayout = (LinearLayout) findViewById(R.id.switch_pic);
        switchPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingActivity.this, GetBackgroundActivity.class);
                startActivityWithoutFingerPrint(intent, 10005);
            }
        });

        fingerprintManager = FingerprintManagerCompat.from(this);
        // Only the fingerprint row is hidden here. The switch below is still read and wired up
        // either way.
        if (!fingerprintManager.isHardwareDetected()) {
            Log.e("SettingActivity", "not support finger print,cannot open");
            findViewById(R.id.fingerprint_layout).setVisibility(View.GONE);
        }
        boolean enableFingerPrint = NoteApplication.getInstance().getNoteStore().isFingerPrintOn();
        fingerprintSwitch = (SwitchButton)findViewById(R.id.switchbtn0);
        // The switch starts from the stored setting, not from the hardware or enrolment check.
        fingerprintSwitch.setSwitch(enableFingerPrint);
        fingerprintSwitch.setOnCheckedListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean buttonState) {
                // With no enrolled fingerprints, a toast is shown and the switch goes back. No
                // check is launched and nothing is saved.
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    Log.e("SettingActivity", "no finger print,cannot open");
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.no_finger_print), Toast.LENGTH_SHORT).show();
                    fingerprintSwitch.setSwitch(!buttonState);
                } else {
                    Log.e("SettingActivity", "state:" + buttonState);
                    logAction("setting finger print:" + (!buttonState));
                    // the new state is only saved once FingerPrintPasswordActivity confirms it
                    if (buttonState) {
                        // buttonState true means the user turned the switch on. Both branches
                        // start the same check activity with request code 10001 and differ only in
                        // the extra they pass.
                        Intent intentFingerPrint = new Intent(SettingActivity.this, FingerPrintPasswordActivity.class);
                        intentFingerPrint.putExtra("open_finger_print", true);
                        startActivityRaw(intentFingerPrint, 10001);
                        Log.i("SettingActivity", "open-start check:");
                    } else {
                        Intent intentFingerPrint = new Intent(SettingActivity.this, FingerPrintPasswordActivity.class);
                        intentFingerPrint.putExtra("close_finger_print", true);
                        startActivityRaw(intentFingerPrint, 10001);
                        Log.i("SettingActivity", "close-start check:");
                    }
                    Log.i("SettingActivity", "state:" + buttonState);
                }
            }
        });

        backgroundImage = findViewById(R.id.background_pic);

        View aboutUs = findViewById(R.id.about_us);
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                    startActivityWithoutFingerPrint(intent, 10006);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        findViewById(R.id.tag_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, TagActivity.class);
                // Opens the tag manager with request code 10010, using the plain
                // startActivityForResult instead of the base-class launchers used for the other
                // rows.
                startActivityForResult(intent, 10010);
            }
        });

        findViewById(R.id.back_up).setOnClickListener(new ThrottledClickListener(1000) {
            @Override
            protected void onViewClicked(View view) {
                logAction("setting backup");
                // The popup is built on the first click and reused after that. The ad timer is
                // cancelled before it shows.
                if (backupDialog == null) {
                    backupDialog = new BackupPopup(SettingActivity.this);
                }
                cancelAdTimer();
                backupDialog.show(R.style.dialog_anim_center);

            }
        });

        findViewById(R.id.setting_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user pick any MIME type, limited to content that can be opened as a
                // stream. The result arrives under importRequestCode.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, importRequestCode);
                logAction("setting import");
            }
        });
        findViewById(R.id.rate_easynote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri uri = Uri.parse("market://details?id="+getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This line sits outside the try, so the inherited skipFingerPrintOnResume flag is
                // set even when no store app could be started.
                skipFingerPrintOnResume = true;
            }
        });
        // Shakes the support row once, 1250 ms after creation. If the activity is destroyed before
        // then, onDestroy removes the pending runnable.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = AnimationUtils.loadAnimation(SettingActivity.this, R.anim.shake_anim_v);
                findViewById(R.id.support_us).startAnimation(anim);
            }
        }, 1250);
        TextView rateUsText = (TextView)findViewById(R.id.rate_us_text);
        // The label depends on the package name. Any package not listed keeps the text from the
        // layout.
        if (getPackageName().equals("ej.easyjoy.easynote.text")) {
            rateUsText.setText(getResources().getString(R.string.rate_easynote_text));
        } else if (getPackageName().equals("ej.easyjoy.easyrecord")) {
            rateUsText.setText(getResources().getString(R.string.rate_easynote_record));
        } else if (getPackageName().equals("ej.easyjoy.easychecker")) {
            rateUsText.setText(getResources().getString(R.string.rate_easynote_checker));
        }

        findViewById(R.id.support_us).setOnClickListener(new ThrottledClickListener(1000) {
            @Override
            protected void onViewClicked(View view) {
                // Focus, key handling and outside-touch dismissal are set up only once, when the
                // popup is first built.
                if (supportDialog == null) {
                    supportDialog = new SupportUsPopup(SettingActivity.this);
                    supportDialog.setFocusableAndOutside(true);
                    supportDialog.initKeyListener();
                    supportDialog.enableOutsideTouchDismiss();
                    // However the popup closes, the pending ad check goes with it.
                    supportDialog.setListener(new BasePopup.VisibilityListener() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onDismiss() {
                            mainHandler.removeCallbacks(adCheckRunnable);
                        }
                    });
                }
                cancelAdTimer();
                supportDialog.startRotation();
                supportDialog.show(R.style.dialog_anim_center);
                // Removing the callback before posting leaves exactly one pending check, 2500 ms
                // after the latest click. Without it, repeated clicks would queue several checks.
                mainHandler.removeCallbacks(adCheckRunnable);
                mainHandler.postDelayed(adCheckRunnable, 2500);
            }
        });
        TextView shareToFriendText = (TextView)findViewById(R.id.share_to_friend_text);
        if (getPackageName().equals("ej.easyjoy.easynote.text")) {
            shareToFriendText.setText(getResources().getString(R.string.share_to_friend_text));
        } else if (getPackageName().equals("ej.easyjoy.easyrecord")) {
            shareToFriendText.setText(getResources().getString(R.string.share_to_friend_record));
        } else if (getPackageName().equals("ej.easyjoy.easychecker")) {
            shareToFriendText.setText(getResources().getString(R.string.share_to_friend_checker));
        }
        findViewById(R.id.share_to_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The language code is uppercased before the compare, so a Chinese locale gets one
                // store link and every other locale gets the Play Store link.
                if (Locale.getDefault().getLanguage().toUpperCase().equals("ZH")) {
                    intent.putExtra(Intent.EXTRA_TEXT, "http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                }
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
                skipFingerPrintOnResume = true;
            }
        });

        initRewardedVideoAd();
        initFacebookAd();
        // The ad loads wait 1500 ms after setup. mainHandler is cleared in onDestroy, so they never
        // fire on a destroyed activity.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadResetGoogleAd();
                loadResetFacebookAd();
            }
        }, 1500);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN and ACTION_UP affect the timer. Every event, including those two, still
        // goes on to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i("SettingActivity", "触摸去除广告任务");
            cancelAdTimer();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            Log.i("SettingActivity", "触摸抬起新建广告任务");
            startAdTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void saveFingerPrintSetting(String state) {
        // Writes a single row with a fixed ID, key FINGER_PRINT and the value "ON" or "OFF".
        ContentValues values = new ContentValues();
        values.put("ID", NoteDatabaseHelper.SettingIds.SettingIdValues.FINGER_PRINT_ID);
        values.put("SETTING_KEY", "FINGER_PRINT");
        values.put("SETTING_VALUE", state);
        NoteApplication.getInstance().getNoteStore().saveSetting(values);
    }

    @Override
    protected void onResume() {
        // rewardedVideoAd is assigned in initRewardedVideoAd during onCreate, so it is already set by the
        // first onResume.
        rewardedVideoAd.resume(this);
        super.onResume();
        // The timer restarts on every resume and onPause cancels it, so it runs only while this
        // screen is in the foreground.
        startAdTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            // Both extras must be present, or nothing is saved and the switch stays where the user
            // left it. The value "not_this_fun" in one extra marks which check ran. For example,
            // after an open check the result has open="ON" and close="not_this_fun": the first
            // block is skipped, and the second block saves ON. Any value other than ON or OFF puts
            // the switch back.
            if (data != null) {
                String closeFingerPrint = data.getStringExtra("close_finger_print");
                String openFingerPrint = data.getStringExtra("open_finger_print");

                if (closeFingerPrint != null && openFingerPrint != null) {
                    if (openFingerPrint.equals("not_this_fun")) {
                        if (closeFingerPrint.equals("OFF")) {
                            saveFingerPrintSetting("OFF");
                            Log.i("SettingActivity", "close-start check ok:");
                        } else {
                            fingerprintSwitch.setSwitch(true);
                            Log.i("SettingActivity", "close-start check false:");
                        }
                    }
                }
                if (closeFingerPrint != null && openFingerPrint != null) {
                    if (closeFingerPrint.equals("not_this_fun")) {
                        if (openFingerPrint.equals("ON")) {
                            saveFingerPrintSetting("ON");
                            Log.i("SettingActivity", "open-start check ok:");
                        } else {
                            fingerprintSwitch.setSwitch(false);
                            Log.i("SettingActivity", "open-start check false:");
                        }
                    }
                }

            }
        } else if (requestCode == importRequestCode) {
            // Set as soon as the picker returns, whether or not a file was chosen.
            skipFingerPrintOnResume = true;
            if (data != null) {
                Uri uri = data.getData();
                String path = null;
                // From KitKat on, the path comes from getFilePathFromUri; older releases read it
                // with getDataColumnPath. If either gives null, only the error toast is shown.
                if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
                    path = getFilePathFromUri(this, uri);
                } else {
                    path = getDataColumnPath(this, uri);
                }
                if (path != null) {
                    logAction("setting import" + path);
                    ImportRunnable importRunnable = new ImportRunnable(path);
                    // onProgress and onFinish are empty, so a successful import shows no message
                    // here; only errors reach the user.
                    importRunnable.setListener(new TaskCallback() {
                        @Override
                        public void onProgress(int fini, int total) {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onError(Exception e) {
                            // Every error produces a toast; a NoteTaskException also logs its
                            // type. The toast is posted to the main-looper handler, so it shows on
                            // the UI thread whichever thread reports the error.
                            if (e instanceof NoteTaskException) {
                                NoteTaskException ne = (NoteTaskException) e;
                                Log.e("ImportException", "error type:" + ne.getType());
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            getResources().getString(R.string.import_file_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

                    TaskManager.getInstance().execute(importRunnable);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_file_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The rewarded ad is paused before the base onPause and the timer is cancelled after it.
        // onResume runs the same steps in reverse.
        rewardedVideoAd.pause(this);
        super.onPause();
        cancelAdTimer();
    }

    @Override
    protected void onDestroy() {
        ((NoteApplication)getApplication()).removeActivity(this);
        mainHandler.removeCallbacks(adCheckRunnable);
        // Clears every pending runnable on mainHandler, including the delayed shake animation, the
        // delayed ad loads and adCheckRunnable. This stops them from running after the activity is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        // The null checks keep teardown from failing if onCreate never reached the ad setup.
        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy(this);
        if (facebookAd != null)
            facebookAd.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back press is consumed. The support popup is closed first, then the backup
            // popup blocks the key, and otherwise the screen finishes with 10002.
            if (supportDialog != null && supportDialog.isShowing()) {
                supportDialog.dismiss();
                cancelAdTimer();
                return true;
            } else if (backupDialog != null && backupDialog.isShowing()){
                // consume the key while the backup popup is showing
                return true;
            } else {
                finishWithResultRight(null, 10002);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Shows a loaded rewarded ad, otherwise tells the user why none is available
    private Runnable adCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // The Google ad is tried before the Facebook one. Every branch closes the popup.
            // supportDialog is never null here, because this runnable is posted only from the
            // click handler after the popup exists.
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
                adShown = true;
                if (supportDialog.isShowing())
                    supportDialog.dismiss();
            } else if (facebookAd.isAdLoaded()) {
                facebookAd.show();
                adShown = true;
                if (supportDialog.isShowing())
                    supportDialog.dismiss();
            } else {
                if (adState == adStateLoading)
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.support_us_ad_is_loading), Toast.LENGTH_SHORT).show();
                else if (adState == adStateError)
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.support_us_ad_ad_error), Toast.LENGTH_SHORT).show();
                else if (adState == adStateNoFill)
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.support_us_ad_no_fill), Toast.LENGTH_SHORT).show();
                if (supportDialog.isShowing())
                    supportDialog.dismiss();
            }
        }
    };

    private void initRewardedVideoAd() {
        // Initializes the SDK with this package's app ID, sets the listener on the shared rewarded
        // instance and starts the first load, all before the delayed load in onCreate.
        MobileAds.initialize(this, PackageVariantHelper.getAdmobAppId(this));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i("SettingActivity", "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.i("SettingActivity", "onRewardedVideoAdFailedToLoad:" + errorCode);
                // Every failure code other than no fill is reported as a generic error.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    adState = adStateNoFill;
                } else {
                    adState = adStateError;
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.i("SettingActivity", "onRewardedVideoAdOpened");
                skipFingerPrintOnResume = true;
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.i("SettingActivity", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Starts a new load as soon as the ad closes and resets adState and adShown, so
                // the next support click waits for this load.
                loadRewardedVideoAd();
                adState = adStateLoading;
                adShown = false;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.i("SettingActivity", "onRewardedVideoCompleted");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // This thank-you toast appears only when a reward is granted, not whenever a
                // rewarded video is closed.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.support_us_hint), Toast.LENGTH_SHORT).show();
            }
        });
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd(PackageVariantHelper.getAdmobSupportUs(this), new AdRequest.Builder().build());
    }

    private void initFacebookAd() {
        // The placement ID comes from PackageVariantHelper, so each package variant uses its own
        // ID.
        facebookAd = new com.facebook.ads.InterstitialAd(this, PackageVariantHelper.getFacebookAdSupportUs(this));
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("SettingActivity", "onAdLoaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("SettingActivity", "onError:" + adError.getErrorMessage());
                // Unlike the Google listener, every Facebook error counts as a generic error,
                // including a lack of fill.
                adState = adStateError;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                skipFingerPrintOnResume = true;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads and resets the state the same way as the Google close handler. The
                // thank-you toast shows on every dismissal, because an interstitial has no reward
                // callback.
                facebookAd.loadAd();
                adState = adStateLoading;
                adShown = false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.support_us_hint), Toast.LENGTH_SHORT).show();
            }
        });
        facebookAd.loadAd();
        Log.i("SettingActivity", "initFacebookAd");
    }

}
