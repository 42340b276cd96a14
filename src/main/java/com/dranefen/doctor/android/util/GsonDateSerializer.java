/*
 * Turns a Date into a JSON number holding its milliseconds since the epoch, as returned by
 * getTime, instead of a formatted date string.
 */
package com.dranefen.doctor.android.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonDateSerializer implements JsonSerializer<Date> {
	@Override
	public JsonElement serialize(Date src, Type arg1, JsonSerializationContext context) {
		long now = src.getTime();
		return new JsonPrimitive(now);
	}
}
