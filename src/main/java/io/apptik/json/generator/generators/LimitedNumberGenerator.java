/*
 * Generates a random integer for a numeric schema. The schema's minimum and maximum set the
 * bounds, with defaults of 0 and Integer.MAX_VALUE, and global and per-property integer limits
 * from the configuration may narrow them.
 */
package io.apptik.json.generator.generators;

import io.apptik.json.JsonElement;
import io.apptik.json.JsonNumber;
import io.apptik.json.generator.JsonGenerator;
import io.apptik.json.generator.JsonGeneratorConfig;
import io.apptik.json.schema.Schema;

public class LimitedNumberGenerator extends JsonGenerator {
    public LimitedNumberGenerator(Schema schema, JsonGeneratorConfig config) {
        super(schema, config);
    }

    public LimitedNumberGenerator(Schema schema, JsonGeneratorConfig config, String ownerName) {
        super(schema, config, ownerName);
    }

    @Override
    public JsonElement generate() {
        double mustMin = schema.getMinimum()!=null?schema.getMinimum():0;
        double mustMax = schema.getMaximum() != null?schema.getMaximum() : Integer.MAX_VALUE;
        double min = mustMin;
        double max = mustMax;

        // A configured min replaces the bound only when it is above the schema minimum, and a max
        // only when it is below the schema maximum. Both tests compare with the schema values, not
        // the current ones, so a per-property limit overrides a global one: with schema min 0,
        // global 5 and property 3, min ends as 3.
        if(configuration!=null) {
            if(configuration.globalIntegerMin!=null &&
                    mustMin < configuration.globalIntegerMin) {
                min = configuration.globalIntegerMin;
            }
            if(configuration.globalIntegerMax!=null &&
                    mustMax > configuration.globalIntegerMax) {
                max = configuration.globalIntegerMax;
            }

            // A value with no property name uses only the global limits.
            if (propertyName != null) {
                if(configuration.integerMin.get(propertyName)!=null &&
                        mustMin < configuration.integerMin.get(propertyName) ) {
                    min = configuration.integerMin.get(propertyName);
                }
                if(configuration.integerMax.get(propertyName)!=null &&
                        mustMax > configuration.integerMax.get(propertyName)) {
                    max = configuration.integerMax.get(propertyName);
                }
            }
        }
        // Result lies in [min, max), cut to int, e.g. min 3 and max 10 give 3 to 9; a range of one
        // value or below gives min.
        return new JsonNumber((int) min + rnd.nextInt(Math.max(1, (int) (max - min))));
    }


}
