/*
 * A serializable String-to-String HashMap, taken by HttpUtils.Post as form parameters.
 */
package com.dranefen.doctor.android.util;

import java.util.HashMap;

public class NameValues extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

}
