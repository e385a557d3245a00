package com.lormelia.motiereader.tab.select;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormelia.motiereader.fragement.ClassifyPage;

/**
 * Makes the pages of the selection tab's pager: page {@code position} is a ClassifyPage with
 * argument "key" = position.
 */
public class SuperAwesomeCardFragment {

	public static Fragment newInstance(int position) {
		ClassifyPage page = new ClassifyPage();
		Bundle b = new Bundle();
		b.putInt("key", position);
		page.setArguments(b);
		return page;
	}
}
