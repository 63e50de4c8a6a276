/*
 * Launches the target package of a described service on request. It uses the package's default
 * launch activity, a named activity, or a named service. Which one is chosen depends on whether
 * the inherited action and service fields are set.
 */
package com.amazon.whisperlink.core.android;

import android.content.Intent;

import com.amazon.whisperlink.platform.AbstractServiceDescription;
import com.amazon.whisperlink.platform.ServiceDescriptionParameters;
import com.amazon.whisperlink.util.Log;

public class ServiceDescription extends AbstractServiceDescription {
    public ServiceDescription(ServiceDescriptionParameters parameters) {
        super(parameters);
    }

    @Override
    public void startService() {
        Intent launchIntent;

        // Precedence: action wins when both action and service are set; the default launch intent
        // is used only when neither is set.
        if (action == null && service == null) {
            Log.info("ServiceDescription", "Launching " + targetPackage
                    + " with default launch intent");
            // No custom launch params, so we launch the "default" activity for
            // this package.
            launchIntent = baseContext.getPackageManager()
                    .getLaunchIntentForPackage(targetPackage);
            baseContext.startActivity(launchIntent);
        } else if (action != null) {
            Log.info("ServiceDescription", "Launching " + targetPackage
                    + " with custom action launch " + action);
            launchIntent = new Intent();
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setClassName(targetPackage, action);
            baseContext.startActivity(launchIntent);
        } else {
            Log.info("ServiceDescription", "Launching " + targetPackage
                    + " with custom service launch " + service);
            launchIntent = new Intent();
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setClassName(targetPackage, service);
            // Here the configured class name is started as an Android Service rather than an
            // activity.
            baseContext.startService(launchIntent);
        }
    }
}
