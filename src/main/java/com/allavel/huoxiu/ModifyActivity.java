/*
 * Shows the signed-in user's stored profile (nickname, sex, constellation, signature) and lets it
 * be edited and sent to the server. onResume fills the fields from UserService's local values,
 * putting defaults in place of empty ones. The top-right button switches between a read-only view
 * and an editing mode through the state flag. While editing, the two text fields take input capped
 * by a shared TextWatcher, and the sex and constellation rows open bottom wheel dialogs that write
 * the chosen item back into their TextViews. Pressing the button again builds a JSON object from
 * the shown values and passes it to updateUserinfo, which runs the update through Asynchronous and
 * acts on the returned UserResult.
 */
package com.allavel.huoxiu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allavel.common.Log;
import com.allavel.common.asynchronous.AsyncCallback;
import com.allavel.common.asynchronous.AsyncExceptionHandle;
import com.allavel.common.asynchronous.AsyncProcess;
import com.allavel.common.asynchronous.Asynchronous;
import com.allavel.huoxiu.authorization.UserBaseActivity;
import com.allavel.utils.user.UserResult;
import com.allavel.utils.user.UserService;
import com.allavel.view.WheelView;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类型介绍：修改个人信息
 */
public class ModifyActivity extends UserBaseActivity implements View.OnClickListener {

	/**
	 * Delay in milliseconds that delayShowSoftKeyboard waits before asking for the keyboard.
	 */
	private final static int DELAY_SHOW_SOFT_KEYBOARD_MILLISECOND = 300;
	private TextView constellation, sex;
	private RelativeLayout portrait_backbtn, constellationView, sexView;
	private Dialog constellationDialog, sexDialog;
	/**
	 * Order matters: the index of each entry is what showConsteDialog stores in position and gives
	 * to the wheel, and entry 0 is also the text shown when no constellation is stored.
	 */
	private String[] constellations = { "未知", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };
	private String[] sexs = { "男", "女" };
	private EditText nickname, sign;
	private Button modifyBtn;
	private TextView activity_title;
	/**
	 * True while the screen is read-only and the button reads 修改; false while editing and the
	 * button reads 完成. Only the button branch of onClick flips it.
	 */
	private boolean state = true;
	private UserService userService;

