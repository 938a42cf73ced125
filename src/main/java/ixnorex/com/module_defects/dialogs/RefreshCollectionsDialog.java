/*
 * Shows a confirmation dialog with OK and Cancel and reports the outcome through an optional
 * IDialogClosed callback: OK calls OnOk, while the Cancel button or a back-press cancel calls
 * OnCancel.
 */
package ixnorex.com.module_defects.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import ixnorex.com.core.interfaces.IDialogClosed;
import ixnorex.com.module_defects.R;

public class RefreshCollectionsDialog {

    public static void Show(Context context, final IDialogClosed dialogClosed)
    {
        final Dialog dialog = new Dialog(context, R.style.Base_Theme_AppCompat_Light_Dialog);
        dialog.getWindow();
        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.def_dialog_refresh_collections);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        Button okButton = dialog.findViewById(R.id.DialogOkButton);
        Button cancelButton = dialog.findViewById(R.id.DialogCancelButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the callback sees a closed dialog and may
                // open another one.
                dialog.dismiss();
                // A null callback is allowed; the dialog then only closes.
                if (dialogClosed != null)
                    dialogClosed.OnOk();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogClosed != null)
                    dialogClosed.OnCancel();
            }
        });

        // A back press reaches here because the dialog is cancelable; the parameter shadows the
        // outer dialog but refers to the same window.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

                if (dialogClosed != null)
                    dialogClosed.OnCancel();
            }
        });

        dialog.show();
    }
}
