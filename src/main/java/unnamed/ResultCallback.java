/*
 * Single-method callback that receives a MessageData result.
 */
package unnamed;

public interface ResultCallback {


    void onResult(MessageData data);

}
