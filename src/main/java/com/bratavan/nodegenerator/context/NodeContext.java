/*
 * Mutable holder for one node built from a single API operation: its path, method, parameters,
 * body content type, response types and optional table mapping. Nested types model parameters,
 * response properties and body media types. Callers fill the fields first, then read the class
 * names, constant names, parameter subsets and flags the methods derive from them. Text that goes
 * into Java string literals passes through escapeForJavaString.
 */
package com.bratavan.nodegenerator.context;

import com.bratavan.nodegenerator.App;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class NodeContext {

  public String operationId;

  public String summary;

  public String descriptionHtml;

  public String packageName;

  public String path;

  public String method;

  /**
   * toString yields the lower-case name and forString matches case-insensitively, so "Query",
   * "QUERY" and "query" all give QUERY.
   */
  public enum ParamOccurrence {
    HEADER, QUERY, PATH, BODY;

    public static ParamOccurrence forString(String value) {
      // Unknown input, including null, throws IllegalArgumentException instead of returning null.
      return Arrays.stream(values()).filter(c -> c.toString().equalsIgnoreCase(value)).findFirst()
          .orElseThrow(() -> new IllegalArgumentException("No such value: " + value));
    }

    @Override
    public String toString() {
      return name().toLowerCase();
    }
  }

  public static class Param {

    public String name;

    public String displayName;

    public String descriptionHtml;

    public boolean required;

    public boolean optional() {
      return !required;
    }

    public ParamOccurrence in;

    public List<?> enumValues;

    public Object defaultValue;

    public boolean binary;

    public String type;

    public String jsonSchema;

    public String jsonExample;

    public BigDecimal minimum;

    public BigDecimal maximum;

    /**
     * Dots become underscores before any name is built, so "page.size" is handled as "page_size"
     * by every derived name below.
     */
    private static String stripIllegalChars(String value) {
      return value.replace('.', '_');
    }

    /**
     * Only the field name passes through App.replaceReservedKeywords; the constant-style names
     * below skip that step.
     */
    public String settingsFieldName() {
      return App.lowercaseFirst(
          App.camelCase(App.replaceReservedKeywords(stripIllegalChars(name))));
    }

    public String settingsEnabledFieldName() {
      return settingsFieldName() + "Enabled";
    }

    /**
     * Each constant name is the pascal-cased name, upper-cased, plus a suffix, so one parameter's
     * _VALUES, _DEFAULT_VALUE, _KEY and related constants share a prefix.
     */
    public String valuesVariableName() {
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_VALUES";
    }

    public String defaultValueVariableName() {
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_DEFAULT_VALUE";
    }

    public String minValueVariableName() {
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_MINIMUM_VALUE";
    }

    public String maxValueVariableName() {
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_MAXIMUM_VALUE";
    }

    public String settingsKey() {
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_KEY";
    }

    public String settingsEnabledKey() {
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_ENABLED_KEY";
    }

    public boolean integer() {
      return "integer".equals(type);
    }

    public boolean string() {
      return "string".equals(type);
    }

    public boolean array() {
      return "array".equals(type);
    }

    public boolean bool() {
      return "boolean".equals(type);
    }

    /**
     * A null list and an empty list both count as having no enum values.
     */
    public boolean hasEnumValue() {
      return Optional.ofNullable(enumValues)
        .map(values -> !values.isEmpty())
        .orElse(false);
    }

    public boolean json() {
      return "json".equals(type);
    }

    /**
     * jsonSchema must be non-null here, as must jsonExample for jsonExampleString, because
     * escapeForJavaString calls replace on the value.
     */
    public String jsonSchemaString() {
      return escapeForJavaString(jsonSchema);
    }

    public String jsonExampleString() {
      return escapeForJavaString(jsonExample);
    }

    public String jsonSchemaVariableName() {
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_JSON_SCHEMA";
    }

    public boolean hasMinimum() {
      return minimum != null;
    }

    public boolean hasMaximum() {
      return maximum != null;
    }

    /**
     * Starts at zero when there is no default, otherwise parses the default's text, then clamps it
     * to the bounds; e.g. default 15 with maximum 10 gives 10, and no default with minimum 1 gives
     * 1. Non-numeric default text throws NumberFormatException.
     */
    public BigDecimal defaultNumberValue() {
      BigDecimal defaultNumberValue = BigDecimal.ZERO;
      if (defaultValue != null) {
        defaultNumberValue = new BigDecimal(defaultValue.toString());
      }
      // The minimum is applied before the maximum, so with minimum 5 and maximum 3 the value 0
      // becomes 5 and then 3.
      if (minimum != null && defaultNumberValue.compareTo(minimum) < 0) {
        defaultNumberValue = minimum;
      }
      if (maximum != null && defaultNumberValue.compareTo(maximum) > 0) {
        defaultNumberValue = maximum;
      }
      return defaultNumberValue;
    }
  }

  public enum BodyContentType {
    /**
     * toString returns the media type, so concatenating a constant gives text such as
     * "application/json".
     */
    MULTIPART_FORM_DATA("multipart/form-data"), FORM_URLENCODED("application/x-www-form-urlencoded"),
    JSON("application/json");

    private String mediaType;

    private BodyContentType(String mediaType) {
      this.mediaType = mediaType;
    }

    public String getMediaType() {
      return mediaType;
    }

    @Override
    public String toString() {
      return getMediaType();
    }
  }

  public static class Property {

    public String name;

    public String type;

    public String format;

    public String descriptionHtml;

    public String contentEncoding;

    public String contentMediaType;

    /**
     * Chooses a KNIME cell factory from the schema type and format, and the first matching check
     * wins. Integer with int32 gives IntCell, any other integer gives LongCell, and object and
     * array both give JSONCellFactory. Anything unmatched, including a plain string, falls back to
     * StringCell.
     */
    public String knimeCellFactory() {
      // Float and other numbers both map to DoubleCell, so format makes no difference for numbers.
      if ("number".equals(type) && "float".equals(format)) {
        return "DoubleCell.DoubleCellFactory";
      }
      if ("number".equals(type)) {
        return "DoubleCell.DoubleCellFactory";
      }
      if ("integer".equals(type) && "int32".equals(format)) {
        return "IntCell.IntCellFactory";
      }
      if ("integer".equals(type)) {
        return "LongCell.LongCellFactory";
      }
      if ("boolean".equals(type)) {
        return "BooleanCell.BooleanCellFactory";
      }
      if ("object".equals(type)) {
        return "org.knime.core.data.json.JSONCellFactory";
      }
      if ("array".equals(type)) {
        return "org.knime.core.data.json.JSONCellFactory";
      }
      // Strings get special cells only for the date-time format or for base64-encoded PNG content;
      // other encoded strings stay string cells.
      if ("string".equals(type)
          && "date-time".equals(format)) {
        return "org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory";
      }
      if ("string".equals(type)
          && "base64".equals(contentEncoding)
          && "image/png".equals(contentMediaType)) {
        return "org.knime.core.data.image.png.PNGImageCellFactory";
      }
      return "StringCell.StringCellFactory";
    }

    public boolean binary() {
      // Any base64 encoding counts as binary, whatever the media type.
      return "base64".equals(contentEncoding);
    }
  }

  public List<Param> params = new ArrayList<>();

  public BodyContentType bodyContentType;

  /**
   * LinkedHashSet keeps insertion order and drops duplicates, so firstResponseType returns the
   * first distinct type added.
   */
  public Set<String> responseTypes = new LinkedHashSet<>();

  public static class TableMapping {

    public String joltInstructions;

    public List<Property> properties = new ArrayList<>();

    public String joltInstructionsEscaped() {
      // joltInstructions must be non-null before this is called.
      return escapeForJavaString(joltInstructions);
    }

  }

  /**
   * Both deprecated flags are still read by requiresConfigurationPort, so setting either one makes
   * the node need a configuration port.
   */
  @Deprecated
  public boolean security;

  @Deprecated
  public boolean configurableServer;

  public String namespace;

  public String pluginNamespace;

  public String normalizedOperationName;

  public List<Param> allParams() {
    // Returns the live list, so changes made through it alter this context.
    return params;
  }

  public List<Param> headerParams() {
    return paramsIn(ParamOccurrence.HEADER);
  }

  public List<Param> queryParams() {
    return paramsIn(ParamOccurrence.QUERY);
  }

  public List<Param> pathParams() {
    return paramsIn(ParamOccurrence.PATH);
  }

  public List<Param> bodyParams() {
    return paramsIn(ParamOccurrence.BODY);
  }

  private List<Param> paramsIn(ParamOccurrence occurrence) {
    // Returns a new list on each call in the order of params; a parameter with a null in is never
    // included.
    return params.stream().filter(p -> p.in == occurrence).collect(Collectors.toList());
  }

  public boolean hasOptionalParams() {
    return params.stream().anyMatch(p -> p.optional());
  }

  public boolean hasParamsForValidation() {
	  // True only if some required parameter is a string or an array; required integers or
	  // booleans alone give false.
	  return params.stream().filter(p -> p.string() || p.array()).anyMatch(p -> p.required);
  }

  public boolean hasDialog() {
    // A dialog is needed for any parameter, for a choice among two or more response types, or for
    // a table mapping; a single response type alone needs none.
    return params.size() > 0 || alternativeResponseTypes() || tableMapping != null;
  }

  public boolean hasResponseType() {
    return responseTypes.size() > 0;
  }

  public boolean alternativeResponseTypes() {
    return responseTypes.size() > 1;
  }

  public String firstResponseType() {
    // Returns null when no response type has been added.
    return responseTypes.stream().findFirst().orElse(null);
  }

  public String factoryClassName() {
    // Class names are normalizedOperationName plus a suffix; e.g. "GetUser" gives
    // "GetUserNodeFactory" and "GetUserNodeDialog".
    return normalizedOperationName + "NodeFactory";
  }

  public String modelClassName() {
    return normalizedOperationName + "NodeModel";
  }

  public String dialogClassName() {
    return normalizedOperationName + "NodeDialog";
  }

  public String settingsClassName() {
    return normalizedOperationName + "NodeSettings";
  }

  public boolean multipart() {
    // A null bodyContentType makes multipart, form and json all false.
    return bodyContentType == BodyContentType.MULTIPART_FORM_DATA;
  }

  public boolean form() {
    return bodyContentType == BodyContentType.FORM_URLENCODED;
  }

  public boolean json() {
    return bodyContentType == BodyContentType.JSON;
  }

  public List<Property> responseHeaders = new ArrayList<>();

  public String externalDocsDescription;

  public String externalDocsUrl;

  public TableMapping tableMapping;

  public boolean requiresConfigurationPort() {
    return security || configurableServer;
  }

  public boolean requiresRequestBody() {
    // The comparison is case-sensitive, so "post" gives false; only upper-case PUT, POST and PATCH
    // count.
    return "PUT".equals(method) || "POST".equals(method) || "PATCH".equals(method);
  }

  private static String escapeForJavaString(String value) {
    // Backslashes are doubled first, so the backslashes added for newlines and quotes are not
    // doubled again; e.g. {"a":1} becomes {\"a\":1}.
    return value.replace("\\", "\\\\")
              .replace("\n", "\\n")
              .replace("\"", "\\\"");
  }
}
