package com.telnelia.vsofopay;

import android.content.Context;

/**
 * Looks up the host app's resource ids by name (through ResourceHelper), so the SDK needs no
 * compile-time R. Each method returns -1 when the name is missing.
 */
class ResourceLookup {

	static int getLayoutId(Context context, String name) {
		return ResourceHelper.getInstance(context).getLayout(name);
	}

	static int getId(Context context, String name) {
		return ResourceHelper.getInstance(context).getId(name);
	}

	static int getStringId(Context context, String name) {
		return ResourceHelper.getInstance(context).getString(name);
	}

	static int getStyleId(Context context, String name) {
		return ResourceHelper.getInstance(context).getStyle(name);
	}
}
