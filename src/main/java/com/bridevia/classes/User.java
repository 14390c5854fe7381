/*
 * Holds the signed-in user's state, read from settings into public fields by iniUser, and
 * refreshes that state from a web service in Load. Load posts the saved flag and a device id on a
 * background thread and, on success, writes the reply's fields under the "user" setting; the
 * in-memory fields change only when iniUser runs again.
 */
package com.bridevia.classes;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class User {

	String tag = "User";
	Context mContext;

	SettingHelper setting;
	public String flag = "";
	public String code = "";
	public boolean login = false;
	public boolean isvip = false;
	public boolean issuper = false;
	public String effectdate = "";
	public double money = 0;
	public double days = 0;
	
	public User(Context context) {
		
		try{
			
			mContext = context;
			setting = new SettingHelper(mContext);
			
			iniUser();
			
		}catch (Exception e) {
			Logs.add(tag, e);
		}
	}
	
	public void iniUser(){
		
		try{
			
			flag = setting.getSetting("flag");
			// mask the middle part of a 16-character flag
			if(flag.length()==16){
				// Keeps characters 0-4 and 10-15: "ABCDEFGHIJKLMNOP" becomes "ABCDE*****KLMNOP";
				// other lengths are shown unmasked.
				code = flag.substring(0, 5)+"*****"+flag.substring(10, 16);
			}else{
				code = flag;
			}
		
			String userstr = setting.getSetting("user");
			
			if(userstr.equalsIgnoreCase("")){
				login = false;
				isvip = false;
				issuper = false;
				effectdate = "";
				money = 0;
				days = 0;
				return;
			}
							
			// A missing key or an unparseable effectdate throws, and the catch then resets every
			// field as if no user were stored, login included.
			JSONObject obj = new JSONObject(userstr);
						
			login = true;
			isvip = obj.getInt("isvip")==1;
			issuper = obj.getInt("issuper")==1;
			effectdate = obj.getString("effectdate");
			money = obj.getDouble("money");
			days = obj.getDouble("days");
			
			// a future effect date also counts as vip
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date date = sf.parse(effectdate);
			Date today = Calendar.getInstance().getTime();
			// after compares against the current moment, so a date equal to today, parsed as
			// midnight, is already past and does not count.
			if(date!=null && date.after(today)) {
				isvip = true;
			}
			
		}catch (Exception e) {
			Logs.add(tag, e);
			login = false;
			isvip = false;
			issuper = false;
			effectdate = "";
			money = 0;
			days = 0;
		}
	
	}
	
	LoginCallback callback = null;
	/**
	 * The callback runs on the worker thread, not the UI thread, and the finally block fires it on
	 * every path, including the early return when no flag is saved and any failure.
	 */
	public void Load(final LoginCallback callback1){
		
		callback = callback1;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					
					String flagstr = setting.getSetting("flag");
					
					if(flagstr.equalsIgnoreCase("")){
						return;
					}
					
					String devicestr = setting.getSetting("device");
					
					if(devicestr.equalsIgnoreCase("")){
						// A missing device id is created once from the current time in
						// milliseconds and saved, so later logins reuse it.
						devicestr = System.currentTimeMillis()+"";
						setting.putSetting("device", devicestr);
					}
															
					String urlstr = "https://service.example/WebServer/UserApi.aspx";
					String poststr = "func=login&flag="+flagstr+"&device="+devicestr;
					String resultstr = StaticClass.postHttp(urlstr, poststr);
					
					JSONObject jObject = new JSONObject(resultstr);
					
					String rst = jObject.getString("result");
					if(rst.equalsIgnoreCase("success")){
						
						JSONObject obj = new JSONObject();
						
						// Values are copied with getString and so stored as strings; iniUser's
						// getInt and getDouble read them back by converting numeric strings.
						obj.put("isvip", jObject.getString("isvip"));
						obj.put("issuper", jObject.getString("issuper"));
						obj.put("effectdate", jObject.getString("effectdate"));
						obj.put("money", jObject.getString("money"));
						obj.put("days", jObject.getString("days"));
						
						setting.putSetting("user", obj.toString());
						                       
					}
					
				}catch (Exception e) {
					Logs.add(tag, e);
				}finally{
					if(callback1!=null){
						callback1.success();
					}
				}
			}
		}).start();
		
	}
	
	
	public interface LoginCallback{
		void success();
	}
	
}
