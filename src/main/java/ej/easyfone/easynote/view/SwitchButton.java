/*
 * A two-state toggle drawn as a rounded track with a circular thumb. A click flips the state
 * through setSwitch and then reports it to the OnCheckedChangeListener. setSwitch puts the thumb
 * at the opposite end. onDraw then slides it 15 px per frame, reposting itself every 10 ms until
 * the thumb reaches the end for the current state, and then draws the ON or OFF label. The
 * geometry is set up in onSizeChanged, which Android runs before the first draw.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ej.easyjoy.easyrecord.R;

public class SwitchButton extends View{

	private int onColor, offColor;
	private boolean checked = false;
	private Paint paint;
	
	private RectF rect;
	private int viewWidth, viewHeight;
	
	private int padding = 5;
	private int thumbRadius = 0;
	private int thumbColor, textColor;
	private int thumbX;
	
	private int leftThumbX, rightThumbX;
	
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public SwitchButton(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context){
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		onColor = context.getResources().getColor(R.color.title_blue);
		offColor = context.getResources().getColor(R.color.gray);
		textColor = context.getResources().getColor(R.color.text_ver);
		thumbColor = Color.WHITE;
		
		// The listener is called after the state and the animation have been set, and it gets the
		// new state.
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checked){
					setSwitch(false);
					if(checkedListener != null) checkedListener.onCheckedChanged(SwitchButton.this, false);
				}else{
					setSwitch(true);
					if(checkedListener != null) checkedListener.onCheckedChanged(SwitchButton.this, true);
				}
			}
		});
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		rect = new RectF(0, 0, w, h);
		// The thumb fills the height minus padding. For h = 60: radius (60 - 10) / 2 = 25,
		// leftThumbX 30, rightThumbX w - 30.
		thumbRadius = (viewHeight - 2 * padding ) / 2;
		leftThumbX = padding + thumbRadius;
		rightThumbX = w - padding - thumbRadius;
		
		// The thumb starts at the left end, leftThumbX.
		thumbX = leftThumbX;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(checked){
			
			paint.setColor(onColor);
			// A corner radius of half the height gives fully round ends.
			canvas.drawRoundRect(rect, viewHeight / 2, viewHeight / 2, paint);
			
			paint.setColor(thumbColor);
			// While checked, the thumb moves toward rightThumbX and is snapped there if it passes
			// it.
			if(thumbX < rightThumbX) thumbX += 15;
			if(thumbX > rightThumbX) thumbX = rightThumbX;
			// The thumb's y centre is viewHeight - padding - thumbRadius; for h = 60 that is 30,
			// the middle of the track.
			canvas.drawCircle(thumbX, viewHeight - padding - thumbRadius, thumbRadius, paint);
			
			// Example for h = 60 and w = 200: the thumb starts at 30 and must reach 170. It moves
			// 30, 45, ... 165, then 180 is snapped to 170, ten steps in all.
			if(thumbX != rightThumbX)
			postInvalidateDelayed(10);
			else{
				paint.setColor(Color.WHITE);
				paint.setTextSize(30);
				float textHeight = Math.abs(paint.ascent() - paint.descent()) / 2;
				// The label's baseline sits two thirds of half the text height below the track
				// centre. ON is drawn on the left, where the thumb is not.
				canvas.drawText("ON", leftThumbX, textHeight * 2 / 3 + (padding + thumbRadius), paint);
			}
			
		}else{
			
			paint.setColor(offColor);
			canvas.drawRoundRect(rect, viewHeight / 2, viewHeight / 2, paint);
			
			paint.setColor(thumbColor);
			if(thumbX > leftThumbX) thumbX -= 15;
			if(thumbX < leftThumbX) thumbX = leftThumbX;
			canvas.drawCircle(thumbX, viewHeight - padding - thumbRadius, thumbRadius, paint);
			
			if(thumbX != leftThumbX)
			postInvalidateDelayed(10);
			else{
				paint.setColor(Color.WHITE);
				paint.setTextSize(30);
				float textHeight = Math.abs(paint.ascent() - paint.descent()) / 2;
				// OFF starts to the right of the thumb: for h = 60, x = 15 + 50 = 65.
				canvas.drawText("OFF", padding * 3 + 2 * thumbRadius, textHeight * 2 / 3 + (padding + thumbRadius), paint);
			}
		}	
	}
	
	public void setSwitch(boolean on){
		checked = on;
		// The thumb jumps to the end it is leaving, so onDraw animates it across to the new end.
		if(checked) thumbX = leftThumbX;
		else 		thumbX = rightThumbX;
		invalidate();
	}
	
	private OnCheckedChangeListener checkedListener;
	public void setOnCheckedListener(OnCheckedChangeListener checkedListener){
		this.checkedListener = checkedListener;
	}
	
	public interface OnCheckedChangeListener{
		void onCheckedChanged(SwitchButton view, boolean isChecked);
	}
}
