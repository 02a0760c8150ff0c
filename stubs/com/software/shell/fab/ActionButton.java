// Stands in for the fab library's old com.software.shell.fab.ActionButton, now served as com.scalified.fab.ActionButton.
package com.software.shell.fab;

import android.content.Context;
import android.util.AttributeSet;

public class ActionButton extends com.scalified.fab.ActionButton {
    public ActionButton(Context context) {
        super(context);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
