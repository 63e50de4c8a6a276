/*
 * Receives the volume level and mute state when a VolumeNotifier broadcasts a change.
 */
package tv.belsario.model.controllers.devices.base;

public interface VolumeListener 
{
	void onVolumeChanged(float volume, boolean muted);
}
