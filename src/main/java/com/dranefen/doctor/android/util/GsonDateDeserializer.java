/*
 * Gson deserializer that builds a java.util.Date from a JSON number of epoch milliseconds; a
 * numeric string also parses, while other text makes getAsLong throw NumberFormatException.
 */
package com.dranefen.doctor.android.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonDateDeserializer implements JsonDeserializer<Date> {
	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// Dates are read from epoch milliseconds, the form GsonDateSerializer writes.
		return new Date(json.getAsLong());
	}
}
