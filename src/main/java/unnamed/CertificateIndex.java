/*
 * Indexes certificates by subject name so that the signer of a certificate can be found from its
 * issuer name. The constructor groups the given certificates into insertion-ordered sets, one per
 * subject. findByIssuerAndSignature takes the set whose subject matches the certificate's issuer
 * and returns the first member whose public key verifies the certificate's signature. Equality and
 * hash code depend on the map alone.
 */
package unnamed;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class CertificateIndex implements TrustRootIndex {
    private final Map<X500Principal, Set<X509Certificate>> certificatesBySubject;

    /**
     * With no arguments the map stays empty and every lookup returns null; a certificate equal to
     * one already added is kept only once by its set.
     */
    public CertificateIndex(X509Certificate... certificates) {
        this.certificatesBySubject = new LinkedHashMap<>();
        X509Certificate[] certificateArray = certificates;
        int count = certificates.length;

        for(int index = 0; index < count; ++index) {
            X509Certificate certificate = certificateArray[index];
            X500Principal subject = certificate.getSubjectX500Principal();
            Set<X509Certificate> subjectCertificates = this.certificatesBySubject.get(subject);
            if(subjectCertificates == null) {
                // The set starts with capacity one and grows when a subject has several
                // certificates.
                subjectCertificates = new LinkedHashSet<>(1);
                this.certificatesBySubject.put(subject, subjectCertificates);
            }

            subjectCertificates.add(certificate);
        }

    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate certificate) {
        X500Principal issuer = certificate.getIssuerX500Principal();
        Set<X509Certificate> candidates = this.certificatesBySubject.get(issuer);
        if(candidates == null) {
            return null;
        } else {
            Iterator<X509Certificate> iterator = candidates.iterator();

            // Candidates are tried in the order they were added, the first whose key verifies is
            // returned, and null follows when none verify.
            while(iterator.hasNext()) {
                X509Certificate candidate = iterator.next();
                PublicKey publicKey = candidate.getPublicKey();

                try {
                    certificate.verify(publicKey);
                    return candidate;
                } catch (Exception e) {
                    // not signed by this candidate, try the next one
                }
            }

            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if(other == this) {
            result = true;
        } else {
            result = other instanceof CertificateIndex && ((CertificateIndex)other).certificatesBySubject.equals(this.certificatesBySubject);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return this.certificatesBySubject.hashCode();
    }
}
