/*
 * Calls init on the singleton context four times with one bad input each: a television UI mode, an
 * empty app id, a null adapter and null options. After each call it checks that no manager was
 * built. A final valid init must build every manager and hand the app id to ConfigManager. The
 * initialized flag is reset before each call after the first.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.testing.SdkHost;

/** Init refuses a TV, an empty app id, a null adapter or options; a valid init creates the managers. */
@RunWith(RobolectricTestRunner.class)
public class BelsarioInitTest {

    /**
     * True if any one of the five managers exists, so a false result shows that init built none of
     * them.
     */
    private static boolean managersCreated(BelsarioContext sdk) {
        return sdk.getCastIconProxy() != null || sdk.getSessionManager() != null
                || sdk.getAnalyticsManager() != null || sdk.getHomeDiscovery() != null || sdk.getHomeFlows() != null;
    }

    @Test
    public void refusesBadArgumentsAndTvThenInitsTheManagers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelsarioContext sdk = BelsarioContext.getInstance();
        BelsarioOptions options = new BelsarioOptions.Builder().enableProduction(false).build();
        SdkHost.configService(SdkHost.activeConfig());

        UiModeManager uiMode = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        // Robolectric's UiModeManager shadow makes the device report television mode, which init
        // refuses.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        sdk.init(app, SdkHost.APP_ID, SdkHost.adapter(), options);
        // Options are still null, so the refused init did not store the options it was given.
        assertNull(sdk.getOptions());
        assertTrue(!managersCreated(sdk));
        // Mode goes back to normal so each later attempt fails only because of its own bad
        // argument.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);

        // init marks itself done before its checks; the SDK's test hook lets the next call through
        sdk.setInitialized(false);
        sdk.init(app, "", SdkHost.adapter(), options);
        assertTrue(!managersCreated(sdk));
        sdk.setInitialized(false);
        sdk.init(app, SdkHost.APP_ID, null, options);
        assertTrue(!managersCreated(sdk));
        sdk.setInitialized(false);
        sdk.init(app, SdkHost.APP_ID, SdkHost.adapter(), null);
        assertTrue(!managersCreated(sdk));
        assertNull(sdk.getOptions());

        sdk.setInitialized(false);
        SdkHost.init();
        assertNotNull(sdk.getOptions());
        assertNotNull(sdk.getCastIconProxy());
        assertNotNull(sdk.getSessionManager());
        assertNotNull(sdk.getAnalyticsManager());
        assertNotNull(sdk.getHomeDiscovery());
        assertNotNull(sdk.getHomeFlows());
        // ConfigManager keeps the app id passed to init.
        assertEquals(SdkHost.APP_ID, ConfigManager.getInstance().getAppID());
    }
}
