package unnamed;

/**
 * Posted to close the screens of a resource flow; status 2 is posted when the template editor
 * opens.
 */
public class ResourceStatusEvent {
    public int status;

    public ResourceStatusEvent(int status) {
        this.status = status;
    }
}
