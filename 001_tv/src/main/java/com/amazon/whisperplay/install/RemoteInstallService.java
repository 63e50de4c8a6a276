/*
 * Both calls return at once with an AsyncFuture, read either by a blocking get or through getAsync
 * with a FutureListener. These AsyncFuture and FutureListener types are separate from
 * RemoteMediaPlayer's types of the same shape, so the two cannot be mixed.
 */
package com.amazon.whisperplay.install;

import java.util.concurrent.Future;

/** A remote device's install service, as handed to an InstallDiscoveryController listener. */
public interface RemoteInstallService {

    /** Friendly name of the device that offers the service. */
    String getName();

    /** Identifier of the device that offers the service (its uuid). */
    String getUniqueIdentifier();

    /** Asks the device for the installed version of a package. */
    AsyncFuture<String> getInstalledPackageVersion(String packageName);

    /** Asks the device to install the product with the given ASIN. */
    AsyncFuture<Void> installByASIN(String asin);

    /** A Future whose result can also be handed to a listener once it is there. */
    interface AsyncFuture<V> extends Future<V> {
        /** Calls the listener when the result is there (at once if it is there already). */
        void getAsync(FutureListener<V> listener);
    }

    /** Told when an AsyncFuture is done; get() on the future then returns without blocking. */
    interface FutureListener<V> {
        /**
         * Receives the Future rather than the value, so calling get inside this callback yields
         * the result or throws its failure.
         */
        void futureIsNow(Future<V> future);
    }
}
