/*
 * Callback pair for changes of horizontal and vertical offsets and of positions.
 */
package unnamed;

public interface PositionListener {

    void onOffsetChanged(int hOffset, int vOffset);

    void onPositionChanged(int hPosition, int vPosition);

}
