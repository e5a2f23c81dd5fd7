/*
 * Single-method callback that receives a string result from the bridge.
 */
package qld.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
