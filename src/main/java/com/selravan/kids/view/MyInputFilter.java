package com.selravan.kids.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for names: drops emoji and other symbol characters, keeps everything else.
 */
public class MyInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        boolean dropped = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            int type = Character.getType(c);
            if (Character.isSurrogate(c) || type == Character.OTHER_SYMBOL) {
                dropped = true;
            } else {
                kept.append(c);
            }
        }
        // Null keeps the source unchanged.
        return dropped ? kept : null;
    }
}
