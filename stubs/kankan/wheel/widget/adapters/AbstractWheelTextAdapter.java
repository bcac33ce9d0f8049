// Stand-in for the kankan wheel widget's AbstractWheelTextAdapter: the base of adapters whose rows
// show a text per item, either in a plain TextView made in code or in a TextView of an item layout.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    /** Item "resource" meaning a plain TextView made in code instead of an inflated layout. */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    protected LayoutInflater inflater;
    /** Layout of a row, or TEXT_VIEW_ITEM_RESOURCE. */
    protected int itemResourceId;
    /** Id of the row's TextView inside itemResourceId, or 0 when the row itself is the TextView. */
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
    }

    protected abstract CharSequence getItemText(int index);

    /** Styles a plain TextView row; the base leaves it as made. */
    protected void configureTextView(TextView view) {
    }
}
