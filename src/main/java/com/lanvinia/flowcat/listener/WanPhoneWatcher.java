/*
 * On every edit, turns WanActivity's edit mode on only for exactly 11 characters: a 1 followed by
 * ten digits. Every other length or content turns it off, so the mode always follows the current
 * text.
 */
package com.lanvinia.flowcat.listener;

import android.text.Editable;

import com.lanvinia.flowcat.activity.WanActivity;
import com.lanvinia.flowcat.base.SimpleTextWatcher;

public class WanPhoneWatcher extends SimpleTextWatcher {

    private WanActivity activity;

    public WanPhoneWatcher(WanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.length() == 11) {
            if (s.toString().matches("[1][0-9]\\d{9}")) {
                activity.setEditMode(true);
            } else {
                activity.setEditMode(false);
            }
        } else {
            activity.setEditMode(false);
        }
    }
}
