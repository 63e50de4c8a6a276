package com.amazon.whisperlink.port.android.listener;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.rcm.RemoteConfiguration;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.concurrent.Future;

/**
 * Listens for connectivity, mobile-permission and Bluetooth broadcasts, keeps one shared
 * NetworkStateSnapshot up to date, and posts snapshots built from it to the handler. The handler
 * thread then hands them to PlatformManager and RemoteConfiguration.
 */
public class NetworkStateChangeListener extends BroadcastReceiver {
    private static final String TAG = "NetworkStateChangeListener";
    // Type of the last known active network; 8 stands for "no network"
    private int lastKnownActiveNetwork = 8;

    private Handler handler;
    private volatile boolean createNewHandler = false;
    private HandlerThread handlerThread;
    private boolean networkConnectivity = false;
    protected NetworkStateSnapshot networkStateSnapshot;

    // Pending task that waits for an IPv4 address before posting a connectivity change.
    private Future<Object> waiterTask;

    /**
     * Public constructor
     *
     * @param appContext Application context
     *
     * @param handler Handler to be used to post network connectivity changes, can not be null.
     *
     */
    public NetworkStateChangeListener(Context appContext, Handler handler) {
        // The lines below post an initial snapshot straight away, so the handler must be set before
        // them. A null handler is rejected here instead of failing on the first post.
        waiterTask = null;
        if (null == handler) {
            throw new IllegalArgumentException("Input handler is null");
        }
        this.handler = handler;
        createNewHandler = false;
        networkStateSnapshot = new NetworkStateSnapshot();
        lastKnownActiveNetwork = getConnectivityType(appContext);
        // The mobile-allowed flag is read inside setNetworkState, and at this point it has not yet
        // been set by setIsMobileConnectionAllowed below. A mobile type therefore counts only as far
        // as the snapshot's own default allows.
        setNetworkState(lastKnownActiveNetwork);
        setIsBluetoothConnected(BluetoothAdapter.STATE_OFF);
        setIsMobileConnectionAllowed(false);
        postConnectivityChange(new NetworkStateSnapshot(networkStateSnapshot));
    }

    /**
     * @deprecated Providing a handler during construction with {@link NetworkStateChangeListener#NetworkStateChangeListener(Context, android.os.Handler)}, is the preferred way.
     */
    @Deprecated
    public NetworkStateChangeListener() {
        // Leaves handler null until start() runs. Any change handled before then is not posted.
        waiterTask = null;
        createNewHandler = true;
        networkStateSnapshot = new NetworkStateSnapshot();
    }

    /**
     * Method to handle changes in the bluetooth adapter state
     *
     * @param context Application Context
     */
    private void handleBluetoothStateChanges(Context context) {
        // Post the current network state to who ever is listening.
        postConnectivityChange(new NetworkStateSnapshot(networkStateSnapshot));
    }

    /**
     * Method to handler changes in mobile or wifi connectivity.
     *
     * @param context Application context object
     */
    private void handleNetworkStateChanges(Context context) {
        ConnectivityManager connManager = null;
        // The ConnectivityManager is looked up only when the last broadcast did not report loss of
        // connectivity.
        if (getNetworkConnectivity()) {
            connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connManager) {
                Log.error(TAG,
                          "No connectivity manager found on platform");
            }
        }

