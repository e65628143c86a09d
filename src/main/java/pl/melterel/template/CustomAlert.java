package pl.melterel.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows an AlertDialog with up to three buttons and reports its end through one OnDismissListener,
 * which receives this wrapper; getResult then says which button closed it. result is preset to the
 * last button added, neutral over negative over positive, so a cancel by back key or outside touch
 * reports that button. Clicks and cancels each notify the listener once, while dismiss() called
 * directly notifies no one. cancel and dismiss need showAlert to have run first, since dlg is set
 * there.
 */
public class CustomAlert implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface {
    private int result;
    private Context context;
    private OnDismissListener listener;
    private AlertDialog dlg;

    public CustomAlert(Context context) {
        this.context = context;
    }

    public void showAlert(String message, String attrYes, String attrNo, String attrNeutral) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage(message.endsWith(".") || message.endsWith("?") || message.endsWith("!") ? message : message + ".");

        builder.setPositiveButton(attrYes, this);

        result = DialogInterface.BUTTON_POSITIVE;

        if (attrNo != null && !attrNo.equals("")) {
            builder.setNegativeButton(attrNo, this);
            result = DialogInterface.BUTTON_NEGATIVE;
        }

        if (attrNeutral != null && !attrNeutral.equals("")) {
            builder.setNeutralButton(attrNeutral, this);
            result = DialogInterface.BUTTON_NEUTRAL;
        }

        builder.setOnCancelListener(this);

        dlg = builder.create();
        dlg.show();
    }

    public int getResult() {
        return result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is one of the DialogInterface.BUTTON_* constants; the listener sees it via
        // getResult before the dialog closes.
        result = which;
        if (listener != null) {
            listener.onDismiss(this);
        }
        dialog.dismiss();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // result keeps its preset value, so with a No button present a cancel reads as
        // BUTTON_NEGATIVE.
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    @Override
    public void cancel() {
        // Cancelling runs onCancel through the registered cancel listener, so the dismiss listener
        // is notified.
        dlg.cancel();
    }

    @Override
    public void dismiss() {
        dlg.dismiss();
    }

    public static CustomAlert showError(Context context, String message) {
        // A single OK button, so the result is BUTTON_POSITIVE whether the user taps OK or
        // cancels.
        String errorOk = context.getString(R.string.button_ok);
        CustomAlert alert = new CustomAlert(context);
        alert.showAlert(message, errorOk, null, null);
        return alert;
    }

    public static CustomAlert showInfo(Context context, String message) {
        String errorOk = context.getString(R.string.button_ok);
        CustomAlert alert = new CustomAlert(context);
        alert.showAlert(message, errorOk, null, null);
        return alert;
    }

    public static CustomAlert showConfirm(Context context, String message) {
        String yes = context.getString(R.string.button_yes);
        String no = context.getString(R.string.button_no);
        CustomAlert alert = new CustomAlert(context);
        // Both buttons are set, so a cancel reports BUTTON_NEGATIVE, the same as No.
        alert.showAlert(message, yes, no, null);
        return alert;
    }

    public static CustomAlert showCustom(Context context, String message, String attrYes, String attrNo, String attrNeutral) {
        CustomAlert alert = new CustomAlert(context);
        alert.showAlert(message, attrYes, attrNo, attrNeutral);
        return alert;
    }

    public static CustomAlert showCustom(Context context, String message, String attrYes, String attrNo) {
        return showCustom(context, message, attrYes, attrNo, null);
    }
}
