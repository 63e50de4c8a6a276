/*
 * Test callbacks report into the result slot, and value() or error() poll it with until(), which
 * idles the main looper between checks so callbacks posted there get delivered. Only the first
 * report counts. connection() adapts the same slot to a device connection callback, so a launch
 * can be awaited like a command.
 */
package tv.belsario.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/** Collects one command result, running the main looper while it waits (bounded). */
public class Await<T> implements ICommandCallback<T> {
    /**
     * Empty until the first report. A success is wrapped in a one-element array, so a null success
     * value still leaves the slot non-null and stays distinct from a BelsarioError.
     */
    public final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * compareAndSet keeps only the first report; a second success or failure is dropped.
     */
    @Override public void onSuccess(T value) { result.compareAndSet(null, new Object[]{value}); }

    @Override public void onFailure(BelsarioError error) { result.compareAndSet(null, error); }

    /** Runs the main looper until cond holds or 10 s pass. */
    public static void until(java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idle() runs only tasks already due on the main looper and does not move its clock,
            // unlike SdkHost.until.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to report between polls.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The success value; fails the test on a failure report. */
    @SuppressWarnings("unchecked")
    public T value() {
        until(() -> result.get() != null);
        if (result.get() instanceof BelsarioError) fail("failed: " + result.get());
        // Unwraps the one-element array that onSuccess built.
        return (T) ((Object[]) result.get())[0];
    }

    /** The failure; fails the test on a success report. */
    public BelsarioError error() {
        until(() -> result.get() != null);
        // On an unexpected success, Arrays.toString prints the wrapped value.
        if (!(result.get() instanceof BelsarioError)) fail("expected a failure, got " + java.util.Arrays.toString((Object[]) result.get()));
        return (BelsarioError) result.get();
    }

    /** A launch/connect callback reporting into the given Await: true on success, the error on failure. */
    public static DeviceConnector.ConnectionCallback connection(final Await<Boolean> result) {
        return new DeviceConnector.ConnectionCallback() {
            // Status changes and disconnections are ignored; only the launch outcome reaches the
            // Await.
            @Override public void onStatusChanged(int code, String message, int reason) { }
            @Override public void onConnectionSuccess() { result.onSuccess(true); }
            @Override public void onConnectionFailure(BelsarioError error) { result.onFailure(error); }
            @Override public void onDisconnection(BelsarioError error) { }
        };
    }
}
