/*
 * Runs a backup task from a full-screen popup and shows its progress as a whole percent. The first
 * show creates a BackupRunnable, hands it to TaskManager, and listens to its progress, finish and
 * error callbacks, each of which is posted to the main looper before any view changes. Finishing
 * reveals the button area and forgets the task. The tip text is built once, when the view is
 * created.
 */
package ej.easyfone.easynote.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ej.easyfone.easynote.task.BackupRunnable;
import ej.easyfone.easynote.task.TaskCallback;
import ej.easyfone.easynote.task.TaskManager;
import ej.easyfone.easynote.util.NoteFileUtils;
import ej.easyjoy.easyrecord.R;

public class BackupPopup extends BasePopup {

    /**
     * Assigned in createContentView, which the base constructor calls before this class's field
     * initializers run. Adding an initializer here, or to progressText or buttonArea, would reset
     * the inflated view to null once super returns.
     */
    private View contentView;
    private TextView progressText;
    private LinearLayout buttonArea;
    /**
     * Non-null only while a backup is in flight, so show starts no second task until onFinish
     * clears it.
     */
    private BackupRunnable backupTask;
    /**
     * Every task callback is posted through this handler, so the views are touched only on the UI
     * thread, whatever thread the task reports from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public BackupPopup(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Makes the window non-focusable and adds a touch interceptor that consumes nothing.
        initTouchInterceptor();
    }

    @Override
    protected void onDismissed() {

    }

    @Override
    protected View createContentView(final Context context, LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.popup_backup, null);
        progressText = (TextView) contentView.findViewById(R.id.back_up_progress);
        buttonArea = (LinearLayout) contentView.findViewById(R.id.button_area);

        contentView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The finished-backup message, followed by the backup file path with a .zip suffix.
        String text = context.getResources().getString(R.string.back_up_over)+ NoteFileUtils.backupFilePath+".zip";
        TextView tipTv = (TextView) contentView.findViewById(R.id.back_up_text);
        tipTv.setText(text);
        return contentView;
    }

    @Override
    public void show(int animStyle) {
        super.show(animStyle);
        // Closing stays disabled on every show until progress reports current equal to total, or
        // an error is reported.
        contentView.findViewById(R.id.left_button).setEnabled(false);
        // Showing the popup again while a backup runs only disables the button again. The running
        // task keeps writing into the same views.
        if (backupTask == null) {
            progressText.setText("0%");
            backupTask = new BackupRunnable(context);
            backupTask.setListener(new TaskCallback() {
                @Override
                public void onProgress(final int current, final int total) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Integer percent, truncated: 3 of 8 gives 37. No notes counts as done.
                            int progress = total == 0 ? 100 : current * 100 / total;
                            progressText.setText(progress + "%");
                            if (current == total) {
                                contentView.findViewById(R.id.left_button).setEnabled(true);
                            }
                        }
                    });
                }

                @Override
                public void onFinish() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            buttonArea.setVisibility(View.VISIBLE);
                            progressText.setText("100%");
                            // With the task cleared, the next show starts a fresh backup from 0%.
                            backupTask = null;
                        }
                    });
                }

                @Override
                public void onError(final Exception e) {
                    // A failed step is shown, and the popup can be closed; onFinish still follows.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            contentView.findViewById(R.id.left_button).setEnabled(true);
                        }
                    });
                }
            });
            TaskManager.getInstance().execute(backupTask);
        }
    }
}
