/*
 * A tag picker label inflated from tag_select_view. Its text shows the chosen tag's name or, with
 * no tag, the tag_select placeholder string, and setTagIcon sets the select_icon image.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ej.easyfone.easynote.model.TagModel;
import ej.easyjoy.easyrecord.R;

public class TagSelectView extends LinearLayout{

	/**
	 * Only the XML-inflation constructor exists, so this view is created from layouts.
	 */
	public TagSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.tag_select_view, this);
	}
	
	private Context context;
	private View rootView;
	
	private TagModel tagModel;
	public TagModel getTagModel() {
		return tagModel;
	}
	public void setTagModel(TagModel tagModel) {
		this.tagModel = tagModel;
		// Passing null clears the selection and brings back the placeholder; getTagModel then
		// returns null.
		if(tagModel == null) ((TextView)rootView.findViewById(R.id.select_tag)).setText(context.getResources().getString(R.string.tag_select));
		else ((TextView)rootView.findViewById(R.id.select_tag)).setText(tagModel.getTagText());
	}
	
	public void setTagIcon(int res){
		((ImageView)rootView.findViewById(R.id.select_icon)).setImageResource(res);
	}
	

	
}
