/*
 * Shows one promo screen at a time in the content area, swapping fragments through showScreen. At
 * start, boolean extras choose the screen, and the options menu built from SCREENS calls the same
 * swap. The static flag, level and keyword fields are shared by every instance and outlive any one
 * activity: one screen sets them through the setters and another reads them back later.
 */
package com.elbevio.globe.gosakto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elbevio.globe.gosakto.base.BaseActivity;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.fragments.GoUnliFragment;
import com.elbevio.globe.gosakto.fragments.PopularPromosFragment;
import com.elbevio.globe.gosakto.fragments.RecentPromosFragment;
import com.elbevio.globe.gosakto.fragments.SwakSaBudgetFragment;
import com.elbevio.globe.gosakto.models.Promo;
import com.elbevio.globe.gosakto.promobuilder.PromoBuilderFragment;

/**
 * Hosts the promo screens: the one its extras ask for (the promo builder by default), and a menu
 * of the screens that switches between them.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Extra keys read in onCreate. A true value picks that screen, and they are checked GoUnli
	 * first, then Swak, then Popular.
	 */
	public static final String BUNDLE_KEY_SCREEN_SWAK = "screenSwak";
	public static final String BUNDLE_KEY_SCREEN_POPULAR = "screenPopular";
	public static final String BUNDLE_KEY_SCREEN_GOUNLI = "screenGoUnli";

	/** The screen menu's labels, in menu order; each label's id is also its item id. */
	private static final int[] SCREENS = { R.string.sliding_menu_promo_builder, R.string.sliding_menu_swak,
			R.string.sliding_menu_popular, R.string.sliding_menu_recent, R.string.sliding_menu_gounli };

	/** Set when an unli-site promo is being subscribed to. */
	private static boolean flag;
	/** The unli site picked on the GoUnli screen and its keyword. */
	private static String level, levelOneKey;

	/**
	 * With a null bundle no screen extra is present, so the promo builder opens.
	 */
	public static void startActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, MainActivity.class);
		if (bundle != null)
			intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** Opens the promo builder with the promo's wheels set. */
	public static void startActivity(BaseFragment fragment, Promo promo) {
		Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
		intent.putExtra("BUNDLE", promo);
		fragment.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Example: extras with both screenSwak and screenPopular true open Swak, because each test
		// stops at the first true value. Extras with none set open the promo builder.
		showScreen(intent.getBooleanExtra(BUNDLE_KEY_SCREEN_GOUNLI, false) ? R.string.sliding_menu_gounli
				: intent.getBooleanExtra(BUNDLE_KEY_SCREEN_SWAK, false) ? R.string.sliding_menu_swak
				: intent.getBooleanExtra(BUNDLE_KEY_SCREEN_POPULAR, false) ? R.string.sliding_menu_popular
				: R.string.sliding_menu_promo_builder);
	}

	private void showScreen(int screen) {
		// Any id that matches no case falls to a fresh PromoBuilderFragment. This includes the
		// promo builder's own label.
		BaseFragment fragment = screen == R.string.sliding_menu_swak ? new SwakSaBudgetFragment()
				: screen == R.string.sliding_menu_popular ? new PopularPromosFragment()
				: screen == R.string.sliding_menu_recent ? new RecentPromosFragment()
				: screen == R.string.sliding_menu_gounli ? new GoUnliFragment()
				: PromoBuilderFragment.newInstance();
		// replace drops whatever fragment is in the content area, so switching screens never
		// stacks them. Without addToBackStack, Back leaves the activity rather than going to the
		// previous screen.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The label resource id serves as both item id and title, so onOptionsItemSelected can
		// pass the id straight to showScreen.
		for (int screen : SCREENS)
			menu.add(Menu.NONE, screen, Menu.NONE, screen);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		for (int screen : SCREENS) {
			if (item.getItemId() == screen) {
				showScreen(screen);
				return true;
			}
		}
		// An item whose id is not in SCREENS goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	public static boolean getFlag() {
		return flag;
	}

	public static void setFlag(boolean flag) {
		MainActivity.flag = flag;
	}

	public static String getLevel() {
		return level;
	}

	public static void setLevel(String level) {
		MainActivity.level = level;
	}

	public static String getLevelOneKey() {
		return levelOneKey;
	}

	public static void setLevelOneKey(String levelOneKey) {
		MainActivity.levelOneKey = levelOneKey;
	}
}
