/*
 * Tells a ScreenStateCallback when the screen turns on or off and when the user unlocks.
 * startMonitoring registers a receiver for those three broadcasts and then reports the current
 * screen state once, so the caller starts in step. stopMonitoring unregisters the receiver and
 * drops the callback.
 */
package ej.easyfone.easynote.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenStateMonitor {

    private ScreenStateCallback callback;
    private ScreenReceiver screenReceiver;
    private Context context;

    public ScreenStateMonitor(Context c) {
        context = c;
        screenReceiver = new ScreenReceiver();
    }

    public void startMonitoring(ScreenStateCallback sc) {
        callback = sc;
        registerScreenReceiver();
        // Broadcasts only report changes, so the present state is read from PowerManager right
        // after registering.
        dispatchScreenState();
    }

    private void dispatchScreenState(){
        PowerManager powerManager = (PowerManager)context.getSystemService (Context.POWER_SERVICE);
        if(powerManager.isScreenOn()){
            if(callback !=null){
                callback.onScreenOn();
            }
        }else{
            if(callback !=null){
                callback.onScreenOff();
            }
        }
    }

    public void stopMonitoring() {
        // Must follow startMonitoring, because Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered. Unregistering before clearing the
        // callback keeps broadcasts from reaching a null callback.
        context.unregisterReceiver(screenReceiver);
        callback = null;
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    public interface ScreenStateCallback {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private class ScreenReceiver extends BroadcastReceiver {

        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast's action is matched against the three registered actions and passed
            // to the matching callback method.
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                callback.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                callback.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                callback.onUserPresent();
            }
        }
    }
}
