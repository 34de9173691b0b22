/*
 * A StaticLayout subclass whose constructor passes every layout argument straight to StaticLayout,
 * and whose draw only calls the superclass, so it lays out and paints text exactly as StaticLayout
 * does.
 */
package ej.easyfone.easynote.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class ColoredStaticLayout extends StaticLayout{
	
	private int highlightColor = Color.rgb(124, 193, 242);
	private int lineSpacing = 2;
	
	public ColoredStaticLayout(CharSequence source, TextPaint paint,
			int width, Layout.Alignment align, float spacingmult, float spacingadd,
			boolean includepad) {
		super(source, paint, width, align, spacingmult, spacingadd, includepad);
	}

	@Override
	public void draw(Canvas c) {
		super.draw(c);
	}

}
