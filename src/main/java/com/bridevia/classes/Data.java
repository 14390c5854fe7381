package com.bridevia.classes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launch report and cloud copy of the tracker list, through the user service.
 */
public class Data {

	String tag = "Data";
	Context mContext;
	SettingHelper setting;

	/**
	 * Requests pass through StaticClass.address, so the tracklocation.server property replaces
	 * this scheme and host.
	 */
	static final String URL = "https://service.example/WebServer/UserApi.aspx";

	public Data(Context context) {
		mContext = context;
		setting = new SettingHelper(mContext);
	}

	/**
	 * Reports the launch on its own thread: device, model, Android and app version.
	 */
	public void analysis() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
					String device = setting.getSetting("device");
					// On first launch the device id is the current time in milliseconds, stored so
					// later launches report the same id.
					if (device.equalsIgnoreCase("")) {
						device = System.currentTimeMillis() + "";
						setting.putSetting("device", device);
					}
					StaticClass.postHttp(URL, "func=analysis&device=" + encode(device)
							+ "&model=" + encode(Build.BRAND + " " + Build.MODEL)
							+ "&android=" + encode(Build.VERSION.RELEASE)
							+ "&version=" + encode(pi.versionName));
				} catch (Exception e) {
					Logs.add(tag, e);
				}
			}
		}).start();
	}

	/**
	 * On its own thread and only when logged in: adds the cloud's trackers whose names are not
	 * stored here, saves, and uploads the merged list. Nothing changes when the download fails.
	 */
	public void sync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					User user = new User(mContext);
					if (!user.login) {
						return;
					}
					// Null for a failed or refused download; then nothing is saved or uploaded.
					JSONArray cloud = cloud(user.flag);
					if (cloud == null) {
						return;
					}
					TrackerData trackerdata = new TrackerData(mContext);
					JSONArray local = trackerdata.GetAll();
					for (int i = 0; i < cloud.length(); i++) {
						JSONObject item = cloud.getJSONObject(i);
						// Matched by name only, so a cloud entry whose name is already stored here
						// is skipped and the local one kept.
						if (!trackerdata.Check(item.getString("name"))) {
							local.put(item);
						}
					}
					trackerdata.Save(local);
					// Uploads the merged list even when no cloud entry was added.
					put(user.flag, local);
				} catch (Exception e) {
					Logs.add(tag, e);
				}
			}
		}).start();
	}

	/**
	 * Puts the local list in the cloud, on the caller's thread.
	 */
	public void upload(UploadCallback callback) {
		boolean success = false;
		try {
			User user = new User(mContext);
			if (user.login) {
				success = put(user.flag, new TrackerData(mContext).GetAll());
			}
		} catch (Exception e) {
			Logs.add(tag, e);
		}
		// Called exactly once, also on failure or when not logged in, on the caller's thread.
		callback.done(success);
	}

	/**
	 * Replaces the local list with the cloud's, on the caller's thread.
	 */
	public void download(DownloadCallback callback) {
		boolean success = false;
		try {
			User user = new User(mContext);
			// Not logged in is reported as failure, and no request is made.
			JSONArray cloud = user.login ? cloud(user.flag) : null;
			if (cloud != null) {
				// Replaces the whole local list, even with an empty cloud list.
				new TrackerData(mContext).Save(cloud);
				success = true;
			}
		} catch (Exception e) {
			Logs.add(tag, e);
		}
		callback.done(success);
	}

	/**
	 * The cloud's list for the flag, null when the request fails.
	 */
	private JSONArray cloud(String flag) throws Exception {
		String str = StaticClass.postHttp(URL, "func=download&flag=" + encode(flag));
		// postHttp gives "" for any failure or non-200 reply.
		if (str.equalsIgnoreCase("")) {
			return null;
		}
		JSONObject obj = new JSONObject(str);
		if (!obj.getString("result").equalsIgnoreCase("success")) {
			return null;
		}
		// The list comes as a JSON string inside the reply, so it is parsed a second time.
		return new JSONArray(obj.getString("data"));
	}

	private boolean put(String flag, JSONArray list) throws Exception {
		String str = StaticClass.postHttp(URL, "func=upload&flag=" + encode(flag) + "&data=" + encode(list.toString()));
		// True only for a non-empty reply whose result is "success" in any case; a reply that is
		// not JSON throws to the caller.
		return !str.equalsIgnoreCase("") && new JSONObject(str).getString("result").equalsIgnoreCase("success");
	}

	private static String encode(String value) throws Exception {
		// Values are encoded so '&' or '=' inside them, as in the JSON list, cannot split the
		// form.
		return URLEncoder.encode(value, "UTF-8");
	}

	public interface UploadCallback {
		void done(boolean success);
	}

	public interface DownloadCallback {
		void done(boolean success);
	}
}
