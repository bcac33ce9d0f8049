package com.elbevio.globe.gosakto;

import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.fragments.GoUnliAdditionalFragment;

/**
 * Holds GoUnliAdditionalFragment, which reads the free site from this activity's "site" extra.
 */
public class GoUnliLevelTwoActivity extends BaseEmbeddedActivity {

	@Override
	protected BaseFragment setFragment() {
		// No arguments are set, so the intent starting this activity must carry the "site" extra.
		return new GoUnliAdditionalFragment();
	}
}
