/*
 * Static helpers for OpenAPI specs: merging several spec files into one YAML document, validating
 * JSON text against a JSON Schema, and rendering a swagger Schema as formatted JSON. mergeSpecs
 * hands the files to mergeToMap, which reads each one through readSpec and folds it into one
 * ordered map with deepMerge. Later files therefore override earlier ones key by key.
 */
package com.bratavan.nodegenerator;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.core.util.ObjectMapperFactory;
import io.swagger.v3.core.util.Yaml;
import io.swagger.v3.oas.models.SpecVersion;
import io.swagger.v3.oas.models.media.Schema;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Utils {

  /**
   * Parses both strings and validates the document against the schema with the fge validator; a
   * parse failure or a schema the validator cannot process returns false instead of throwing.
   */
  static boolean validateJsonBySchema(String json, String schema) {
    try {

      var schemaFactory = JsonSchemaFactory.byDefault();
      var jsonSchema = schemaFactory.getJsonSchema(parseJson(schema));

      ProcessingReport report = jsonSchema.validate(parseJson(json));

      return report.isSuccess();

    } catch (JsonProcessingException e) {
      return false;

    } catch (ProcessingException e) {
      return false;
    }
  }

  /**
   * Merges one or more OpenAPI specs into one big file. This supports JSON and
   * YAML.
   *
   * @throws IOException
   */
  static String mergeSpecs(File... specs) throws IOException {
    // An empty varargs call is rejected here, so mergeToMap never sees an empty array through this
    // path.
    if (specs.length == 0) {
      throw new IllegalArgumentException("At least one spec location should be defined");

    }
    var merged = mergeToMap(specs);
    return Yaml.pretty(merged);
  }

  static Map<?, ?> mergeToMap(File... specs) throws IOException {
    // Starting from an empty LinkedHashMap makes key order follow first appearance across the
    // files; with one file, the result is that file's content.
    Map<?, ?> merged = new LinkedHashMap<>();
    for (File spec : specs) {
      Map<?, ?> current = readSpec(spec);
      // Order matters: for a key found in two files, the later file's value wins, unless both
      // values are maps, in which case the maps are merged recursively.
      merged = deepMerge(merged, current);
    }
    return merged;
  }

  private static Map<?, ?> readSpec(File spec) throws IOException {
    // try reading as JSON first, then as YAML
    for (ObjectMapper mapper : new ObjectMapper[] { Json.mapper(), Yaml.mapper() }) {
      // JSON is tried first; only a StreamReadException, which is a syntax failure, moves on to
      // YAML, while mapping errors and I/O failures propagate at once.
      try {
        return mapper.readValue(spec, LinkedHashMap.class);
      } catch (StreamReadException e) {
        // ignore
      }
    }
    // Reached only when both the JSON and the YAML mapper fail to read the file's syntax.
    throw new IOException("Spec " + spec + " seems to be neither JSON nor YAML.");

  }

  /**
   * Mutates original and returns it; e.g. merging {info:{title:A, version:1}} with
   * {info:{title:B}, paths:{}} gives {info:{title:B, version:1}, paths:{}}.
   */
  private static Map deepMerge(Map original, Map newMap) {
    for (var key : newMap.keySet()) {
      if (newMap.get(key) instanceof Map && original.get(key) instanceof Map) {
        Map originalChild = (Map) original.get(key);
        Map newChild = (Map) newMap.get(key);
        original.put(key, deepMerge(originalChild, newChild));

      } else {
        // A non-map value on either side replaces the old value outright, so lists are replaced
        // and not concatenated.
        original.put(key, newMap.get(key));

      }
    }
    return original;
  }

  private static JsonNode parseJson(String json) throws JsonProcessingException, JsonMappingException {
    // Uses a new plain ObjectMapper each time, not the swagger-configured mappers.
    return new ObjectMapper().readValue(json, JsonNode.class);
  }

  /**
   * Pretty-prints objects with the OpenAPI 3.1 JSON mapper of
   * {@link ObjectMapperFactory}.
   *
   */
  private static final class PrettyJson31Workaround extends ObjectMapperFactory {

    /**
     * Creates the 3.1 JSON mapper on every call and writes with a default pretty printer; a
     * serialization failure is rethrown unchecked as IllegalStateException.
     */
    static String pretty(Object o) {
      try {
        var mapper = ObjectMapperFactory.createJson31();
        return mapper.writer(new DefaultPrettyPrinter()).writeValueAsString(o);

      } catch (JsonProcessingException e) {
        throw new IllegalStateException(e);
      }
    }

  }

  /**
   * Converts the schema to formatted JSON; OpenAPI 3.1 schemas use the 3.1
   * mapper, all others fall back to {@link Json#pretty}.
   *
   * @param schema the schema to be converted
   *
   * @return the schema as formatted JSON
   */
  public static String schemaToPrettyJson(Schema<?> schema) {
    // Only schemas marked V31 take the 3.1 mapper; V30 or a null spec version goes to Json.pretty.
    if (schema.getSpecVersion() == SpecVersion.V31) {
      return PrettyJson31Workaround.pretty(schema);

    } else {
      return Json.pretty(schema);
    }
  }

  private Utils() {
    // hide constructor
  }

}
