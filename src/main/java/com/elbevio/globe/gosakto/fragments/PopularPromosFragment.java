/*
 * Shows a list of popular promos backed by PromoListFragmentAdapter. onCreate starts a network
 * refresh, then fills the adapter at once from a JSON array cached in a separate preference store.
 * Network callbacks run on the main thread after onCreate returns, so the cached list appears
 * first. A successful response then replaces the list and rewrites the cache.
 */
package com.elbevio.globe.gosakto.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.adapters.PromoListFragmentAdapter;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularPromosFragment extends BaseFragment{

    /**
     * Used both as the name of the preference store and as the key inside it.
     */
    private static final String POPULAR_PROMOS_CACHE = "popular_promos";

    PromoListFragmentAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so the refresh and cache loading can fill it before onCreateView
        // attaches it to the list.
        adapter = new PromoListFragmentAdapter(getActivity());

        // updates list in background
        refreshPopularPromos();

        // load cached popular promos for immediate display
        loadCachedPopularPromos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View content = inflater.inflate(R.layout.popular_promos_fragment, container, false);

        ListView list = (ListView) content.findViewById(R.id.promo_list_fragment_list);
        list.setAdapter(adapter);

        return content;
    }
    /**
     * When "data" is absent or JSON null, an empty array is used. The list is cleared and "[]" is
     * cached.
     */
    public void refreshPopularPromos(){
        HttpUtil.getPopularPromos(getActivity(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                JSONArray array;
                try{
                    if(responseBody != null){
                        Log.d(PopularPromosFragment.class.getSimpleName(), "response " + new String(responseBody));

                        JSONObject responseObject = new JSONObject(new String(responseBody));
                        if (responseObject.isNull("data")) {
                            array = new JSONArray();
                        } else {
                            array = responseObject.optJSONArray("data");
                        }

                        // load fetched data
                        loadPopularPromos(array);

                        // cache fetched data
                        cachePopularPromos(array.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The toast is shown only while the fragment is visible.
                if(isVisible()){
                    toast(getResources().getString(R.string.error_no_internet));
                }
            }
        });
    }
    /**
     * Clears first so each load replaces the rows instead of appending to them. Entries are added
     * in array order.
     */
    private void loadPopularPromos(JSONArray array){
        adapter.clear();

        int length = array.length();
        for(int x=0; x<length; x++){
            adapter.add(new Promo(array.optJSONObject(x)));
        }
    }

    /**
     * Switches App's preference store to the cache for one write, then calls switchPref() with no
     * arguments so later App reads and writes do not stay pointed at the cache.
     */
    private void cachePopularPromos(String popularPromosString){
        App.switchPref(POPULAR_PROMOS_CACHE);
        App.writePref(POPULAR_PROMOS_CACHE, popularPromosString);
        App.switchPref();
    }

    /**
     * The read is bracketed by the same switch pair as the write.
     */
    private void loadCachedPopularPromos(){
        App.switchPref(POPULAR_PROMOS_CACHE);
        String arrayString = App.readPrefString(POPULAR_PROMOS_CACHE);
        App.switchPref();

        // If nothing parseable is cached, as on a first run, the JSONException is caught and the
        // list stays empty until the refresh succeeds.
        try {
            JSONArray array = new JSONArray(arrayString);
            loadPopularPromos(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
