/*
 * A title field with the title cursor and hint, at most 32 lines, and a GO action on the soft
 * keyboard.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class TextTitleEditText extends BaseEditText {

	public TextTitleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TextTitleEditText(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		setTextViewIntField("mCursorDrawableRes", R.drawable.edittitle_cursor);
		setHint(context.getResources().getString(R.string.title));
		setMaxLines(32);
		setImeOptions(EditorInfo.IME_ACTION_GO);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An Enter key event is consumed, so the default Enter handling is skipped. A
				// soft-keyboard action with no key event returns false and gets default handling.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					return true;
				else return  false;
			}
		});
	}
	

}
