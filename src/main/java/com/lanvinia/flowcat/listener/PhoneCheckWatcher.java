/*
 * On every edit, marks the WanActivity form valid only when the text is exactly 11 characters: a 1
 * followed by ten digits. Any other length or content marks it invalid, so the flag always tracks
 * the current text.
 */
package com.lanvinia.flowcat.listener;

import android.text.Editable;

import com.lanvinia.flowcat.activity.WanActivity;
import com.lanvinia.flowcat.base.SimpleTextWatcher;

public class PhoneCheckWatcher extends SimpleTextWatcher{

    private WanActivity activity;

    public PhoneCheckWatcher(WanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {

        if(s.length() == 11) {

            if(s.toString().matches("[1][0-9]\\d{9}")) {
                activity.setFormValid(true);
            } else {
                activity.setFormValid(false);
            }
        } else {
            activity.setFormValid(false);
        }
    }
}
