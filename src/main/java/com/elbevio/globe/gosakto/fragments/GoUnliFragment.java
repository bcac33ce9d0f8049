/*
 * Shows a list of eight sites below a header message. Tapping a site row stores a site name and
 * keyword in MainActivity's static state and opens the next screen with the extras "flag", "site"
 * and "KEYWORD". The first seven rows open GoUnliLevelTwoActivity and the last row opens
 * SubscribeActivity. The adapter fills its rows from UnliSites in declaration order. onItemClick
 * maps row positions to keywords by hard-coded case numbers, so the enum order and the switch
 * cases must stay aligned. The header view shifts every ListView position up by one.
 */
package com.elbevio.globe.gosakto.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elbevio.globe.gosakto.GoUnliLevelTwoActivity;
import com.elbevio.globe.gosakto.MainActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.SubscribeActivity;
import com.elbevio.globe.gosakto.base.BaseFragment;

import java.util.Arrays;

@SuppressLint("NewApi")
public class GoUnliFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = GoUnliFragment.class.getSimpleName();

    /**
     * The menu list, bound in onCreateView. The inflater parameter there is also named container,
     * so the field is reached through this.container.
     */
    ListView container;

    TextView tv;
    /**
     * Created in onCreate, before any view exists, so it is ready when onCreateView attaches it to
     * the list.
     */
    MenuAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new MenuAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate fragment base view
        View content = inflater.inflate(R.layout.gounli_fragment, container, false);

        // Fetch list header
        View listHeader = inflater.inflate(R.layout.go_unli_message, null);

        // Configure menu list view
        this.container = (ListView) content.findViewById(R.id.gounli_fragment_list);
        this.container.setOnItemClickListener(this);
        // The header is added before setAdapter because older platform ListViews only accept
        // header views before an adapter is set.
        this.container.addHeaderView(listHeader);
        this.container.setAdapter(mAdapter);

        return content;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // decrement position because of header
        position--;

        // The guard keeps -1 from indexing values()[-1], which would throw
        // ArrayIndexOutOfBoundsException. With -1, no switch case matches, so tapping the header
        // does nothing.
        if (position >= 0) {
            Log.d(TAG, "SELECTED: " + UnliSites.values()[position]);
        }

        // Each case number is the ordinal of the matching UnliSites constant that the adapter
        // shows at that row.
        switch (position) {
            case 0:
                proceedToAddons("GOUNLI25FB", "Facebook", 1);
                break;

            case 1:
                proceedToAddons("GOUNLI25V", "Viber", 1);
                break;

            case 2:
                proceedToAddons("GOUNLI25IG", "Instagram", 2);
                break;

            case 3:
                proceedToAddons("GOUNLI25T", "Twitter", 3);
                break;

            case 4:
                proceedToAddons("GOUNLI25G", "Google", 4);
                break;

            case 5:
                proceedToAddons("GOUNLI25Y", "Yahoo!", 5);
                break;

            case 6:
                proceedToAddons("GOUNLI25W", "WeChat", 6);
                break;

            // Foursquare skips the add-on screen and opens SubscribeActivity directly with the
            // same three extras.
            case 7:
                Intent intent = new Intent(getActivity(), SubscribeActivity.class);
                String key = "GOUNLI25F";
                // The level and key are written to MainActivity's statics and then read back for
                // the extras, so both places hold the same values.
                MainActivity.setLevel("Foursquare");
                MainActivity.setLevelOneKey(key);
                intent.putExtra("flag", true);
                intent.putExtra("site", MainActivity.getLevel());
                intent.putExtra("KEYWORD", MainActivity.getLevelOneKey());
                startActivity(intent);

                break;
        }
    }

    /**
     * Records the site name and keyword in MainActivity before launching GoUnliLevelTwoActivity,
     * so the next screen can read them from the statics or from the intent extras.
     */
    public void proceedToAddons(String key, String level, int position) {
        MainActivity.setLevel(level);
        MainActivity.setLevelOneKey(key);

        Intent intentAddons = new Intent(getActivity(), GoUnliLevelTwoActivity.class);
        intentAddons.putExtra("flag", true);
        intentAddons.putExtra("site", MainActivity.getLevel());
        intentAddons.putExtra("KEYWORD", MainActivity.getLevelOneKey());
        startActivity(intentAddons);
    }

    /**
     * One row per UnliSites constant. The sliding_menu_item layout's root must be a TextView,
     * because getView casts the view that super returns.
     */
    private class MenuAdapter extends ArrayAdapter<UnliSites> {

        public MenuAdapter(Context context){
            super(context, R.layout.sliding_menu_item);
            // ArrayAdapter.addAll needs API level 11 or later, which the class-level NewApi lint
            // suppression covers.
            addAll(Arrays.asList(UnliSites.values()));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or recycles the row and sets the enum name as its text. The
            // text is then replaced by formatTextView.
            TextView tv = (TextView) super.getView(position, convertView, parent);

            // ListView passes adapter positions to getView, so there is no header offset here,
            // unlike in onItemClick.
            switch (UnliSites.values()[position]) {

                case FACEBOOK:
                    formatTextView(position, tv, R.string.sites_facebook, R.color.gounli_text_color, R.drawable.ic_listview_colored_facebook);
                    break;
                case VIBER:
                    formatTextView(position, tv, R.string.sites_viber, R.color.gounli_text_color, R.drawable.ic_listview_colored_viber);
                    break;
                case INSTAGRAM:
                    formatTextView(position, tv, R.string.sites_instagram, R.color.gounli_text_color, R.drawable.ic_listview_colored_instagram);
                    break;
                case TWITTER:
                    formatTextView(position, tv, R.string.sites_twitter, R.color.gounli_text_color, R.drawable.ic_listview_colored_twitter);
                    break;
                case GOOGLEZONE:
                    formatTextView(position, tv, R.string.sites_googlezone, R.color.gounli_text_color, R.drawable.ic_listview_colored_google);
                    break;
                case YAHOO:
                    formatTextView(position, tv, R.string.sites_yahoo, R.color.gounli_text_color, R.drawable.ic_listview_colored_yahoo);
                    break;
                case WECHAT:
                    formatTextView(position, tv, R.string.sites_wechat, R.color.gounli_text_color, R.drawable.ic_listview_colored_wechat);
                    break;
                case FOURSQUARE:
                    formatTextView(position, tv, R.string.sites_foursquare, R.color.gounli_text_color, R.drawable.ic_listview_colored_foursquare);
                    break;
            }

            return tv;
        }

        /**
         * setCompoundDrawables only draws drawables that have bounds, so each drawable gets
         * explicit bounds before it is attached.
         */
        private void formatTextView(int position, TextView tv, int ResId, int Color, int DrawableResId) {
            Resources res = getContext().getResources();

            tv.setText(res.getText(ResId));
            tv.setTextColor(res.getColor(Color));
            tv.setBackgroundDrawable(res.getDrawable(R.drawable.selection_background));

            // getResources() here belongs to the enclosing fragment, while res comes from the
            // adapter's context. Both resolve the same app resources.
            Drawable left = getResources().getDrawable(DrawableResId);
            Drawable right = getResources().getDrawable(R.drawable.selection_arrow);
            int leftHeight = getResources().getDimensionPixelSize(R.dimen.subscribe_icon_size);
            int leftWidth = getResources().getDimensionPixelSize(R.dimen.subscribe_icon_size);
            int rightHeight = getResources().getDimensionPixelSize(R.dimen.gounli_arrow_height);
            int rightWidth = getResources().getDimensionPixelSize(R.dimen.gounli_arrow_width);
            // The site icon is drawn at twice subscribe_icon_size on each side. For example, a 24
            // px dimension gives a 48×48 icon.
            left.setBounds(0, 0, leftWidth * 2, leftHeight * 2);
            right.setBounds(0, 0, rightWidth, rightHeight);
            tv.setCompoundDrawables(left, null, right, null);
            tv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.wheel_item_padding));
        }
    }

    /**
     * The declaration order sets the row order and the indices that onItemClick switches on.
     */
    private enum UnliSites {
        FACEBOOK, VIBER, INSTAGRAM, TWITTER, GOOGLEZONE, YAHOO, WECHAT, FOURSQUARE;
    }
}
