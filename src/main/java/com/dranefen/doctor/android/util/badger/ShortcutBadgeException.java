/*
 * Checked exception carrying only a message string, marked deprecated.
 */
package com.dranefen.doctor.android.util.badger;

@Deprecated
public class ShortcutBadgeException extends Exception {
  public ShortcutBadgeException(String message) {
    super(message);
  }
}
