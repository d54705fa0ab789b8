package unnamed;

/**
 * Ad source whose underlying object is a ReadableResource; the constructor tags it with type 102.
 */
public class ResourceRequest extends AdSource {
    @Override
    public Object getView() {
        return getResource();
    }

    /**
     * Casts adObj directly, so a non-null adObj of any other type throws ClassCastException.
     */
    public ReadableResource getResource() {
        if (adObj == null) {
            return null;
        }
        return (ReadableResource) adObj;
    }

    public ResourceRequest() {
        type = 102;
    }

    /**
     * Valid only if the base checks pass and the resource exists and reports ready.
     */
    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        ReadableResource resource = getResource();
        if (resource == null) {
            return false;
        }
        return resource.isReady();
    }

    /**
     * Consumes the resource and returns true only when it is present and ready; otherwise it
     * returns false and leaves the resource untouched.
     */
    @Override
    public boolean show() {
        ReadableResource resource = getResource();
        if (resource == null) {
            return false;
        }
        if (!resource.isReady()) {
            return false;
        }
        resource.consume();
        return true;
    }

    @Override
    public void release() {
        ReadableResource resource = getResource();
        if (resource == null) {
            return;
        }
    }
}
