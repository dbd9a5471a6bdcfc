/*
 * Starts the bridge when the game's activity is created and forwards each later lifecycle step to
 * Pay, with Utils.init storing the activity and settings first.
 */
package com.dalvorio.sdk.demo;

import android.app.Activity;
import android.os.Bundle;

import com.dalvorio.Utils.Pay;
import com.dalvorio.Utils.Utils;

/**
 * The launcher activity: sets up the bridge and hands it the lifecycle.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.init(this);
		// With false, replies go to callBackGame rather than a DalvorioListener.
		Pay.init("Egame", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Pay.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Pay.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Pay.destory();
	}
}
