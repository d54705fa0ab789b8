/*
 * Declares a yes-or-no check of one ad item against a module.
 */
package unnamed;

import com.st.adsdk.AdItem;

public interface AdValidator {
    boolean validate(AdModule adModule, AdItem adItem);
}
