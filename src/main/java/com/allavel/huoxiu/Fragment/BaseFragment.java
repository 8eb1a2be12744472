package com.allavel.huoxiu.Fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the tab and page fragments. isVisible follows the ViewPager's visible hint, and each
 * time a page becomes visible preLoad runs, so a page loads its data when first shown. Fragments
 * outside a pager set isVisible themselves. onEventListener is the hosting activity when it
 * listens (it slides its tab bar as lists scroll).
 */
public abstract class BaseFragment extends Fragment {

	protected boolean isVisible;
	protected OnEventListener onEventListener;

	public interface OnEventListener {
		/** true when a list scrolls down (hide the tabs), false when it scrolls up. */
		void tabScroll(boolean scroll);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnEventListener) {
			onEventListener = (OnEventListener) context;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			preLoad();
		}
	}

	/** Loads the data once the view is ready and the fragment is visible. */
	protected abstract void preLoad();

	public void showSysToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
