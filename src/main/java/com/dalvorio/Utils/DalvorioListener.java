package com.dalvorio.Utils;

/**
 * Receives results when Pay.init is called with javaSdk true. The game hands it to Pay.pay.
 */
public interface DalvorioListener {
	void onProcessFinish(String status, String billing_index);
}
