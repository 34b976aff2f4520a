/*
 * Stand-in for the Qihoo 360 SDK (login and pay), a sign-in and billing service that is not
 * rebuilt here; on a device build the vendor's jar takes its place. Only the members that
 * FishParty calls.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoopay.insdk.matrix.Matrix;

/**
 * The SDK's login (function_code 1) and pay (function_code 2) screen. No 360 account or payment
 * can be had here, so it refuses: not signed in for login, unpaid for pay. Only a test may set
 * another answer, with setNextAnswer.
 */
public class ContainerActivity extends Activity {
	private static String sNextAnswer = null;

	public static void setNextAnswer(String json) {
		sNextAnswer = json;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String answer = sNextAnswer;
		sNextAnswer = null;
		if (answer == null) {
			boolean pay = getIntent().getIntExtra("function_code", 0) == 2;
			answer = pay ? "{\"error_code\":-1,\"error_msg\":\"unpaid\"}"
					: "{\"error_code\":-1,\"error_msg\":\"not signed in\"}";
		}
		Matrix.answer(answer);
		finish();
	}
}
