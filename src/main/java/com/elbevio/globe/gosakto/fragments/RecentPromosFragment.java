/*
 * Shows the user's recently used promos in a list. On create, a request for the user's mobile
 * number is started and the cached copy is loaded into the adapter at once. When the response
 * arrives, its "data" array replaces the adapter rows and overwrites the cache. A failed request
 * either asks the user to log in again, after wiping preferences, or shows a toast. Each JSON
 * entry becomes either a Site or a RecentPromo, chosen by its keyword.
 */
package com.elbevio.globe.gosakto.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.adapters.PromoListFragmentAdapter;
import com.elbevio.globe.gosakto.adapters.RecentPromoAdapter;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.base.BaseLibObject;
import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.login.LoginActivity;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.models.PromoMatrix;
import com.elbevio.globe.gosakto.models.RecentPromo;
import com.elbevio.globe.gosakto.models.Site;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentPromosFragment extends BaseFragment {
    private static final String RECENT_PROMOS_CACHE = "recent_promos";

    /**
     * Created in onCreate rather than onCreateView, so the rows loaded from cache and network
     * persist across view re-creation and are ready when the ListView attaches.
     */
    PromoListFragmentAdapter adapter;
    String sitesFromApi = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RecentPromoAdapter(getActivity());
        // The HTTP callback runs after onCreate returns, so the cached rows loaded next show first
        // and the network result replaces them later.
        refreshRecentPromos();
        loadCachedRecentPromos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.recent_promos_fragment, container, false);
        ListView list = (ListView) content.findViewById(R.id.promo_list_fragment_list);

        list.setAdapter(adapter);

        return content;
    }

    public void refreshRecentPromos() {
        HttpUtil.getRecentPromos(getActivity(), UserDataManager.getMobileNumber(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    if (BaseLibObject.DEBUG) {
                        Log.d(RecentPromosFragment.class.getSimpleName(), "response " + new String(bytes));
                    }

                    JSONObject responseObject = new JSONObject(new String(bytes));
                    JSONArray array;
                    // A missing or JSON-null "data" becomes an empty array, so the list is cleared
                    // and "[]" is cached. Because "[]" is not an empty string, a later cache load
                    // parses it and also ends with a cleared list.
                    if (responseObject.isNull("data")) {
                        array = new JSONArray();
                    } else {
                        array = responseObject.optJSONArray("data");
                    }
                    loadRecentPromos(array);
                    cacheRecentPromos(array.toString());
                    // optString yields an empty string when "sites" is absent.
                    sitesFromApi = responseObject.optString("sites");

                    // loadRecentPromos fills the adapter, then this call refreshes the attached
                    // list.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Skipped when the fragment is not on screen, so no dialog or toast appears for a
                // hidden fragment.
                if(isVisible()) {
                    try {
                        // A null or non-JSON body, or a missing "error" object, throws here or on
                        // the next line and falls to the generic no-internet toast below.
                        JSONObject responseObject = new JSONObject(new String(bytes));
                        String message = responseObject.optJSONObject("error").optString("message");

                        if (message.contains("Invalid hashkey")) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("Message")
                                    .setMessage("There's an error verifying your number. Please login again.")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            globalExit();
                                            // Clearing the preferences removes login data, and the
                                            // next line restores "hasDownloadedPromos". Without
                                            // it, DemoAppFragment would block its buttons and
                                            // download the promo matrix again.
                                            App.getCurrentPreferences().edit().clear().commit();
                                            App.writePref("hasDownloadedPromos", true);

                                            LoginActivity.startActivity(getActivity());
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert);

                            dialog.show();
                        } else {
                            toast(message);
                        }
                    } catch (Exception ex){
                        toast(getResources().getString(R.string.error_no_internet));
                    }
                }
            }
        });
    }

    private void loadCachedRecentPromos() {
        // The cache is read from its own preference store, and the no-argument call switches back
        // so later preference access is unaffected.
        App.switchPref(RECENT_PROMOS_CACHE);
        String arrayString = App.readPrefString(RECENT_PROMOS_CACHE);
        App.switchPref();

        JSONArray array;
        try {
            if (!TextUtils.isEmpty(arrayString)) {
                array = new JSONArray(arrayString);
                loadRecentPromos(array);
            } else {
                // An empty or missing cache empties the list instead of keeping stale rows.
                adapter.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw JSON array string, which loadCachedRecentPromos parses back into rows.
     */
    private void cacheRecentPromos(String recentPromosString) {
        App.switchPref(RECENT_PROMOS_CACHE);
        App.writePref(RECENT_PROMOS_CACHE, recentPromosString);
        App.switchPref();
    }

    /**
     * Rebuilds the adapter from scratch. A Promo is built only to read its keyword: for example
     * "GOUNLI20" becomes a Site, while any other keyword becomes a RecentPromo paired with that
     * keyword's PromoMatrix cursor.
     */
    private void loadRecentPromos(JSONArray array) {
        adapter.clear();
        Promo item;

        for (int x = 0, length = array.length(); x < length; x++) {
            Promo promo = new Promo(array.optJSONObject(x));

            if (promo.keyword.startsWith("GOUNLI")) {
                item = new Site(array.optJSONObject(x));
            } else {
                item = new RecentPromo(array.optJSONObject(x), getObjectCursor(array.optJSONObject(x)));
            }
            adapter.add(item);
        }
    }

    /**
     * Looks up the local promo matrix row matching the entry's "keyword", or an empty keyword when
     * it is absent.
     */
    private Cursor getObjectCursor(JSONObject object) {
        return PromoMatrix.getInstance(getActivity()).getCursorByKeyword(object.optString("keyword"));
    }
}
