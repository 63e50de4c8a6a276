/*
 * Keeps one synchronized set for each of seven listener kinds and fans platform, device, time,
 * network, certificate, account and name events out to them. registerListener and
 * deregisterListener test a listener against every interface on its own, so an object implementing
 * several interfaces joins or leaves every matching set. Each send method holds its set's lock for
 * the whole loop, and an Exception from one listener is logged without stopping delivery to the
 * rest. Because the collections are sets, registering the same listener twice leaves one entry,
 * and delivery order follows HashSet iteration rather than registration order.
 */
package com.amazon.whisperlink.platform.event;

import com.amazon.whisperlink.platform.listener.AccountChangeListener;
import com.amazon.whisperlink.platform.listener.CertificateChangeListener;
import com.amazon.whisperlink.platform.listener.DeviceStateListener;
import com.amazon.whisperlink.platform.listener.EventListener;
import com.amazon.whisperlink.platform.listener.NameChangeListener;
import com.amazon.whisperlink.platform.listener.NetworkStateListener;
import com.amazon.whisperlink.platform.listener.PlatformStateListener;
import com.amazon.whisperlink.platform.listener.TimeChangeEventListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EventManager {
    private static final String TAG = "EventManager";
    /**
     * synchronizedSet makes a single add or remove atomic, but iterating over the set needs the
     * set itself held as a lock, which every send method does.
     */
    private final Set<AccountChangeListener> accountChangeListeners = Collections.synchronizedSet(new HashSet());
    private final Set<CertificateChangeListener> certificateChangeListeners = Collections.synchronizedSet(new HashSet());
    private final Set<DeviceStateListener> deviceStateListeners = Collections.synchronizedSet(new HashSet());
    private final Set<NameChangeListener> nameChangeListeners = Collections.synchronizedSet(new HashSet());
    private final Set<NetworkStateListener> networkStateListeners = Collections.synchronizedSet(new HashSet());
    private final Set<PlatformStateListener> platformStateListeners = Collections.synchronizedSet(new HashSet());
    private final Set<TimeChangeEventListener> timeChangeListeners = Collections.synchronizedSet(new HashSet());

    /**
     * A null listener is logged and then fails every instanceof test, so nothing is added and no
     * exception is thrown.
     */
    public void registerListener(EventListener listener) {
        if (listener == null) {
            Log.error(TAG, "Cannot register a null listener");
        }
        if (listener instanceof DeviceStateListener) {
            this.deviceStateListeners.add((DeviceStateListener) listener);
        }
        if (listener instanceof TimeChangeEventListener) {
            this.timeChangeListeners.add((TimeChangeEventListener) listener);
        }
        if (listener instanceof NetworkStateListener) {
            this.networkStateListeners.add((NetworkStateListener) listener);
        }
        if (listener instanceof PlatformStateListener) {
            this.platformStateListeners.add((PlatformStateListener) listener);
        }
        if (listener instanceof CertificateChangeListener) {
            this.certificateChangeListeners.add((CertificateChangeListener) listener);
        }
        if (listener instanceof AccountChangeListener) {
            this.accountChangeListeners.add((AccountChangeListener) listener);
        }
        if (listener instanceof NameChangeListener) {
            this.nameChangeListeners.add((NameChangeListener) listener);
        }
    }

    /**
     * Removing a listener that was never registered leaves the sets unchanged.
     */
    public void deregisterListener(EventListener listener) {
        if (listener == null) {
            Log.error(TAG, "Cannot deregister a null listener");
        }
        if (listener instanceof DeviceStateListener) {
            this.deviceStateListeners.remove((DeviceStateListener) listener);
        }
        if (listener instanceof TimeChangeEventListener) {
            this.timeChangeListeners.remove((TimeChangeEventListener) listener);
        }
        if (listener instanceof NetworkStateListener) {
            this.networkStateListeners.remove((NetworkStateListener) listener);
        }
        if (listener instanceof PlatformStateListener) {
            this.platformStateListeners.remove((PlatformStateListener) listener);
        }
        if (listener instanceof CertificateChangeListener) {
            this.certificateChangeListeners.remove((CertificateChangeListener) listener);
        }
        if (listener instanceof AccountChangeListener) {
            this.accountChangeListeners.remove((AccountChangeListener) listener);
        }
        if (listener instanceof NameChangeListener) {
            this.nameChangeListeners.remove((NameChangeListener) listener);
        }
    }

    public void sendOnStartedEvent() {
        // Locking on the wrapper uses the same monitor as its add and remove, so other threads
        // that register or deregister wait until delivery finishes. A callback that changes this
        // same set on the delivering thread modifies it mid-iteration, which the HashSet iterator
        // reports with ConcurrentModificationException outside the try.
        synchronized (this.platformStateListeners) {
            for (PlatformStateListener listener : this.platformStateListeners) {
                // Only Exception is caught. An Error thrown by a listener leaves the loop and
                // skips the remaining listeners.
                try {
                    listener.onStarted();
                } catch (Exception e) {
                    // Only the listener is logged, not the exception, unlike the certificate,
                    // account and name senders, which pass the exception to the log.
                    Log.error(TAG, "Exception when calling listener :" + listener);
                }
            }
        }
    }

    public void sendOnStoppingEvent() {
        synchronized (this.platformStateListeners) {
            for (PlatformStateListener listener : this.platformStateListeners) {
                try {
                    listener.onStopping();
                } catch (Exception e) {
                    Log.error(TAG, "Exception when calling listener :" + listener);
                }
            }
        }
    }

    public void sendOnSleepEvent() {
        // Sleep and wake-up share one set, so every device-state listener receives both kinds of
        // event.
        synchronized (this.deviceStateListeners) {
            for (DeviceStateListener stateListener : this.deviceStateListeners) {
                try {
                    stateListener.onSleep();
                } catch (Exception e) {
                    Log.error(TAG, "Exception when calling listener :" + stateListener);
                }
            }
        }
    }

    public void sendOnWakeUpEvent() {
        synchronized (this.deviceStateListeners) {
            for (DeviceStateListener stateListener : this.deviceStateListeners) {
                try {
                    stateListener.onWakeUp();
                } catch (Exception e) {
                    Log.error(TAG, "Exception when calling listener :" + stateListener);
                }
            }
        }
    }

    public void sendSystemTimeChangedEvent() {
        synchronized (this.timeChangeListeners) {
            for (TimeChangeEventListener timeChange : this.timeChangeListeners) {
                try {
                    timeChange.handleSystemTimeChange();
                } catch (Exception e) {
                    Log.error(TAG, "Exception when calling listener :" + timeChange);
                }
            }
        }
    }

    /**
     * The same snapshot object is handed to every listener in turn.
     */
    public void sendOnNetworkEvent(NetworkStateSnapshot networkStateSnapshot) {
        synchronized (this.networkStateListeners) {
            for (NetworkStateListener networkStateListener : this.networkStateListeners) {
                try {
                    networkStateListener.onNetworkEvent(networkStateSnapshot);
                } catch (Exception e) {
                    Log.error(TAG, "Exception when calling listener :" + networkStateListener);
                }
            }
        }
    }

    public void sendCertificateChangedEvent() {
        Log.debug(TAG, "Received certificate Changed");
        synchronized (this.certificateChangeListeners) {
            for (CertificateChangeListener certificateChangeListener : this.certificateChangeListeners) {
                // Logs one debug line per listener before the call, so the log shows which
                // listener was running if a call fails or blocks.
                Log.debug(TAG, "Firing certificate Changed to :" + certificateChangeListener);
                try {
                    certificateChangeListener.certificateChanged();
                } catch (Exception e) {
                    // Passing the exception records its stack trace as well as the failing
                    // listener.
                    Log.error(TAG, "Exception when calling CertChangeListener :" + certificateChangeListener, e);
                }
            }
        }
    }

    public void sendAccountChangedEvent() {
        Log.debug(TAG, "Received account Changed");
        synchronized (this.accountChangeListeners) {
            for (AccountChangeListener accountChangeListener : this.accountChangeListeners) {
                Log.debug(TAG, "Firing account Changed to :" + accountChangeListener);
                try {
                    accountChangeListener.accountChanged();
                } catch (Exception e) {
                    Log.error(TAG, "Exception when calling AccountChangeListenr :" + accountChangeListener, e);
                }
            }
        }
    }

    public void sendNameChangedEvent() {
        Log.debug(TAG, "Received name Changed");
        // The lock is held for all callbacks, so a slow name listener delays other threads'
        // changes to this set but not to the other six.
        synchronized (this.nameChangeListeners) {
            for (NameChangeListener nameChangeListener : this.nameChangeListeners) {
                Log.debug(TAG, "Firing name Changed to :" + nameChangeListener);
                try {
                    nameChangeListener.nameChanged();
                } catch (Exception e) {
                    Log.error(TAG, "Exception when calling NameChangeListenr :" + nameChangeListener, e);
                }
            }
        }
    }
}
