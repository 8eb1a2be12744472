package com.allavel.huoxiu;

// Stand-in for the Alipay billing screen (started for result with extras "price" and "orderid"):
// there is no payment service here, so it says so and answers "not paid" (RESULT_FIRST_USER,
// which is neither ChargeActivity's 0 nor the detail screens' 3).

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class AliPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "支付宝支付不可用", Toast.LENGTH_SHORT).show();
		setResult(RESULT_FIRST_USER);
		finish();
	}
}
