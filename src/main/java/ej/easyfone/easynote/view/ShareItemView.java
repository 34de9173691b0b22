/*
 * A row for a share popup that inflates popup_share_item_view into itself when constructed.
 * setIconAndTitle then fills the share_icon background and the share_title text of that layout.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class ShareItemView extends LinearLayout{
	
	public ShareItemView(Context context) {
		super(context);
		initView(context);

	}

	public ShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setIconAndTitle(Drawable res_icon, String title){
		rootView.findViewById(R.id.share_icon).setBackground(res_icon);
		((TextView) rootView.findViewById(R.id.share_title)).setText(title);
	}
	
	private View rootView;
	private void initView(Context context)
	{
		// Inflating with this as the root attaches the layout and returns this view, so rootView
		// lookups search the row itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.popup_share_item_view, this);	
	}

}
