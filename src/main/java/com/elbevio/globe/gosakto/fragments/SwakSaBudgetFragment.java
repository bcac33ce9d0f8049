/*
 * Lists the promos that fit a spending budget chosen from a spinner of fixed peso amounts. The
 * spinner holds bare numbers and shows them as prices. The initial selection and each later pick
 * call refreshList, which replaces the list contents with PromoMatrix's promos for that amount.
 */
package com.elbevio.globe.gosakto.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.adapters.PromoListFragmentAdapter;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.models.PromoMatrix;
import com.elbevio.globe.gosakto.utils.FontLoader;

import java.util.Arrays;

public class SwakSaBudgetFragment extends BaseFragment implements Spinner.OnItemSelectedListener{
    PromoListFragmentAdapter adapter;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.swak_sa_budget_fragment, container, false);
        ListView list = (ListView) content.findViewById(R.id.promo_list_fragment_list);
        adapter = new PromoListFragmentAdapter(getActivity());
        list.setAdapter(adapter);

        Spinner spinner = (Spinner) content.findViewById(R.id.promo_list_fragment_spinner);
        // Both overrides only change how an item is shown, so getItem still returns the bare
        // string such as "25" that refreshList passes to PromoMatrix.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Formats "25" as "P25.00". The font is applied to every recycled view as well.
                tv.setText("P" + getItem(position) + ".00");
                FontLoader.loadFont(tv, "flux_normal.otf");
                return tv;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
                tv.setText("P" + getItem(position) + ".00");
                FontLoader.loadFont(tv, "flux_normal.otf");
                return tv;
            }
        };
        spinnerAdapter.addAll(Arrays.asList("10", "25", "30", "50", "100", "250", "500"));
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);

        // Fills the list for the first amount, "10", before any user selection.
        refreshList((String) spinner.getSelectedItem());

        return content;
    }

    /**
     * Clears first so the rows for a new amount are not appended to those for the previous one.
     */
    private void refreshList(String amount) {
        adapter.clear();
        adapter.addAll(Arrays.asList(PromoMatrix.getInstance(getActivity()).getSwakSaBudgetPromoArray(amount)));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The selected item is the bare amount string, not the "P…" label shown.
        refreshList((String) adapterView.getAdapter().getItem(i));
    }

    @Override public void onNothingSelected(AdapterView<?> adapterView) { }
}
