/*
 * Connects the game's requests to the EgamePay SDK and sends each answer back through
 * Pay.onBackGame. payDobilling either queues a pay message, which calls EgamePay.pay, or splits a
 * comma-separated list of function ids and queues one handler message for each id. Each function
 * handler updates a static status string and then calls myBackGame. myBackGame counts finished ids
 * in curFunSum against funSum, and once every id is done it sends a single comma-joined reply in
 * request order. Pay results skip that counter and reach the game through egameListener, which
 * reports "1", "2" or "0" with Pay.payNum. init must run first, since it starts the SDK and makes
 * Pay dispatch to this class.
 */
package com.dalvorio.Utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.HashMap;
import java.util.Map;

public class Egame {
	
	/**
	 * Raw id string of the request in progress; myBackGame splits it again to build the reply in
	 * the same order, then sets it to "".
	 */
	public static String requestStr = null;
	
	/**
	 * Number of ids in the current request, set by switchFun; curFunSum counts how many of them
	 * have reached myBackGame.
	 */
	private static int funSum = 0;
	private static int curFunSum = 0;
	
	/**
	 * Per-id reply values read by switchBackGameId; onExit sets exitStatus to "1" on confirm or
	 * "2" on cancel, and the others start at "3" until their handler runs.
	 */
	private static String exitStatus = "3";
	private static String exitOkStatus = "3";
	private static String musicStatus = "3";
	private static String moreStatus = "3";
	
	private static String isMoreDisplay = "3";
	/**
	 * Starts at "2" and only onGetGameConfig changes it, to "1", and only when Utils.isLogin is
	 * set; nothing here sets it back.
	 */
	private static String isGameConfig = "2";
	
	private static String account = "3";
	private static String channelkey = "3";
	private static String csNum = "3";
	
	/**
	 * Reports purchase results outside the counting done in myBackGame: success sends "1", failure
	 * "2" and cancel "0", each with Pay.payNum, the pay-code key that Pay.payDobilling saved.
	 */
	private static EgamePayListener egameListener = new EgamePayListener() {
		
		@Override
		public void paySuccess(Map<String, String> params) {
			
			Pay.onBackGame("1",  Pay.payNum);
		}
		
		@Override
		public void payFailed(Map<String, String> params, int errorInt) {
			Pay.onBackGame("2",  Pay.payNum);
		}
		
		@Override
		public void payCancel(Map<String, String> params) {
			Pay.onBackGame("0",  Pay.payNum);
		}
	};
	
