/*
 * Loading indicator that inflates its layout into itself and sets the loading image on it. It
 * gives that image wrap-content size and a top margin, then starts the loading animation as soon
 * as the view is constructed. Both constructors run the same setup, so an instance created from
 * XML and one created in code look and animate the same.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ej.easyjoy.easyrecord.R;

public class LoadingView extends LinearLayout {
    private ImageView loadingImage;

    public LoadingView(Context c, AttributeSet attrs) {
        super(c, attrs);
        initView(c);
    }

    public LoadingView(Context c) {
        super(c);
        initView(c);
    }

    private void initView(Context c) {
        // Attaching to this view with true puts the inflated children inside the indicator, so
        // rootView here is the indicator itself.
        View rootView = LayoutInflater.from(c).inflate(R.layout.loading_view, this, true);
        loadingImage = rootView.findViewById(R.id.loading_view);
        loadingImage.setImageResource(R.mipmap.napp_loading_img);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp, so the 100-pixel gap above the image looks smaller on
        // denser screens.
        layoutParams.setMargins(0, 100, 0, 0);
        loadingImage.setLayoutParams(layoutParams);
        // The animation starts during construction, before the view is attached or shown.
        Animation loadingAnim = AnimationUtils.loadAnimation(c, R.anim.loading_anim);
        loadingImage.startAnimation(loadingAnim);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
