package com.main.acube.olive.helpers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner that each screen shows while a request runs. The caller dismisses it.
 */
public class LoadingDialog {

    public static ProgressDialog show(Context context, String title, String message) {
        return ProgressDialog.show(context, title, message, true, false);
    }
}
