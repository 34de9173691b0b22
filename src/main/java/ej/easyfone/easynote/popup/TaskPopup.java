/*
 * Full-screen busy popup with a spinner, optional progress bar and text. runWithLoading shows it
 * centered, switches off focus and outside touch, starts the spinner and hands the runnable to
 * TaskManager. onDismissed stops the spinner. Nothing in this class dismisses the popup, so
 * whoever runs the task must close it.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ej.easyfone.easynote.task.TaskManager;
import ej.easyfone.easynote.view.RotateAnimView;
import ej.easyjoy.easyrecord.R;

public class TaskPopup extends BasePopup {
    private RotateAnimView waitingView;
    private ProgressBar progressBar;
    private TextView textView;

    public TaskPopup(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.popup_task_menu, null);
        waitingView = (RotateAnimView) view.findViewById(R.id.waitting_view);
        waitingView.setImageResource(R.mipmap.rotate_anim_img);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        textView = (TextView) view.findViewById(R.id.text);
        return view;
    }

    @Override
    protected void onDismissed() {
        waitingView.stopRotate();
    }

    public void setProgressVisibility(int visibility) {
        // Takes a View visibility constant such as View.GONE.
        progressBar.setVisibility(visibility);
    }

    public void runWithLoading(Runnable runnable) {
        showCenter(R.style.dialog_anim_center);
        setFocusableAndOutside(false);
        waitingView.startRotate();
        // The popup is showing before the task is submitted, so it is visible even if the task
        // ends at once. TaskManager decides which thread runs the runnable.
        TaskManager.getInstance().execute(runnable);
    }
}
