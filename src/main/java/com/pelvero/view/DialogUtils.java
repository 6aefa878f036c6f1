/*
 * Creates a new loading dialog; the caller shows and dismisses it.
 */
package com.pelvero.view;

import android.content.Context;

public class DialogUtils {
    public static MyDialog GetDialog(Context context) {
        return new MyDialog(context);
    }
}
