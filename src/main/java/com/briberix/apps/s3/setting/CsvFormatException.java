/*
 * Checked exception, so callers must catch or declare it; the constructor only hands its message
 * to Exception.
 */
package com.briberix.apps.s3.setting;

public class CsvFormatException extends Exception {

  public CsvFormatException(String string) {
    super(string);
  }

}
