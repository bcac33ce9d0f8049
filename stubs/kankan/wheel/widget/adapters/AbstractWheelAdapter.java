// Stand-in for the kankan wheel widget's AbstractWheelAdapter: hands a WheelView the row views and
// tells the wheels showing it when its data changed.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelAdapter {

    private final List<DataSetObserver> observers = new ArrayList<>();

    public abstract int getItemsCount();

    /** The row view for index, reusing cachedView (a row this adapter made before) when not null. */
    public abstract View getItem(int index, View cachedView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
