/*
 * Binds Promo items to list rows that show price, keyword, duration, and call, text and data
 * amounts, each amount with an on or off icon. getView inflates a row once, keeps its child views
 * in a ViewHolder stored as the row's tag, and rebinds that holder when the row is recycled. Each
 * row's subscribe button gets one listener when the row is inflated. Every bind points that
 * listener at the current Promo, so a click always subscribes to the promo the row shows.
 * Subclasses can supply their own listener through getSubscribeListener.
 */
package com.elbevio.globe.gosakto.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.SubscribeActivity;
import com.elbevio.globe.gosakto.models.Promo;

public class PromoListFragmentAdapter extends ArrayAdapter<Promo> {

    /**
     * Fallback labels shown in place of an amount that is "0" or "none". They are built once per
     * adapter and shared by all rows. This one is created at the field; the other two are created
     * in the constructor, which colours all three.
     */
    SpannableString noTextString = new SpannableString("0 text");
    SpannableString noCallString;
    SpannableString noDataString;

    /**
     * Passes 0 as the layout resource because getView is overridden and inflates its own layout.
     */
    public PromoListFragmentAdapter(Context context) {
        super(context, 0);

        // Colours the whole label, from 0 to its length, with the inactive colour.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at either end.
        noTextString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(
                R.color.promo_list_fragment_inactive_promo)), 0, noTextString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        noDataString = new SpannableString("0MB");
        noDataString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(
                R.color.promo_list_fragment_inactive_promo)), 0, noDataString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        noCallString = new SpannableString("0 min");
        noCallString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(
                R.color.promo_list_fragment_inactive_promo)), 0, noCallString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Check if convertView is null
        if (convertView == null) {
            // Inflate layout
            convertView = LayoutInflater.from(getContext()).inflate(
                                    R.layout.promo_list_fragment_list_item, parent, false);

            // Create ViewHolder object
            holder = new ViewHolder(convertView, getSubscribeListener());
            // The tag is how a recycled row gets its holder back in the else branch. Without it,
            // the cast there would read null.
            convertView.setTag(holder);
            // The listener is attached only once per inflated row. Recycled rows keep it, and only
            // its promo is changed on each bind.
            convertView.findViewById(R.id.promo_list_fragment_subscribe).setOnClickListener(
                    holder.listener);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Get promo item
        Promo promo = getItem(position);

        // Set Promo Object for SubscribeListener
        holder.listener.setPromo(promo);

        // Configure views
        holder.denomination.setText("P" + promo.amount);

        // Only a keyword of exactly "1" is shown as "Unli"; any other keyword is shown unchanged.
        String keywordText = promo.keyword.equals("1") ? "Unli" : promo.keyword;
        holder.keyword.setText(keywordText);

        // For example, duration "1" gives "1 day" and "3" gives "3 days"; only the exact string
        // "1" is singular.
        holder.duration.setText(promo.duration + (promo.duration.equals("1") ? " day" : " days"));

        // Handle other amounts
        String amount;

        // The amount string is both the value tested and the text shown when active. The same
        // pattern repeats for text and data, each with its own icons and fallback label.
        amount = promo.getCallAmountWithUnitShort();
        toggleIconView(amount, holder.call, holder.callIcon,
                                R.drawable.ic_promo_list_item_call_off,
                                R.drawable.ic_promo_list_item_call_on, amount, noCallString);

        amount = promo.getTextAmountWithUnitShort();
        toggleIconView(amount, holder.text, holder.textIcon,
                                R.drawable.ic_promo_list_item_text_off,
                                R.drawable.ic_promo_list_item_text_on, amount, noTextString);

        amount = promo.getDataAmountWithUnitShort();
        toggleIconView(amount, holder.data, holder.dataIcon,
                                R.drawable.ic_promo_list_item_data_off,
                                R.drawable.ic_promo_list_item_data_on, amount, noDataString);

        holder.additionalSites.setText("ADDITIONAL SITES:");

        return convertView;
    }

    /**
     * Factory hook, called once per inflated row. RecentPromoAdapter overrides it so the promo
     * name is also passed when subscribing.
     */
    protected SubscribeListener getSubscribeListener() {
        return new SubscribeListener();
    }

    /**
     * One instance per row view, reused across binds. promo holds the item last bound to that row,
     * since getView sets it before returning the row.
     */
    public class SubscribeListener implements View.OnClickListener {

        Promo promo;

        @Override
        public void onClick(View v) {
            SubscribeActivity.startActivity(getContext(), promo);
        }

        public void setPromo(Promo promo) {
            this.promo = promo;
        }

    }

    private void toggleIconViewForNewAPI() {
    }

    /**
     * Picks the on state when num is anything other than "0" or "none". For example, "0" shows the
     * off icon and the grey fallback label. num must not be null, because equals is called on it.
     */
    private void toggleIconView(String num, TextView view, ImageView icon,
                                int iconOff, int iconOn,
                                CharSequence on, SpannableString off) {
        if (!num.equals("0") && !num.equals("none")) {
            configureText(view, icon, iconOn, on);
        } else {
            configureText(view, icon, iconOff, off);
        }
    }

    /**
     * Upper-casing uses the default locale, which is the lint warning suppressed here. The colour
     * span of the fallback labels is copied onto the upper-cased text.
     */
    @SuppressLint("DefaultLocale")
    private void configureText(TextView tv, ImageView iv,
                               int drawableTopResId, CharSequence text) {
        SpannableString upper = new SpannableString(text.toString().toUpperCase());
        // Upper-casing builds a new string without spans, so spans are copied back only when the
        // source had any. For example, the fallback "0 min" becomes "0 MIN", with the grey span
        // covering offsets 0 to 5.
        if (text instanceof Spanned)
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), null, upper, 0);
        tv.setText(upper);
        // drawableTopResId is set as the ImageView's image, not as a compound drawable on the
        // TextView.
        iv.setImageResource(drawableTopResId);
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row. The six _site
     * fields are looked up here but set only by RecentPromoAdapter.
     */
    public class ViewHolder {
        public TextView denomination;
        public TextView duration;
        public TextView keyword;
        public TextView call;
        public TextView text;
        public TextView data;
        public ImageView dataIcon;
        public ImageView textIcon;
        public ImageView callIcon;
        public TextView additionalSites;
        public ImageView _site_1, _site_2, _site_3, _site_4, _site_5, _site_6;
        public SubscribeListener listener;

        public ViewHolder(View convertView, SubscribeListener listener) {

            denomination = (TextView) convertView.findViewById(R.id.promo_list_fragment_denomination);
            duration = (TextView) convertView.findViewById(R.id.promo_list_fragment_duration);

            keyword = (TextView) convertView.findViewById(R.id.promo_list_fragment_keyword);
            call = (TextView) convertView.findViewById(R.id.promo_list_fragment_call);
            text = (TextView) convertView.findViewById(R.id.promo_list_fragment_text);
            data = (TextView) convertView.findViewById(R.id.promo_list_fragment_data);

            dataIcon = (ImageView) convertView.findViewById(R.id.promo_list_fragment_data_icon);
            textIcon = (ImageView) convertView.findViewById(R.id.promo_list_fragment_text_icon);
            callIcon = (ImageView) convertView.findViewById(R.id.promo_list_fragment_call_icon);
            additionalSites = (TextView) convertView.findViewById(R.id.promo_list_fragment_additional_sites_label);

            _site_1 = (ImageView) convertView.findViewById(R.id.site_icon_1);
            _site_2 = (ImageView) convertView.findViewById(R.id.site_icon_2);
            _site_3 = (ImageView) convertView.findViewById(R.id.site_icon_3);
            _site_4 = (ImageView) convertView.findViewById(R.id.site_icon_4);
            _site_5 = (ImageView) convertView.findViewById(R.id.site_icon_5);
            _site_6 = (ImageView) convertView.findViewById(R.id.site_icon_6);

            this.listener = listener;
        }

    }
}
