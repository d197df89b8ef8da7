/*
 * An image view that acts as a checkbox: it keeps a checked flag and shows the on or off drawable
 * to match, swapping the image whenever the flag is set. It also holds an integer element id,
 * which starts at zero and does not affect drawing.
 */
package com.ralnetra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnetra.R;

public class MyCheckBoxView extends ImageView {

	private int mElementId;

	private boolean mChecked = false;

	public MyCheckBoxView(Context context) {
		super(context);
		mElementId = 0;
		// Sets the unchecked image at creation, so the view shows a box before any setChecked
		// call.
		refreshState();
	}

	public MyCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mElementId = 0;
		refreshState();
	}

	public MyCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mElementId = 0;
		refreshState();
	}

	/**
	 * @return the mElementId
	 */
	public int getElementId() {
		return mElementId;
	}

	/**
	 * @return the mChecked
	 */
	public boolean isChecked() {
		return mChecked;
	}

	private void refreshState() {
		if(this.mChecked) {
			this.setImageResource(R.drawable.btn_check_on);
		}else {
			this.setImageResource(R.drawable.btn_check_off);
		}
		this.invalidate();
	}

	/**
	 * @param checked the mChecked to set
	 */
	public void setChecked(boolean checked) {
		this.mChecked = checked;
		// Reloads the drawable even when the value is unchanged.
		refreshState();
	}

	/**
	 * @param elementId the mElementId to set
	 */
	public void setElementId(int elementId) {
		this.mElementId = elementId;
	}
}
