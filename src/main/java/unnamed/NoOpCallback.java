/*
 * TaskCallback whose start, complete and cancel hooks all do nothing.
 */
package unnamed;

class NoOpCallback implements TaskCallback {
    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onCancel() {

    }
}
