package com.elbevio.globe.gosakto;

import android.os.Bundle;

import com.elbevio.globe.gosakto.base.BaseActivity;
import com.elbevio.globe.gosakto.base.BaseFragment;

/**
 * The Class BaseEmbeddedActivity. Serves as base activity for activities that holds a single fragment.
 */
public class BaseEmbeddedActivity extends BaseActivity {
	
	/** The Constant TAG. */
	public static String TAG = "baseEmbeddedActivity";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v7.app.AppCompatActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseFragment fragment = setFragment();
		
		// After a recreation the fragment manager restores the tagged fragment, so a second copy
		// is added only when none exists under TAG.
		if (fragment != null && getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, TAG).commit();
		}
	}

	/**
	 * Sets the fragment.
	 * 
	 * @return the base fragment
	 */
	protected BaseFragment setFragment() {
		return null;
	}
	
	/**
	 * Gets the fragment.
	 * 
	 * @return the fragment
	 */
	protected BaseFragment getFragment() {
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(TAG);
		
		// Creates and adds the fragment lazily when none is attached, so it can be called before
		// onCreate has added it.
		if(fragment == null) {
			fragment = setFragment();
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, TAG).commit();
			}
		}
		
		return fragment;
	}

}
