/*
 * Converts a loosely typed value to the type of a default, returning the default when it cannot.
 */
package com.galvafen.sdk.common.utils;

public class DataFormatUtils {

    /**
     * value 为 null 时返回 def；否则按 def 的类型（String、Integer、Long、Boolean、Float、Double）
     * 转换 value（可以是 String 或 Number），转换失败返回 def。
     */
    @SuppressWarnings("unchecked")
    public static <T> T obj2Basis(Object value, T def) {
        if (value == null) {
            return def;
        }
        if (def == null) {
            // With a null default there is no type to convert to, so value is returned as is.
            return (T) value;
        }
        try {
            Object result;
            if (def instanceof String) {
                result = value.toString();
            } else if (def instanceof Integer) {
                // Numbers are truncated by intValue, so 3.9 gives 3. Text is parsed, so "3.9" or "
                // 5" throws and falls back to def.
                result = value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
            } else if (def instanceof Long) {
                result = value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
            } else if (def instanceof Float) {
                result = value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString());
            } else if (def instanceof Double) {
                result = value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
            } else if (def instanceof Boolean) {
                if (value instanceof Boolean) {
                    result = value;
                } else if ("true".equalsIgnoreCase(value.toString())) {
                    result = Boolean.TRUE;
                } else if ("false".equalsIgnoreCase(value.toString())) {
                    result = Boolean.FALSE;
                } else {
                    result = def;
                }
            } else {
                // For other default types, value is returned only if it is an instance of def's
                // class.
                result = def.getClass().isInstance(value) ? value : def;
            }
            return (T) result;
        } catch (Exception e) {
            return def;
        }
    }
}
