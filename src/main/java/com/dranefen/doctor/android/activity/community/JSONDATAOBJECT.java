/*
 * Wraps a mutable list of strings, reachable both as the public DATA field and through its getter
 * and setter.
 */
package com.dranefen.doctor.android.activity.community;

import java.util.ArrayList;
import java.util.List;

public class JSONDATAOBJECT {
	public List<String> DATA = new ArrayList<String>();

	public List<String> getDATA() {
		return DATA;
	}

	public void setDATA(List<String> dATA) {
		DATA = dATA;
	}
	
}
