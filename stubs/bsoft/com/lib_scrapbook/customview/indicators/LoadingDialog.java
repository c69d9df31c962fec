// Stand-in for the maker's scrapbook library (bsoft.com.lib_scrapbook, not served): its "please wait" dialog.
package bsoft.com.lib_scrapbook.customview.indicators;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    /** An endless progress dialog with the message, not yet shown and not cancelable. */
    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
