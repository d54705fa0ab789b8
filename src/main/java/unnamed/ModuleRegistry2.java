/*
 * Keeps one AdModule per ad position in a ConcurrentHashMap. A second put replaces that position's
 * module, and get returns null for unknown positions.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** The ad modules by position. */
public class ModuleRegistry2 {
    private final ConcurrentHashMap<Integer, AdModule> modules = new ConcurrentHashMap<>();

    public AdModule get(int position) {
        return modules.get(position);
    }

    public void put(int position, AdModule module) {
        modules.put(position, module);
    }

    public void remove(int position) {
        modules.remove(position);
    }
}
