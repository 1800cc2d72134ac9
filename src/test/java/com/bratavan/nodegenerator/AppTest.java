package com.bratavan.nodegenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.source.util.JavacTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine;

class AppTest {

  @TempDir
  Path out;

  void assertContains(String file, String... lines) throws IOException {
    String text = Files.readString(out.resolve(file));
    for (String line : lines) {
      assertTrue(text.contains(line), line + " not in:\n" + text);
    }
  }

  @Test
  void generatesThePluginFromMergedSpecs() throws IOException {
    assertEquals(0, new CommandLine(new App()).execute("--namespace", "com.example.pets", "--output", out.toString(),
        "--knime-version-min", "4.7.0-beta", "--knime-version-max", "6.0.0",
        "src/test/resources/petstore.yaml", "src/test/resources/health.yaml"));

    String src = "src/com/example/pets/";
    for (String file : List.of("GetPetNodeDialog.java", "AddPetNodeModel.java", "GetHealthNodeFactory.xml", "GetHealthNodeSettings.java")) {
      assertTrue(Files.exists(out.resolve(src + file)), file);
    }
    assertFalse(Files.exists(out.resolve(src + "GetHealthNodeDialog.java")));
    assertContains("plugin.xml", "level-id=\"pets\" name=\"Pet Store\" path=\"/community\"",
        "category-path=\"/community/pets\" factory-class=\"com.example.pets.GetHealthNodeFactory\"");
    assertContains("META-INF/MANIFEST.MF", "org.knime.core;bundle-version=\"[4.7,6.0)\"");

    assertContains(src + "GetPetNodeSettings.java", "STATUS_VALUES = { \"available\", \"sold\", }",
        "LIMIT_MINIMUM_VALUE = 1;", "LIMIT_MAXIMUM_VALUE = 100;", "LIMIT_DEFAULT_VALUE = 20;",
        "XREQUESTID_ENABLED_KEY = \"x-request-id.enabled\"", "require(loaded.petId.getStringValue(), \"petId\")");
    assertContains(src + "GetPetNodeDialog.java", "(settings.status, \"status\", GetPetNodeSettings.STATUS_VALUES)");
    assertContains(src + "GetPetNodeModel.java", "BASE_URL = \"https://eu.pets.example.com/v1\"",
        "new PortType[] { FlowVariablePortObject.TYPE_OPTIONAL }", "getConfigurationElementsFor(\"com.example.pets.plugin.interceptors\")",
        "path.replace(\"{\" + \"petId\" + \"}\"", "if (settings.limitEnabled.getBooleanValue()) query.add(",
        "request.header(\"x-request-id\", value(settings.xRequestId))", "\"X-Rate-Limit\", new IntCell.IntCellFactory()");
    assertContains(src + "GetPetNodeFactory.xml", "<option name=\"x-request-id\"><p>Traces the call</p>");
    assertContains(src + "AddPetNodeSettings.java", "(BODY_KEY, \"{\\n  \\\"name\\\": \\\"Rex\\\",\\n  \\\"age\\\": 1\\n}\")",
        "validateJson(loaded.body.getStringValue(), BODY_JSON_SCHEMA, \"body\")");
    assertContains(src + "AddPetNodeModel.java", "body = BodyPublishers.ofString(value(settings.body));");

    assertContains("plugin.xml", "<extension-point id=\"interceptors\"", "<extension point=\"com.example.pets.plugin.interceptors\">",
        "<interceptorFactory class=\"com.example.pets.ApiKeyInterceptorFactory\"/>", "factory-class=\"com.example.pets.OauthNodeFactory\"");
    assertContains(src + "ApiKeyNodeSettings.java", "SERVERS = { \"https://{region}.pets.example.com/v1\", \"https://sandbox.example.com\", }",
        "REGION_VALUES = { \"eu\", \"us\", }", "REGION_DEFAULT_VALUE = \"eu\"", "new SettingsModelPassword(\"apiKey\"");
    assertContains(src + "ApiKeyNodeModel.java", "url.replace(\"{\" + \"region\" + \"}\", settings.region.getStringValue())",
        "pushFlowVariableString(\"com.example.pets.plugin.api_key\", credential)");
    assertContains(src + "ApiKeyInterceptorFactory.java", "builder.header(\"X-API-Key\", \"\" + credential)");
    assertContains(src + "BearerInterceptorFactory.java", "builder.header(\"Authorization\", \"Bearer \" + credential)");
    assertContains(src + "OauthNodeModel.java", "URI.create(\"https://auth.example.com/token\")", "grant_type=client_credentials");

    // KNIME's classes are not needed to parse
    List<Path> sources = Files.walk(out).filter(file -> file.toString().endsWith(".java")).collect(Collectors.toList());
    var compiler = ToolProvider.getSystemJavaCompiler();
    var diagnostics = new DiagnosticCollector<JavaFileObject>();
    var files = compiler.getStandardFileManager(null, null, null);
    ((JavacTask) compiler.getTask(null, files, diagnostics, null, null, files.getJavaFileObjectsFromPaths(sources))).parse();
    assertEquals(List.of(), diagnostics.getDiagnostics());
  }

  @Test
  void specThatIsNotOpenApiWritesNothing() throws IOException {
    Path spec = Files.writeString(out.resolve("not-openapi.yaml"), "foo: bar\n");
    Path target = out.resolve("target");
    assertNotEquals(0, new CommandLine(new App()).execute("--namespace", "a.b", "--output", target.toString(), spec.toString()));
    assertFalse(Files.exists(target));
  }

}
