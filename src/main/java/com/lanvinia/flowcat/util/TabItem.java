/*
 * Holds one bottom tab's icon resource, title resource and class; the values are set once in the
 * constructor and have no setters.
 */
package com.lanvinia.flowcat.util;

/**
 * 底部标签栏的一项：图标、标题和对应的Fragment
 */
public class TabItem {
    private int iconRes;
    private int titleRes;
    private Class<?> tabClass;

    public TabItem(int iconRes, int titleRes, Class<?> tabClass) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.tabClass = tabClass;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public Class<?> getTabClass() {
        return tabClass;
    }
}
