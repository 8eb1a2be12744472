/*
 * Fragment whose view is the fragment_main_navigation_bar layout; attachToRoot false leaves adding
 * it to the container to the fragment framework.
 */
package com.allavel.microy.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allavel.huoxiu.R;

public class MainNavigationBarFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_navigation_bar, container, false);
	}
}
