package com.bridevia.classes;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Base fragment whose UI helpers hand on to the hosting BaseActivity, so they may be called from
 * worker threads too.
 */
public class BaseFragment extends Fragment {
	public String tag = "BaseFragment";
	public Context mContext;//上下文
	public SettingHelper setting;

	/**
	 * Casts on every call, so a null mContext or a host that is not a BaseActivity throws here;
	 * every caller below catches that and only logs it.
	 */
	private BaseActivity host() {
		return (BaseActivity) mContext;
	}

	// 有无登录
	public boolean checkLogin() {
		// Any failure, the cast included, counts as not logged in.
		try {
			return host().checkLogin();
		} catch (Exception e) {
			Logs.add(tag, e);
			return false;
		}
	}

	// 提示登录
	public void showLogin() {
		try {
			host().showLogin();
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}

	// 提示开通会员
	public void showVipAlert() {
		try {
			host().showVipAlert();
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}

	public void ShowAlert(String msg) {
		try {
			host().ShowAlert(msg);
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}

	public void ShowAlert(String title, String message, String btnText) {
		try {
			host().ShowAlert(title, message, btnText);
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}

	public void ShowToast(String msg) {
		try {
			host().ShowToast(msg);
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}

	/**
	 * Shows a two-button dialog on the main thread; the ok button calls the callback, the cancel
	 * button only closes the dialog.
	 */
	public void ShowConfirm(final String title, final String message, final String okText,
							final String cancelText, final ConfirmCallback callback) {
		// Posted to the main looper so the dialog is built on the UI thread, whatever thread calls
		// this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
							.setPositiveButton(okText, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Dismissed first, so the callback runs with the dialog
									// already closed.
									dialog.dismiss();
									callback.confirm();
								}
							})
							.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				} catch (Exception e) {
					Logs.add(tag, e);
				}
			}
		});
	}

	/**
	 * 打开网页
	 */
	public void openWebbrowser(Context context, String url) {
		try {
			host().openWebbrowser(context, url);
		} catch (Exception e) {
			Logs.add(tag, e);
		}
	}

	public interface ConfirmCallback {
		void confirm();
	}
}
