package com.ixtavio.mobad.cmn.action;

/**
 * Asks, through its listener, whether an action may use the mobile network; the listener's UI
 * answers with proceed or cancel.
 */
public class NetworkConfirmer {

    private NetworkListener listener;

    public void setNetworkListener(NetworkListener listener) {
        this.listener = listener;
    }

    /** Asks the listener; with no listener there is no one to ask, so the action is cancelled. */
    public void confirm(ConfirmAction action) {
        if (listener != null) {
            listener.onConfirm(action);
        } else {
            action.cancel();
        }
    }

    public interface NetworkListener {
        void onDismiss();

        void onConfirm(ConfirmAction action);
    }

    public interface ConfirmAction {
        void proceed();

        void cancel();
    }
}
