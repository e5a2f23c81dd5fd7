/*
 * Copies an object's non-static fields into a map by reflection.
 */
package com.galvafen.sdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /**
     * 对象的实例字段（含父类的）转为 Map：字段名 -> 字段值
     */
    public static Map<String, Object> obj2map(Object obj) {
        Map<String, Object> map = new HashMap<>();
        // Walks from the runtime class up to Object, without Object itself. A subclass field is
        // seen first, so its value wins over a superclass field of the same name: for class B
        // extends A where both declare id, the map holds B's id.
        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    map.put(field.getName(), field.get(obj));
                } catch (IllegalAccessException e) {
                    LogUtils.e(e);
                }
            }
        }
        return map;
    }
}
