/*
 * Holds only the callback type for module enable or disable changes.
 */
package unnamed;

public class ListenerHolder {

    public interface ChangeListener {

        void onChanged(int moduleId, boolean enable);

    }

}
