/*
 * Stand-in for the data binding runtime's DataBindingComponent (androidx.databinding:databinding-runtime
 * is not served here): the component handed to a DataBinderMapper, with no members of its own.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
