/*
 * Interstitial ad screen that loads an AdMob and a Facebook interstitial at once while a rotating
 * image plays, and shows whichever loads first. The inherited adShown flag keeps the later one
 * from also being shown. Each network has a failure marker that is set to 1 on error, and the
 * failure text appears only after both have failed. Closing either ad, a Facebook click, AdMob
 * leaving the app, the exit button and the back key all finish through finishWithResultLeft with
 * code 10012; a displayed ad sets skipFingerPrintOnResume.
 */
package ej.easyfone.easynote.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ej.easyfone.easynote.common.PackageVariantHelper;
import ej.easyfone.easynote.util.AppLog;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyfone.easynote.view.RotateAnimView;
import ej.easyjoy.easyrecord.R;

public class MoveLeftAdActivity extends BaseCheckFingerPrintActivity{

    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookAd;

    private RotateAnimView rotateAnimView;
    /**
     * Each is 0 until its network reports a load error, then 1; showLoadFailure reads both.
     */
    private int admobFailed = 0;
    private int facebookFailed = 0;
    private TextView adTextView;

    private final int mode = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_left_show_ad);
        ((CommonTitleBar)findViewById(R.id.titlebar)).setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoveLeftAdActivity.this.finishWithResultLeft(null, 10012);
            }
        });
        ((CommonTitleBar)findViewById(R.id.titlebar)).setTitleThinAndBigWithColor("");
        adTextView = (TextView) findViewById(R.id.move_left_ad_text);
        rotateAnimView = (RotateAnimView) findViewById(R.id.rotate_anim);
        rotateAnimView.setImageResource(R.mipmap.rotate_anim_img);
        rotateAnimView.startRotate();
        // Both ad loads start here in onCreate.
        loadAdmobAd();
        loadFacebookAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the rotation once the activity is no longer visible; nothing here restarts it, and
        // onDestroy stops it again.
        rotateAnimView.stopRotate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MoveLeftAdActivity.this.finishWithResultLeft(null, 10012);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rotateAnimView.stopRotate();
        // The Facebook ad is destroyed, while the AdMob ad is only dropped; the null check in the
        // AdMob onAdLoaded keeps a load that arrives after this from being shown.
        if (facebookAd != null) {
            facebookAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        System.gc();
    }

    private void loadAdmobAd() {
        // load google admob ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(PackageVariantHelper.getAdmobAdMoveLeft(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLog.debug("MoveLeftAdActivity", "onAdFailedToLoad:" + errorCode);
                admobFailed = 1;
                showLoadFailure();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                MoveLeftAdActivity.this.skipFingerPrintOnResume = true;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                MoveLeftAdActivity.this.finishWithResultLeft(null, 10012);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The first network to load wins: adShown blocks the later one from showing.
                if (!adShown && interstitialAd != null) {
                    interstitialAd.show();
                    adShown = true;
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adShown = false;
                MoveLeftAdActivity.this.finishWithResultLeft(null, 10012);
            }
        });

        Log.i("MoveLeftAdActivity", "start load admob ad");
    }

    private void loadFacebookAd() {
        // Add fb interstitial ad.
        facebookAd = new com.facebook.ads.InterstitialAd(this, PackageVariantHelper.getFacebookAdMoveLeft(this));
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("MoveLeftAdActivity", "onAdLoaded");
                // Same first-to-load rule as the AdMob listener, sharing the same adShown flag.
                if (!adShown) {
                    facebookAd.show();
                    adShown = true;
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("MoveLeftAdActivity", "adError:" + adError.getErrorMessage());
                facebookFailed = 1;
                showLoadFailure();
            }

            @Override
            public void onAdClicked(Ad ad) {
                MoveLeftAdActivity.this.finishWithResultLeft(null, 10012);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                MoveLeftAdActivity.this.skipFingerPrintOnResume = true;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adShown = false;
                MoveLeftAdActivity.this.finishWithResultLeft(null, 10012);
            }
        });
        facebookAd.loadAd();

        Log.i("MoveLeftAdActivity", "start load facebook ad");
    }

    private void showLoadFailure() {
        // While only one network has failed, the other may still show an ad, so the message waits
        // until both markers are 1.
        if (this.admobFailed == 1 && this.facebookFailed == 1) {
            adTextView.setText(getResources().getString(R.string.move_left_ad_failed));
        }
    }
}
