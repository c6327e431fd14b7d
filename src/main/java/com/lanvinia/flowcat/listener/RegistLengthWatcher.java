/*
 * After every edit, passes only the current character count to
 * RegistActivity.validatePasswordLength, leaving the judgement of that length to the activity.
 */
package com.lanvinia.flowcat.listener;

import android.text.Editable;

import com.lanvinia.flowcat.activity.RegistActivity;
import com.lanvinia.flowcat.base.SimpleTextWatcher;

public class RegistLengthWatcher extends SimpleTextWatcher {

    private RegistActivity activity;

    public RegistLengthWatcher(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.validatePasswordLength(s.length());
    }
}
