/*
 * Shows an icon with a caption. On press the icon grows from the normal dimension to the pressed
 * dimension, and on release it shrinks back; both resizes animate its layout params over 200 ms.
 * The press and release handlers share one animator field. A press cancels any running animation
 * and starts a grow. A release either reverses a grow that is still running or starts a fresh
 * shrink. Touches are never consumed, so the view's own touch handling still runs.
 */
package ej.easyfone.easynote.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class AddNoteIconWithText extends LinearLayout implements View.OnTouchListener {

    private View contentView;
    private ImageView iconImage;
    /**
     * Kept so the touch handler can read the dimension resources.
     */
    private Context context;
    private ValueAnimator sizeAnimator;

    public AddNoteIconWithText(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public AddNoteIconWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.icon_with_text, this);
        // The icon is found by the support library's icon id, so the inflated layout must give the
        // icon that id.
        iconImage = (ImageView) contentView.findViewById(android.support.v4.R.id.icon);
        // Starts the icon as a square of the normal dimension, which is where the grow animation
        // begins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.add_note_width_n), (int) context.getResources().getDimension(R.dimen.add_note_width_n));
        iconImage.setLayoutParams(params);
        setOnTouchListener(this);
    }

    public void setIconAndText(int iconId, String text) {
        iconImage.setBackgroundResource(iconId);
        TextView textView = (TextView) contentView.findViewById(R.id.icon_text);
        textView.setText(text);
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i("onTouch", "down--------------");
            // Cancelling first stops two animators from writing the icon's size at the same time.
            cancelAnimation();
            sizeAnimator = ValueAnimator.ofFloat(context.getResources().getDimension(R.dimen.add_note_width_n), context.getResources().getDimension(R.dimen.add_note_width_p));
            sizeAnimator.setDuration(200);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    // Each frame sets a new square layout params; the animated float is truncated
                    // to whole pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)animatedValue, (int)animatedValue);
                    iconImage.setLayoutParams(params);
                }
            });
            sizeAnimator.start();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i("onTouch", "up-----------");
            // A release that arrives while the grow animation is still running plays that
            // animation back from the size it reached.
            if (sizeAnimator == null || !sizeAnimator.isRunning()) {
                // Starts a shrink from the full pressed size. This branch also runs when there was
                // never a press animation, because the field can be null.
                sizeAnimator = ValueAnimator.ofFloat(context.getResources().getDimension(R.dimen.add_note_width_p), context.getResources().getDimension(R.dimen.add_note_width_n));
                sizeAnimator.setDuration(200);
                sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float) animation.getAnimatedValue();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)animatedValue, (int)animatedValue);
                        iconImage.setLayoutParams(params);
                    }
                });
                sizeAnimator.start();
            } else {
                sizeAnimator.reverse();
            }
        }
        // Returning false leaves the event unconsumed, so the layout's own onTouchEvent also sees
        // it.
        return false;
    }

    /**
     * Stops only a running animator, which leaves the icon at whatever size it had reached.
     */
    public void cancelAnimation() {
        if (sizeAnimator != null && sizeAnimator.isRunning()) {
            sizeAnimator.cancel();
        }
    }
}
