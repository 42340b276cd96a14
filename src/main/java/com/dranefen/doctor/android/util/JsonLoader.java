/*
 * Declares an empty class with no fields or methods.
 */
package com.dranefen.doctor.android.util;

public class JsonLoader {
}
