/*
 * A shared base for the app's popups, wrapping a PopupWindow around a view that each subclass
 * builds in createContentView during construction. The show methods place the window only when it
 * is hidden, fade the host Activity's window to half alpha, and tell the optional
 * VisibilityListener. Dismissal runs the subclass hook, fades the window back, and then tells the
 * listener. Opt-in helpers add back-key dismissal, outside-touch dismissal or a pass-through touch
 * interceptor, and subclasses call them from their constructors after super.
 */
package ej.easyfone.easynote.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import ej.easyjoy.easyrecord.R;

public abstract class BasePopup {

    /**
     * Shared by the dim and restore fades, so a new fade can cancel one that is still running.
     */
    private ValueAnimator animator;
    protected Context context;
    protected PopupWindow popupWindow;
    private View contentView;
    /**
     * Only one listener is held; setListener replaces any earlier one.
     */
    private VisibilityListener listener;

    abstract protected View createContentView(Context context, LayoutInflater inflater);
    abstract protected void onDismissed();

    /**
     * Wraps the content and uses the left-top animation by default. The subclass's
     * createContentView runs here, before that subclass's own field initializers.
     */
    BasePopup(Context context){
        this.context = context;
        contentView = createContentView(context, LayoutInflater.from(context));

        // Measuring with UNSPECIFIED gives the natural size that getContentWidth and
        // getContentHeight later report.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.dialog_anim_left_top);

        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // On dismissal, the subclass hook runs first, then the window fades back to full alpha,
        // then the listener is told.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
                restoreBackground();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Same setup, but with a window size from the caller and no animation style. Callers can pass
     * one to a show method.
     */
    BasePopup(Context context, int width, int height){
        this.context = context;
        contentView = createContentView(context, LayoutInflater.from(context));

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popupWindow = new PopupWindow(width, height);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
                restoreBackground();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Back always consumes the key event, and dismisses only if the popup is showing.
     */
    public void initKeyListener() {
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Turns focus off. The interceptor returns false, so it never takes a touch away from the
     * popup's normal handling.
     */
    public void initTouchInterceptor() {
        popupWindow.setFocusable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * Any touch that reaches the content view's listener dismisses the popup. Returning false
     * leaves the event unconsumed. The transparent background is installed in the same call.
     */
    public void enableOutsideTouchDismiss() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * One flag drives both focus and outside-touch.
     */
    public void setFocusableAndOutside(boolean isFocusable){
        popupWindow.setFocusable(isFocusable);
        popupWindow.setOutsideTouchable(isFocusable);
    }

    /**
     * Fades the host window from full alpha to half over 260 ms. Any fade still running is
     * cancelled first, so two animators never fight over the alpha.
     */
    private void dimBackground() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(1.0f, 0.5f);
        animator.setDuration(260);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                setWindowAlpha(value);
            }
        });
        animator.start();
    }

    private void restoreBackground() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.5f, 1.0f);
        animator.setDuration(260);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                setWindowAlpha(value);
            }
        });
        animator.start();
    }

    /**
     * Like every show method, this does nothing while the popup is already showing. An animStyle
     * of -1 keeps the current style. The window dims before the popup appears, and onShow fires
     * after it is placed.
     */
    public void showAtPosition(int x,int y, int animStyle){
        if (!popupWindow.isShowing()) {
            if (animStyle != -1) {
                popupWindow.setAnimationStyle(animStyle);
            }
            dimBackground();
            popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, x, y);
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    public void showCenter(int animStyle) {
        if (!popupWindow.isShowing()) {
            if (animStyle != -1) {
                popupWindow.setAnimationStyle(animStyle);
            }
            dimBackground();
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    /**
     * A plain show centers the popup. BackupPopup overrides it to also start its task.
     */
    public void show(int animStyle) {
        showCenter(animStyle);
    }

    public void showAtBottom(int animStyle) {
        if (!popupWindow.isShowing()) {
            if (animStyle != -1) {
                popupWindow.setAnimationStyle(animStyle);
            }
            dimBackground();
            popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    /**
     * Requires the context to be an Activity, because the alpha is written into that Activity's
     * window attributes.
     */
    protected void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Returns the size measured in the constructor, not the size laid out on screen.
     */
    public int getContentWidth() {
        return popupWindow.getContentView().getMeasuredWidth();
    }

    public int getContentHeight() {
        return popupWindow.getContentView().getMeasuredHeight();
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    protected void hideKeyboard(EditText editText){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * onShow fires right after a show places the window. onDismiss fires after onDismissed and
     * after the restore fade has started.
     */
    public interface VisibilityListener {
        void onShow();
        void onDismiss();
    }
}
