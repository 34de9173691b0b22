/*
 * TableLayout subclass whose two constructors only forward to the parent, adding no behaviour of
 * its own.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class FixedTableLayout extends TableLayout {

    public FixedTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTableLayout(Context context) {
        super(context);
    }
}
