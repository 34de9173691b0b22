/*
 * An AppCompat edit text that, when inflated with attributes, uses the note blue colour for the
 * text-selection highlight. It also gives subclasses a way to set a private int field of TextView
 * by name through reflection.
 */
package ej.easyfone.easynote.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

import java.lang.reflect.Field;

public class BaseEditText extends AppCompatEditText {

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets the highlight; the context-only one keeps the default.
        super.setHighlightColor(context.getResources().getColor(R.color.note_blue));
    }

    /*
     * Sets an int field declared in TextView by reflection.
     * */
    protected void setTextViewIntField(String fieldName,int fieldValue){
        // Any failure, such as an unknown field name or a field that is not an int, is printed and
        // swallowed, so callers get no signal.
        try {
            Field field = TextView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The int is boxed to Integer here, and Field.set unboxes it when the target field is
            // a primitive int.
            field.set(this,fieldValue);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
