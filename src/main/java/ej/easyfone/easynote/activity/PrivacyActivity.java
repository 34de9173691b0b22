/*
 * Displays the privacy policy text read from an asset file chosen by package name, along with a
 * fixed contact footer. The title bar exit button and the back key both finish the screen with
 * result code 10007.
 */
package ej.easyfone.easynote.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ej.easyfone.easynote.view.CommonTitleBar;
import ej.easyjoy.easyrecord.R;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyActivity extends BaseCheckFingerPrintActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        CommonTitleBar titleBar = (CommonTitleBar)findViewById(R.id.titlebar);
        titleBar.setLeftButton(R.mipmap.exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResultRight(null, 10007);
            }
        });
        titleBar.setTitleThinAndBigWithColor(getResources().getString(R.string.privacy_policy));
        TextView policyText = (TextView) findViewById(R.id.policy_content);
        String policyFileName = "privacy_policy.txt";
        // Two package names use their own policy asset; any other package falls back to
        // privacy_policy.txt.
        if(getPackageName().equals("ej.easyjoy.easychecker")){
            policyFileName = "privacy_policy_checker.txt";
        }else if(getPackageName().equals("ej.easyjoy.easyrecord")){
            policyFileName = "privacy_policy_record.txt";
        }
        try{
            // Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; on
            // an IOException the policy text stays empty.
            InputStream inputStream = getAssets().open(policyFileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            policyText.setText(new String(buffer, "utf8"));
        }catch (IOException e){
            e.printStackTrace();
        }
        TextView bottomText = (TextView)findViewById(R.id.policy_content_bottom);
        bottomText.setText("Sample Apps Inc.\ncontact@mail.example\nRoom 100, Sample Plaza, \nNo.1 Sample Street, \nSample Area, Sample City, Country, 000000\n" );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the exit button, so both leave with the same result code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResultRight(null, 10007);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
