/*
 * A vertical drag handle drawn over a background strip. Touch moves add up in scrollDistance, the
 * handle's top offset. updateScrollDistance clamps that offset to 0..maxMoveDistance, redraws the
 * view and notifies the OnScrollListener. maxMoveDistance is known only after onSizeChanged,
 * because it is the view height minus the handle height. Callers can also place the handle from
 * outside with setScrollMoveDistance and read its offset back with getScrollDistance.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ej.easyfone.easynote.util.BitmapUtils;
import ej.easyfone.easynote.util.MathUtils;
import ej.easyjoy.easyrecord.R;

public class ScrollBar extends View{
	
	public ScrollBar(Context context) {
		this(context, null);
	}

	public ScrollBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initBitmaps();
	}
	
	private ScrollPositionListener positionListener;
	public interface ScrollPositionListener{
		void onPositionChanged(float posY);
	}

	private Context context;
	//滑动条图片资源
	private Bitmap normalBitmap, pressBitmap;
	//背景资源
	private Bitmap backgroundBitmap;
	private Rect backgroundRect;
	//ScrollBar宽度
	private int barWidth;
	
	private float scrollDistance;//滑动条滑动距离
	private float touchStartY;//触摸起点
	
	private int viewHeight, maxMoveDistance;
	private int barHeight;
	
	private boolean pressed;
	private boolean touchEnabled = true;
	
	private void initBitmaps(){
		normalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scrollbar_normal);
		pressBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scrollbar_press);
		
		// Both handle images keep their width and take four fifths of their height, with the
		// integer division done first: a height of 52 gives 52 / 5 * 4 = 40.
		normalBitmap = BitmapUtils.scaleBitmap(normalBitmap, normalBitmap.getWidth(), normalBitmap.getHeight() / 5 * 4);
		pressBitmap = BitmapUtils.scaleBitmap(pressBitmap, pressBitmap.getWidth(), pressBitmap.getHeight() / 5 * 4);
		
		//背景图
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.scrollbar_background);
		
		//图片宽度  背景高度
		barWidth = normalBitmap.getWidth();
		// This height comes from the background image and is only provisional; onSizeChanged
		// replaces it with the real view height.
		viewHeight = backgroundBitmap.getHeight();
		barHeight = normalBitmap.getHeight();
		
		backgroundRect = new Rect(0, 0, barWidth, viewHeight);
	}
	
	public int getBarWidth() {
		return barWidth;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The handle's travel is what remains after its own height: a 400 px view with a 40 px
		// handle gives maxMoveDistance 360.
		viewHeight = h;
		//		上下拖动的最大距离
		maxMoveDistance = viewHeight - barHeight;
		
		backgroundRect.set(0, 0, barWidth, viewHeight);//宽度 高度
		backgroundBitmap = BitmapUtils.scaleBitmap(backgroundBitmap, backgroundBitmap.getWidth(), viewHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The width is always the handle image width; the height is the spec size, whatever the
		// spec mode.
		setMeasuredDimension(barWidth, height);
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//绘制背景条
		drawBackground(canvas);
		
		//绘制滚动条
		if(pressed){
			canvas.drawBitmap(pressBitmap,  0, scrollDistance, null);
		}else{
			canvas.drawBitmap(normalBitmap, 0, scrollDistance, null);
		}
		
	}
	
	private void drawBackground(Canvas canvas){
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.transparent));
		canvas.drawRect(backgroundRect, paint);
		
		// The strip's left edge sits just left of the handle's middle: barWidth 20 puts it at x =
		// 9.
		canvas.drawBitmap(backgroundBitmap, barWidth / 2 - 1, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if(touchEnabled){
        	switch (event.getAction()) {
        	
        	case MotionEvent.ACTION_DOWN:
        		pressed = true;
        		// The start point is kept so the first move can be measured from the press.
        		touchStartY = event.getY();
        		invalidate();
        		break;
        	
        	case MotionEvent.ACTION_MOVE:
			if (scrollDistance > maxMoveDistance) {
				scrollDistance = maxMoveDistance;
			} else if (scrollDistance < 0) {
				scrollDistance = 0;
			}
        		// eventY becomes MathUtils.sum of this Y and the negated previous Y. touchStartY
        		// is then reset to this event's Y, so each move works from the last event rather
        		// than from the press.
        		float eventY = event.getY();
        		eventY = MathUtils.sum(eventY, -touchStartY);
        		touchStartY = event.getY();
        		updateScrollDistance(eventY);
        		break;
        	
        	case MotionEvent.ACTION_CANCEL:
        	case MotionEvent.ACTION_UP:
        		pressed = false;
			if (scrollDistance > maxMoveDistance) {
				scrollDistance = maxMoveDistance;
				if(positionListener != null) positionListener.onPositionChanged(scrollDistance);
			} else if (scrollDistance < 0) {
				scrollDistance = 0;
			}
        		invalidate();
        		break;
        	}
        }
		// Events are consumed even when touch is disabled, so this view keeps getting the whole
		// gesture and views beneath it get none of it.
		return true;
	}
	
	private void updateScrollDistance(float deltaY){
		scrollDistance = MathUtils.sum(scrollDistance, deltaY);
		// The offset is clamped to the travel range: with maxMoveDistance 360, a result of -5
		// becomes 0 and 400 becomes 360.
		scrollDistance = scrollDistance < 0 ? 0 : (scrollDistance > maxMoveDistance ? maxMoveDistance : scrollDistance);
		
		invalidate();
		if(scrollListener != null) scrollListener.onScrollChanged(this);
	}
	
	private OnScrollListener scrollListener;
	public void setOnSrollListener(OnScrollListener scrollListener){
		this.scrollListener = scrollListener;
	}
	
	public interface OnScrollListener{
		void onScrollChanged(ScrollBar scrollBar);
	}
	
	public void setScrollMoveDistance(int moveDistance){
		// Values outside 0..maxMoveDistance are ignored, not clamped. Before the first
		// onSizeChanged, maxMoveDistance is 0, so only 0 is accepted.
		if(moveDistance >= 0 && moveDistance <= maxMoveDistance){
			scrollDistance = moveDistance;
		invalidate();
		}
	}
	
	public void setTouchEnable(boolean enable){
		this.touchEnabled = enable;
	}

	public float getScrollDistance(){
		return scrollDistance;
	}
	
	public void setSrollDistance(float scrollDistance){
		// Unlike setScrollMoveDistance, this neither checks the range nor redraws; the new offset
		// shows on the next draw.
		this.scrollDistance = scrollDistance;
	}
	
	public int getMaxMoveDistance(){
		return maxMoveDistance;
	}
	
	public boolean getIsPress(){
		return pressed;
	}
	

}
