/*
 * Sends SP firmware update commands (mode, firmware zip path, verify flag, reboot flag) to a
 * binder service looked up by name, and passes the service's success, error and progress callbacks
 * back to app listeners. One PosSPUpdateListener stub is registered with the service when the
 * listener list goes from empty to one entry, and unregistered when it becomes empty. The stub's
 * binder-thread callbacks are posted as messages to an EventHandler, which hands them to every
 * registered listener on a looper thread. The listener list is the shared state and is guarded by
 * locking on the list itself.
 */
package com.pos.sdk.accessory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.PosLog;
import com.pos.sdk.servicemanager.POIServiceManager;

import java.util.ArrayList;

public class POISpUpdateManager {
    private static final String TAG = "POISpUpdateManager";
    private static final boolean DEBUG = PosConstants.DEBUG;

    private EventHandler mEventHandler;
    /**
     * Built eagerly when the class is initialized, so the constructor's looper choice depends on
     * the thread that first touches this class.
     */
    private static POISpUpdateManager mInstance = new POISpUpdateManager();

    public static POISpUpdateManager getDefault() {
        return mInstance;
    }

    /**
     * Looks the service up by name on each call rather than caching it, so every command goes to
     * whatever binder is currently registered under that name.
     */
    private IPosSPUpdate getService() {
        return IPosSPUpdate.Stub.asInterface(ServiceManager.getService("com.pos.service.spupdate"));
    }

    /**
     * Message codes for the handler: success and error carry their two ints in arg1 and arg2, and
     * progress carries its String in obj.
     */
    private static final int UPDATE_MSG_ONSUCCESS = 1;
    private static final int UPDATE_MSG_ONERROR = 2;
    private static final int UPDATE_MSG_ONPROGRESS_UPDATE = 3;

    /**
     * Each listener is called in its own try block, so one throwing listener does not stop
     * delivery to the rest. The list lock is held for the whole loop, so register and unregister
     * calls from other threads wait until dispatch ends. The loop walks a copy, so a listener may
     * register or unregister from its own callback.
     */
    public class EventHandler extends Handler {
        private POISpUpdateManager mAccessoryManager;

        public EventHandler(POISpUpdateManager ppm, Looper looper) {
            // This looper decides the thread on which every listener callback runs.
            super(looper);
            mAccessoryManager = ppm;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code fall through the switch and are ignored.
            switch (msg.what) {
                case UPDATE_MSG_ONSUCCESS:
                    synchronized (mListeners) {
                        for (EventListener l : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) PosLog.d(TAG, "onInfo listener= " + l + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                                l.onSuccess(mAccessoryManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onInfo failed", e);
                            }
                        }
                    }
                    break;
                case UPDATE_MSG_ONERROR:
                    synchronized (mListeners) {
                        for (EventListener l : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) PosLog.d(TAG, "onError listener= " + l + ", msg.arg1= " + msg.arg1 + ", msg.arg2=" + msg.arg2);
                                l.onError(mAccessoryManager, msg.arg1, msg.arg2);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onError failed", e);
                            }
                        }
                    }
                    break;
                case UPDATE_MSG_ONPROGRESS_UPDATE:
                    synchronized (mListeners) {
                        for (EventListener l : new ArrayList<>(mListeners)) {
                            try {
                                if (DEBUG) PosLog.d(TAG, "onTransmitRawCmdRet listener= " + l);
                                l.onProgressUpdate(mAccessoryManager, (String)msg.obj);
                            } catch (Exception e) {
                                PosLog.e(TAG, "Listener for onTransmitRawCmdRet failed", e);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Callbacks go to the looper of the thread running this constructor if it has one, otherwise
     * to the main looper. With neither, the handler stays null and all service callbacks are
     * dropped.
     */
    private POISpUpdateManager() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this,looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this,looper);
        } else {
            mEventHandler = null;
        }

        // This single stub instance is what gets registered and unregistered with the service, so
        // both calls pass the same object.
        mSPUpdateListener = new PosSPUpdateListener();
    }

    public interface EventListener {
        void onError(POISpUpdateManager manager, int err, int flag);
        void onSuccess(POISpUpdateManager manager, int operateType, int code);
        void onProgressUpdate(POISpUpdateManager manager, String update);
    }

    private ArrayList<EventListener> mListeners = new ArrayList<>();

    public void registerListener(EventListener l) {
        synchronized (mListeners) {
            if (DEBUG) PosLog.d(TAG, "registerListener listener= " + l);
            // Null and already-held listeners are ignored, so registering the same listener twice
            // does not double its callbacks.
            if (l != null && !mListeners.contains(l)) {
                boolean supportMultiUsersCb = POIServiceManager.getDefault().isSupportMultiUsersCallback();
                // Without multi-user callback support, only the newest listener is kept, and
                // earlier ones stop receiving events without being told.
                if (!supportMultiUsersCb) {
                    mListeners.clear();
                }
                mListeners.add(l);

                // The remote stub is registered only when the list reaches exactly one entry. In
                // single-listener mode, the clear above makes that true for every new listener.
                if (mListeners.size() == 1) {
                    try {
                        getService().registerListener(mSPUpdateListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removing a listener that is not in the list changes nothing. If the list is then empty, the
     * remote stub is still unregistered.
     */
    public void unregisterListener(EventListener listener) {
        if (DEBUG) PosLog.d(TAG, "unregisterListener listener= " + listener);
        synchronized (mListeners) {
            mListeners.remove(listener);
            if (mListeners.size() == 0) {
                try {
                    getService().unregisterListener(mSPUpdateListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Here and in the other command methods, a RemoteException is printed and swallowed, so
     * callers get no sign that the call failed.
     */
    public void setUpdateMode(int updateMode) {
        try {
            getService().setUpdateMode(updateMode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void updateSpFirmware(String spZipPath) {
        try {
            getService().updateSpFirmware(spZipPath);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private PosSPUpdateListener mSPUpdateListener;

    /**
     * Its methods run on binder threads. Each one only posts a message, so listeners run one at a
     * time on the handler's looper thread.
     */
    public class PosSPUpdateListener extends IPosSPUpdateListener.Stub {
        private PosSPUpdateListener() {
        }

        @Override
        public void onSuccess(int operateType, int code) {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(UPDATE_MSG_ONSUCCESS, operateType, code));
            }
        }

        @Override
        public void onError(int errorCode, int code) {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(UPDATE_MSG_ONERROR, errorCode, code));
            }
        }

        @Override
        public void onProgressUpdate(String update) {
            if (mEventHandler != null) {
                // A new Message is built here instead of using obtainMessage; the handler casts
                // obj back to String.
                Message msg = new Message();
                msg.what = UPDATE_MSG_ONPROGRESS_UPDATE;
                msg.obj = update;
                mEventHandler.sendMessage(msg);
            }
        }
    }

    public void setNeedToVerify(int operation) {
        try {
            getService().setNeedToVerify(operation);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setReboot(int reboot) {
        try {
            getService().setReboot(reboot);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
