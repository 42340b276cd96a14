// Stands in for the Getui push SDK's PushManager (com.igexin.sdk). There is no push service here: the calls are accepted
// and do nothing; pushes reach the app as the broadcast the SDK would send to its PushReceiver (action 10001, payload).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, whereas Getui's initialize starts the push service.
     */
    public void initialize(Context context) {
    }

    public void turnOnPush(Context context) {
    }

    public void turnOffPush(Context context) {
    }

    public void stopService(Context context) {
    }

    /** Names this device by the user's id for pushes; always succeeds here. */
    public boolean bindAlias(Context context, String alias) {
        return true;
    }

    /** Tells the push service that a message arrived; always succeeds here. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }
}
