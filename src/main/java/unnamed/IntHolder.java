/*
 * Groups seven public int fields that are accessed directly, with no getters or setters.
 */
package unnamed;

public final class IntHolder {

    public int valueC;

    public int valueA;

    public int valueB;
    public int valueD;

    public int valueE;
    public int valueF;

    public int valueG;

    public synchronized void reset() {

    }



}
