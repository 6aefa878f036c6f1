/*
 * Builds a loading dialog in code from a spinner and a text, set in a padded horizontal row.
 */
package com.pelvero.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 加载中对话框 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中");
        layout.addView(text);
        setContentView(layout);
        // Back presses and outside taps don't close it, so the code that shows it must dismiss it.
        setCancelable(false);
    }
}
