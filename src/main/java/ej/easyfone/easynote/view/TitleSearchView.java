/*
 * A search bar inflated from title_search_view that passes every text change to an
 * OnSearchTextListener. The cancel button is visible and clickable only while the field has text.
 * Tapping it clears the field, which itself fires the change callback with an empty string.
 * Tapping the field shows the cursor, and the search key hides the keyboard.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class TitleSearchView extends LinearLayout{

	public TitleSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public TitleSearchView(Context context){
		super(context);
		initView(context);
	}
	
	public void setSearchCall(OnSearchTextListener searchListener){
		this.searchListener = searchListener;
	}

	
	private SearchEditText searchEdit;
	private ImageView cancelButton;
	private OnSearchTextListener searchListener;
	private View rootView;
	private Context context;
	private void initView(Context context)
	{
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.title_search_view, this);
		searchEdit = (SearchEditText) rootView.findViewById(R.id.search_edit_text);
		// The cursor stays hidden until the field is tapped; hideCursor hides it again.
		searchEdit.setCursorVisible(false);
		searchEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setCursorVisible(true);
			}
		});
		cancelButton = (ImageView) rootView.findViewById(R.id.search_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		// The button starts hidden because the field starts empty.
		cancelButton.setVisibility(View.INVISIBLE);

		searchEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setCursorVisible(true);
				// Each tap also moves the caret to the end of the existing text.
				searchEdit.setSelection(searchEdit.getText().toString().length());
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					TitleSearchView.this.hideKeyboard();
				}
				// Returning false lets the editor's default handling of the action go on after the
				// keyboard is hidden.
				return false;
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final String searchText = s.toString();
				// The listener is called before the cancel button is updated, and it gets the full
				// current text rather than the changed range.
				if(searchListener != null) searchListener.onSearchTextChanged(searchText);
				if(searchText.isEmpty()){
					cancelButton.setVisibility(View.INVISIBLE);
					cancelButton.setClickable(false);
				}else { cancelButton.setVisibility(View.VISIBLE);
					cancelButton.setClickable(true);}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	public void hideCursor(){
		searchEdit.setCursorVisible(false);
	}
	public void hideKeyboard(){
		InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This uses the field's window token, so hiding has an effect only while the field is
		// attached to a window.
		manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	
	public interface OnSearchTextListener {
		void onSearchTextChanged(String searchText);
	}


}
