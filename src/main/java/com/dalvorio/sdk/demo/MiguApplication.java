/*
 * Loads the native library megjb when the application process starts.
 */
package com.dalvorio.sdk.demo;

import android.app.Application;

public class MiguApplication extends Application {

	public MiguApplication() {
		super();
	}
	//请务必在Application的onCreate方法中调用此函数
	@Override
	public void onCreate() {
		// Throws UnsatisfiedLinkError if megjb is absent for the device's ABI.
		System.loadLibrary("megjb");
	}
}
