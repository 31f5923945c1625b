/*
 * A ViewPager whose swiping can be switched off. When paging is disabled, both interception and
 * touch handling return false, so the pager neither takes gestures from its children nor pages on
 * swipes.
 */
package com.beltezo.rfidlock.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomerViewpager extends ViewPager {

	/**
	 * Starts true, so the pager behaves normally until setPagingEnabled(false) is called.
	 */
	private boolean pagingEnabled = true;

	public CustomerViewpager(Context context) {
		super(context);
	}

	public CustomerViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (pagingEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pagingEnabled) {
			return super.onTouchEvent(event);
		}
		return false;
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}
}
