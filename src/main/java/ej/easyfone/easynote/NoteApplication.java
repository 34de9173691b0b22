package ej.easyfone.easynote;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import ej.easyfone.easynote.activity.BaseThemeActivity;
import ej.easyfone.easynote.data.NoteStore;
import ej.easyfone.easynote.service.FileCheckService;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the one NoteStore and the open screens, so that exitApp can close them.
 */
public class NoteApplication extends Application {

    private static NoteApplication instance;

    private NoteStore noteStore;
    private boolean themeChanged = false;
    private final List<Activity> activities = new ArrayList<>();
    private final List<BaseThemeActivity> themedActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        noteStore = new NoteStore(this);
        // removes the stray voice segments a stopped recording may have left
        startService(new Intent(this, FileCheckService.class));
    }

    public static NoteApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public NoteStore getNoteStore() {
        return noteStore;
    }

    public void register(BaseThemeActivity activity) {
        themedActivities.add(activity);
    }

    public void unregister(BaseThemeActivity activity) {
        themedActivities.remove(activity);
    }

    public boolean isThemeChanged() {
        return themeChanged;
    }

    public void setThemeChanged(boolean themeChanged) {
        this.themeChanged = themeChanged;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open screen. Copies are iterated, because each screen removes itself in
     * onDestroy.
     */
    public void exitApp() {
        List<Activity> open = new ArrayList<Activity>(activities);
        open.addAll(themedActivities);
        for (Activity activity : open) {
            activity.finish();
        }
    }
}
