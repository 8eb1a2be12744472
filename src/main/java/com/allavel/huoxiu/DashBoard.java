/*
 * Hosts a right-side sliding menu whose MenuBar switches fragments inside the dash_board_root
 * container. It reopens the login screen when a child activity reports success. onCreate builds
 * the menu through preInit before it registers any tabs, and onPostCreate attaches the sliding
 * menu only after the content view exists. Each MenuTab creates its fragment on first selection,
 * then attaches or detaches that same instance, and closes the menu whenever its tab is picked.
 */
package com.allavel.huoxiu;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.allavel.microy.frag.AbsFragment;
import com.allavel.microy.frag.FollowFragment;
import com.allavel.microy.frag.KTVListFragment;
import com.allavel.microy.frag.RankingFragment;
import com.allavel.microy.view.MenuBar;

import im.apollox.slidingmenu.SlidingMenu;
import im.apollox.utils.Utils;

public class DashBoard extends AbsActivity {
	
	private MenuBar mMenuBar;
	private SlidingMenu mSlideMenu;
	
	public void showMenu(boolean show) {
		if (show) {
			mSlideMenu.showMenu();
		} else {
			mSlideMenu.showContent();
		}
	}
	
	/**
	 * Closes the menu so it is not still covering the screen on return. Request code 0 is never
	 * checked; onActivityResult reacts only to the result code.
	 */
	public void open(Class<?> cls) {
		showMenu(false);
		Intent intent = new Intent(this, cls);
		startActivityForResult(intent, 0);
	}
	
	public void backHome() {
		mMenuBar.backHome();
	}
	
	/**
	 * Confirming clears stored preferences and finishes with RESULT_OK; cancelling only dismisses
	 * the dialog.
	 */
	public void exit() {
		new AlertDialog.Builder(this)
		.setTitle("确认退出吗？")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						MicroyPref.clear(DashBoard.this);
						setResult(RESULT_OK);
						finish();
					}

				})
		.setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
	}
	
	/**
	 * Finishes with RESULT_OK before starting login, so a caller waiting on this screen sees
	 * success.
	 */
	public void restart() {
		Intent intent = new Intent(this, LoginActivity.class);
		setResult(RESULT_OK);
		finish();
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dash_board);
		// Must run before the menu calls below, because mMenuBar is created only inside preInit.
		preInit();
		Bundle b = new Bundle();
		mMenuBar.bindHome(new MenuTab(this, KTVListFragment.class, b));
		mMenuBar.addMenu(R.drawable.ranking, R.string.ranking, new MenuTab(this, RankingFragment.class));
		mMenuBar.addMenu(R.drawable.eye, R.string.follow, new MenuTab(this, FollowFragment.class));
		mMenuBar.bindExit();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSlideMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every returning child refreshes the profile; only RESULT_OK also tears this screen down
		// and reopens login.
		mMenuBar.setProfile();
		if (resultCode == RESULT_OK) {
			restart();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes this activity itself. It only forwards to an
		// AbsFragment in the container and does nothing for other fragments or an empty container.
		Fragment f = getFragmentManager().findFragmentById(R.id.dash_board_root);
		if (f instanceof AbsFragment) {
			((AbsFragment) f).onBackPressed();
		}
	}
	
	private void preInit() {
		mSlideMenu = new SlidingMenu(this);
		mMenuBar = new MenuBar(this);
		mSlideMenu.setMenu(mMenuBar);
		mSlideMenu.setMode(SlidingMenu.RIGHT);
		mSlideMenu.setShadowWidth(Utils.dp2px(60));
		mSlideMenu.setShadowDrawable(R.drawable.menu_shadow);
		// Keeps this much content visible while the menu is open, which makes the menu 200 dp
		// wide. For example, on a 1080 px screen where 200 dp is 600 px, the offset is 480 px.
		mSlideMenu.setBehindOffset(Utils.getWidth() - Utils.dp2px(200));
		mSlideMenu.setFadeDegree(.35f);
		mSlideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	public static class MenuTab {

		private final Class<?> mClazz;
		private final Bundle mBundle;
		private final DashBoard mContext;
		private Fragment mFragment;

		public MenuTab(DashBoard activity, Class<?> clz) {
			this(activity, clz, null);
		}
		
		public MenuTab(DashBoard activity, Class<?> clz, Bundle bundle) {
			mContext = activity;
			mClazz = clz;
			mBundle = bundle;
		}
		
		/**
		 * The first call instantiates the fragment with the stored bundle and adds it. Later calls
		 * reattach the kept instance, so its state survives tab switches.
		 */
		public void onTabSelected() {
            FragmentTransaction ft = mContext.getFragmentManager().beginTransaction();
            if (mFragment == null) {
                mFragment = Fragment.instantiate(mContext, mClazz.getName(), mBundle);
                ft.add(R.id.dash_board_root, mFragment).commit();
            } else {
                ft.attach(mFragment).commit();
            }
            mContext.showMenu(false);
		}
		
		public void onTabReSelected() {
			mContext.showMenu(false);
		}
		
	    public void onTabUnSelected() {
	        // A tab that was never selected has no fragment, so there is nothing to detach.
	        if (mFragment != null) {
	        	FragmentTransaction ft = mContext.getFragmentManager().beginTransaction();
	            ft.detach(mFragment).commit();
	        }
	    }
	}
	
}
