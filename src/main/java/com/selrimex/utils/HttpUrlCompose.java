/*
 * Builds a URL query string from an object's field values by reflection, walking from its runtime
 * class up through each superclass until Object. Scalar-like values and null fields become
 * name=value pairs encoded with URLEncoder, while any other non-null field is only logged and left
 * out. The first pair is prefixed with "?" and each later one with "&".
 */
package com.selrimex.utils;

import java.lang.reflect.Field;
import java.net.URLEncoder;

public class HttpUrlCompose {

	/**
	 * Boolean values match none of these checks, so compose logs and leaves out a non-null Boolean
	 * field.
	 */
	private static boolean isPrimitive(Object o){
		return Integer.class.isInstance(o) || Long.class.isInstance(o) 
				|| Double.class.isInstance(o) || Float.class.isInstance(o) 
				|| Short.class.isInstance(o) || Character.class.isInstance(o) 
				|| Byte.class.isInstance(o) || String.class.isInstance(o)
				|| Enum.class.isInstance(o);
	}

	@SuppressWarnings("rawtypes")
	public static String compose(Object o) {
		// A null object gives "", not "?".
		if (o == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		Class<?> curClazz = o.getClass();
		String spit = "?";

		while(!curClazz.equals(Object.class)){
			Field[] fields = curClazz.getDeclaredFields();
			if (fields != null) {
				for (Field field : fields) {
					// setAccessible lets private fields be read; getDeclaredFields also returns
					// static fields, and they are included like the others.
					field.setAccessible(true);
					String tag = field.getName();

					try {
						Object obj = field.get(o);
						if(obj != null && !isPrimitive(obj)){
							// Names containing "$" only get a different log label; both branches
							// skip the field.
							if(tag.contains("$")){
								Utils.logDebug("HttpUrlCompose", "ignose tag = "+tag+"\tvalue = "+obj);
							}else{
								Utils.logDebug("HttpUrlCompose", "tag = "+tag+"\tvalue = "+obj);
							}
							continue;
						}else{
							String value = "";

							if (field.get(o) == null) {
								value = "null";
							} else {
								value = field.get(o).toString();
							}
							// Example: fields name="a b" and age=3 give "?name=a+b&age=3", and a
							// null field x then adds "&x=null".
							sb.append(spit).append(URLEncoder.encode(tag) + "=" + URLEncoder.encode(value));
							spit = "&";
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				// Subclass fields are appended before superclass fields.
				curClazz = curClazz.getSuperclass();
			}
		}
		return sb.toString();
	}
}
