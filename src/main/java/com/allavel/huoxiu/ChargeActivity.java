/*
 * Recharge screen that fetches the user's balance from getuserinfo and shows it in the title. The
 * user picks one of five preset amounts, read from each view's tag, or types another amount. A
 * payment chooser then requests an order id and launches AliPayActivity with the amount and that
 * id. When a started activity returns result code 0 the balance is fetched again. Leaving returns
 * the last balance string with result code 9000.
 */
package com.allavel.huoxiu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allavel.microy.utils.ApiHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChargeActivity extends AbsActivity implements View.OnClickListener {
	
	private TextView mTitleView;
	private TextView m1;
	private TextView m2;
	private TextView m3;
	private TextView m4;
	private TextView m5;
	private TextView mother;
	
	private EditText  mInputMoney;
	private ListView  mListView;
	private Button mRechargeBtn;
	private AbsActivity self;
	/**
	 * Selected amount; 0 means no preset is chosen, which makes recharge read the typed input
	 * instead.
	 */
	private int currentmoney;
	/**
	 * Last balance text from the server, handed back to the caller on exit; stays empty until a
	 * getuserinfo call succeeds.
	 */
	private String  charge="";

	/**
	 * Items of the payment chooser; index 0 maps to the Alipay order request.
	 */
	private static final String[] mFlagTitle = { "支付宝支付" };

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			// Only a success response changes anything; the title becomes the user name, the
			// currency label and the balance.
			JSONObject response = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(response)) {
				final JSONObject infoJson = ApiHandler.parseJson(response,"info");
				final String balance = ApiHandler.parseString(infoJson,"balance");
				charge = balance;
				mTitleView.setText(MicroyPref.getUserName(ChargeActivity.this) + getString(R.string.money_name) + " ："+ balance);
			}
			
		}
	};

	private AsyncHttpResponseHandler mHandlerOrderid = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			JSONObject response = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(response)) {
				// The order id is in hand, so AliPayActivity gets the amount and that id, and its
				// result comes back through onActivityResult.
				Intent i = new Intent(self,AliPayActivity.class);
				i.putExtra("price", currentmoney);
				i.putExtra("orderid", ApiHandler.parseString(response, "orderid"));
				startActivityForResult(i, 0);

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous handlers can build intents with this activity as the context.
		self = this;
		setContentView(R.layout.charge);
		
		mTitleView = (TextView) findViewById(R.id.charge_title);	
		findViewById(R.id.charge_back_btn).setOnClickListener(this);
		mRechargeBtn = (Button) findViewById(R.id.recharge);
		mRechargeBtn.setOnClickListener(this);

		m1 = (TextView) findViewById(R.id.select_money1);
		m2 = (TextView) findViewById(R.id.select_money2);
		m3 = (TextView) findViewById(R.id.select_money3);
		m4 = (TextView) findViewById(R.id.select_money4);
		m5 = (TextView) findViewById(R.id.select_money5);
		mother = (TextView) findViewById(R.id.other_money);
		mInputMoney= (EditText) findViewById(R.id.input_money);
		
		m1.setOnClickListener(this);
		m2.setOnClickListener(this);
		m3.setOnClickListener(this);
		m4.setOnClickListener(this);
		m5.setOnClickListener(this);
		mother.setOnClickListener(this);


		// The balance is fetched once on start, and again whenever a returning activity reports
		// result code 0.
		request();

	}
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Switches on resultCode, not requestCode, so any started activity that returns 0 triggers
        // a refresh.
        switch (resultCode) {  
        case 0:  
        	request();
            break;  
        default:  
            break;  
        } 
    }  

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.charge_back_btn) {
			Intent intent = new Intent();
			intent.putExtra("charge", charge);
			// Result 9000 carries the balance back to whoever started this screen; onBackPressed
			// does the same.
			setResult(9000, intent);
			finish();
		}else if(v.getId() == R.id.recharge){
			// The typed amount is used when no preset is chosen or the input box is showing, that
			// is, after other was picked.
			if(currentmoney == 0 || mInputMoney.getVisibility() == View.VISIBLE){
				// Accepts 1 to 9 digits only, which keeps parseInt inside int range, since
				// 999999999 fits. For example, "50" becomes 50 and opens the chooser, while "5.5"
				// or a blank box shows the alert.
				if(mInputMoney.getText().toString().trim().matches("[0-9]{1,9}")){
					currentmoney = Integer.parseInt(mInputMoney.getText().toString().trim());
					showPayDialog();
				}else{
					new AlertDialog.Builder(this)
					.setTitle("提示信息")
                    .setMessage("请选择或输入要充值的金额")
                    .show();
				}
			
				
			}else{
				  showPayDialog();	
			}

		  }else if(v.getId() == R.id.select_money1){
			   // The preset amount comes from the view's tag, which must be a numeric String for
			   // the cast and parseInt to work. Each preset branch marks only its own view as
			   // selected and hides the input box.
			   currentmoney =Integer.parseInt((String)m1.getTag());
			   m1.setSelected(true);
			   m2.setSelected(false);
			   m3.setSelected(false);
			   m4.setSelected(false);
			   m5.setSelected(false);
			   mother.setSelected(false);
			   
			   mInputMoney.setVisibility(View.GONE);
			   
		   }else if(v.getId() == R.id.select_money2){
			   currentmoney = Integer.parseInt((String)m2.getTag());
			   m1.setSelected(false);
			   m2.setSelected(true);
			   m3.setSelected(false);
			   m4.setSelected(false);
			   m5.setSelected(false);
			   mother.setSelected(false);
			   mInputMoney.setVisibility(View.GONE);
		   }else if(v.getId() == R.id.select_money3){
			   currentmoney = Integer.parseInt((String)m3.getTag());
			   m1.setSelected(false);
			   m2.setSelected(false);
			   m3.setSelected(true);
			   m4.setSelected(false);
			   m5.setSelected(false);
			   mother.setSelected(false);
			   mInputMoney.setVisibility(View.GONE);
		   }else if(v.getId() == R.id.select_money4){
			   currentmoney = Integer.parseInt((String)m4.getTag());
			   m1.setSelected(false);
			   m2.setSelected(false);
			   m3.setSelected(false);
			   m4.setSelected(true);
			   m5.setSelected(false);
			   mother.setSelected(false);
			   mInputMoney.setVisibility(View.GONE);
		   }else if(v.getId() == R.id.select_money5){
			   currentmoney = Integer.parseInt((String)m5.getTag());
			   m1.setSelected(false);
			   m2.setSelected(false);
			   m3.setSelected(false);
			   m4.setSelected(false);
			   m5.setSelected(true);
			   mother.setSelected(false);
			   mInputMoney.setVisibility(View.GONE);
		   }else if(v.getId() == R.id.other_money){
			   // Resetting to 0 makes recharge take the typed amount.
			   currentmoney = 0;
			   m1.setSelected(false);
			   m2.setSelected(false);
			   m3.setSelected(false);
			   m4.setSelected(false);
			   m5.setSelected(false);
			   mother.setSelected(true);
			   mInputMoney.setVisibility(View.VISIBLE);
		
		}
		
	}

	private void showPayDialog() {
		// Dialog id 0 is built once by onCreateDialog and then reused, so currentmoney is read
		// when an item is clicked, not when the dialog is built.
		showDialog(0);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this).setTitle("选择支付方式")
				.setItems(mFlagTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							request_orderid_alipay(currentmoney);
						} else if (which == 2) {
							Intent i = new Intent(self,ChargeWebView.class);
							i.putExtra("price", currentmoney);
							startActivityForResult(i, 0);
						}
					}
				}).create();
	}

	private void request() {
		RequestParams params = new RequestParams();
		params.put("action", "getuserinfo");
		params.put("userid", MicroyPref.getUserId(this));		
		// The reply goes to mHandler, which updates the title and charge.
		mClient.get("http://api.example/iumobile/apis/?", params, mHandler);
	}
	private void request_orderid_alipay(int momey) {
		RequestParams params = new RequestParams();
		// The amount is sent as a decimal string under p3_Amt, together with the saved token.
		params.put("p3_Amt", String.valueOf(momey));
		params.put("token", MicroyPref.getToken(this));
		params.put("action", "alipay");		
		mClient.get("https://api.example/iumobile/apis/?", params, mHandlerOrderid);
	}
	
	public void pay(){
		
		
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("charge", charge);
		setResult(9000, intent);
		super.onBackPressed();
		finish();
	}
}
