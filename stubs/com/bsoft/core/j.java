// Stand-in for the maker's ad library (com.bsoft.core, not served): the exit dialog, which would carry a
// native ad. It shows a plain confirm dialog; confirming calls the listener.
package com.bsoft.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class j {
    public interface b_2 {
        void a();
    }

    public static class a_2 {
        private final Context context;
        private b_2 listener;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(String adId) {
            return this;
        }

        public a_2 a(boolean showAd) {
            return this;
        }

        public a_2 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public j a() {
            return new j(context, listener);
        }
    }

    private final Context context;
    private final b_2 listener;

    private j(Context context, b_2 listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows the exit dialog. */
    public void a() {
        new AlertDialog.Builder(context)
                .setMessage(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.a();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
