/*
 * Logs one payment session at a time as a JSON object in tmp.log under the files directory of
 * Global.gameContext, which must be set before any call. startSession creates that object. The
 * step methods add fields through putTmp, which does nothing while no session is open, and
 * endSession appends the finished object to the pay.log array. flush first rescues an unfinished
 * session, then posts all logs and removes those it sent, matching them by their "bt" start time.
 * The class-level synchronized methods serialise this read-modify-write file access.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.content.Context;

import com.obtalor.PaymentSdkV2.utils.FileUtil;
import com.obtalor.gamecenter.sdk.offline.Global;
import com.support.utils.Support;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayLogManager {

    public PayLogManager() {
    }
    
    /**
     * Replaces any open session. Its "bt" timestamp doubles as the record's identity when sent
     * logs are removed.
     */
    public static synchronized void startSession(int payType, String extra){
    	try {
    		writeToTmpFile(new JSONObject().put("bt", System.currentTimeMillis()).put("type", payType).put("extra", extra));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Each step method here writes into the open session only. With no tmp.log, putTmp drops the
     * value.
     */
    public static void startOrider(){
    	putTmp("ot", System.currentTimeMillis());
    }
    
    public static void setOriderId(String order_id){
    	putTmp("oid", order_id);
    }
    
    public static void addRetStatus(int rst){
    	putTmp("code", rst);
    }
    
    public static void startCheck(int status){
    	putTmp("sc", status);
    }
    
    public static void endCheck(int status){
    	putTmp("ec", status);
    }
    
    public static void addError(String error){
    	putTmp("error", error);
    }
    
    /**
     * "rst" is stored first so that it is in the copy moved to pay.log. With no open session
     * nothing is written.
     */
    public static synchronized void endSession(int rst){
    	putTmp("rst", rst);
    	JSONObject j = readTmpJson();
    	if(j != null){
    		writeToFile(j);
    		clearTmpFile();
    	}
    }
    
    public static synchronized void flush(){
    	// Runs first so that a session left open by an earlier run is included in this batch.
    	checkTmp();
    	JSONArray j = readLogs();
    	if(j == null || j.length() == 0){
    		return;
    	}
    	
    	ArrayList<JSONObject> logs = new ArrayList<JSONObject>();
    	ArrayList<Long> sent = new ArrayList<Long>();
    	for(int i = 0; i < j.length(); i++){
    		logs.add(j.optJSONObject(i));
    		// Records without "bt" give 0, so all of them match the same removal key.
    		sent.add(j.optJSONObject(i).optLong("bt"));
    	}
    	try {
    		new Support().post2("http://log.payment.example/log/payLog", new JSONObject().put("logs", new JSONArray(logs)));
    		// Logs are removed only after post2 returns without throwing. On failure they stay in
    		// pay.log for the next flush.
    		removeLogs(sent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private static synchronized void putTmp(String key, Object value){
    	// A null result means no session is open, so the value is dropped rather than starting a
    	// new record.
    	JSONObject j = readTmpJson();
    	if(j == null){
    		return;
    	}
    	try {
    		j.put(key, value);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	writeToTmpFile(j);
    }
    
    // 将上次未结束的临时记录转入日志文件
    private static void checkTmp(){
    	JSONObject j = readTmpJson();
    	if(j == null){
    		return;
    	}
    	
    	// A leftover session that never got a return code is discarded. One that did is kept with
    	// flag 1; for example, a session that reached addRetStatus(0) but never endSession is
    	// saved flagged.
    	int code = j.optInt("code", -1);
    	if(code == -1){
    		clearTmpFile();
    	}else{
    		try {
    			j.put("flag", 1);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    					
    		writeToFile(j);
    		clearTmpFile();
    	}
    }
    
    private static Context getContext(){
    	return Global.gameContext;
    }
    
    private static String getTmpPath(){
    	return getContext().getFilesDir() + "/tmp.log";
    }
    
    private static String getLogPath(){
    	return getContext().getFilesDir() + "/pay.log";
    }
    
    private static void writeToTmpFile(JSONObject obj){
    	FileUtil.writeJSONObject(getTmpPath(), obj);
    }
    
    private static JSONObject readTmpJson(){
    	File file = new File(getTmpPath());
    	return FileUtil.readJSONObject(file);
    }
    
    private static void clearTmpFile(){
    	File file = new File(getTmpPath());
    	if(file.exists()){
    		file.delete();
    	}
    }
    
    /**
     * Appends by reading the whole array and rewriting the file; a missing or unreadable log
     * starts a new array.
     */
    private static void writeToFile(JSONObject obj){
    	JSONArray j = readLogs();
    	if(j == null){
    		j = new JSONArray();
    	}
    	
    	j.put(obj);
    	FileUtil.writeJSONArray(getLogPath(), j);
    }
    
    private static JSONArray readLogs(){
    	File file = new File(getLogPath());
    	return FileUtil.readJSONArray(file);
    }

    public static void removeLogs(ArrayList<Long> logs){
    	try {
    	JSONArray j = readLogs();
    	if(j == null){
    		return;
    	}
    	
    	JSONArray new_j = new JSONArray(); 
    	for(int i = 0;i< j.length();i++){
    		try {
				JSONObject c = j.getJSONObject(i);
				long begin_time = c.optLong("bt");
				// Matching is by start time only. For example, two sessions begun in the same
				// millisecond are both removed if either was sent.
				if(!logs.contains(begin_time)){
					new_j.put(c);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	FileUtil.writeJSONArray(getLogPath(), new_j);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
}
