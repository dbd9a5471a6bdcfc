package com.dalvorio.Utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shared state of the bridge: the game's activity, the settings in string resources, the switches
 * the game may set, and the channel back into the game.
 */
public class Utils {

	public static Context main_context = null;
	public static Activity main_activity = null;

	public static String zhuque_channel_key = "";
	public static String device_imei = "";

	public static boolean enablePay = true;
	public static boolean enableMG = false;
	public static boolean isLog = true;
	public static boolean isLogin = false;

	/**
	 * Filled by Pay with the entry of the purchase in progress.
	 */
	public static String pay_type = "";
	public static String pay_code = "";
	public static String pay_billing = "";
	public static String pay_item_name = "";
	public static String pay_item_price = "";

	public static void init(Activity activity){
		main_activity = activity;
		main_context = activity;
		zhuque_channel_key = get_string_value("ZHUQUE_CHANNEL_KEY");
		device_imei = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		GameLog.getInstance().init(Integer.parseInt(get_string_value("ZHUQUE_CHANNEL_ID")), device_imei);
	}

	public static void textPrint(String str){
		Log.i("Dalvorio", str);
	}

	/**
	 * Implemented by the game's native library.
	 */
	public static native void callBackGame(String status, String billing_index);

	/**
	 * The string resource of that name, or "" when there is none.
	 */
	public static String get_string_value(String name){
		int id = main_context.getResources().getIdentifier(name, "string", main_context.getPackageName());
		return id == 0 ? "" : main_context.getString(id);
	}

	public static String getCsNum(){
		return get_string_value("DALVORIO_CS_NUM");
	}

	public static String getGameStr(){
		return get_string_value("DALVORIO_GAME_STR");
	}

	/**
	 * Posts params form-encoded in UTF-8 and returns the response body, or "" when it fails.
	 */
	public static String post(String url, List<NameValuePair> params){
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
