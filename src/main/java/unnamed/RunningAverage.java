/*
 * Accumulates a float sum and count. When the count reaches Integer.MAX_VALUE, both are halved so
 * their ratio stays about the same.
 */
package unnamed;

public class RunningAverage {

    private float sum;
    private int count;

    public void addValue(float ra) {
        this.sum += ra;
        ++this.count;

        // Example: sum 10 and count 2147483647 become 5 and 1073741823, since integer division
        // drops the half.
        if (this.count == 2147483647) {
            this.sum /= 2.0F;
            this.count /= 2;
        }

    }
}
