/*
 * Stand-in for the Material FloatingActionButton (not served as a jar here): a plain button
 * with a word.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Extends Button, while Material's FloatingActionButton is an ImageButton showing an icon.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
