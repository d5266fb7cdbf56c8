package com.garvirio.util2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when scrolling gets within visibleThreshold items of the end; the first call
 * receives page 2.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
	// The minimum amount of items to have below your current scroll position

	private int visibleThreshold = 5;
	int visibleItemCount;
	int totalItemCount;

	int firstVisibleItem;

	private int currentPage = 1;
	// The total number of items in the dataset after the last load

	private int previousTotalItemCount = 0;
	// True if we are still waiting for the last set of data to load.

	private boolean loading = true;
	private LinearLayoutManager layoutManager;

	public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
		this.layoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

		super.onScrolled(recyclerView, dx, dy);

		visibleItemCount = recyclerView.getChildCount();

		totalItemCount = layoutManager.getItemCount();

		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

		// Fewer items than after the last load: the list was started over, and so is paging.
		if (totalItemCount < previousTotalItemCount) {
			currentPage = 1;
			previousTotalItemCount = totalItemCount;
			loading = totalItemCount == 0;
		}
		// The loading state clears only when the item count grows. If a load adds nothing,
		// onLoadMore is never called again.
		if (loading) {
			if (totalItemCount > previousTotalItemCount) {
				loading = false;
				previousTotalItemCount = totalItemCount;
			}
		}
		// Example: 20 items, 6 visible, first visible 9: 14 <= 14, so the next page loads.
		if (!loading
				&& (totalItemCount - visibleItemCount) <=
				(firstVisibleItem + visibleThreshold)) {
			// End has been reached

			currentPage += 1;
			onLoadMore(currentPage);


			loading = true;
		}

	}

	public abstract void onLoadMore(int currentPage);

}
