/*
 * Fans volume changes out to registered listeners.
 */
package tv.belsario.model.controllers.devices.base;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class VolumeNotifier {

	/**
	 * Adding the same listener twice keeps one entry. Iteration runs over a snapshot, so listeners
	 * may register or unregister during a notification.
	 */
	private CopyOnWriteArraySet<VolumeListener> listeners;
    
    public VolumeNotifier() {
        listeners = new CopyOnWriteArraySet<VolumeListener>();
    }

	public void addListener(VolumeListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(VolumeListener listener)
	{
		listeners.remove(listener);
	}

	public void notifyVolumeChanged(float volume, boolean muted)
	{		
		Iterator<VolumeListener> it = listeners.iterator();
		// An exception thrown by one listener stops delivery to the listeners after it.
		while (it.hasNext()) {
			it.next().onVolumeChanged(volume, muted);
		}
	}
}
