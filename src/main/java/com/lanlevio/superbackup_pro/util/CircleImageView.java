/*
 * Exposes the library's circular image view in this package without adding behaviour; each
 * constructor passes its arguments straight to the matching library constructor.
 */
package com.lanlevio.superbackup_pro.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round profile picture view of the drawer, as the circleimageview library draws it.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this form, so the view's XML attributes reach the library.
	 */
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
