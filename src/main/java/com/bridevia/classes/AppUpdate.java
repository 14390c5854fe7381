/*
 * Checks a remote service for a newer build of the installed package and offers to open its
 * download link. check runs the HTTP request and JSON parsing on a new thread, then posts message
 * 0 (no update) or 1 (update found) to the static handler, which builds the dialogs; the Context
 * given to check is kept in a static field that both the worker and the handler read.
 */
package com.bridevia.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class AppUpdate {
	static String tag = "AppUpdate";
	static Context mContext;
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
	        case 0:
	        	new AlertDialog.Builder(mContext).setTitle("检查更新").setMessage("暂无更新").setPositiveButton("好的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	        	break;
	        case 1:
	        	// The array holds the installed version name, the remote version name and the
	        	// download URL, in that order.
	        	final String[] datas = (String[])msg.obj;
	        	new AlertDialog.Builder(mContext).setTitle("检查更新").setMessage("发现新版本："+datas[0]+">>"+datas[1])
	        	.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
						openWebbrowser(mContext, datas[2]);
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	        	break;
			}
		};
	};
	/**
	 * Passing i as 1 makes the no-update case show a dialog; any other value keeps it silent,
	 * while a newer version is announced either way.
	 */
	public static void check(Context context,int i){
		mContext=context;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String json = StaticClass.getHttp("https://update.example/webserver/appupdate.aspx?package=" + mContext.getPackageName());
					// A reply containing "{}" or an empty reply counts as no update and skips JSON
					// parsing.
					if (json.contains("{}") || json.equalsIgnoreCase("")){
						if(i==1){//i为1时提示暂无更新
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}else{
						JSONObject jso = new JSONObject(json);
						String version_name = jso.getString("version_name");
						// version_code arrives as a string and is compared numerically with the
						// installed versionCode: remote 12 against installed 10 posts message 1,
						// while 10 against 10 falls to the no-update branch.
						int version_code = Integer.valueOf(jso.getString("version_code"));
						String url = jso.getString("url");
						
						PackageManager pm = mContext.getPackageManager();
						PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
						String now_version = pi.versionName;
						if (version_code > pi.versionCode) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = new String[] {now_version,version_name,url};
							handler.sendMessage(msg);
						} else {
							if(i==1){//i为1时提示暂无更新
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					// Network, parsing and package lookup failures are only logged, so the user
					// sees nothing.
					Logs.add(tag,e);
				}
			}
		});
		t.start();
	}
	/**
	 * A context that is not an Activity fails the cast and, like any other failure here, is only
	 * logged.
	 */
	private static void openWebbrowser(Context context,String url) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);

			intent.setData(content_url);
			((Activity) context).startActivity(intent);
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}
}
