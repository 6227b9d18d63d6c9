/*
 * Static helpers that build a dialog, show it at once and return it so the caller can dismiss it
 * later. Loading dialogs use DialogLoadding and log any error thrown by show(); network, login and
 * generic tips use DialogTip, and one showTip overload uses a toast instead of a dialog.
 */
package com.elroro.ophthalmology.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;

import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.utils.Logger;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.visionly.doctor.R;

/**
 * 对话框的管理
 */
public class CtoDialog {

	/**
	 * 默认的 Loading
	 * 
	 * @param act
	 * @return
	 */
	public static DialogLoadding getLoadingDialog(Activity act) {
		String content = act.getString(R.string.dlg_loading_content);
		DialogLoadding dlg = new DialogLoadding(act, content);
		// show() can throw, for example when the activity window is already gone; the error is
		// only logged and the dialog is still returned, so callers cannot assume it is on screen.
		try {
			dlg.show();
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}

		return dlg;
	}

	/**
	 * Same as the default loading dialog but with caller-supplied text; DialogLoadding keeps its
	 * layout text when this is null or empty.
	 */
	public static DialogLoadding getLoadingDialog(Activity act, String content) {
		DialogLoadding dlg = new DialogLoadding(act, content);
		try {
			dlg.show();
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}

		return dlg;
	}

	/**
	 * 网络不稳定提示
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog getNetworkLowDialog(Activity act) {
		String title = act.getString(R.string.dlg_network_low_title);
		String content = act.getString(R.string.dlg_network_low_content);
		Dialog dlg = showTip(act, title, content);
		dlg.show();
		return dlg;
	}

	/**
	 * 网络切断提示
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog getNetworkFailDialog(Activity act) {
		String title = act.getString(R.string.dlg_network_fail_title);
		String content = act.getString(R.string.dlg_network_fail_content);
		// Unlike the low-network dialog, this passes Gravity.CENTER so the message text is
		// centered.
		DialogTip dlg = new DialogTip(act, title, content, Gravity.CENTER);
		dlg.show();
		return dlg;
	}

	/**
	 * 登录提示
	 * 
	 * @param act
	 * @return
	 */
	public static Dialog getLoginDialog(final Activity act) {
		String title = act.getString(R.string.dlg_login_title);
		String content = act.getString(R.string.dlg_login_content);
		// DialogTip dismisses itself before calling onClickOK, so tapping OK closes the prompt and
		// then opens LoginActivity from the given activity.
		DialogTip dlg = new DialogTip(act, title, content, Gravity.CENTER , new DialogTip.Callback() {
			@Override
			public void onClickOK() {
				Intent intent = new Intent(act, LoginActivity.class);
				act.startActivity(intent);
			}
		});
		dlg.show();
		return dlg;
	}

	public static Dialog showTip(Activity act, String title, String content) {
		DialogTip dlg = new DialogTip(act, title, content);
		dlg.show();
		return dlg;
	}

	/**
	 * Shows a toast rather than a dialog, so there is nothing to return or dismiss.
	 */
	public static void showTip(Activity act, String content) {
		ToastUtil.makeText(act, content);
	}

	public static Dialog showTip(Activity act, String content,
			final DialogTip.Callback callback) {
		// The title is a fixed literal rather than a string resource, and the callback's onClickOK
		// runs after the dialog has dismissed itself.
		DialogTip dlg = new DialogTip(act, "提示", content, callback);
		dlg.show();
		return dlg;
	}

}
