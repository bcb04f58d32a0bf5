/*
 * Single-method generic callback that hands one result value of type T to its receiver.
 */
package app.callback;

public interface ResultCallback<T> {
	void onResult(T param);
}
