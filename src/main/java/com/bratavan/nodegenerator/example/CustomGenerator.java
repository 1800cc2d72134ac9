/*
 * Produces one fixed example value for a JSON schema node rather than random data. An enum gives
 * its first entry, and number and integer types give their minimum, or 0 if it is missing. A
 * boolean gives true unless the default is false, and a string gives its example, its first
 * examples entry or a set value for a known format. Arrays, objects and untyped schemas go to the
 * library's array and object generators. Any other type raises IllegalStateException.
 */
package com.bratavan.nodegenerator.example;

import io.apptik.json.JsonArray;
import io.apptik.json.JsonBoolean;
import io.apptik.json.JsonElement;
import io.apptik.json.JsonNumber;
import io.apptik.json.JsonObject;
import io.apptik.json.JsonString;
import io.apptik.json.generator.JsonGenerator;
import io.apptik.json.generator.JsonGeneratorConfig;
import io.apptik.json.generator.generators.ArrayGenerator;
import io.apptik.json.generator.generators.ObjectGenerator;
import io.apptik.json.schema.Schema;

import java.util.Optional;

public class CustomGenerator extends JsonGenerator {

    public CustomGenerator(Schema schema, JsonGeneratorConfig config) {
        super(schema, config);
    }

    public CustomGenerator(Schema schema, JsonGeneratorConfig config, String ownerName) {
        super(schema, config, ownerName);
    }

    @Override
    public JsonElement generate() {
        // Enum: use the first allowed value
        if (schema.getEnum() != null && schema.getEnum().length() > 0) {
            // The enum is checked before the type, so a string schema with enum [a, b] yields a
            // whatever its type says.
            return schema.getEnum().get(0);
        }

        // Does this really make sense? Is creating an object obligatory if no type is specified?
        if (schema.getType() == null) {
            // With no type at all, the node is generated as an object.
            return new ObjectGenerator(schema, configuration, propertyName).generate();
        }
        if (schema.getType().contains("array")) {
            // The item bounds are written into the schema JSON before the array generator is built
            // so that it works from them.
            JsonObject json = schema.getJson();
            // Ensure at least one element is generated
            json.put("minItems", 1);
            // A cap of 2 keeps generated arrays short.
            json.put("maxItems", 2);
            return new ArrayGenerator(schema, configuration, propertyName).generate();
        }
        if (schema.getType().contains("object")) {
            return new ObjectGenerator(schema, configuration, propertyName).generate();
        }
        if (schema.getType().contains("number")) {
            // With float format the fraction is kept, otherwise it is cut off, e.g. a minimum of
            // 2.7 gives 2.7 for float and 2 otherwise.
            Double min = Optional.ofNullable(schema.getMinimum()).orElse(0d);
            if("float".equals(schema.getFormat())) {
                return new JsonNumber(min);
            } else {
                return new JsonNumber(min.intValue());
            }
        }
        if (schema.getType().contains("integer")) {
            Double min = Optional.ofNullable(schema.getMinimum()).orElse(0d);
            // intValue truncates toward zero, e.g. a minimum of -1.5 gives -1.
            return new JsonNumber(min.intValue());
        }
        if (schema.getType().contains("boolean")) {
            // Only an explicit default of false, as a boolean or a string, yields false
            return new JsonBoolean(!"false".equals(schema.getJson().optString("default", "", false)));
        }
        if (schema.getType().contains("string")) {
            // Return from example or examples ...
            String example = schema.getJson().optString("example", null, true);
            if (example != null) {
                return new JsonString(example);
            }

            // This is reached only when no single example is present; an empty examples array
            // falls through to the format checks.
            JsonArray examples = schema.getJson().optJsonArray("examples");
            if (examples != null && examples.length() > 0) {
                return new JsonString(examples.getString(0));
            }

            // Return from format
            switch (schema.getFormat()) {
                // Each listed format maps to a fixed sample; a format not listed leaves the switch
                // and reaches the generic value below.
                case "date-time":
                    return new JsonString("2022-10-12T17:26:20.192Z");
                case "date":
                    return new JsonString("2022-10-12");
                case "email":
                case "idn-email":
                    return new JsonString("user@example.com");
                case "hostname":
                case "host-name":
                case "idn-hostname":
                    return new JsonString("example.com");
                case "ipv4":
                case "ip-address":
                    return new JsonString("198.51.100.42");
                case "ipv6":
                    return new JsonString("2001:0db8:5b96:0000:0000:426f:8e17:642a");
                case "uuid":
                    return new JsonString("3fa85f64-5717-4562-b3fc-2c963f66afa6");
            }

            // A string with no example and no listed format gets the literal text string.
            return new JsonString("string");
        }
        // Reached for any type value that matched none of the checks above.
        throw new IllegalStateException("Unsupported type: " + schema.getType());
    }

}
