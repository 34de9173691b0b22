/*
 * Shows the app's label and version, both read through NoteUtils, and links to a feedback mail and
 * to the privacy screen. The title bar's exit button and the back key both leave through
 * finishWithResultRight with the same code 10006, so the two ways out behave alike. The privacy
 * screen is opened through startActivityWithoutFingerPrint with code 10007.
 */
package ej.easyfone.easynote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ej.easyfone.easynote.util.NoteUtils;
import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyjoy.easyrecord.R;

/**
 * About us: the app's name and version, a feedback mail and the privacy policy.
 */
public class AboutUsActivity extends BaseCheckFingerPrintActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_about_us);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResultRight(null, 10006);
            }
        });
        titleBar.setTitleThinAndBigWithColor(getResources().getString(R.string.about_us));
        ((TextView) findViewById(R.id.about_app_name)).setText(NoteUtils.getAppLabel(this));
        ((TextView) findViewById(R.id.about_version)).setText(NoteUtils.getVersionName(this));
        findViewById(R.id.about_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoteUtils.sendEmail(AboutUsActivity.this, "contact@mail.example");
            }
        });
        findViewById(R.id.about_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityWithoutFingerPrint(new Intent(AboutUsActivity.this, PrivacyActivity.class), 10007);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the default finish never runs; the screen closes through the
        // same call as the exit button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResultRight(null, 10006);
            return true;
        }
        // Every other key keeps its usual handling.
        return super.onKeyDown(keyCode, event);
    }
}
