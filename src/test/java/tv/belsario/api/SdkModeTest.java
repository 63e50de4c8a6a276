package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkHost;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** Wi-Fi and the remote config turn the SDK on and off, telling listeners and the local broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SdkModeTest {

    /**
     * Listener results: a success records its value, and any failure records false.
     */
    private final List<Boolean> told = new CopyOnWriteArrayList<>();
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();

    private static Object state() throws Exception {
        // sdkState is private and has no public getter, so it is read by reflection from the
        // singleton.
        Field f = BelsarioContext.class.getDeclaredField("sdkState");
        f.setAccessible(true);
        return f.get(BelsarioContext.getInstance());
    }

    @Test
    public void wifiAndConfigDriveTheSdkMode() throws Exception {
        ConfigServiceStandIn service = SdkHost.configService(null); // refuses: unknown app
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.addListener(new ICommandCallback<Boolean>() {
            @Override public void onSuccess(Boolean on) { told.add(on); }
            @Override public void onFailure(BelsarioError error) { told.add(false); }
        });
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { broadcasts.add(intent.getAction()); }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));
        SdkHost.init();
        assertEquals(BelsarioContext.SdkState.INACTIVE, state()); // no Wi-Fi yet
        told.clear();

        SdkHost.wifiUp();
        Await.until(() -> !told.isEmpty());
        // The fetch was refused: the listener was called, but never with true, and the state stays
        // INACTIVE.
        assertEquals(BelsarioContext.SdkState.INACTIVE, state());
        assertFalse(told.contains(true));

        service.putConfig(SdkHost.APP_ID, SdkHost.activeConfig());
        SdkHost.wifiDown();
        assertEquals(BelsarioContext.SdkState.INACTIVE, state()); // no good fetch before
        told.clear();
        broadcasts.clear();
        SdkHost.wifiUp();
        // After the new Wi-Fi up, the stored config is fetched and the listener finally receives
        // true.
        Await.until(() -> told.contains(true));
        assertTrue(sdk.isActive());
        // Broadcasts were cleared before this Wi-Fi up, so the one broadcast is for turning
        // active.
        assertEquals(1, broadcasts.size());

        told.clear();
        SdkHost.wifiDown();
        assertEquals(BelsarioContext.SdkState.WAITING_FOR_WIFI, state());
        assertFalse(sdk.isActive());
        // Dropping Wi-Fi gives exactly one result, false, and adds the second broadcast.
        assertEquals(List.of(false), told);
        assertEquals(2, broadcasts.size());
        service.stop();
    }
}
