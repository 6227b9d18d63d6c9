/*
 * Shows one text field in an alert dialog whose OK button leaves the dialog open and hands the
 * trimmed text to the callback, so the caller closes it with dismiss once it accepts the text.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/** Asks for a text (a patient's remark); the callback decides when to close it. */
public class RemarkDialog {
	public interface RemarkCallback {
		void onConfirm(String text);
	}

	private final AlertDialog dialog;

	public RemarkDialog(Activity activity, String title, String hint, final RemarkCallback callback) {
		final EditText input = new EditText(activity);
		input.setHint(hint);
		dialog = new AlertDialog.Builder(activity).setTitle(title).setView(input)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).create();
		// The positive button exists only after show; replacing its listener here stops the
		// default click handling from closing the dialog.
		dialog.setOnShowListener(new android.content.DialogInterface.OnShowListener() {
			public void onShow(android.content.DialogInterface d) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						callback.onConfirm(input.getText().toString().trim());
					}
				});
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
