/*
 * After every edit, passes the full current text to RegistActivity.validatePhone, so the activity
 * re-checks it on each change, including when it becomes empty.
 */
package com.lanvinia.flowcat.listener;

import android.text.Editable;

import com.lanvinia.flowcat.activity.RegistActivity;
import com.lanvinia.flowcat.base.SimpleTextWatcher;

public class RegistTextWatcher extends SimpleTextWatcher {

    private RegistActivity activity;

    public RegistTextWatcher(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.validatePhone(s.toString());
    }
}
