/*
 * Converts a string to and from Base64 using UTF-8 bytes. With DEFAULT, encode inserts line breaks
 * into long output and ends with a newline, and decode throws IllegalArgumentException on
 * malformed input.
 */
package com.zenrivel.goyemen.util;

import android.annotation.SuppressLint;

import java.nio.charset.StandardCharsets;

public class Base64Codec {
  private String text;

  public Base64Codec(String text) {
    this.text = text;
  }

  @SuppressLint("NewApi")
  public String decode() {
    byte[] value = android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    return new String(value, StandardCharsets.UTF_8);
  }

  @SuppressLint("NewApi")
  public String encode() {
    return android.util.Base64.encodeToString(
        text.getBytes(StandardCharsets.UTF_8),
        android.util.Base64.DEFAULT
    );
  }
}
