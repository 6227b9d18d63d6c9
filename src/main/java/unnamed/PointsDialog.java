/*
 * The dialog is built once in the constructor around a number field, and show and dismiss both act
 * on that same instance. Both buttons report through the one listener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/** Asks for a custom number of reward points; an empty answer means cancel. */
public class PointsDialog {
	public interface OnRewardSelectedListener {
		void onRewardSelected(String reward);
	}

	private final AlertDialog dialog;

	public PointsDialog(Activity activity, final OnRewardSelectedListener listener) {
		final EditText input = new EditText(activity);
		// The number class accepts digits only, with no sign or decimal point, though the field
		// can still be left empty.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setHint("请输入积分");
		dialog = new AlertDialog.Builder(activity).setTitle("悬赏积分").setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// Trimmed, so confirming an empty field also passes "" and the listener
						// cannot tell it from cancel.
						listener.onRewardSelected(input.getText().toString().trim());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// Closing with the back key or a touch outside calls no listener, since
						// only the two buttons report.
						listener.onRewardSelected("");
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
