/*
 * Supplies a wheel widget with one-line text items from an internal string list, drawing the item
 * at the selected index in white and every other item in black. Callers fill it with addAll, and
 * getItem then builds or reuses each item view. getItem tags the view with its index, sets its
 * text and styles it in configureTextView, which reads that tag back to pick the colour.
 * setSelectedIndex stores a new index and asks the wheel to redraw, so the colours follow the
 * selection.
 */
package com.elbevio.globe.gosakto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbevio.globe.gosakto.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class TextWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * Holds a reference to the list last passed to addAll; clear leaves it untouched, so
     * getCurrentDenominationList still returns it afterwards.
     */
    private List<String> listOfEntries;
    private int gravity = Gravity.CENTER;
    /**
     * Source of item count and text; addAll appends, so two calls of three entries each give six
     * items.
     */
    private ArrayList<String> array;
    private Context context;
    /**
     * Starts at 0, so the first item is drawn white until setSelectedIndex is called.
     */
    private int selectedIndex;

    public TextWheelAdapter(Context context) {
        super(context);
        this.context = context;
        array = new ArrayList<>();
        selectedIndex=0;

    }

    public void addAll(List<String> entries) {
        listOfEntries = entries;
        array.addAll(entries);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    protected void configureTextView(TextView labelView) {
        // Needs getItem to have tagged the view with its index first, because the Integer tag is
        // unboxed here to compare with selectedIndex.
        labelView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        labelView.setGravity(gravity);
        labelView.setTextSize(context.getResources().getInteger(R.integer.wheel_text_size));
        labelView.setLines(1);
        // The selected item is drawn in white, all others in black
        labelView.setTextColor(
                ((int)labelView.getTag()) ==selectedIndex?Color.WHITE:Color.BLACK
        );

        // Read from a dimension resource in pixels and applied equally on all four sides.
        int p = context.getResources().getDimensionPixelSize(R.dimen.wheel_item_padding);
        labelView.setPadding(p,p,p,p);
    }

    public List<String> getCurrentDenominationList() {
        return listOfEntries;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Makes the wheel rebuild its item views, which reruns configureTextView and moves the
        // white colour to the new index.
        notifyDataChangedEvent();
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {

        View view = null;
        // Out-of-range indexes return null, which keeps getItemText from reading past the end of
        // the list.
        if (index >= 0 && index < getItemsCount()) {
            if (cachedView == null) {
                // Create a new view
                cachedView = getView(itemResourceId, parent);

            }
            // Must precede configureTextView; a reused view gets its new index here, replacing the
            // stale tag from its previous position.
            cachedView.setTag(index);
            TextView textView = getTextView(cachedView, itemTextResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);
                if (text == null) {
                    text = "";
                }
                textView.setText(text);

                // Styling is applied only to plain TextView items made in getView, not to views
                // inflated from a layout.
                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView);
                }

            }
            view = cachedView;
        }
        return view;
    }

    private View getView(int layoutResourceId, ViewGroup parent) {
        switch (layoutResourceId) {
            case 0:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            default:
                return inflater.inflate(layoutResourceId, parent, false);
        }
    }

    private TextView getTextView(View view, int textResource) {
        TextView text = null;
        try {
            // An ID of 0 means the item view is itself the label; otherwise the label is looked up
            // inside it, and a match that is not a TextView becomes an IllegalStateException.
            if (textResource == 0 && view instanceof TextView) {
                text = (TextView) view;
            } else if (textResource != 0) {
                text = (TextView) view.findViewById(textResource);
            }
        } catch (ClassCastException e) {
            Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return text;
    }

    public void clear() {
        array.clear();
    }

    @Override
    public int getItemsCount() {
        return array.size();
    }

    @Override
    public CharSequence getItemText(int i) {
        return array.get(i);
    }
}
