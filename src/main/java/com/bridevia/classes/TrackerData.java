/*
 * Keeps tracker entries as one JSON array text under the "data_tracker" setting, each entry
 * holding a name, a creation time and a datas array of point objects. Every method reads and
 * parses the whole setting, and writers serialize the whole array back, so nothing is cached
 * between calls; an empty setting reads as an empty list.
 */
package com.bridevia.classes;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerData {

	String tag = "TrackerData";
	Context mContext;
	
	SettingHelper setting;
	
	
	public TrackerData(Context context) {
		mContext = context;
		setting = new SettingHelper(mContext);
	}
	
	/**
	 * Names match case-insensitively, so "Boat" and "boat" share one entry. A new name gets the
	 * current time and dataStr as its first point; an existing one appends dataStr and keeps its
	 * original time. Returns a status message on success and "" when parsing or saving fails.
	 */
	public String Add(String name, String dataStr){
		try{
			
			String datastr = setting.getSetting("data_tracker");
			if(datastr.equalsIgnoreCase("")){
				datastr = "[]";
			}
			
			JSONArray jsonArray = new JSONArray(datastr);
			int nFind = -1;
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
			
				String namestr = jsonObject.getString("name");
								
				if(namestr.equalsIgnoreCase(name)){
					nFind = i;
					break;
				}
			}
			
			if(nFind==-1){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", name);
				jsonObject.put("time", getFullTimes());
				
				JSONArray jsonArray1 = new JSONArray();
				// dataStr must be JSON object text; otherwise the exception ends the add before
				// anything is saved.
				JSONObject jsonObject2 = new JSONObject(dataStr);
				jsonArray1.put(jsonObject2);
				
				jsonObject.put("datas", jsonArray1);
				
				jsonArray.put(jsonObject);
				
			}else{
				
				JSONObject jsonObject = jsonArray.getJSONObject(nFind);
				JSONArray jsonArray1 = jsonObject.getJSONArray("datas");
				
				JSONObject jsonObject2 = new JSONObject(dataStr);
				jsonArray1.put(jsonObject2);
		
			}
			
			setting.putSetting("data_tracker", jsonArray.toString());
			
			return "当前轨迹已记录，请前往轨迹列表查看";
			
		}catch (Exception e) {
			Logs.add(tag, e);
			return "";
		}
	}
	
	/**
	 * Local timestamp to the second in yyyy-MM-dd HH:mm:ss form, the value shown in the list's
	 * time field.
	 */
	private String getFullTimes(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);  
	}
	
	public String Get(String name){
		
		String retstr = "";
		
		try{
			
			retstr = setting.getSetting("data_tracker");
			if(retstr.equalsIgnoreCase("")){
				retstr = "[]";
			}
			
			JSONArray jsonArray = new JSONArray(retstr);
			
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
			
				String namestr = jsonObject.getString("name");
								
				if(namestr.equalsIgnoreCase(name)){
					
					JSONArray jsonArray1 = jsonObject.getJSONArray("datas");
					retstr = jsonArray1.toString();
					break;
				}
			}
			
			return retstr;
			
		}catch (Exception e) {
			Logs.add(tag, e);
			return retstr;
		}
		
	}
	
	public JSONArray GetAll(){
		
		JSONArray retarr = new JSONArray();
		
		try{
			
			String retstr = setting.getSetting("data_tracker");
			if(retstr.equalsIgnoreCase("")){
				retstr = "[]";
			}

			retarr = new JSONArray(retstr);
			
			return retarr;
			
		}catch (Exception e) {
			Logs.add(tag, e);
			return retarr;
		}
		
	}
	
	/**
	 * True when any stored entry has this name, compared case-insensitively as in Add; a parse
	 * error reports false.
	 */
	public boolean Check(String name){
		
		try{
			
			String retstr = setting.getSetting("data_tracker");
			if(retstr.equalsIgnoreCase("")){
				retstr = "[]";
			}
			
			JSONArray jsonArray = new JSONArray(retstr);
			
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
			
				String namestr = jsonObject.getString("name");
								
				if(namestr.equalsIgnoreCase(name)){
					return true;
				}
			}
			
			return false;
			
		}catch (Exception e) {
			Logs.add(tag, e);
			return false;
		}
		
	}
	
	/**
	 * Replaces the stored list wholesale with arr, which must already be in stored order, oldest
	 * first, as TrackerAdapter's delete callback supplies it.
	 */
	public void Save(JSONArray arr){
		
		try{
			
			setting.putSetting("data_tracker", arr.toString());
			
		}catch (Exception e) {
			Logs.add(tag, e);
		}
	}
}
