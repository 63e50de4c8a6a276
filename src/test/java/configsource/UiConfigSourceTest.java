/*
 * Checks the order in which UiConfigSource resolves card settings. While only the host's
 * LayoutsConfig is known, its values answer. Once the SDK turns active after fetching the cloud
 * config, the cloud's values replace those the cloud sets, and settings the cloud leaves out still
 * come from the layouts config.
 */
package configsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkHost;

/** Card UI settings resolve through the chain: cloud config over the host's layouts config over the defaults. */
@RunWith(RobolectricTestRunner.class)
public class UiConfigSourceTest {

    @Test
    public void cloudOverridesLayoutsWhichOverrideDefaults() throws Exception {
        // The cloud config sets only the switch-video flag at top level and the smart-play
        // frequency under flows.smartPlayFlow. The persist and deep-link settings are absent from
        // it.
        JSONObject cloud = SdkHost.activeConfig().put("uiConfig", new JSONObject()
                .put("shouldShowSwitchVideoCard", false)
                .put("flows", new JSONObject().put("smartPlayFlow", new JSONObject().put("smartPlayCardFrequency", 3))));
        SdkHost.configService(cloud);

        LayoutsConfig layouts = LayoutsConfig.getDefaultLayoutForBelsarioFutura();
        // These values differ from the cloud's (frequency 7 against 3, switch-video true against
        // false), so each assertion shows which source won.
        layouts.setSmartPlayCardFrequency(7);
        layouts.setShouldShowSwitchVideoCard(true);
        layouts.setShouldPersistSmartPlayAcrossSessions(true);
        layouts.setShouldShowDeviceSelectionCardOnDeepLink(true);
        BelsarioContext.getInstance().init(RuntimeEnvironment.getApplication(), SdkHost.APP_ID, SdkHost.adapter(),
                new BelsarioOptions.Builder().enableProduction(false).setLayoutsConfig(layouts).build());

        UiConfigSource source = UiConfigSource.getInstance();
        // before the config is fetched: the layouts config answers
        assertEquals(7, source.getSmartPlayCardFrequency());
        assertTrue(source.isShowSwitchVideoCard());

        // The config is fetched only after Wi-Fi comes up. Waiting for isActive puts the later
        // assertions after the fetched config is in place.
        SdkHost.wifiUp();
        Await.until(() -> BelsarioContext.getInstance().isActive());
        assertEquals(3, source.getSmartPlayCardFrequency());           // cloud flow config
        assertFalse(source.isShowSwitchVideoCard());                     // legacy cloud flag
        assertTrue(source.isPersistSmartPlayAcrossSessions());           // layouts, cloud silent
        assertTrue(source.isShowDeviceSelectionCardOnDeepLink());
    }
}
