/*
 * Looks up a resource ID at run time by reflecting on the app's generated R class. It finds the
 * nested class whose simple name matches the type, then reads the named static int field; any
 * lookup failure returns 0.
 */
package com.bravelor.ypai.util.xianwan;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {
	// 返回指定类型与名称的R资源ID
	public static int getResourceId(Context context,
			String typeName, String resName) {
		int resId = 0;
		String packageName = context.getPackageName();
		try {
			Class rClass = Class.forName(packageName + ".R");
			Class[] classes = rClass.getClasses();
			Class rType = null;
			for (Class nestedClass : classes) {
				String simpleName = nestedClass.getName().split("\\$")[1];
				if (simpleName.equals(typeName)) {
					rType = nestedClass;
					break;
				}
			}
			if (rType != null) {
				Field field = rType.getField(resName);
				resId = field.getInt(rType);
			}else{
				resId = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
}
