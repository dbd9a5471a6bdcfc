/*
 * Saves log strings sent by the game in the "GAME_LOG" SharedPreferences file and uploads them
 * from time to time. payDobilling queues message 101, and the handler then calls saveLog on the
 * singleton, which stores the text under a time-based key and reports the result with that key.
 * init starts a Timer that calls submitData every 180000 ms (3 minutes) and sets the account used
 * in the upload URL. submitData reads msp before it loads the preferences itself, so init or a
 * save must run first. Uploads run on a new thread, with logLock keeping two from overlapping.
 */
package com.dalvorio.Utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameLog {
	
	/**
	 * Created on the first getInstance call and shared by the handler, Pay and the timer.
	 */
	private static GameLog mLog = null;
	
	private static Handler mHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					String str_code = msg.getData().getString("str_code");
					
					switch (msg.what) {
						case 101:
							getInstance().saveLog(str_code);
							break;
							
						default:
							break;
					}
					return false;
				}
			});
	
	private SharedPreferences msp = null;
    private SharedPreferences.Editor editor = null;
	private String PREF_NAME = "GAME_LOG";
	private String account = "";
	/**
	 * 180000 ms, or 3 minutes, used both as the first delay and as the period.
	 */
	private int logInterval = 180000;
	private Timer logTimer = null;
	private String logAddress = "http://log.example/game/log.php?";
	private boolean logLock = false;
	/**
	 * Millisecond value used in the last saved key; saveLog keeps each new key above it.
	 */
	private long lastLogTime = 0;
	
	private GameLog(){}
	
	public static GameLog getInstance(){
		if(mLog == null){
			mLog = new GameLog();
		}
		return mLog;
	}
	
	private void getSpAndSpEditor(){
		if(msp == null){
			msp = Utils.main_context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		}
		
		if (editor == null) {
			editor = Utils.main_context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE).edit();
		}
	}
	
	public void init(int zhuque_channel_id,String imei){
		Utils.textPrint("Utils.GameLog.init()");
		
		// The timer is created only once; a later init only refreshes the preferences and the
		// account.
		if(logTimer == null){
			logTimer = new Timer();
			logTimer.schedule(new TimerTask() {
				public void run() {
					submitData();
				}
			}, logInterval, logInterval);
		}
		getSpAndSpEditor();
		account = zhuque_channel_id + "_" + imei;
	}
	
	private void saveLog(String data){
		// The key is "GAME_LOG_" plus the current millisecond count, moved past the last key's so
		// that two saves in the same millisecond keep separate keys.
		lastLogTime = Math.max(System.currentTimeMillis(), lastLogTime + 1);
		String curDataKey = PREF_NAME + "_" + lastLogTime;
		getSpAndSpEditor();
        editor.putString(curDataKey, data);  
        // commit writes synchronously and returns whether the write succeeded; that result goes
        // back as "1" or "2" with the key.
        boolean isSave = editor.commit();
        if(isSave){
        	Utils.callBackGame("1", curDataKey);
        }else{
        	Utils.callBackGame("2", curDataKey);
        }
	}
	
	public static void payDobilling(String str_pay,String str_code,String str_billing,String str_name,String str_price) {
		Utils.textPrint("Utils.GameLog.payDobilling("+str_pay+","+str_billing+","+str_code+","+str_name+","+str_price+")");
		
		// Only str_code is stored as the log text; the other arguments are printed and nothing
		// more.
		Message msg = mHandler.obtainMessage();
		msg.what = 101;
		
		Bundle bundle = new Bundle();
		bundle.putString("str_code", str_code);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public void submitData(){
		Utils.textPrint("Utils.GameLog.submitData()");
		// Skips the upload when logging is off, an upload is already running, or no entries are
		// stored.
		if (!Utils.isLog || logLock || msp.getAll().size() == 0) {
			return;
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					logLock = true;
					Utils.textPrint("Utils.GameLog.submitData().start");
					getSpAndSpEditor();
					Map<String, ?> map = msp.getAll();
					ArrayList<String> list = new ArrayList<String>();
					// Every entry in the file is sent, whatever its key, except empty strings;
					// list.toString() joins them as "[a, b]".
					for (String key : map.keySet()) {
						String data = msp.getString(key, "");
						if (!"".equals(data)) {
							list.add(data);
						}
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("data", list.toString()));
					// Stored entries are removed only after the server answers "0"
					if("0".equals(Utils.post(logAddress + "account=" + account, params).trim())){
						// Only keys from the snapshot taken before the post are removed, so
						// entries saved during the upload remain for the next one.
						for (String key : map.keySet()) {
							editor.remove(key);
						}
						editor.commit();
					}
					if(logTimer == null){
						logTimer = new Timer();
						logTimer.schedule(new TimerTask() {
							public void run() {
								submitData();
							}
						}, logInterval, logInterval);
					}
					logLock = false;
				}
			}).start();
		}
	}

}
