/*
 * Lazily builds one shared CurrentDeviceModelImpl on the first getInstance call, using a second
 * null check inside the lock so that only one instance is created; setInstance replaces it without
 * taking the lock.
 */
package tv.belsario.model.session.device;

import androidx.annotation.VisibleForTesting;

public class CurrentDeviceModelProvider {

    private static CurrentDeviceModel instance;
    private static Object lock = new Object();

    public static CurrentDeviceModel getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CurrentDeviceModelImpl();
                }
            }
        }
        return instance;
    }

    @VisibleForTesting
    public static void setInstance(CurrentDeviceModel currentDeviceModel) {
        instance = currentDeviceModel;
    }
}
