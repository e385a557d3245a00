/*
 * Stand-in for PercentLinearLayout of the Android percent support library (not served by any
 * registry): working replacement, a plain LinearLayout. The code only finds it by id and shows or
 * hides it; percentage layout attributes are not read.
 */
package android.support.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout used as a container.
 */
public class PercentLinearLayout extends LinearLayout {

	public PercentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
