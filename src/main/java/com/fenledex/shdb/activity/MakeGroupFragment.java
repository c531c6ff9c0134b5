/*
 * Fragment that only inflates fragment_makegroup; initView sets nothing up.
 */
package com.fenledex.shdb.activity;

import com.fenledex.shdb.R;
import com.fenledex.shdb.base.EUFragment;

public class MakeGroupFragment extends EUFragment {

	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_makegroup;
	}

	@Override
	protected void initView() {

	}

}
