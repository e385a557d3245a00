package com.lormelia.motiereader.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormelia.motiereader.LormeliaBaseFragment;
import com.lormelia.motiereader.R;

/**
 * "选书" (choose books) page of the old home pager: shows the mt_select_fragment layout. Nothing in
 * the code says what fills it.
 */
public class SelectBookFragement extends LormeliaBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mt_select_fragment, null, false);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
	}
}
