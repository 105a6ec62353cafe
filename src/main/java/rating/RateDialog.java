/*
 * Builds a rate prompt whose message comes from R.string.rate_message and whose two buttons the
 * caller sets; each press calls its listener, after which the platform closes the dialog.
 */
package rating;

import android.app.AlertDialog;
import android.content.Context;

import com.zaldevan.net.translation.R;
import com.zaldevan.net.translation.util.ConfigStore;

/** Asks the user to rate the app, with a confirm and a cancel button. */
public class RateDialog extends AlertDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public RateDialog(Context context, ConfigStore configStore) {
        super(context);
        setMessage(context.getString(R.string.rate_message));
    }

    public void setConfirmButton(String label, OnConfirmListener listener) {
        // The listener is called without a null check, so it must not be null.
        setButton(BUTTON_POSITIVE, label, (dialog, which) -> listener.onConfirm());
    }

    public void setCancelButton(String label, OnCancelListener listener) {
        setButton(BUTTON_NEGATIVE, label, (dialog, which) -> listener.onCancel());
    }
}
