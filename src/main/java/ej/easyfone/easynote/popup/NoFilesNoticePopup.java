/*
 * Full-screen notice popup that reuses the backup layout as a plain message box. createContentView
 * hides the layout's title and progress bar, fills the text with the no-files string, and makes
 * the left button dismiss the popup. setBackupText and setOkClickListener change that text and
 * that click action later. Both read contentView, so they work only after createContentView has
 * run.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ej.easyjoy.easyrecord.R;

public class NoFilesNoticePopup extends BasePopup {
    private View contentView;

    public NoFilesNoticePopup(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createContentView(final Context context, LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.popup_backup, null);

        TextView titleTV = (TextView) contentView.findViewById(R.id.title);
        titleTV.setVisibility(View.GONE);

        TextView contentTV = (TextView) contentView.findViewById(R.id.back_up_text);
        contentTV.setText(context.getResources().getString(R.string.no_files_voice));

        contentView.findViewById(R.id.back_up_progress).setVisibility(View.GONE);

        // This is only the default action. setOkClickListener replaces this listener, so a handler
        // passed there must call dismiss itself if the popup should close.
        contentView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return contentView;
    }

    @Override
    protected void onDismissed() {

    }

    public void setBackupText(String backupText) {
        TextView tv = (TextView) contentView.findViewById(R.id.back_up_text);
        tv.setText(backupText);
    }

    public void setOkClickListener(View.OnClickListener listener) {
        contentView.findViewById(R.id.left_button).setOnClickListener(listener);
    }
}
