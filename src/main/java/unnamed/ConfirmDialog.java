/*
 * Wraps DialogNew so a caller supplies a single callback. OK passes DialogNew's string on to
 * onConfirm, and cancel does nothing.
 */
package unnamed;

import android.app.Activity;

import com.elroro.ophthalmology.dialog.DialogNew;

/** The question dialog with OK and cancel (dialog.DialogNew), told only of OK. */
public class ConfirmDialog extends DialogNew {

    public interface ConfirmListener {
        void onConfirm(String decrib);
    }

    public ConfirmDialog(Activity context, String title, final ConfirmListener listener) {
        super(context, title, new Callback() {
            @Override
            public void onClickOK(String id) {
                // listener must not be null; it is called on every OK.
                listener.onConfirm(id);
            }

            @Override
            public void onClickCancel() {
            }
        });
    }
}
