package com.handmark.pulltorefresh.library;

// Stand-in for the Android-PullToRefresh library's loading layout interface: the texts of the
// pull header.

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