        // Connectivity is reported: check whether the last known network is still connected,
        // otherwise switch to the currently active network.
        if (getNetworkConnectivity() && null != connManager) {
            boolean isWifiOrWired = isNetworkConnected(lastKnownActiveNetwork, connManager);
            Log.debug(TAG, "lastActiveNetwork, " + lastKnownActiveNetwork + ", is connected? "
                                      + isWifiOrWired);
            if (!isWifiOrWired) {
                // Loss is posted only once. A later broadcast while already at 8 posts nothing new
                // for it.
                if (lastKnownActiveNetwork != 8) {
                    lastKnownActiveNetwork = 8;
                    setNetworkState(8);
                    // Cancels an IPv4 wait that is still pending, so it cannot post a connected
                    // state after the loss was posted.
                    if (null != waiterTask) {
                        waiterTask.cancel(true);
                        waiterTask = null;
                    }
                    postConnectivityChange(new NetworkStateSnapshot(networkStateSnapshot));
                }
                // The old network is gone, so this adopts the current active network if it is an
                // eligible type and connected.
                NetworkInfo currActiveNetworkInfo = connManager.getActiveNetworkInfo();
                if (null != currActiveNetworkInfo) {
                    Log.debug(TAG, "currActiveNetwork: " + currActiveNetworkInfo.getType() + " "
                                              + currActiveNetworkInfo.getTypeName());
                    if (isNetworkConnected(currActiveNetworkInfo.getType(), connManager)) {
                        Log.debug(TAG, "currActiveNetwork: " + currActiveNetworkInfo.getType()
                                                  + " " + currActiveNetworkInfo.getTypeName()
                                                  + " is connected");
                        lastKnownActiveNetwork = currActiveNetworkInfo.getType();
                        setNetworkState(lastKnownActiveNetwork);
                        if (networkStateSnapshot.isWifiOrEthernetConnected()) {
                            // On wifi or ethernet, wait on a worker thread for an IPv4 address
                            // before posting the connectivity change.
                            waiterTask = ThreadUtils.submitToWorker(TAG, new IPv4AddressWaiter(new Runnable() {
                                @Override
                                public void run() {
                                    Log.info(TAG, "IPv4 address availability confirmed - posting connectivity change");
                                    // The snapshot is built when the wait ends, not when it
                                    // starts, so it carries the state from that moment.
                                    postConnectivityChange(new NetworkStateSnapshot(networkStateSnapshot));
                                }
                            }));
                        } else {
                            postConnectivityChange(new NetworkStateSnapshot(networkStateSnapshot));
                        }
                    }
                }
            }
            // Skips the reset to 8 below, which applies only when connectivity is lost or no
            // ConnectivityManager exists.
            return;
        } else if (lastKnownActiveNetwork == ConnectivityManager.TYPE_ETHERNET
                || (lastKnownActiveNetwork == ConnectivityManager.TYPE_WIFI)
                || (networkStateSnapshot.isMobileConnectionAllowed() && lastKnownActiveNetwork == ConnectivityManager.TYPE_MOBILE)) {
            // Connectivity is gone while the last network still counted. Example: last type was
            // mobile and mobile is allowed, so this posts loss and cancels any wait. A type that
            // never counted posts nothing.
            setNetworkState(8);
            if (null != waiterTask) {
                waiterTask.cancel(true);
                waiterTask = null;
            }
            postConnectivityChange(new NetworkStateSnapshot(networkStateSnapshot));
        }

