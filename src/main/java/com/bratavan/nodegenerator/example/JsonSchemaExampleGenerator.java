/*
 * Builds one example JSON document, returned as text, from a JSON schema string. buildExample
 * registers CustomGenerator for the common schema kinds in the inherited matcher table, reads the
 * text as a draft-4 schema and generates through a root instance that hands the work to
 * CustomGenerator. The result is written compact or with two-space indentation.
 */
package com.bratavan.nodegenerator.example;

import io.apptik.json.JsonElement;
import io.apptik.json.JsonObject;
import io.apptik.json.JsonWriter;
import io.apptik.json.generator.JsonGenerator;
import io.apptik.json.generator.JsonGeneratorConfig;
import io.apptik.json.generator.matcher.SchemaDefMatchers;
import io.apptik.json.schema.Schema;
import io.apptik.json.schema.SchemaV4;

import java.io.IOException;
import java.io.StringWriter;

public class JsonSchemaExampleGenerator extends JsonGenerator {

    /**
     * Private, so instances are made only inside buildExample.
     */
    private JsonSchemaExampleGenerator(Schema schema, JsonGeneratorConfig config) {
        super(schema, config);
    }

    @Override
    public JsonElement generate() {
        return new CustomGenerator(schema, configuration).generate();
    }

    public static String buildExample(String jsonTxt, boolean pretty) throws IOException {
        // commonPropertyMatchers is static, since this static method uses it, so these entries
        // stay in place after the call for every generator that reads the table.
        commonPropertyMatchers.put(SchemaDefMatchers.isStringType(), CustomGenerator.class);
        commonPropertyMatchers.put(SchemaDefMatchers.isNumberType(), CustomGenerator.class);
        commonPropertyMatchers.put(SchemaDefMatchers.isLimitedNumber(), CustomGenerator.class);
        commonPropertyMatchers.put(SchemaDefMatchers.isIntegerType(), CustomGenerator.class);
        commonPropertyMatchers.put(SchemaDefMatchers.isLimitedRangeObject(), CustomGenerator.class);
        commonPropertyMatchers.put(SchemaDefMatchers.isBooleanType(), CustomGenerator.class);
        commonPropertyMatchers.put(SchemaDefMatchers.isEnum(), CustomGenerator.class);
        commonPropertyMatchers.put(SchemaDefMatchers.isArrayType(), CustomGenerator.class);
        commonPropertyMatchers.put(SchemaDefMatchers.isObjectType(), CustomGenerator.class);

        // The schema text must parse to a JSON object at its root.
        JsonObject schemaJson = JsonElement.readFrom(jsonTxt).asJsonObject();
        Schema schema = new SchemaV4().wrap(schemaJson);

        // No generator configuration is passed, so configuration is null in the root and in the
        // CustomGenerator it creates.
        JsonSchemaExampleGenerator jsg = new JsonSchemaExampleGenerator(schema, null);
        JsonElement el = jsg.generate();

        StringWriter sw = new StringWriter();
        JsonWriter jw = new JsonWriter(sw);
        // Only pretty output sets the two-space indent.
        if(pretty)
            jw.setIndent("  ");

        el.write(jw);
        return sw.toString();
    }

}
