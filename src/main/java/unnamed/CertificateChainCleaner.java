/*
 * Wraps the platform's chain cleaner behind an abstract type, and the anonymous subclass forwards
 * each clean call to it, letting SSLPeerUnverifiedException propagate.
 */
package unnamed;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;

/**
 * Cleans incoming certificate chains.
 */
public abstract class CertificateChainCleaner {
  public static CertificateChainCleaner create(X509TrustManager trustManager) {
    // Built once per create call, so every returned instance keeps its own trust-manager-bound
    // cleaner.
    final okhttp3.internal.tls.CertificateChainCleaner cleaner =
        Platform.get().buildCertificateChainCleaner(trustManager);
    return new CertificateChainCleaner() {
      @Override
      public List<Certificate> clean(List<Certificate> chain, String hostname)
          throws SSLPeerUnverifiedException {
        return cleaner.clean(chain, hostname);
      }
    };
  }

  public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException;
}
