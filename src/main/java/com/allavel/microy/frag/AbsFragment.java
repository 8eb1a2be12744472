/*
 * A base fragment that gives subclasses an HTTP client, toast helpers and a front/back pair of
 * views whose visibility follows isFrontSide. onCreate creates the client and starts on the front
 * side. onViewCreated then shows one side and hides the other. onBackPressed and onClick are empty
 * hooks for subclasses to override.
 */
package com.allavel.microy.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.allavel.microy.utils.PageFlipper;
import com.loopj.android.http.AsyncHttpClient;

public class AbsFragment extends Fragment implements View.OnClickListener {

	protected PageFlipper mPageFlipper;
	protected AsyncHttpClient mClient;
	
	protected View mFrontSide;
	protected View mBackSide;
	protected boolean isFrontSide;
	
	public void onBackPressed() {
		
	}
	
	public final void showToast(int res) {
		showToast(getString(res));
	}
	
	public final void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		isFrontSide = true;
		
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs only when a subclass has assigned both views before this point; otherwise
		// visibility is left as the layout set it.
		if(mFrontSide!=null&&mBackSide!=null)
		if(isFrontSide) {
			mFrontSide.setVisibility(View.VISIBLE);
			mBackSide.setVisibility(View.GONE); 
		} else {
			mFrontSide.setVisibility(View.GONE);
			mBackSide.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	

}
