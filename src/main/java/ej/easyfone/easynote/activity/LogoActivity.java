/*
 * Splash screen that shows a launcher logo chosen by package name, then after one second opens
 * EasyNoteActivity with a fade and finishes itself. The delayed start is posted on a main-looper
 * Handler created in the constructor, and onDestroy clears that handler so no start fires after
 * teardown.
 */
package ej.easyfone.easynote.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import ej.easyjoy.easyrecord.R;

import java.lang.reflect.Method;

public class LogoActivity extends BaseActivity {

    private Handler handler;

    public LogoActivity() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView; fullscreen and
        // translucent navigation apply only above KitKat and only when hasNavigationBar reports a
        // bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (hasNavigationBar()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);

        ImageView logo = (ImageView) findViewById(R.id.logo_image);
        // Each known package gets its mipmap by name through getIdentifier, which returns 0 if the
        // drawable is absent; any other package keeps the layout's own background.
        if (getPackageName().equals("ej.easyjoy.easynote")) {
            logo.setBackgroundResource(getResources().getIdentifier("start_logo", "mipmap", getPackageName()));
        } else if (getPackageName().equals("ej.easyjoy.easynote.text")) {
            logo.setBackgroundResource(getResources().getIdentifier("start_logo", "mipmap", getPackageName()));
        } else if (getPackageName().equals("ej.easyjoy.easyrecord")) {
            logo.setBackgroundResource(getResources().getIdentifier("start_logo_record", "mipmap", getPackageName()));
        } else if (getPackageName().equals("ej.easyjoy.easychecker")) {
            logo.setBackgroundResource(getResources().getIdentifier("start_logo_checker", "mipmap", getPackageName()));
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LogoActivity.this, EasyNoteActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // a splash torn down early (e.g. rotated) leaves no start of the main screen behind
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming every key, the back key included, keeps the user from leaving or skipping the
        // splash before the delayed start runs.
        return true;
    }

    public boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        // Starts from the framework's config_showNavigationBar boolean; if that resource id is not
        // found, the result stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // the system property overrides the resource setting
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored; "1"
            // forces no bar, "0" forces a bar, and any other value or a reflection failure leaves
            // the resource's answer.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

}
