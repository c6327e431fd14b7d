/*
 * Drives HomeFragment from the phone field. Exactly 11 characters matching a 1 followed by ten
 * digits trigger searchPhone, and any shorter text hides the province. Longer text, or 11
 * non-matching characters, changes nothing.
 */
package com.lanvinia.flowcat.listener;

import android.text.Editable;
import android.util.Log;

import com.lanvinia.flowcat.agent.HomeFragment;
import com.lanvinia.flowcat.base.SimpleTextWatcher;

public class PhoneInputWatcher extends SimpleTextWatcher {

    private HomeFragment home;

    public PhoneInputWatcher(HomeFragment home) {
        this.home = home;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 11) {
            // 手机号正确
            if (s.toString().matches("[1][0-9]\\d{9}")) {
                Log.i("PhoneEditTextListener", "afterTextChanged: ");
                home.searchPhone(s.toString());
            }
        } else if (s.length() < 11) {
            home.hideProvince();
        }
    }
}
