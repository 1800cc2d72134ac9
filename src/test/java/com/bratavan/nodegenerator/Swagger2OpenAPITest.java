package com.bratavan.nodegenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import picocli.CommandLine;

class Swagger2OpenAPITest {

  static final Path SPEC = Path.of("src/test/resources/petstore-swagger2.yaml");

  /** Runs the command as main does and returns what it printed. */
  static String run(int expectedExitCode, String... args) {
    var out = new ByteArrayOutputStream();
    var stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      int code = new CommandLine(new Swagger2OpenAPI()).setCaseInsensitiveEnumValuesAllowed(true).execute(args);
      assertEquals(expectedExitCode, code);
    } finally {
      System.setOut(stdout);
    }
    return out.toString();
  }

  @Test
  void convertsFileToYamlAndJson() {
    String yaml = run(0, SPEC.toString());
    assertTrue(yaml.contains("openapi: 3.0.1"), yaml);
    assertTrue(yaml.contains("- url: https://api.example.com/v1"), yaml);
    // the registered PatchedSwaggerConverter gives a response without schema an object schema
    assertTrue(yaml.contains("schema:\n                type: object"), yaml);

    String json = run(0, "--output-format", "JSON", SPEC.toString());
    assertTrue(json.startsWith("{") && json.contains("\"openapi\" : \"3.0.1\""), json);
  }

  @Test
  void readsUrlWithBasicAuthAndFailsOnUnreachableUrl() throws Exception {
    var authorization = new AtomicReference<String>();
    var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/spec.yaml", exchange -> {
      authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
      byte[] body = Files.readAllBytes(SPEC);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    int port = server.getAddress().getPort();
    try {
      String yaml = run(0, "http://user:password@127.0.0.1:" + port + "/spec.yaml");
      assertTrue(yaml.contains("title: Pets"), yaml);
      assertEquals("Basic dXNlcjpwYXNzd29yZA==", authorization.get());
    } finally {
      server.stop(0);
    }
    assertNotEquals(0, new CommandLine(new Swagger2OpenAPI()).execute("http://127.0.0.1:" + port + "/spec.yaml"));
  }

}
