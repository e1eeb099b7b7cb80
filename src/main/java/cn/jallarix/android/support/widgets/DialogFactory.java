/*
 * The resource-id overload turns both ids into text with the context and passes them on to the
 * CharSequence overload, which builds the AlertDialog. The caller shows it, and can keep it to
 * dismiss later.
 */
package cn.jallarix.android.support.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

/**
 * Builds confirm dialogs: a title, a message, a confirm button that calls the listener and a
 * cancel button that only closes. The dialog is returned unshown.
 */
public final class DialogFactory {

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick();
    }

    private DialogFactory() {
    }

    public static AlertDialog promptDialog(Context context, @StringRes int title, @StringRes int message,
                                           OnDialogButtonClickListener listener) {
        // getText keeps any styling in the string resources, so a styled title or message stays
        // styled.
        return promptDialog(context, context.getText(title), context.getText(message), listener);
    }

    public static AlertDialog promptDialog(Context context, CharSequence title, CharSequence message,
                                           final OnDialogButtonClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is called directly, so callers must pass a non-null one;
                        // AlertDialog closes itself after this returns.
                        listener.onDialogButtonClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
