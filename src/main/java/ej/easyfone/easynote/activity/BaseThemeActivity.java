/*
 * Applies the stored light or night theme to each screen and registers the screen with the
 * application for theme changes until it is destroyed. The theme name comes from the note store,
 * and onCreate sets the theme and requests a title-less window before the base onCreate runs.
 */
package ej.easyfone.easynote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import ej.easyfone.easynote.NoteApplication;
import ej.easyfone.easynote.util.StatusBarUtils;
import ej.easyfone.easynote.common.EmptyMarker;
import ej.easyjoy.easyrecord.R;

public abstract class BaseThemeActivity extends BaseActivity implements EmptyMarker {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setTheme and supportRequestWindowFeature must come before any content is set, so both
        // run ahead of super.onCreate.
        registerThemeListener();
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        super.onCreate(savedInstanceState);
    }
    // 启动主题变化监听
    private void registerThemeListener() {
        ((NoteApplication) getApplication()).register(this);

        applyTheme();
    }

    /**
     * Subclasses can override this to pick a theme other than the stored one.
     */
    protected String getThemeName() {
        return NoteApplication.getInstance().getNoteStore().getThemeStyle();
    }

    /**
     * Night sets only the theme; light and any unrecognised name also set the blue status bar
     * color.
     */
    public void applyTheme() {
        if ("light".equals(getThemeName())) {
            setTheme(R.style.NoActionBar_Light);
            StatusBarUtils.setStatusBarColor(this, R.color.status_bar_blue);
        } else if ("night".equals(getThemeName())) {
            setTheme(R.style.NoActionBar_Night);
        } else {
            // any other theme falls back to the light theme
            setTheme(R.style.NoActionBar_Light);
            StatusBarUtils.setStatusBarColor(this, R.color.status_bar_blue);
        }
    }
    /**
     * Unregistering here pairs with the register call made in onCreate.
     */
    @Override
    protected void onDestroy() {

        ((NoteApplication) getApplication()).unregister(this);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void finishWithResult(Intent intent, int resultCode) {
        setResult(resultCode, intent);
        finish();
    }
}
