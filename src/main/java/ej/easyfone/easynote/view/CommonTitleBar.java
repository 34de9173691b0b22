/*
 * Title bar that inflates a shared layout into itself, picks a title icon from the running package
 * name, and lets callers attach images and click listeners to the left, right and tag buttons. The
 * icon and the title text share one slot, and every title setter switches that slot to the text.
 * setTitle animates a title change: it fades the text alpha from 1 to 0.5, applies the bold title,
 * then fades back to 1. The left, right and tag buttons are enabled or disabled together.
 */
package ej.easyfone.easynote.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class CommonTitleBar extends LinearLayout{
    private Context context;
    private View rootView;
    /**
     * Cached at init; all title setters and the fade animation write to this view.
     */
    private TextView titleText;


    public CommonTitleBar(Context c, AttributeSet attrs) {
        super(c, attrs);
        initView(c);
    }

    private void initView(Context c) {
        context = c;
        // Passing this as the parent attaches the layout to the bar and returns the bar itself, so
        // rootView.findViewById and plain findViewById search the same tree.
        rootView = LayoutInflater.from(context).inflate(R.layout.common_titlebar_view, this);
        titleText = findViewById(R.id.title_text);
        ImageView titleIcon = rootView.findViewById(R.id.titlebar_title_icon);
        // The title icon depends on which app variant is running
        if (c.getPackageName().equals("ej.easyjoy.easyrecord")) {
            // The icon is looked up by name in the running package's resources, not through an R
            // constant; packages that match no branch keep whatever icon the layout defines.
            int resId = getResources().getIdentifier("titlebar_icon_record", "mipmap",
                    c.getPackageName());
            titleIcon.setImageResource(resId);
        } else if (c.getPackageName().equals("ej.easyjoy.easychecker")) {
            int resId = getResources().getIdentifier("titlebar_icon_checker", "mipmap",
                    c.getPackageName());
            titleIcon.setImageResource(resId);
        } else if (c.getPackageName().equals("ej.easyjoy.easynote") ||
                c.getPackageName().equals("ej.easyjoy.easynote.text")) {
            int resId = getResources().getIdentifier("titlebar_icon", "mipmap",
                    c.getPackageName());
            titleIcon.setImageResource(resId);
        }
    }

    /**
     * Each call replaces both the image and the listener, so only the last listener set stays
     * active.
     */
    public void setLeftButton(int resourceId, OnClickListener onClickListener) {
        ((ImageView)(rootView.findViewById(R.id.title_left_btn))).setImageResource(resourceId);
        rootView.findViewById(R.id.title_left_btn).setOnClickListener(onClickListener);
    }

    public void setRightButton(int resourceId, OnClickListener onClickListener) {
        ((ImageView)(rootView.findViewById(R.id.title_right_btn))).setImageResource(resourceId);
        rootView.findViewById(R.id.title_right_btn).setOnClickListener(onClickListener);
    }

    /**
     * The tag button is only ever made visible; no method in this class hides it again.
     */
    public void setTagButtonVisible(OnClickListener onClickListener) {
        findViewById(R.id.tag_button).setVisibility(View.VISIBLE);
        findViewById(R.id.tag_button).setOnClickListener(onClickListener);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space, so switching between icon and text
     * does not shift the buttons.
     */
    public void setTitleIconVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.titlebar_title_icon).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.title_text).setVisibility(View.INVISIBLE);
        } else {
            rootView.findViewById(R.id.titlebar_title_icon).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.title_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * visible takes a View visibility constant such as View.GONE; it is applied after the text has
     * been forced VISIBLE.
     */
    public void setTitleTextVisible(int visible) {
        // This hides the icon and makes the title text VISIBLE, so the given visibility goes last.
        setTitleIconVisible(false);

        rootView.findViewById(R.id.title_text).setVisibility(visible);
    }

    public String getTitleText() {
        return titleText.getText().toString();
    }

    /**
     * setTextSize(float) uses sp units, so this is 20sp bold.
     */
    public void setTitleBold(String title) {
        titleText.setTextSize(20f);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleText.setText(title);
        setTitleIconVisible(false);
    }

    /**
     * The result matches setTitleBold alone, because setTitleBold already hides the icon.
     */
    public void setTitleBoldWithColor(String title){
        setTitleBold(title);
        setTitleIconVisible(false);
    }

    /**
     * 14sp at normal weight, the smaller style next to the 20sp variants.
     */
    public void setTitleThin(String title){
        titleText.setTextSize(14f);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        titleText.setText(title);
        setTitleIconVisible(false);
    }

    /**
     * Same 20sp size as setTitleBold, but at normal weight.
     */
    public void setTitleThinAndBigWithColor(String title) {
        titleText.setTextSize(20f);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        titleText.setText(title);
        setTitleIconVisible(false);
    }

    // Fades the title out, swaps in the new text, then fades it back in
    public void setTitle(final String title) {
        setTitleIconVisible(false);
        // The dimension is in pixels and is truncated to an int each time it is applied; for
        // example, 48.7 becomes 48.
        final float t_titleHeight = getResources().getDimension(R.dimen.title_height);
        // The title wraps its text, so a new title of any length gets the width it needs.
        final int t_titleWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        // 200 ms fade from full alpha down to half; the text is only swapped once this finishes.
        ValueAnimator fadeOutAnimation = ValueAnimator.ofFloat(1f, 0.5f);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.addListener((new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The new text appears at the midpoint, while alpha is 0.5, so the swap is
                // softened by the fade.
                setTitleBold(title);
                ValueAnimator fadeInAnimation = ValueAnimator.ofFloat(0.5f, 1f);
                fadeInAnimation.setDuration(200);
                fadeInAnimation.addListener((new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Sets alpha to exactly 1 once the fade-in ends, in case the last update
                        // frame landed short of it.
                        updateTitleLayout(1f, t_titleWidth, (int)t_titleHeight);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }));
                fadeInAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        Float alpha = (Float)animator.getAnimatedValue();
                        updateTitleLayout(alpha, t_titleWidth, (int)t_titleHeight);
                    }

                });
                fadeInAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }));
        fadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Float alpha = (Float)animator.getAnimatedValue();
                // Each frame applies the current alpha together with the fixed wrap-content width
                // and dimension height.
                updateTitleLayout(alpha, t_titleWidth, (int)t_titleHeight);
            }

        });
        fadeOutAnimation.start();
    }

    /**
     * Builds new LayoutParams on every call, so margins or weight set on the title text in XML are
     * dropped the first time setTitle animates.
     */
    private void updateTitleLayout(float alpha, int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                height);
        titleText.setLayoutParams(layoutParams);
        titleText.setAlpha(alpha);
    }

    /**
     * Equivalent to calling setEnabled(enabled) on the left, right and tag buttons;
     * setToolButtonsEnabled has the same effect.
     */
    public void setTitleButtonsEnabled(boolean enabled) {
        if(!enabled) {
            rootView.findViewById(R.id.title_left_btn).setEnabled(false);
            rootView.findViewById(R.id.title_right_btn).setEnabled(false);
            rootView.findViewById(R.id.tag_button).setEnabled(false);
        } else {
            rootView.findViewById(R.id.title_left_btn).setEnabled(true);
            rootView.findViewById(R.id.title_right_btn).setEnabled(true);
            rootView.findViewById(R.id.tag_button).setEnabled(true);
        }
    }

    public void setToolButtonsEnabled(boolean enabled) {
        if(!enabled) {
            rootView.findViewById(R.id.title_left_btn).setEnabled(false);
            rootView.findViewById(R.id.title_right_btn).setEnabled(false);
            rootView.findViewById(R.id.tag_button).setEnabled(false);
        } else {
            rootView.findViewById(R.id.title_left_btn).setEnabled(true);
            rootView.findViewById(R.id.title_right_btn).setEnabled(true);
            rootView.findViewById(R.id.tag_button).setEnabled(true);
        }
    }

    /**
     * The listener fires only while the icon is visible, because setTitleIconVisible(false) makes
     * it INVISIBLE.
     */
    public void setTitleIconClickListener(OnClickListener onClickListener) {
        rootView.findViewById(R.id.titlebar_title_icon).setOnClickListener(onClickListener);
    }
}
