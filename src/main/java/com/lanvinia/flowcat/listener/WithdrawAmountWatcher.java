/*
 * Checks a withdrawal amount as it is typed and reports one state to TiXianActivity: balance view
 * when empty, then over-limit, negative, format error or normal. Input with more than two digits
 * after the point is trimmed rather than judged.
 */
package com.lanvinia.flowcat.listener;

import android.text.Editable;

import com.lanvinia.flowcat.activity.TiXianActivity;
import com.lanvinia.flowcat.base.SimpleTextWatcher;

public class WithdrawAmountWatcher extends SimpleTextWatcher {

    /**
     * Upper bound for the parsed amount; setMaxAmount lets the activity change it after
     * construction.
     */
    private double maxAmount;

    private TiXianActivity activity;

    public WithdrawAmountWatcher(TiXianActivity activity, double maxAmount) {
        this.activity = activity;
        this.maxAmount = maxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    @Override
    public void afterTextChanged(Editable s) {

        String str = s.toString();

        // 正则表达式
        boolean isFormatTrue = str.matches("^[1-9][0-9]*(\\.[0-9]{1,2})?$");

        // 寻找标志。
        int index = str.indexOf(".");

        // 如果"."不存在, 或者小数点后最多2位, 做正常处理
        if (index == -1 || str.length() - 1 - index <= 2) {

            // 输入框为空的情况
            if (s.length() == 0) {
                activity.showBalanceState();
                return;
            }

            // 进行金额判断。
            try {

                double inputAmount = Double.parseDouble(str);

                // 输入金额超出最大金额, 输入错误
                if (inputAmount > maxAmount) {
                    activity.showOverLimitError();
                } else if (inputAmount < 0) {
                    activity.showNegativeError();
                } else if (!isFormatTrue) {
                    activity.showFormatError();
                } else {
                    activity.showNormalState();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                activity.showFormatError();
            }

            // 如果小数点后有三位小数, 自动删除其中的一个数字
        } else {
            // For 12.345 the point is at index 2 and three digits follow, so the third decimal is
            // removed to leave 12.34. That edit fires this method again, which then checks the
            // trimmed text.
            s.delete(index + 3, index + 4);
        }
    }
}
