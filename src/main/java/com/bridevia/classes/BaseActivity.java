/*
 * Routes all user-facing feedback through one Handler. The public helpers for toasts, alerts, the
 * progress dialog and the login and membership prompts only build a Message with a numeric code
 * and, for alerts and the progress dialog, a JSON string payload; handleMessage then creates the
 * UI. onCreate must run before any helper, since it sets mContext, which every toast and dialog
 * uses. Each method logs its failures instead of throwing.
 */
package com.bridevia.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bridevia.tracklocation.LoginActivity;
import com.bridevia.tracklocation.VipActivity;

import org.json.JSONObject;

public class BaseActivity extends Activity {
    public String tag = "BaseActivity";
	public Context mContext;//上下文
	public SettingHelper setting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	mContext = this;
			setting=new SettingHelper(this);
        }catch(Exception e){
            Logs.add(tag,e);
        }
    }
    
	// 有无登录
	public boolean checkLogin() {
		// Reads the login flag from a freshly built User; if building it throws, the user is
		// treated as not logged in.
		try {
			User user = new User(mContext);

			return user.login;
		} catch (Exception e) {
			Logs.add(tag, e);
			return false;
		}
	}
	// 提示登录
	public void showLogin() {
		// Code 5 shows a prompt whose confirm button opens LoginActivity and whose cancel button
		// closes it.
		try {
			Message msg = new Message();
			msg.what = 5;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}
	// 提示开通会员
	public void showVipAlert() {
		// Code 6 shows the same kind of prompt, but confirm opens VipActivity.
		try {
			Message msg = new Message();
			msg.what = 6;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}
	/**
	 * Created as a field while the activity is constructed, so messages run on that thread's
	 * looper and the helpers can be called from worker threads. Codes: 0 toast, 1 alert, 2 and 5
	 * login prompt, 3 show or update progress, 4 hide progress, 6 membership prompt.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				case 1:
					// The keys title, message and btn must match what ShowAlert writes; a missing
					// key throws and the alert is skipped after logging.
					JSONObject data = new JSONObject(msg.obj.toString());
					String title = data.getString("title");
					String message = data.getString("message");
					String btn = data.getString("btn");
					AlertDialog ad = new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
							.setPositiveButton(btn, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					ad.show();
					break;
				case 2:
					new AlertDialog.Builder(mContext).setTitle("提示").setMessage("需要登录后才能进行下一步操作")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									try {
										// 跳转至登录窗口
										Intent intentAct = new Intent(mContext,LoginActivity.class);
										startActivity(intentAct);
									} catch (Exception e) {
										Logs.add(tag, e);
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).create().show();

					break;
					case 3:
						JSONObject d2 = new JSONObject(msg.obj.toString());
						String t2 = d2.getString("title");
						String m2 = d2.getString("message");
						// The first request creates a non-cancelable, indeterminate dialog; while
						// it is showing, later requests only replace its title and message. An
						// existing dialog that is no longer showing is shown again with its
						// previous text.
						if(dialog==null){
						    dialog=ProgressDialog.show(mContext,t2,m2,true,false);
						}else if(dialog.isShowing()){
						    dialog.setTitle(t2);
						    dialog.setMessage(m2);
						}
						dialog.show();
						break;
					case 4:
					    if(dialog!=null&&dialog.isShowing()){
					        dialog.dismiss();
					    }
					    // Cleared even when nothing was showing, so the next ShowDialog builds a
					    // fresh dialog.
					    dialog=null;
					    break;
					case 5:
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("需要登录后才能进行下一步操作")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,int which) {
								try {
									// 跳转至登录窗口
									Intent intentAct = new Intent(mContext,LoginActivity.class);
									startActivity(intentAct);
								} catch (Exception e) {
									Logs.add(tag, e);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).create().show();
						
						break;
						case 6:
							new AlertDialog.Builder(mContext).setTitle("提示").setMessage("需要开通会员才能进行下一步操作")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,int which) {
									try {
										// 跳转至会员窗口
										Intent intentAct = new Intent(mContext,VipActivity.class);
										startActivity(intentAct);
									} catch (Exception e) {
										Logs.add(tag, e);
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).create().show();
							
							break;
				}
			} catch (Exception e) {
				Logs.add(tag, e);
			}
		};
	};
	
    /**
     * The text is shown through toString, so a null msg fails inside the handler and is only
     * logged.
     */
    public void ShowToast(String msg){
        try {
            Message m=new Message();
            m.what=0;
            m.obj=msg;
            handler.sendMessage(m);
        }catch(Exception e){
            Logs.add(tag,e);
        }
    }
    
    /**
     * Uses the three-argument form with a default title and button text.
     */
    public void ShowAlert(String msg){
        try{
            ShowAlert("提示",msg,"确定");
        }catch(Exception e){
            Logs.add(tag,e);
        }
    }
    /**
     * Packs the three texts into one JSON string because a Message carries a single object; the
     * handler unpacks it under code 1.
     */
    public void ShowAlert(String title,String message,String btnText){
        try {
            JSONObject data=new JSONObject();
            data.put("title",title);
            data.put("message", message);
            data.put("btn", btnText);
            
            Message msg=new Message();
            msg.what=1;
            msg.obj=data.toString();
            handler.sendMessage(msg);
        }catch(Exception e){
            Logs.add(tag,e);
        }
    }
    /**
     * Read and written only inside the handler under codes 3 and 4, so every access happens on the
     * handler's thread.
     */
    ProgressDialog dialog=null;
    /**
     * Repeated calls while the dialog is up change its text instead of stacking new dialogs.
     */
    public void ShowDialog(String t,String m){
    	try{
    		JSONObject data=new JSONObject();
            data.put("title",t);
            data.put("message", m);
            Message msg=new Message();
            msg.what=3;
            msg.obj=data.toString();
            handler.sendMessage(msg);
    	}catch(Exception e){
    		Logs.add(tag,e);
    	}
    }
    /**
     * When no dialog exists this only resets the field to null.
     */
    public void HideDialog(){
    	try{
    		Message msg=new Message();
            msg.what=4;
            handler.sendMessage(msg);
    	}catch(Exception e){
    		Logs.add(tag,e);
    	}
    }
    /**
     * 打开网页
     */
	public void openWebbrowser(Context context,String url) {
        // Starts an ACTION_VIEW intent for the parsed URL; context must be an Activity, otherwise
        // the cast fails and the error is only logged.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            
            intent.setData(content_url);
            ((Activity)context).startActivity(intent);
        }catch(Exception e){
            Logs.add(tag,e);
        }
    }
}
