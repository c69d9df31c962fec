// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): its "please wait" dialog.
package bsoft.com.lib_filter.filter.indicators;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    /** A spinner with the message, not cancelable; the caller shows and dismisses it. */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }
}
