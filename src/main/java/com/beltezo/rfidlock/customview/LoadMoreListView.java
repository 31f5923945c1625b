/*
 * A list view with a loading footer that asks a listener for more rows when scrolling stops or
 * flings at the end. The footer is hidden by a negative top padding equal to its measured height.
 * onScroll records whether the last position is visible, and onScrollStateChanged then shows the
 * footer, scrolls to it and notifies. loadMoreComplete hides the footer again and clears the
 * loading flag.
 */
package com.beltezo.rfidlock.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.beltezo.rfidlock.R;

public class LoadMoreListView extends ListView implements AbsListView
		.OnScrollListener {

	private OnLoadingMoreListener listener;
	private int footerHeight;
	private boolean loading = false;
	private boolean lastItemVisible;
	private View footerView;

	public LoadMoreListView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor adds the footer and registers the scroll listener; the one-argument
	 * constructor sets up neither.
	 */
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooterView();
		setOnScrollListener(this);
	}

	private void initFooterView() {
		footerView = View.inflate(getContext(), R.layout
				.item_listview_loading_more, null);
		footerView.measure(0, 0);
		footerHeight = footerView.getMeasuredHeight();
		// A top padding of minus the height, for example -60 for a 60 pixel footer, moves it fully
		// out of view.
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView);
	}

	public void loadMore() {
		// The loading flag stops repeated calls from reshowing the footer, and it blocks
		// scroll-triggered loads until loadMoreComplete runs.
		if (!loading) {
			footerView.setPadding(0, 0, 0, 0);
			loading = true;
		}
	}

	public void loadMoreComplete() {
		footerView.setPadding(0, -footerHeight, 0, 0);
		loading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int
			visibleItemCount, int totalItemCount) {
		if (this.getLastVisiblePosition() == totalItemCount - 1) {
			lastItemVisible = true;
		} else {
			lastItemVisible = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			// Needs the last row to be visible at the moment scrolling settles, so a load fires
			// once per arrival at the end, not on every scroll.
			if (lastItemVisible && !loading) {
				loading = true;
				footerView.setPadding(0, 0, 0, 0);
				setSelection(getCount());
				if (listener != null) {
					listener.onLoadingMore();
				}
			}
		}
	}

	public void setOnRefreshListener(OnLoadingMoreListener
											 listener) {
		this.listener = listener;
	}

	public interface OnLoadingMoreListener {
		void onLoadingMore();
	}
}
