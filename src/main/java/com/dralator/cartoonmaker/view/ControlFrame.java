/*
 * Plain relative-layout container built from code, with no behaviour of its own.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class ControlFrame extends RelativeLayout {

	public ControlFrame (Context context) {
		super(context);
		
	}

}
