/*
 * Empty-state view that inflates the nothing_view layout into itself with wrap-content size.
 * setTitleHint writes the message into the layout's no_result_hint text view.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class NothingView extends LinearLayout {
    private View contentView;

    public NothingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NothingView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.nothing_view, this);
        this.setLayoutParams(params);
    }

    /**
     * Can be called any time after construction, since both constructors inflate the layout.
     */
    public void setTitleHint(String titleHint) {
        ((TextView) contentView.findViewById(R.id.no_result_hint)).setText(titleHint);
    }
}
