/*
 * Reports whether a non-empty string equals one of the entries in a fixed list; TextUtils.isEmpty
 * turns null and empty input into false before the list is built.
 */
package com.braviro.photo.watermark_camera.utils;

import android.text.TextUtils;

import kotlin.collections.CollectionsKt;

/**
 * 列表成员检查器
 *
 * 检查输入是否在固定列表中。
 */
public final class ListMembershipChecker {

    public static final ListMembershipChecker instance;

    static {
        instance = new ListMembershipChecker();
    }

    public static boolean isInList(String input) {
        if (TextUtils.isEmpty(input)) return false;
        return CollectionsKt.contains(CollectionsKt.listOf(new String[]{
                "", "", "", "", "", "", "", ""
        }), input);
    }
}
