/*
 * Supplies home discovery with devices from the shared device cache and tells discovery listeners
 * when that cache changes. getDevices maps each allowed cached device to a HomeDevice, taking its
 * type from the device type's config key. Listeners are notified only between subscribe and
 * unsubscribe, which register and remove a local broadcast receiver for the cache-change action,
 * so the two calls should be paired.
 */
package tv.belsario.homeos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.discovery.HomeDeviceType
import tv.belsario.homeos.discovery.HomeDiscoveryCommon
import tv.belsario.model.discovery.manager.DeviceCache

class HomeDiscoveryAndroidImpl(context: Context) : HomeDiscoveryCommon() {

    /**
     * The application context is kept so that this object does not hold on to an Activity passed
     * in.
     */
    private val context: Context = context.applicationContext

    override fun getDevices(): MutableList<HomeDevice> {
        return DeviceCache.getInstance().allowedDevices.map { device ->
            HomeDevice(
                deviceId = device.deviceId,
                friendlyName = device.friendlyName,
                modelName = device.modelName,
                modelNumber = device.modelNumber,
                manufacturer = device.manufacturer,
                type = HomeDeviceType.ofValue(device.deviceType.configKey)
            )
        }.toMutableList()
    }

    private val deviceCacheReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            notifyDiscoveryListeners()
        }
    }

    override fun subscribe() {
        LocalBroadcastManager.getInstance(this.context).registerReceiver(
            deviceCacheReceiver,
            IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED")
        )
    }

    override fun unsubscribe() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(deviceCacheReceiver)
    }
}
