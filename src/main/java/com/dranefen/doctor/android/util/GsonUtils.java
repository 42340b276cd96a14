/*
 * Creates a Gson from one builder that registers GsonDateSerializer and then GsonDateDeserializer
 * for Date.class, and sets date formatting to the LONG DateFormat style.
 */
package com.dranefen.doctor.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.util.Date;

public class GsonUtils {
	public static Gson create(){
        GsonBuilder gb=new GsonBuilder();
        gb.registerTypeAdapter(Date.class, new GsonDateSerializer()).setDateFormat(DateFormat.LONG);
        gb.registerTypeAdapter(Date.class, new GsonDateDeserializer()).setDateFormat(DateFormat.LONG);
        Gson gson = gb.create();
        return gson;		
	}
}
