/*
 * Reports incoming-call ringing and the return to idle through a PhoneStateCallback.
 * startListening stores the callback and registers a listener for call-state changes with
 * TelephonyManager; stopListening unregisters it and drops both references.
 */
package ej.easyfone.easynote.phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class PhoneStateMonitor {

    private Context context;
    private PhoneStateCallback callback;

    private TelephonyManager telephonyManager;
    private InnerPhoneListener phoneListener;

    public PhoneStateMonitor(Context c) {
        context = c;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void startListening(PhoneStateCallback pc) {
        this.callback = pc;
        phoneListener = new InnerPhoneListener(context);
        // LISTEN_CALL_STATE limits delivery to call-state changes, which arrive at
        // onCallStateChanged.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopListening() {
        if (phoneListener != null) {
            // LISTEN_NONE stops all updates to this listener.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        callback = null;
        phoneListener = null;
    }

    public interface PhoneStateCallback {
        void onRinging();

        void onIdle();
    }

    private class InnerPhoneListener extends PhoneStateListener {

        private Context context;

        public InnerPhoneListener(Context c) {
            context = c;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only ringing and idle are forwarded; off-hook and any other state are ignored. The
            // callback is read from the outer monitor, so it must be set while listening.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    PhoneStateMonitor.this.callback.onRinging();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    PhoneStateMonitor.this.callback.onIdle();
                    break;
            }
        }
    }
}
