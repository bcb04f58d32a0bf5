/*
 * Callback that receives one value of type T through onValue.
 */
package app.callback;

public interface ReturnValueCallback<T> {
    void onValue(T t);
}
