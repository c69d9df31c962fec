// Stand-in for the maker's scrapbook library (bsoft.com.lib_scrapbook, not served): its "leave the editor?"
// dialog. Confirming calls the listener's onFinish; cancelling only closes the dialog.
package bsoft.com.lib_scrapbook.customview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ExitDialog extends AlertDialog {

    public interface ExitListener {
        void onFinish();
    }

    public ExitDialog(Context context, final ExitListener listener) {
        super(context);
        setMessage("Leave the editor? Unsaved changes are lost.");
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onFinish();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
