package unnamed;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * Cleans incoming certificate chains.
 */
public abstract class CertificateChainCleaner {
  /**
   * Returns the cleaner that the current Platform builds for this trust manager.
   */
  public static CertificateChainCleaner create(X509TrustManager trustManager) {
    return Platform.get().buildCertificateChainCleaner(trustManager);
  }

  public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException;
}