        lastKnownActiveNetwork = 8;
        Log.debug(TAG, "No connectivity, returning");
    }

    /**
     * Method to check if a particular active connection type is connected
     *
     * @param activeNetwork ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI or ConnectivityManager.TYPE_ETHERNET
     * @param connManager
     * @return True if active
     */
    private boolean isNetworkConnected(int activeNetwork, ConnectivityManager connManager) {
        // Wifi and ethernet are always eligible, and mobile only while mobile use is allowed. Any
        // other type returns false without querying the manager.
        if ((activeNetwork != ConnectivityManager.TYPE_WIFI && activeNetwork != ConnectivityManager.TYPE_ETHERNET) && (activeNetwork != ConnectivityManager.TYPE_MOBILE || !networkStateSnapshot.isMobileConnectionAllowed())) {
            return false;
        }
        NetworkInfo info = connManager.getNetworkInfo(activeNetwork);
        return ((null != info) && info.isConnected());
    }

    private void stopOldHandlerThread() {
        if (null != handlerThread) {
            final int threadId = handlerThread.getThreadId();
            // quit() stops the looper, and interrupt() also wakes the thread if it is blocked.
            handlerThread.quit();
            handlerThread.interrupt();
            handlerThread = null;
            Log.info(TAG, "stopped handlerThread, threadid: " + threadId);
        }
    }

    private void createHandler() {
        handlerThread = new HandlerThread("NetworkStateChangeHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Reads isMobileConnectionAllowed, so that flag must be updated before calling this for a
     * mobile type.
     */
    private void setNetworkState(int networkType) {
        if (networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_ETHERNET) {
            networkStateSnapshot.setWifiOrEthernetConnected(true);
        } else {
            networkStateSnapshot.setWifiOrEthernetConnected(false);
        }

        if ((networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_ETHERNET) || (networkType == ConnectivityManager.TYPE_MOBILE && networkStateSnapshot.isMobileConnectionAllowed())) {
            networkStateSnapshot.setWifiOrEthernetOrMobileConnected(true);
        } else {
            networkStateSnapshot.setWifiOrEthernetOrMobileConnected(false);
        }
    }

    /**
     * @deprecated Starting a network state listener with this is deprecated, the preferred way is to create a listener with a valid handler.
     */
    @Deprecated
    public void start() {
        // Applies only to listeners built with the deprecated constructor. Calling it again
        // replaces the running thread with a new one.
        if (createNewHandler) {
            stopOldHandlerThread();
            createHandler();
            Log.info(TAG,
                     "started handlerThread, threadid: " + handlerThread.getThreadId());
        }
    }

    /**
     * @deprecated Stopping a network state listener with this is deprecated, the preferred way is to create a listener with a valid handler.
     */
    @Deprecated
    public void stop() {
        if (createNewHandler) {
            stopOldHandlerThread();
            // Until start() is called again, any post has no handler.
            handler = null;
            Log.info(TAG, "handler is unset");
        }
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.amazon.whisperplay.intent.mobile");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.info(TAG, "onReceive intent : " + action);

        // Flags are updated here, before handleConnectionChanges reads them. A missing
        // no-connectivity extra counts as connected.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            final boolean noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            setNetworkConnectivity(!noConnectivity);
        } else if ("com.amazon.whisperplay.intent.mobile".equals(action)) {
            setIsMobileConnectionAllowed(intent.getBooleanExtra("com.amazon.whisperplay.intent.mobile.extra", false));
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing state extra gives -1, which is treated like any state other than STATE_ON,
            // that is, Bluetooth off.
            setIsBluetoothConnected(
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
        }

        handleConnectionChanges(context, action);
    }

    /**
     * Method that is responsible in handling network connectivity changes, this is used to start
     * WhisperLink communications.
     *
     * @param context
     * @param action
     */
    protected void handleConnectionChanges(Context context, String action) {
        // A change in mobile permission re-runs the network check, because it decides whether a
        // mobile network counts.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || "com.amazon.whisperplay.intent.mobile".equals(action)) {
            handleNetworkStateChanges(context);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            handleBluetoothStateChanges(context);
        }
    }

    protected void postConnectivityChange(
            final NetworkStateSnapshot currentNetworkStateSnapshot) {
        final Handler currentHandler = handler;
        if (null == currentHandler) {
            Log.info(TAG, "handler is unset, connectivity change not posted");
            return;
        }
        currentHandler.post(new Runnable() {
            @Override
            public void run() {
                setConnectivity(currentNetworkStateSnapshot);
            }
        });
    }

    /**
     * Synchronized so that deliveries arriving from different threads reach the two consumers one
     * at a time.
     */
    protected synchronized void setConnectivity(
            final NetworkStateSnapshot currentNetworkStateSnapshot) {
        Log.debug(TAG, networkStateSnapshot.toString());
        PlatformManager.getPlatformManager().onNetworkEvent(currentNetworkStateSnapshot);
        RemoteConfiguration.getInstance().onNetworkEvent(currentNetworkStateSnapshot);
    }

    protected void setIsBluetoothConnected(int state) {
        if (state == BluetoothAdapter.STATE_ON) {
            networkStateSnapshot.setBluetoothConnected(true);
        } else {
            networkStateSnapshot.setBluetoothConnected(false);
        }
    }

    protected void setIsMobileConnectionAllowed(boolean allowed) {
        Log.info(TAG, "setIsMobileConnectionAllowed " + allowed);
        networkStateSnapshot.setMobileConnectionAllowed(allowed);
    }

    protected boolean getNetworkConnectivity() {
        return networkConnectivity;
    }

    protected void setNetworkConnectivity(boolean on) {
        networkConnectivity = on;
    }

    /**
     * Returns the raw active type without filtering it by eligibility. It gives 8 for a null
     * context, a missing manager or no active network.
     */
    protected int getConnectivityType(Context context) {
        if (null == context) {
            return 8;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == manager) {
            Log.error(TAG, "isWifiOrEthernetConnected: returning false: No connectivity manager found");
            // no manager, assume no network
            return 8;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            Log.debug(TAG, "isWifiOrEthernetConnected: returning false: No active network");
            return 8;
        }
        int currentNetwork = info.getType();
        Log.debug(TAG, "isWifiOrEthernetConnected: current active network: " + currentNetwork);
        return currentNetwork;
    }
}
