/*
 * Keeps the alert's button texts, listeners and visibility choices in fields through its setters,
 * then applies them in onCreate, which the platform runs when the dialog is first shown. Setters
 * called after that first show do not change the buttons already built. Each button press goes
 * through click, which skips a listener that was never set.
 */
package com.zaldevan.net.translation.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaldevan.net.translation.R;

/**
 * An alert with an icon for its kind, a title, a content text and a confirm and a cancel button.
 * A button press calls its listener and closes the dialog.
 */
public class SweetAlertDialog extends AlertDialog {

    public static final int ERROR_TYPE = 2;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    private String confirmText;
    private String cancelText;
    private boolean showCancel;
    private boolean showContent;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context) {
        super(context);
    }

    public void changeAlertType(int type) {
        // Any type other than ERROR_TYPE passes 0, which leaves the dialog without an icon.
        setIcon(type == ERROR_TYPE ? R.drawable.ic_error : 0);
    }

    public void setTitleText(String text) {
        setTitle(text);
    }

    public void setConfirmText(String text) {
        confirmText = text;
    }

    public void setCancelText(String text) {
        cancelText = text;
    }

    public void showCancelButton(boolean show) {
        showCancel = show;
    }

    public void showContentText(boolean show) {
        showContent = show;
    }

    public void setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
    }

    public void setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The buttons are set before super.onCreate because the platform builds the button views
        // from what is set at that point.
        setButton(BUTTON_POSITIVE, confirmText, (dialog, which) -> click(confirmListener));
        // With showCancel false no negative button is set, so only the confirm button is added.
        if (showCancel) {
            // A null cancel text falls back to the platform's own cancel label.
            setButton(BUTTON_NEGATIVE, cancelText != null ? cancelText : getContext().getString(android.R.string.cancel),
                    (dialog, which) -> click(cancelListener));
        }
        super.onCreate(savedInstanceState);
        // The platform drops the message view when the dialog has no content text.
        View content = findViewById(android.R.id.message);
        // The lookup can return null, and then the visibility change is skipped.
        if (content != null) {
            content.setVisibility(showContent ? View.VISIBLE : View.GONE);
        }
    }

    private void click(OnSweetClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        }
    }
}
