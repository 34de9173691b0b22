package ej.easyfone.easynote.util;

import android.view.View;
import android.widget.ListView;

/**
 * Row height and scroll offset of a ListView whose rows all have the same height.
 */
public class ViewSizeUtils {

    /**
     * Height in px of the first visible row, or 0 when the list shows no row.
     */
    public static int getItemHeight(ListView listView) {
        View first = listView == null ? null : listView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        return first.getHeight();
    }

    /**
     * Pixels scrolled from the top: rows above the first visible one plus the part of it that is
     * hidden. 0 when the list shows no row.
     */
    public static int getScrollY(ListView listView) {
        View first = listView == null ? null : listView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        return listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }
}