	/**
	 * Shared by both EditTexts, so every change in either field checks the nickname first, and
	 * checks the signature only when the nickname is within its limit.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (nickname.length() > 10) {
				int selectionStart = nickname.getSelectionStart();
				int selectionEnd = nickname.getSelectionEnd();

				// Removes the character just before the cursor plus any selected text, so the
				// limit holds after each keystroke. Example: typing an 11th character at the end
				// leaves the cursor at 11, and delete(10, 11) drops it, bringing the length back
				// to 10. The delete fires this watcher again, which then finds the length within
				// bounds.
				nickname.getText().delete(selectionStart - 1, selectionEnd);
				showToast("昵称最多10个字哦");

			} else if (sign.length() > 20) {
				int selectionStart = sign.getSelectionStart();
				int selectionEnd = sign.getSelectionEnd();

				sign.getText().delete(selectionStart - 1, selectionEnd);
				showToast("签名最多20个字哦");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	String content = "";
	/**
	 * Last wheel index picked for each dialog; they are fields, so a shown value that matches no
	 * entry reuses the earlier index.
	 */
	int position = 0, sexPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modify_userinfo);
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the fields are refilled from the stored profile
		// each time, replacing whatever was shown.
		requestInfo();
	}

	private void requestInfo() {
		userService = UserService.getInstance();
		nickname.setText(userService.getLocalUserNickname(this));
		// An empty stored sex shows as 女, an empty constellation as 未知 and an empty signature as
		// the default_sign string, so a later save sends these defaults rather than empty text.
		sex.setText(userService.getLocalUserSex(this).equals("") ? "女"
				: userService.getLocalUserSex(this));
		constellation.setText(userService.getLocalUserConstellation(this)
				.equals("") ? "未知" : userService.getLocalUserConstellation(this));
		sign.setText(userService.getLocalUserSign(this).equals("") ? getResources()
				.getString(R.string.default_sign) : userService
				.getLocalUserSign(this));
	}

	private void initView() {
		portrait_backbtn = (RelativeLayout) findViewById(R.id.portrait_backbtn);
		portrait_backbtn.setOnClickListener(this);

		activity_title = (TextView) findViewById(R.id.activity_title);
		activity_title.setVisibility(View.VISIBLE);
		activity_title.setText("个人信息");

		modifyBtn = (Button) findViewById(R.id.clear_history);
		modifyBtn.setVisibility(View.VISIBLE);
		modifyBtn.setTextColor(getResources().getColor(R.color.red));
		modifyBtn.setText("修改");
		modifyBtn.setOnClickListener(this);

		nickname = (EditText) findViewById(R.id.nickname);
		// Both text fields and both picker rows start disabled; the button branch of onClick
		// enables them when editing begins.
		nickname.setEnabled(false);
		nickname.addTextChangedListener(textWatcher);
		sign = (EditText) findViewById(R.id.sign);
		sign.setEnabled(false);
		sign.addTextChangedListener(textWatcher);
		constellationView = (RelativeLayout) findViewById(R.id.constellationView);
		sexView = (RelativeLayout) findViewById(R.id.sexView);
		constellationView.setOnClickListener(this);
		constellationView.setClickable(false);
		sexView.setOnClickListener(this);
		sexView.setClickable(false);
		constellation = (TextView) findViewById(R.id.constellation);
		sex = (TextView) findViewById(R.id.sex);

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.portrait_backbtn) {
			finish();
		} else if (v.getId() == R.id.sexView) {
			// Closes the keyboard, if open, before the bottom wheel dialog opens.
			View sofrtView = getWindow().peekDecorView();
			if (sofrtView != null) {
				// 隐藏输入法
				InputMethodManager immm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				immm.hideSoftInputFromWindow(sofrtView.getWindowToken(), 0);
			}

			showSexDialog(sex.getText().toString());

		} else if (v.getId() == R.id.constellationView) {

			View sofrtView = getWindow().peekDecorView();
			if (sofrtView != null) {
				// 隐藏输入法
				InputMethodManager immm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				immm.hideSoftInputFromWindow(sofrtView.getWindowToken(), 0);
			}

			showConsteDialog(constellation.getText().toString());

		} else if (v.getId() == R.id.clear_history) {

			// First press enters editing mode; the next press checks the nickname and saves.
			if (state) {
				modifyBtn.setText("完成");
				sign.setEnabled(true);

				nickname.setEnabled(true);
				// Puts the cursor after the existing nickname so typing appends to it.
				nickname.setSelection(nickname.getText().length()); //将光标移至末尾
				sexView.setClickable(true);
				constellationView.setClickable(true);
				state = false;

			} else {
				// A nickname that is empty or only spaces blocks the save and keeps editing mode
				// on. The other fields are sent exactly as shown, with no trimming.
				if (!nickname.getText().toString().trim().equals("")) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("userid",
								userService.getLocalUserId(this));
						jsonObject.put("nickname", nickname.getText()
								.toString());
						jsonObject.put("sex", sex.getText().toString());
						jsonObject.put("constellation", constellation.getText()
								.toString());
						jsonObject.put("remark", sign.getText().toString());
						// Only starts the request; the form goes back to read-only straight after,
						// without waiting for the result.
						updateUserinfo(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					modifyBtn.setText("修改");
					nickname.setSelection(0);
					sign.setEnabled(false);
					nickname.setEnabled(false);
					sexView.setClickable(false);
					constellationView.setClickable(false);
					state = true;
				} else {
					showToast("昵称不能为空");
				}

			}

		}

	}

	/**
	 * 星座选择弹窗
	 * 
	 */
	private void showConsteDialog(String constellation) {
		constellationDialog = new Dialog(this, R.style.modify_dialog);
		constellationDialog.setContentView(R.layout.modify_dialog);
		Window window = constellationDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		final WheelView wheelView = (WheelView) window
				.findViewById(R.id.wheelView);

		wheelView.setOffset(1);

		// Finds the index of the shown value, for example 狮子座 gives 5. Entries are distinct, so at
		// most one matches even without a break.
		for (int i = 0; i < constellations.length; i++) {
			if (constellation.equals(constellations[i])) {
				position = i;
			}
		}
		wheelView.setSeletion(position);
		wheelView.setItems(Arrays.asList(constellations));
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.v("ssss", "wheel view item :" + item);
			}

		});
		Button okBtn = (Button) window.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) window.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				constellationDialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (content.equals("")) {
					content = wheelView.getSeletedItem();
				}
				// The parameter named constellation shadows the field, so the TextView must be
				// reached through ModifyActivity.this.
				ModifyActivity.this.constellation.setText(wheelView
						.getSeletedItem());
				constellationDialog.dismiss();
			}
		});
		constellationDialog.show();
	}

	/**
	 * 性别选择弹窗
	 * 
	 */
	private void showSexDialog(String sex) {
		sexDialog = new Dialog(this, R.style.modify_dialog);
		sexDialog.setContentView(R.layout.modify_dialog);
		Window window = sexDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		final WheelView wheelView = (WheelView) window
				.findViewById(R.id.wheelView);

		wheelView.setOffset(1);
		// Same lookup as in the constellation dialog: 男 gives 0 and 女 gives 1.
		for (int i = 0; i < sexs.length; i++) {
			if (sex.equals(sexs[i])) {
				sexPosition = i;
			}
		}
		wheelView.setSeletion(sexPosition);
		wheelView.setItems(Arrays.asList(sexs));
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.v("ssss", "wheel view item :" + item);
			}

		});
		Button okBtn = (Button) window.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) window.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexDialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyActivity.this.sex.setText(wheelView.getSeletedItem());
				sexDialog.dismiss();
			}
		});
		sexDialog.show();
	}

	/**
	 * 修改用户信息
	 * 
	 * @param info
	 */
	private void updateUserinfo(final String info) {
		Asynchronous asynchronous = new Asynchronous(this);
		asynchronous.setLoadingMsg("修改中，请稍候");
		asynchronous.asyncProcess(new AsyncProcess() {
			@Override
			public int process(Context c, Map<String, Object> p)
					throws Exception {
				// The result is handed from process to callback through the parameter map under
				// the key UserResult, which callback reads back.
				UserService userService = new UserService();
				UserResult succ = userService.updateUserInfo(info, c);
				setCallbackParameter("UserResult", succ);
				return 0;
			}
		});
		asynchronous.asyncCallback(new AsyncCallback() {
			@Override
			public void callback(Context c, Map<String, Object> p, Message m) {
				UserResult userResult = (UserResult) p.get("UserResult");
				// Success shows the message and closes the screen. Failure shows the message and
				// stays. Other codes show nothing. Stored values are reloaded in every case.
				if (UserResult.RESULT_SUCCESS == userResult.getResultcode()) {
					showToast(userResult.getMsg());
					ModifyActivity.this.finish();
				} else if (UserResult.RESULT_FAILED == userResult.getResultcode()) {
					showToast(userResult.getMsg());
				}
				requestInfo();
			}
		});
		asynchronous.asyncExceptionHandle(new AsyncExceptionHandle() {
			@Override
			public void handle(Context c, Exception e, Message m) {
				// An exception from process ends here with a general network-failure toast; on
				// this path the fields are not reloaded.
				Toast.makeText(c, "网络问题,修改失败", Toast.LENGTH_SHORT).show();
			}
		});
		asynchronous.start();
	}

	/**
	 * 延時彈出軟鍵盤
	 * 
	 * @param editText
	 */
	public static void delayShowSoftKeyboard(final EditText editText) {
		// Handler() binds to the calling thread's Looper, so this must be called on a thread that
		// has one, normally the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftKeyboard(editText);
			}

		}, DELAY_SHOW_SOFT_KEYBOARD_MILLISECOND);
	}

	/**
	 * 彈出軟鍵盤
	 * 
	 * @param editText
	 */
	public static void showSoftKeyboard(EditText editText) {
		InputMethodManager inputManager = (InputMethodManager) editText
				.getContext().getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly; focus is then requested
		// so typed input goes to this field.
		inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		editText.requestFocusFromTouch();
	}

}
