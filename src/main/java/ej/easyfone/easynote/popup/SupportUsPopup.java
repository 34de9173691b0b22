/*
 * Full-screen popup whose layout holds one RotateAnimView showing the rotate image.
 * createContentView sets the image once, and startRotation and onDismissed drive the spinning. A
 * caller shows the popup and then calls startRotation, which uses the view found in
 * createContentView and so must come after it.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ej.easyfone.easynote.view.RotateAnimView;
import ej.easyjoy.easyrecord.R;

/**
 * Popup with a rotating image. The rotation starts only when startRotation is called and stops on
 * dismiss.
 */
public class SupportUsPopup extends BasePopup {
    private RotateAnimView rotateAnimView;
    private View contentView;

    public SupportUsPopup(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.popup_support_us, null);
        rotateAnimView = (RotateAnimView) contentView.findViewById(R.id.support_us_rotate_anim);
        rotateAnimView.setImageResource(R.mipmap.rotate_anim_img);
        return contentView;
    }

    @Override
    protected void onDismissed() {
        rotateAnimView.stopRotate();
    }

    public void startRotation() {
        rotateAnimView.startRotate();
    }
}
