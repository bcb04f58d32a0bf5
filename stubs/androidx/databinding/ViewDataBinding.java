/*
 * Stand-in for the data binding runtime's ViewDataBinding (androidx.databinding:databinding-runtime
 * is not served here): the type a DataBinderMapper returns; no bindings of this app extend it.
 */
package androidx.databinding;

/**
 * Empty here, unlike the runtime class, which holds the root view and runs pending bindings.
 */
public abstract class ViewDataBinding {
}
