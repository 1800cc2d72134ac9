/*
 * Holds fixed application metadata as string constants; the private constructor keeps the class
 * from being instantiated.
 */
package com.bratavan.nodegenerator;

/**
 * Info about the application.
 */
public final class Info {

  public static final String VERSION = "1.1.0-SNAPSHOT";

  public static final String BUILD = "2023-12-14T18:56:12Z";

  /**
   * This is a literal and is not built from VERSION and BUILD, so a change to either of them means
   * editing this string as well.
   */
  public static final String FULL_VERSION = "1.1.0-SNAPSHOT (build 2023-12-14T18:56:12Z)";

  public static final String COPYRIGHT = "Copyright 2022\u20142023 by Example Vendor; https://vendor.example/product/nodegenerator";

  public static final String NAME = "Example Vendor Node Generator";

  private Info() {
  }

}
