package com.lormelia.motiereader.tab.select;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormelia.motiereader.fragement.ClassifyPage;
import com.lormelia.motiereader.fragement.RankFragement;

/**
 * Makes the pages of the selection tab's pager: page {@code position} is a ClassifyPage with
 * argument "key" = position, except the rank page (2), which is the RankFragement the channel
 * switch flushes ("rank_flush_flag").
 */
public class SuperAwesomeCardFragment {

	public static Fragment newInstance(int position) {
		if (position == 2) {
			return new RankFragement();
		}
		ClassifyPage page = new ClassifyPage();
		Bundle b = new Bundle();
		b.putInt("key", position);
		page.setArguments(b);
		return page;
	}
}
