/*
 * Final component with no behaviour of its own; it only passes the activity to the base class.
 */
package app.activity2;

import androidx.appcompat.app.AppCompatActivity;

public final class SimpleActivityComponent extends ActivityComponent {

    public SimpleActivityComponent(AppCompatActivity activity) {
        super(activity);
    }
}
