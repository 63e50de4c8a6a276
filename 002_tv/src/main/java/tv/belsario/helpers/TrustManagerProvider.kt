package tv.belsario.helpers

import java.security.KeyStore
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

object TrustManagerProvider {
    @JvmStatic
    fun createTrustManagers(): Array<TrustManager> {
        /* Trust managers backed by the platform's default trust store */
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null key store makes the factory use the platform's default trust store.
        factory.init(null as KeyStore?)
        return factory.trustManagers
    }
}
