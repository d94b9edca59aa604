/*
 * Stores and reads single values in one private SharedPreferences file. The typed put or get call
 * is chosen from the runtime class of the value or of the default. Writes go through
 * EditorApplier, which calls apply and falls back to commit.
 */
package com.bravelor.ypai.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {

    private static final String SHARE_PREF_NAME = "ypai_share_data";

    /**
     * 存放在本地的Preference中
     */
    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double) {// double 转化为 float 保存
            // Passing through the string form rounds the value to float precision. It must
            // therefore be read back with a Float default.
            editor.putFloat(key, Float.valueOf(String.valueOf(value)));
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is saved as its toString text, so a null value throws here.
            editor.putString(key, value.toString());
        }
        EditorApplier.commitEditor(editor);
    }

    /**
     * 该类用于提交SharePreference修改 支持提交时同时使用apply 或者 commit。 上传时，优先使用 apply方法
     *
     */
    private static class EditorApplier {
        /**
         * Looked up once when the class loads and reused for every write.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * Looks up the "apply" method by reflection; null if it is not available.
         */
        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        /**
         * Uses "apply" when available, otherwise falls back to "commit".
         */
        public static void commitEditor(SharedPreferences.Editor editor) {
            try {
                // If invoking apply throws, the catches fall through to commit, which writes
                // synchronously.
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }


    /**
     * 获取本地中的Preference中的数据
     */
    public static Object getPreference(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE);
        // The default's type picks the getter, so it must match the stored type or
        // SharedPreferences throws ClassCastException. A Double or null default returns null.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }


}
