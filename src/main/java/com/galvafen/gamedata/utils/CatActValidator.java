package com.galvafen.gamedata.utils;

import android.text.TextUtils;

/**
 * 事件的 cat 与 act 均不能为空
 */
public class CatActValidator {

    public static boolean isValid(String cat, String act) {
        // Null and empty strings are both rejected; whitespace passes.
        return !TextUtils.isEmpty(cat) && !TextUtils.isEmpty(act);
    }
}
