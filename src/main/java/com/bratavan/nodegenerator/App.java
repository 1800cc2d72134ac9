package com.bratavan.nodegenerator;

import javax.lang.model.SourceVersion;

public class App {

  public static String lowercaseFirst(String value) {
    return value.isEmpty() ? value : Character.toLowerCase(value.charAt(0)) + value.substring(1);
  }

  /**
   * Drops every character that is not a letter or digit and upper-cases the first letter of each
   * following word; the first word stays as it is: "x-request-id" gives "xRequestId".
   */
  public static String camelCase(String value) {
    var result = new StringBuilder();
    for (String word : value.split("[^\\p{L}\\p{N}]+")) {
      if (!word.isEmpty()) {
        result.append(result.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
      }
    }
    return result.toString();
  }

  public static String pascalCase(String value) {
    String camel = camelCase(value);
    return camel.isEmpty() ? camel : Character.toUpperCase(camel.charAt(0)) + camel.substring(1);
  }

  /**
   * A Java keyword or literal gets the suffix "Param", so "class" gives "classParam".
   */
  public static String replaceReservedKeywords(String value) {
    return SourceVersion.isKeyword(value) ? value + "Param" : value;
  }

}
