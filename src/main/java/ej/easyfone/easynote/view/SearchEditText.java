/*
 * A BaseEditText for search input. Both constructors pass the title cursor drawable to
 * setTextViewIntField under mCursorDrawableRes and colour the hint with the text_an resource.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;

import ej.easyjoy.easyrecord.R;

public class SearchEditText extends BaseEditText{

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SearchEditText(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		setTextViewIntField("mCursorDrawableRes", R.drawable.edittitle_cursor);
		setHintTextColor(context.getResources().getColor(R.color.text_an));
	}

}