	/**
	 * Built with Handler(Callback), so it runs every request on the looper of the thread that
	 * first loads this class, in the order the messages were queued.
	 */
	private static Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Only pay messages (8101) carry a bundle; for the function codes getData yields an
			// empty Bundle, so these four values are null.
			String str_code = msg.getData().getString("str_code");
			String str_billing = msg.getData().getString("str_billing");
			String str_name = msg.getData().getString("str_name");
			String str_price = msg.getData().getString("str_price");
			Utils.textPrint("HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH:"+msg.what);
			switch (msg.what) {
			case 8100:
				onStart();
				break;
			case 8101:
				onOpen(str_code, str_billing, str_name, str_price);
				break;
			case 8102:
				onExit();
				break;
			case 8103:
				onMore();
				break;
			case 8104:
				onMusic();
				break;
			case 8105:
				onExitOk();
				break;
			case 8106:
				onGetAccount();
				break;
			case 8107:
				onGetMore();
				break;
			case 8108:
				onGetGameConfig();
				break;
			case 8109:
				onGetChannelKey();
				break;
			case 8110:
				onGetCsNum();
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	public static void init(){
		Utils.textPrint("Utils.Egame.init()");
		// EgamePay.init must see the activity before onOpen or onExit can call the SDK.
		EgamePay.init(Utils.main_activity);
		// Makes Pay's reflective dispatch reach this class's payDobilling.
		Pay.pay_class_name = "Egame";
	}
	
	private static void onStart(){
		Utils.textPrint("Utils.Egame.start()");
	}
	
	private static void onOpen(String str_code,String str_billing,String str_name,String str_price){
		Utils.textPrint("Utils.Egame.open()");
		
		HashMap<String, String> payParams = new HashMap<String, String>();
		// Only str_code reaches the SDK, as the tools alias; the result comes back later through
		// egameListener.
		payParams.put("toolsAlias", str_code);
		payParams.put("priority", "sms");
		EgamePay.pay(Utils.main_activity, payParams, egameListener);
		
	}
	
	public static void payDobilling(String str_id,String str_code,String str_billing,String str_name,String str_price) {
		Utils.textPrint("Utils.Egame.payDobilling("+str_id+","+str_code+","+str_billing+","+str_name+","+str_price+")");
		
		// Stored before the branch so that myBackGame can rebuild the reply from it; for "pay" the
		// answer comes from egameListener instead.
		requestStr = str_id;
		// "pay" queues message 8101 with the billing fields; any other value is taken as one or
		// more ids, such as "exit,getaccount".
		if(str_id.equals("pay")){
			Message msg = mHandler.obtainMessage();
			msg.what = 8101;
			
			Bundle bundle = new Bundle();
			bundle.putString("str_billing", str_billing);
			bundle.putString("str_code", str_code);
			bundle.putString("str_name", str_name);
			bundle.putString("str_price", str_price);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}else{
			switchFun(str_id);
		}
	}
	
	private static void onExit(){
		Utils.textPrint("----------Utils.Egame.onExit--------------");
		// The reply is sent before finish() so that the game still gets the exit status.
		EgamePay.exit(Utils.main_activity, new EgameExitListener() {
			@Override
			public void exit() {
				exitStatus = "1";
				myBackGame();
				Utils.main_activity.finish();
			}
			@Override
			public void cancel() {
				exitStatus = "2";
				myBackGame();
			}                                                      
		});
	}
	
	private static void onMore(){
		
		Utils.textPrint("----------Utils.Egame.onExit--------------");
		// isMoreDisplay follows Utils.enableMG at call time, but the more-games screen opens
		// either way.
		if(Utils.enableMG){
			isMoreDisplay = "1";
		}else{
			isMoreDisplay = "3";
		}
		EgamePay.moreGame(Utils.main_activity);
		myBackGame();
	}
	
	private static void onMusic(){
		Utils.textPrint("----------Utils.Egame.onMusic--------------");
		musicStatus = "3";
		myBackGame();
	}
	
	private static void onExitOk(){
		Utils.textPrint("----------Utils.Egame.onExitOk--------------");
		exitOkStatus = "3";
		myBackGame();
	}
	
	private static void onGetAccount(){
		Utils.textPrint("----------Utils.Egame.onGetAccount--------------");
		// For example, a channel key of "42" and an IMEI of "abc" give "42_abc".
		account = Utils.zhuque_channel_key + "_"
				+ Utils.device_imei;
		myBackGame();
	}
	
	private static void onGetGameConfig(){
		Utils.textPrint("----------Utils.Pay.onGetGameConfig--------------");
		if(Utils.isLogin){
			isGameConfig = "1";
		}
		myBackGame();
		
	}
	
	private static void onGetChannelKey(){
		Utils.textPrint("----------Utils.Pay.onGetChannelKey--------------");
		channelkey = Utils.zhuque_channel_key;
		myBackGame();
	}
	
	private static void onGetMore(){
		Utils.textPrint("----------Utils.Egame.onGetMore--------------");
		if(Utils.enableMG){
			moreStatus = "1";
		}else{
			moreStatus = "3";
		}
		myBackGame();
	}

	private static void onGetCsNum(){
		Utils.textPrint("----------Utils.Pay.onGetCsNum--------------");
		csNum = Utils.getCsNum();
		myBackGame();
	}

	private static void switchFun(String funIdSeq){
		// For "exit,getaccount" funSum becomes 2 and two messages are queued; the reply goes out
		// only after both handlers call myBackGame, and exit waits for the user's choice. A
		// repeated id is queued and counted twice.
		String[] request = funIdSeq.split(",");
		funSum = request.length;
		for(String funId:request){
			Utils.textPrint(funId);
			if (funId.equals("exit")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 8102;
				mHandler.sendMessage(msg);
			}else if(funId.equals("more")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 8103;
				mHandler.sendMessage(msg);
			}else if(funId.equals("music")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 8104;
				mHandler.sendMessage(msg);
			}else if(funId.equals("exitok")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 8105;
				mHandler.sendMessage(msg);
			}else if(funId.equals("getaccount")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 8106;
				mHandler.sendMessage(msg);
			}else if(funId.equals("getmore")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 8107;
				mHandler.sendMessage(msg);
			}else if(funId.equals("getgameconfig")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 8108;
				mHandler.sendMessage(msg);
			}else if(funId.equals("getchannelkey")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 8109;
				mHandler.sendMessage(msg);
			}else if(funId.equals("getcsnum")){
				Message msg = mHandler.obtainMessage();
				msg.what = 8110;
				mHandler.sendMessage(msg);
			}else{
				// An unknown id has no handler, so it is counted as done in its turn and reports "3".
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						myBackGame();
					}
				});
			}
		}
	}
	
	private static String switchBackGameId(String funId){
		Utils.textPrint("Utils.Egame.switchBackGameId("+funId+")");
		// Any id that matches none of these, including ones handled as unknown in switchFun,
		// answers "3".
		return funId.equals("exit")?exitStatus:
					funId.equals("more")?isMoreDisplay:
						funId.equals("music")?musicStatus:
							funId.equals("exitok")?exitOkStatus:
						 		funId.equals("getaccount")?account:
						 			funId.equals("getmore")?moreStatus:
						 				funId.equals("getgameconfig")?isGameConfig:
						 					funId.equals("getchannelkey")?channelkey:
						 						funId.equals("getcsnum")?csNum:
						 						"3";
	}
	
	private static String switchBackGameStr(String funId){
		// Only "getgameconfig" with isGameConfig "1" adds text, from Utils.getGameStr(); payloads
		// are joined with no separator.
		return funId.equals("getgameconfig")?(isGameConfig.equals("1")?Utils.getGameStr():""):"";
	}
	
	
	/**
	 * resume, pause and destory are empty hooks that Pay calls at the matching lifecycle points.
	 */
	public static void resume() {
	}
	
	public static void pause() {
	}
	
	public static void destory() {
	}
	
	// Reports back to the game once every requested function has finished
	private static void myBackGame() {
		
		// Example: "exit,getaccount", with the exit confirmed and account "42_abc", produces
		// "1,42_abc" with an empty payload on the second call.
		curFunSum++;
		if(curFunSum == funSum){
			String[] request = requestStr.split(",");
			StringBuffer backGameStr = new StringBuffer();	
			StringBuffer backGamePayload = new StringBuffer();
			requestStr = "";
			for(String funId:request){
				backGameStr.append(switchBackGameId(funId)).append(",");
				backGamePayload.append(switchBackGameStr(funId));
			}
			// Removes the trailing comma; split always returns at least one element, so a comma is
			// always present.
			backGameStr.deleteCharAt(backGameStr.lastIndexOf(","));
			// Resetting the counter lets the next request count from zero.
			curFunSum = 0;
			Pay.onBackGame(backGameStr.toString(),backGamePayload.toString());
		}
		
	}
	
}
