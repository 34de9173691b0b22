/*
 * Runs a fingerprint check and returns its outcome to the caller, or exits the app when the user
 * cancels and no mode is set. The close_finger_print and open_finger_print booleans in the
 * launching intent pick the mode. The result intent sends them back under the same keys as the
 * strings ON, OFF or not_this_fun, together with Finger_Print_Activity set to true and code 10001.
 * Authentication starts in each onResume and is stopped in each onPause through the shared
 * cancellationSignal.
 */
package ej.easyfone.easynote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.common.PackageVariantHelper;
import ej.easyjoy.easyrecord.R;

public class FingerPrintPasswordActivity extends BaseThemeActivity {

    /**
     * Shows error, help, failure and success text from the authentication callbacks.
     */
    private TextView statusText;
    /**
     * Mode flags copied from the launching intent. When both are false, cancelling exits the app
     * instead of returning a result.
     */
    private boolean closeFingerPrint = false;
    private boolean openFingerPrint = false;
    /**
     * Signal for the authentication currently running; it is replaced on each start so that
     * onPause cancels the current check.
     */
    private CancellationSignal cancellationSignal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);

        statusText = findViewById(R.id.check_result);
        Log.i("FingerPrintActivity", "onCreate" );
        checkFingerPrintState();

        TextView cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFingerPrintCheck();
            }
        });
        // The cancel label is underlined by wrapping it in an HTML u tag.
        cancel.setText(Html.fromHtml("<u>" + getResources().getString(R.string.cancel) + "</u>"));
        ImageView appImageView = findViewById(R.id.fingerprint_app_image);
        appImageView.setImageResource(PackageVariantHelper.getFingerIcon(this));
    }

    /**
     * Cancel returns the opposite value from success: in close mode close_finger_print comes back
     * ON, and in open mode open_finger_print comes back OFF. When neither flag is set, it calls
     * exitApp and finishes.
     */
    private void cancelFingerPrintCheck() {
        if (closeFingerPrint) {
            Intent intent = new Intent();
            intent.putExtra("Finger_Print_Activity", true);
            intent.putExtra("close_finger_print", "ON");
            intent.putExtra("open_finger_print", "not_this_fun");
            finishWithResult(intent, 10001);
            Log.i("FingerPrintActivity", "1 click cancel:" + closeFingerPrint );
        }else if (openFingerPrint){
            Intent intent = new Intent();
            intent.putExtra("Finger_Print_Activity", true);
            intent.putExtra("close_finger_print", "not_this_fun");
            intent.putExtra("open_finger_print", "OFF");
            finishWithResult(intent, 10001);
            Log.i("FingerPrintActivity", "2 click cancel:" + openFingerPrint );
        }else {
            ((NoteApplication)getApplication()).exitApp();
            finish();
            Log.i("FingerPrintActivity", "click cancel:" + closeFingerPrint );
        }
    }


    private void checkFingerPrintState() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        if (!manager.isHardwareDetected()) {
            Log.e("FingerPrintActivity", "not support finger print");
            finish();
        }
        if (!manager.hasEnrolledFingerprints()) {
            Log.e("FingerPrintActivity", "no finger print");
            finish();
        }
        // A missing extra reads as false, which leads to the exit-on-cancel path.
        Intent intent = getIntent();
        if (intent != null) {
            closeFingerPrint = intent.getBooleanExtra("close_finger_print", false);
            Log.i("FingerPrintActivity", "closeFingerPrint:" + closeFingerPrint );
            openFingerPrint = intent.getBooleanExtra("open_finger_print", false);
            Log.i("FingerPrintActivity", "openFingerPrint:" + openFingerPrint );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("FingerPrintActivity", "onResume" );
        // Authentication restarts on every resume with no crypto object and flags 0; onPause
        // cancels it.
        startAuthentication();
    }


    private void startAuthentication() {
        // Loaded once per check and reused by the error, failure and help callbacks.
        final Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_anim_h);
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        cancellationSignal = new CancellationSignal();
        // A failed match or a help message leaves the sensor listening for another try. An error
        // ends this check until the next onResume starts a new one.
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                Log.d("FingerPrintActivity", "onAuthenticationError----" + errString);
                statusText.setText(errString);
                statusText.startAnimation(shakeAnim);
            }

            @Override
            public void onAuthenticationFailed() {
                statusText.setText(getResources().getString(R.string.check_failed));
                statusText.startAnimation(shakeAnim);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                Log.d("FingerPrintActivity", "onAuthenticationHelp----" + helpString);
                statusText.setText(helpString);
                statusText.startAnimation(shakeAnim);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                statusText.setText(getResources().getString(R.string.check_ok));
                // Waits 500 ms so the success text stays visible before the activity finishes. new
                // Handler() posts to the looper of the thread running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("Finger_Print_Activity", true);
                        // If both flags are true, the open block runs second and its values
                        // overwrite these. If neither is true, only Finger_Print_Activity is put
                        // in the intent.
                        if (closeFingerPrint) {
                            intent.putExtra("close_finger_print", "OFF");
                            intent.putExtra("open_finger_print", "not_this_fun");
                            Log.i("SettingActivity", "is check closeFingerPrint:" );
                        }
                        if (openFingerPrint){
                            intent.putExtra("close_finger_print", "not_this_fun");
                            intent.putExtra("open_finger_print", "ON");
                            Log.i("SettingActivity", "is check openFingerPrint:" );
                        }
                        finishWithResult(intent, 10001);
                    }
                }, 500);
            }
        }, null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i("FingerPrintActivity", "onPause" );
        // onResume starts a new check
        cancellationSignal.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("FingerPrintActivity", "onDestroy" );
    }

    /**
     * Left empty so a back press does not close the screen this way; onKeyDown consumes the back
     * key and routes it to cancelFingerPrintCheck.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true after the cancel handling; every other key goes to
        // the superclass.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancelFingerPrintCheck();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
