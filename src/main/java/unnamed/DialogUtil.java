/*
 * Builds simple dialogs in code. show() lays out an optional message above a button container,
 * then creates and shows the AlertDialog. Buttons are added only after that, because addButton
 * needs the dialog for its default dismiss listener. Buttons in a horizontal row share the width
 * equally, while the picker stacks them. The class also sizes a grid to its rows, filters double
 * taps through one static time, and copies an update APK to storage in a blocking loop.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elroro.ophthalmology.utils.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Dialogs and small screen helpers of the new family. A button whose listener is null closes
 * its dialog; the other listeners close it themselves when they mean to.
 */
public class DialogUtil {
    /**
     * Shared by every caller, so a tap on one button soon after a tap on another also counts as
     * fast. It starts at 0, so the first call returns false.
     */
    private static long lastClickTime;

    /** A message with a left and a right button. */
    public static AlertDialog showConfirmDialog(Context context, boolean cancelable, String message,
            View.OnClickListener left, View.OnClickListener right, String leftText, String rightText) {
        LinearLayout buttons = new LinearLayout(context);
        // The dialog is already showing when its buttons are added; views added to its layout
        // afterwards still appear.
        AlertDialog dialog = show(context, cancelable, message, buttons);
        addButton(buttons, dialog, leftText, left);
        addButton(buttons, dialog, rightText, right);
        return dialog;
    }

    /** A message with one "确定" button. */
    public static AlertDialog showConfirmDialog(Context context, String message, boolean cancelable,
            View.OnClickListener ok) {
        LinearLayout buttons = new LinearLayout(context);
        AlertDialog dialog = show(context, cancelable, message, buttons);
        addButton(buttons, dialog, "确定", ok);
        return dialog;
    }

    /** A message the user closes with "确定". */
    public static AlertDialog showMessage(Context context, String message, boolean cancelable) {
        // A null listener makes addButton fall back to a listener that only dismisses.
        return showConfirmDialog(context, message, cancelable, null);
    }

    /** Choices to add an attachment: camera, gallery and (when given) video. */
    public static AlertDialog showPickerDialog(Context context, boolean cancelable, View.OnClickListener camera,
            View.OnClickListener gallery, View.OnClickListener video) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // A null message leaves out the text view, so the picker shows only its buttons.
        AlertDialog dialog = show(context, cancelable, null, buttons);
        addButton(buttons, dialog, "拍照", camera);
        addButton(buttons, dialog, "从相册选择", gallery);
        if (video != null) {
            addButton(buttons, dialog, "视频", video);
        }
        // With a null listener, "取消" only closes the dialog.
        addButton(buttons, dialog, "取消", null);
        return dialog;
    }

    private static AlertDialog show(Context context, boolean cancelable, String message, LinearLayout buttons) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the screen's density.
        int pad = ScreenUtil.dip2px(context, 16);
        root.setPadding(pad, pad, pad, pad);
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(0, 0, 0, pad);
            root.addView(text);
        }
        root.addView(buttons);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(root).setCancelable(cancelable).create();
        dialog.show();
        return dialog;
    }

    private static void addButton(LinearLayout buttons, final AlertDialog dialog, String text, View.OnClickListener listener) {
        TextView button = new TextView(buttons.getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        int pad = ScreenUtil.dip2px(buttons.getContext(), 10);
        button.setPadding(pad, pad, pad, pad);
        // A caller's listener replaces dismissal entirely; it can close the dialog through the
        // AlertDialog that the show methods return.
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // In a vertical container each button fills the width. In a horizontal one, width 0 with
        // weight 1 splits the row evenly, so two buttons take half each.
        buttons.addView(button, buttons.getOrientation() == LinearLayout.VERTICAL
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Makes a non-scrolling grid as tall as its rows, each rowHeightDp high. */
    public static void setGridViewHeight(GridView grid, int rowHeightDp, int columns) {
        ListAdapter adapter = grid.getAdapter();
        if (adapter == null) {
            return;
        }
        // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows. An empty adapter gives
        // 0 rows and a height of 0.
        int rows = (adapter.getCount() + columns - 1) / columns;
        // The grid must already have layout params, that is, it must sit in a layout, because
        // height is set on them.
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        // The row height is converted from dp to pixels before it is multiplied by the row count.
        params.height = rows * ScreenUtil.dip2px(grid.getContext(), rowHeightDp);
        grid.setLayoutParams(params);
    }

    /** True for a second tap within half a second of the last one. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Every call updates the time, fast or not. Taps at 1000 and 1400 ms make the second one
        // fast, and a third at 2000 ms compares with 1400 and is not.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Downloads the update to <external storage>/MyDownLoad/wsyk<version>.apk; blocks, so call it off the main thread. */
    public static void downloadApk(String url, String version) {
        // version is joined straight into the name: "2.1" gives wsyk2.1.apk.
        File file = new File(Environment.getExternalStorageDirectory() + "/MyDownLoad/wsyk" + version + ".apk");
        file.getParentFile().mkdirs();
        try {
            InputStream in = new URL(url).openStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at end of stream, and the loop stops on any count that is
                    // not positive.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // The nested finally blocks close the file and then the URL stream, even when
                    // copying throws.
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, from a malformed URL to a full disk, is only printed. The caller gets
            // no sign of it, and a partly written file may remain.
            e.printStackTrace();
        }
    }
}
