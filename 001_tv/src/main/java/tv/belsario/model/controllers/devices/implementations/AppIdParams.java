/*
 * A string map that starts with one entry, the app ID from the checking controller's config
 * manager, stored under "appid".
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

class AppIdParams extends HashMap<String, String> {

    final RunningCheckCallback runningCheck;

    AppIdParams(RunningCheckCallback runningCheck) {
        this.runningCheck = runningCheck;
        this.put("appid", runningCheck.controller.configManager.getAppID());
    }
}
