/*
 * Converts Swagger 2 responses to OpenAPI 3 as swagger-parser does, but first gives any response
 * without a schema an empty object schema, so the parent conversion always receives one.
 */
package com.bratavan.nodegenerator.internal;

import io.swagger.models.Response;
import io.swagger.models.properties.ObjectProperty;
import io.swagger.v3.oas.models.responses.ApiResponse;
import io.swagger.v3.parser.converter.SwaggerConverter;

import java.util.List;

public class PatchedSwaggerConverter extends SwaggerConverter {
	@Override
	public ApiResponse convert(Response response, List<String> defaultProduces) {
		if (response.getSchema() == null) {
			response.schema(new ObjectProperty());
		}
		return super.convert(response, defaultProduces);
	}
}
