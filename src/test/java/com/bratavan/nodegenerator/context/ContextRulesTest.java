package com.bratavan.nodegenerator.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratavan.nodegenerator.App;
import com.bratavan.nodegenerator.context.NodeContext.Param;
import com.bratavan.nodegenerator.context.NodeContext.ParamOccurrence;
import com.bratavan.nodegenerator.context.NodeContext.Property;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class ContextRulesTest {

  static Param param(String name, String type, ParamOccurrence in, boolean required) {
    var param = new Param();
    param.name = name;
    param.type = type;
    param.in = in;
    param.required = required;
    return param;
  }

  @Test
  void namesFollowTheAppHelpers() {
    var header = param("x-request-id", "string", ParamOccurrence.HEADER, true);
    assertEquals("xRequestId", header.settingsFieldName());
    assertEquals("XREQUESTID_KEY", header.settingsKey());
    assertEquals("classParam", param("class", "string", null, true).settingsFieldName());
    var dotted = param("a.b", "integer", null, true);
    assertEquals("aB", dotted.settingsFieldName());
    assertEquals("AB_MINIMUM_VALUE", dotted.minValueVariableName());

    var variable = new GlobalContext.ServerVariable();
    variable.name = "api.version";
    assertEquals("apiVersion", variable.settingsFieldName());
    assertEquals("APIVERSION_DEFAULT_VALUE", variable.defaultValueVariableName());

    assertEquals("XRequestID", App.camelCase("X-Request-ID"));
    assertEquals("pageSize", App.camelCase("page[size]"));
    assertEquals("PetId", App.pascalCase("pet id"));
    assertEquals("nullParam", App.replaceReservedKeywords("null"));
  }

  @Test
  void knimeCellFactoryBranches() {
    String[][] cases = {
        { "number", "float", null, "DoubleCell.DoubleCellFactory" },
        { "integer", "int32", null, "IntCell.IntCellFactory" },
        { "integer", "int64", null, "LongCell.LongCellFactory" },
        { "boolean", null, null, "BooleanCell.BooleanCellFactory" },
        { "array", null, null, "org.knime.core.data.json.JSONCellFactory" },
        { "string", "date-time", null, "org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory" },
        { "string", null, "image/png", "org.knime.core.data.image.png.PNGImageCellFactory" },
        { "string", null, "image/jpeg", "StringCell.StringCellFactory" } };
    for (String[] c : cases) {
      var property = new Property();
      property.type = c[0];
      property.format = c[1];
      property.contentMediaType = c[2];
      property.contentEncoding = c[2] == null ? null : "base64";
      assertEquals(c[3], property.knimeCellFactory(), String.join(",", c));
    }
  }

  @Test
  void defaultNumberValueIsClamped() {
    var p = param("n", "integer", ParamOccurrence.QUERY, false);
    assertEquals(BigDecimal.ZERO, p.defaultNumberValue());
    p.defaultValue = 15;
    p.maximum = BigDecimal.TEN;
    assertEquals(BigDecimal.TEN, p.defaultNumberValue());
    p.defaultValue = null;
    p.minimum = BigDecimal.ONE;
    assertEquals(BigDecimal.ONE, p.defaultNumberValue());
  }

  @Test
  void nodeRules() {
    var node = new NodeContext();
    assertFalse(node.hasDialog());
    node.responseTypes.addAll(List.of("application/json", "text/plain"));
    assertTrue(node.hasDialog());
    assertEquals("application/json", node.firstResponseType());

    node.params.add(param("limit", "integer", ParamOccurrence.QUERY, true));
    node.params.add(param("id", "string", ParamOccurrence.PATH, false));
    assertFalse(node.hasParamsForValidation());
    node.params.add(param("tags", "array", ParamOccurrence.QUERY, true));
    assertTrue(node.hasParamsForValidation());
    assertEquals(2, node.queryParams().size());
    assertEquals("id", node.pathParams().get(0).name);
    assertTrue(node.headerParams().isEmpty() && node.bodyParams().isEmpty());
    assertTrue(node.hasOptionalParams());

    node.method = "POST";
    assertTrue(node.requiresRequestBody());
    node.method = "post";
    assertFalse(node.requiresRequestBody());
    assertThrows(IllegalArgumentException.class, () -> ParamOccurrence.forString("cookie"));
    assertEquals(ParamOccurrence.HEADER, ParamOccurrence.forString("Header"));
  }

  @Test
  void globalRules() {
    var global = new GlobalContext();
    global.pluginNamespace = "a.b";
    assertEquals("a.b.plugin.interceptors", global.interceptorExtensionPointId());
    assertFalse(global.configurableServer());
    assertTrue(global.serverConfigurationCompulsary());
    global.serverVariables.add(new GlobalContext.ServerVariable());
    global.firstServerWithDefaults = "https://x";
    assertTrue(global.configurableServer());
    assertFalse(global.serverConfigurationCompulsary());

    var brataVan = new GlobalContext.BrataVan();
    assertFalse(brataVan.uploadUpdateSite());
    brataVan.productId = "p";
    brataVan.disableUploadDocumentation = true;
    assertTrue(brataVan.uploadUpdateSite());
    assertFalse(brataVan.uploadDocumentation());
  }

  @Test
  void authRules() {
    var auth = new AuthNodeContext();
    auth.normalizedAuthName = "ApiKey";
    assertEquals("ApiKeyInterceptorFactory", auth.interceptorFactoryClassName());
    auth.apiKeyIn = "header";
    assertTrue(auth.apiKeyInHeader());
    assertFalse(auth.apiKeyInQuery() || auth.apiKeyInCookie());
    auth.scheme = "Bearer";
    assertTrue(auth.schemeBearer());
    assertFalse(auth.schemeBasic());
    auth.oAuthClientId = "id";
    assertTrue(auth.showOAuthClientIdAndSecretInput());
    auth.oAuthClientSecret = "secret";
    assertFalse(auth.showOAuthClientIdAndSecretInput());
  }

}
