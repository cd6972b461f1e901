/*
 * Stand-in for the bank-card payment plugin's screen: no payment is made. It finishes at once with
 * RESULT_OK and a "pay_result" extra of "cancel", unless a test has called setNextResultForTest,
 * whose value is then used once.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static String sNextResult;

	/** For tests only: the pay_result ("success", "fail" or "cancel") the next launch answers. */
	public static void setNextResultForTest(String result) {
		sNextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = sNextResult != null ? sNextResult : "cancel";
		sNextResult = null;
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
