// Stand-in for Fabric's ValueLoader (Fabric is not served): makes the value an AbstractValueCache keeps.
package io.fabric.sdk.android.services.cache;

public interface ValueLoader<T> {
}
