/*
 * Routes the game's pay and function requests to the payment class named by pay_class_name, and
 * sends every result back through onBackGame. init parses DALVORIO_PAY_CODE into payCodeMap,
 * chooses the result route and calls Egame.init, which sets pay_class_name to "Egame".
 * payDobilling sorts requests: function ids or comma lists go out unchanged, while single pay
 * codes are looked up and split into four billing fields. Both kinds are queued as message 9999,
 * and the handler finds the static payDobilling(String×5) on the target class by reflection and
 * invokes it. pay() stores a Java listener first and then takes the same path.
 */
package com.dalvorio.Utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class Pay {

	/**
	 * Filled by init; payDobilling reads it, so init has to run first.
	 */
	private static HashMap<String,String> payCodeMap = null;
	private static DalvorioListener listener = null;
	/**
	 * When true, onBackGame reports to listener; when false, it reports through
	 * Utils.callBackGame.
	 */
	private static boolean isJava = false;

	public static String pay_class_name = "";
	/**
	 * Key of the last purchase started, used by Egame's pay listener as the reply payload.
	 */
	public static String payNum = "";

	
	private static Handler mHandler = new Handler(
			new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					Utils.textPrint("HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH:"+msg.what);
					switch (msg.what) {
						case 9999:
							Utils.textPrint("MESSAGE_WHAT_TYPE.pay_billing");
							String str_id = msg.getData().getString("str_id");
							String str_code = msg.getData().getString("str_code");
							String str_billing = msg.getData().getString("str_billing");
							String str_name = msg.getData().getString("str_name");
							String str_price = msg.getData().getString("str_price");
							
							// The target class must declare a static payDobilling taking exactly
							// five String parameters.
							Class[] parameterTypes = new Class[5]; 
							parameterTypes[0] = String.class; 
							parameterTypes[1] = String.class; 
							parameterTypes[2] = String.class;
							parameterTypes[3] = String.class;
							parameterTypes[4] = String.class;
							
							// The payment class is looked up by name from pay_class_name
							String className = "com.dalvorio.Utils."+pay_class_name;
							boolean is_ok = false;
							Method payFun = null;
							try {
								payFun = Class.forName(className).getMethod("payDobilling",  parameterTypes);
								
							} catch (ClassNotFoundException e) {
								Utils.textPrint("Class not found:"+className);
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								Utils.textPrint("Method not found:payDobilling");
								e.printStackTrace();
							}
							
							// The receiver is null because the method is static. Exceptions from
							// invoke are only printed and is_ok stays true, so "3" is sent only
							// when the class or method cannot be found.
							if(payFun != null){
								is_ok = true;
								try {
									payFun.invoke(null, str_id,str_code,str_billing,str_name,str_price);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
							if(!is_ok){
								onBackGame("3", "Pay interface init failed.");
								Toast.makeText(Utils.main_context,"Pay interface init failed.", Toast.LENGTH_SHORT).show();
							}
							break;
	
						default:
							break;
					}
					
					// Returning true marks the message as handled by this callback.
					return true;
				}
			});
	
	public static void init(String sdkName, boolean javaSdk){
		Utils.textPrint("Utils.Pay.init()");
		
		// DALVORIO_PAY_CODE holds entries separated by "_", each in the form "key,value". For
		// example, "1,A,B,name,2" maps "1" to "A,B,name,2". Entries without a comma are dropped,
		// and a repeated key keeps the last value.
		String[] payCodeList = Utils.get_string_value("DALVORIO_PAY_CODE").split("_");
		payCodeMap = new HashMap<String, String>();
		for(int i = 0; i < payCodeList.length; i++){
			if(payCodeList[i].indexOf(",") != -1){
				String key = payCodeList[i].substring(0,payCodeList[i].indexOf(","));
				String value = payCodeList[i].substring(payCodeList[i].indexOf(",") + 1);
				payCodeMap.put(key, value);
			}	
		}
		isJava = javaSdk;
		Egame.init();
	}
	
	public static void payDobilling(String str_pay,String str_code,String str_billing,String str_name,String str_price) {
		Utils.textPrint("Utils.Pay.payDobilling("+str_pay+","+str_code+","+str_billing+","+str_name+","+str_price+")");

		// Any code that contains a comma goes down the function path, even if its parts are
		// unknown; Egame then answers "3" for those parts.
		String[] request = str_code.split(",");
		if(request.length > 1||
				str_code.equals("exit") ||
					str_code.equals("more") ||
						str_code.equals("music") ||
							str_code.equals("exitok") ||
								str_code.equals("getaccount") ||
									str_code.equals("getmore") ||
										str_code.equals("getgameconfig") || 
											str_code.equals("getchannelkey") || 
												str_code.equals("getcsnum")){
			Message msg = mHandler.obtainMessage();
			msg.what = 9999;
			
			Bundle bundle = new Bundle();
			// The id list goes in str_id with empty billing fields, so the target takes its
			// non-"pay" branch.
			bundle.putString("str_id", str_code);
			bundle.putString("str_code", "");
			bundle.putString("str_billing", "");
			bundle.putString("str_name", "");
			bundle.putString("str_price", "");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}else{
			// Pay turned off, an unknown key, or a value with fewer than four fields each answer
			// "2" with a message, and no SDK call is made.
			if(!Utils.enablePay){
				onBackGame("2", "L pay failed.");
			}else{
				String payCodeValue = payCodeMap.get(str_code);
				if(payCodeValue == null){
					onBackGame("2", "Paycode"+str_code+"not exist.");
				}else{
					String[] payCode = payCodeValue.split(",");
					// For example, the value "A,B,name,2" yields code "A", billing "B", item
					// "name" and price "2"; any fields after the fourth are ignored.
					if(payCode.length < 4){
						onBackGame("2", "Paycode"+str_code+"error.");
					}else{
						// Records the purchase in progress on Utils before it is dispatched.
						Utils.pay_type = pay_class_name;
						Utils.pay_code = payCode[0];
						Utils.pay_billing = payCode[1];
						Utils.pay_item_name = payCode[2];
						Utils.pay_item_price = payCode[3];
						payNum = str_code;
						Message msg = mHandler.obtainMessage();
						msg.what = 9999;
						
						Bundle bundle = new Bundle();
						bundle.putString("str_id","pay");
						bundle.putString("str_code", payCode[0]);
						bundle.putString("str_billing", payCode[1]);
						bundle.putString("str_name", payCode[2]);
						bundle.putString("str_price", payCode[3]);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	//生命周期方法：resume
	public static void resume() {
		Egame.resume();
		
		// Each resume also tries to upload the stored log entries.
		GameLog.getInstance().submitData();
	}
	
	//生命周期方法：pause
	public static void pause() {
		Egame.pause();
	}
	
	//生命周期方法：destory
	public static void destory() {
		Egame.destory();
	}
	
	public static void onBackGame(String status,String billing_index){
		if(isJava){
			listener.onProcessFinish(status,billing_index);
		}else{
			Utils.callBackGame(status,billing_index);
		}
	}

	public static void pay(String identifier, String productPrice, DalvorioListener dalvorioListener){
		// Stored before payDobilling so that onBackGame can reach it when isJava is true.
		listener = dalvorioListener;
		payDobilling("Pay", identifier, "", "", "");
	}
}
