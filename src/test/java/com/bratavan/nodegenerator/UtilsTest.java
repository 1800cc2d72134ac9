package com.bratavan.nodegenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.swagger.v3.oas.models.media.JsonSchema;
import io.swagger.v3.oas.models.media.StringSchema;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

  @TempDir
  Path dir;

  File write(String name, String text) throws IOException {
    return Files.writeString(dir.resolve(name), text).toFile();
  }

  @Test
  void mergeSpecsLetsLaterFileWinMergesMapsAndReplacesLists() throws IOException {
    File json = write("a.json", "{\"info\":{\"title\":\"A\",\"version\":\"1\"},\"tags\":[\"x\",\"y\"]}");
    File yaml = write("b.yaml", "info:\n  title: B\ntags: [z]\n");
    assertEquals("info:\n  title: B\n  version: \"1\"\ntags:\n- z\n", Utils.mergeSpecs(json, yaml));

    assertThrows(IOException.class, () -> Utils.mergeSpecs(write("c.txt", "{ [")));
    assertThrows(IllegalArgumentException.class, () -> Utils.mergeSpecs());
  }

  @Test
  void validateJsonBySchema() {
    String schema = "{\"type\":\"object\",\"properties\":{\"a\":{\"type\":\"string\"}}}";
    assertTrue(Utils.validateJsonBySchema("{\"a\":\"b\"}", schema));
    assertFalse(Utils.validateJsonBySchema("{\"a\":1}", schema));
    assertFalse(Utils.validateJsonBySchema("{", schema));
  }

  @Test
  void schemaToPrettyJsonUsesTheMapperOfTheSpecVersion() {
    assertEquals("{\n  \"type\" : \"string\",\n  \"enum\" : [ \"a\" ]\n}",
        Utils.schemaToPrettyJson(new StringSchema()._enum(List.of("a"))));
    var schema31 = new JsonSchema();
    schema31.setTypes(new LinkedHashSet<>(List.of("string", "null")));
    assertEquals("{\n  \"type\" : [ \"string\", \"null\" ]\n}", Utils.schemaToPrettyJson(schema31));
  }

}
