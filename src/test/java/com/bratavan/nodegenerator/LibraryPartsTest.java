package com.bratavan.nodegenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavan.nodegenerator.converter.SemverConverter;
import com.bratavan.nodegenerator.example.JsonSchemaExampleGenerator;

import io.apptik.json.JsonElement;
import io.apptik.json.generator.JsonGeneratorConfig;
import io.apptik.json.generator.generators.LimitedNumberGenerator;
import io.apptik.json.schema.Schema;
import io.apptik.json.schema.SchemaV4;

import org.junit.jupiter.api.Test;

class LibraryPartsTest {

  @Test
  void buildExampleGivesOneFixedValuePerProperty() throws Exception {
    String schema = "{\"type\":\"object\",\"properties\":{"
        + "\"name\":{\"type\":\"string\"},\"mail\":{\"type\":\"string\",\"format\":\"email\"},"
        + "\"nick\":{\"type\":\"string\",\"example\":\"rex\"},\"tag\":{\"type\":\"string\",\"examples\":[\"a\",\"b\"]},"
        + "\"age\":{\"type\":\"integer\",\"minimum\":3},\"weight\":{\"type\":\"number\",\"format\":\"float\",\"minimum\":2.5},"
        + "\"good\":{\"type\":\"boolean\"},\"off\":{\"type\":\"boolean\",\"default\":false},\"kind\":{\"type\":\"string\",\"enum\":[\"dog\",\"cat\"]},"
        + "\"ids\":{\"type\":\"array\",\"items\":{\"type\":\"integer\"}}}}";
    String compact = "{\"name\":\"string\",\"mail\":\"user@example.com\",\"nick\":\"rex\",\"tag\":\"a\",\"age\":3,"
        + "\"weight\":2.5,\"good\":true,\"off\":false,\"kind\":\"dog\",\"ids\":[0]}";
    assertEquals(compact, JsonSchemaExampleGenerator.buildExample(schema, false));
    assertEquals("{\n  \"name\": \"string\",\n  \"mail\": \"user@example.com\",\n  \"nick\": \"rex\",\n"
        + "  \"tag\": \"a\",\n  \"age\": 3,\n  \"weight\": 2.5,\n  \"good\": true,\n  \"off\": false,\n  \"kind\": \"dog\",\n"
        + "  \"ids\": [\n    0\n  ]\n}", JsonSchemaExampleGenerator.buildExample(schema, true));
  }

  @Test
  void semverConverterDropsSuffixAndRefusesShortVersions() throws Exception {
    assertEquals("1.2.3", new SemverConverter().convert("1.2.3-beta+5").getValue());
    assertThrows(Exception.class, () -> new SemverConverter().convert("4.7"));
  }

  @Test
  void limitedNumberGeneratorStaysWithinSchemaAndConfigBounds() throws Exception {
    Schema schema = new SchemaV4().wrap(JsonElement.readFrom("{\"type\":\"integer\",\"minimum\":3,\"maximum\":10}").asJsonObject());
    var config = new JsonGeneratorConfig();
    config.globalIntegerMin = 5;
    config.globalIntegerMax = 7;
    for (int i = 0; i < 50; i++) {
      int free = new LimitedNumberGenerator(schema, null).generate().asInt();
      int narrowed = new LimitedNumberGenerator(schema, config).generate().asInt();
      assertTrue(free >= 3 && free < 10, "free " + free);
      assertTrue(narrowed >= 5 && narrowed < 7, "narrowed " + narrowed);
    }
    config.globalIntegerMax = 5;
    assertEquals(5, new LimitedNumberGenerator(schema, config).generate().asInt());
  }

}
