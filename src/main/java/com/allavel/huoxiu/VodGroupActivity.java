/*
 * Hosts three tab fragments in one container and switches between them with show and hide, so the
 * fragments that are not selected stay added and keep their state. onCreate wires the tab icons
 * and reuses any fragments the fragment manager restored under the tags "tab0" to "tab2". It then
 * opens the tab named by the "fragment" intent extra and hides the tab bar, or opens the first tab
 * with the bar visible. tabScroll, from BaseFragment.OnEventListener, slides the tab bar out or
 * back in. The back key needs two presses to close the activity.
 */
package com.allavel.huoxiu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.allavel.huoxiu.Fragment.BaseFragment;
import com.allavel.huoxiu.Fragment.DailyFragment;
import com.allavel.huoxiu.Fragment.HomeFragment;
import com.allavel.huoxiu.Fragment.PersonalFragment;
import com.allavel.sqlite.DatabaseManager;
import com.allavel.utils.MobclickAgentWrapper;
import com.allavel.utils.UpdateUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

public class VodGroupActivity extends FragmentActivity implements View.OnClickListener,
		BaseFragment.OnEventListener {

	private LinearLayout tabView;
	private ImageView live_tab;
	private ImageView daily_tab;
	private ImageView personal_tab;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private HomeFragment homeFragment = new HomeFragment();
	private DailyFragment dailyFragment = new DailyFragment();
	private PersonalFragment personalFragment = new PersonalFragment();

	/**
	 * Index-aligned with tabs and drawables; onCreate may swap entries for restored instances so
	 * setFragment never adds a second copy.
	 */
	private Fragment[] fragments = { homeFragment, dailyFragment,
			personalFragment };
	/**
	 * Each row is {selected, normal}; setFragment uses column 0 for the chosen tab and column 1
	 * for every other tab.
	 */
	private int drawables[][] = { { R.drawable.living_selected,
			R.drawable.living_normal },
			{ R.drawable.daily_selected, R.drawable.daily_normal },
			{ R.drawable.personal_selected, R.drawable.personal_normal } };

	private ImageView tabs[] = new ImageView[3];

	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * True while the tab bar is shown; tabScroll checks it so repeated scroll events in the same
	 * direction do not restart the animation.
	 */
	private boolean anim_show = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vodgroup);
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.silentUpdate(this);
		UpdateUtil.checkUpdate(this, false, getResources().getString(
				R.string.partner));
		initView();
		fragmentManager = getSupportFragmentManager();
		// After a recreation the fragment manager has restored the tabs' fragments: use them.
		for (int i = 0; i < fragments.length; i++) {
			if (fragmentManager.findFragmentByTag("tab" + i) != null)
				fragments[i] = fragmentManager.findFragmentByTag("tab" + i);
		}
		// Default -1 means a normal launch; any other value must be 0, 1 or 2, because setFragment
		// indexes the arrays with it.
		int frgmentPosition = this.getIntent().getIntExtra("fragment", -1);
		if (frgmentPosition == -1) {
			tabView.setVisibility(View.VISIBLE);
			setFragment(0);
		} else {
			setFragment(frgmentPosition);
			tabView.setVisibility(View.GONE);
		}

	}

	private void initView() {
		live_tab = (ImageView) findViewById(R.id.live_tab);
		daily_tab = (ImageView) findViewById(R.id.daily_tab);
		personal_tab = (ImageView) findViewById(R.id.personal_tab);

		tabs[0] = live_tab;
		tabs[1] = daily_tab;
		tabs[2] = personal_tab;

		live_tab.setOnClickListener(this);
		daily_tab.setOnClickListener(this);
		personal_tab.setOnClickListener(this);
		tabView = (LinearLayout) findViewById(R.id.tab_view);
		RelativeLayout fullscreen_rly = (RelativeLayout) findViewById(R.id.root_rly);
		// The translucent status bar is applied only on API 19 and above, skipped for that
		// manufacturer and when the root layout is absent. fitsSystemWindows keeps content from
		// sliding under the status bar.
		if (Build.VERSION.SDK_INT >= 19 && !Build.MANUFACTURER.equals("Meizu") && fullscreen_rly != null) {
			fullscreen_rly.setFitsSystemWindows(true);
			setStatusStyle();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.live_tab:
			setFragment(0);
			MobclickAgentWrapper.onEvent(this, "live_tab_click");
			break;
		case R.id.daily_tab:
			setFragment(1);
			MobclickAgentWrapper.onEvent(this, "daily_tab_click");
			break;
		case R.id.personal_tab:
			setFragment(2);
			MobclickAgentWrapper.onEvent(this, "personal_tab_click");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Counts back presses for onKeyDown; it returns to 0 only when the activity finishes.
	 */
	private int eventRepeatCount = 0;

	/**
	 * Builds one transaction per call. For example, setFragment(1) gives tab 1 its selected
	 * drawable and adds dailyFragment under tag "tab1" if it is not yet added. Tabs 0 and 2 get
	 * their normal drawables and are hidden, then fragment 1 is shown and the transaction
	 * committed.
	 */
	public void setFragment(int position) {
		this.transaction = fragmentManager.beginTransaction();

		for (int i = 0; i < fragments.length; i++) {
			int[] drawable = drawables[i];
			if (position == i) {
				tabs[i].setBackgroundDrawable(getResources().getDrawable(
						drawable[0]));
				if (!fragments[i].isAdded())
					transaction.add(R.id.fragment_content, fragments[i], "tab" + i);
			} else {
				tabs[i].setBackgroundDrawable(getResources().getDrawable(
						drawable[1]));
				transaction.hide(fragments[i]);

			}
		}
		transaction.show(fragments[position]).commit();
	}

	private void setStatusStyle() {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		// Paints the status bar area with the title bar colour, since the translucent flag leaves
		// it see-through.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}

	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only this bit, using OR or AND-NOT, so the window's other flags are kept.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void tabScroll(boolean scroll) {
		if (scroll) {
			if (anim_show) {
				anim_show = false;
				live_tab.setClickable(false);
				daily_tab.setClickable(false);
				personal_tab.setClickable(false);
				Animation start_animation = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.activity_out_to_down);
				tabView.startAnimation(start_animation);
				start_animation.setFillAfter(true);
			}

		} else {
			if (!anim_show) {
				live_tab.setClickable(true);
				daily_tab.setClickable(true);
				personal_tab.setClickable(true);
				anim_show = true;
				Animation start_animation = AnimationUtils
						.loadAnimation(getApplicationContext(),
								R.anim.activity_in_from_down);
				tabView.startAnimation(start_animation);
				start_animation.setFillAfter(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a warning toast and consumes the key by returning true. The
		// second closes the shared database, resets the counter and finishes, and the event is
		// still passed to super. There is no timeout, so any later back press exits. Other keys
		// always go to super.
		boolean retVal = true;

		// First back press only warns; the second one closes the database and exits
		if ((KeyEvent.KEYCODE_BACK == keyCode) && 0 == eventRepeatCount) {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			eventRepeatCount++;
		} else {
			if ((KeyEvent.KEYCODE_BACK == keyCode) && 1 == eventRepeatCount) {
				DatabaseManager.getInstance().closeDatabase();
				eventRepeatCount = 0;
				this.finish();
			}
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

}
