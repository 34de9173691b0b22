/*
 * Image view that can spin itself. startRotate loads the loading_anim animation and starts it on
 * this view, and stopRotate cancels the animation from the latest start.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ej.easyjoy.easyrecord.R;

public class RotateAnimView extends AppCompatImageView {
    private Animation rotateAnimation;
    private Context context;

    public RotateAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RotateAnimView(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    /**
     * Loads a fresh animation on each call, replacing the reference that stopRotate will cancel.
     */
    public void startRotate() {
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        this.startAnimation(rotateAnimation);
    }

    /**
     * Does nothing if startRotate was never called.
     */
    public void stopRotate() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }
}
