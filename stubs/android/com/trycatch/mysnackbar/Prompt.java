// Stand-in for the mysnackbar library's Prompt: the kind of a message, with the bar's colour.
package com.trycatch.mysnackbar;

import android.graphics.Color;

public enum Prompt {
    SUCCESS(Color.rgb(0x4C, 0xAF, 0x50)),
    ERROR(Color.rgb(0xE5, 0x39, 0x35)),
    WARNING(Color.rgb(0xFB, 0x8C, 0x00));

    private final int mBackgroundColor;

    Prompt(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }
}
