/*
 * Declares a callback that receives an event's arguments as varargs.
 */
package unnamed;

public interface EventCallback {
    void onEvent(Object... args);
}
