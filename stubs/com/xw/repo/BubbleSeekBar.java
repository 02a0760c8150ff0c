// Stands in for the BubbleSeekBar library's com.xw.repo.BubbleSeekBar: a plain SeekBar (max 50) under that name.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {
    public BubbleSeekBar(Context context) { super(context); setMax(50); }
    public BubbleSeekBar(Context context, AttributeSet attrs) { super(context, attrs); setMax(50); }
    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); setMax(50); }
}
