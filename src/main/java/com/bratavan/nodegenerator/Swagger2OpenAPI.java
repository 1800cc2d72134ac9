/*
 * Command-line tool that reads a Swagger 2 specification, parses it with swagger-parser's
 * OpenAPIParser into an OpenAPI model and pretty-prints that model as YAML or JSON. Before calling
 * call(), picocli fills the spec field through SpecConverter and sets the output format from the
 * option. call() then reads the file, parses its text and hands the resulting model to the chosen
 * OutputFormat constant.
 */
package com.bratavan.nodegenerator;

import com.bratavan.nodegenerator.converter.SpecConverter;

import io.swagger.parser.OpenAPIParser;
import io.swagger.v3.core.util.Json;
import io.swagger.v3.core.util.Yaml;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import picocli.CommandLine;

@CommandLine.Command(name = "swagger2openapi")
public class Swagger2OpenAPI implements Callable<Void> {

  @CommandLine.Parameters(paramLabel = "<swagger-spec>", converter = SpecConverter.class, description = "Path to the Swagger 2 specification; can be either a local file system path or a URL from which to download the spec")
  private File spec;

  /**
   * Each constant passes the object to its matching swagger-core pretty printer, and the constant
   * names are also the values the option accepts.
   */
  private static enum OutputFormat {

    YAML {
      @Override
      public void output(Object object) {
        Yaml.prettyPrint(object);
      }
    },
    JSON {
      @Override
      public void output(Object object) {
        Json.prettyPrint(object);
      }
    };

    public abstract void output(Object object);

  }

  /**
   * YAML is used when the option is absent, and because main allows case-insensitive enum values,
   * "json" selects JSON just as "JSON" does.
   */
  @CommandLine.Option(names = "--output-format", paramLabel = "<format>", description = "The output format: yaml or json")
  private OutputFormat outputFormat = OutputFormat.YAML;

  public static void main(String[] args) {
    // The exit code from picocli's execute is handed to the process, so a failed parse or run
    // shows in the exit status.
    int exitCode = new CommandLine(new Swagger2OpenAPI()).setCaseInsensitiveEnumValuesAllowed(true).execute(args);
    System.exit(exitCode);
  }

  @Override
  public Void call() throws Exception {
    String content = FileUtils.readFileToString(spec, StandardCharsets.UTF_8);
    // The spec is passed as text, so no location is given, and the two null arguments supply no
    // authorization values and no parse options.
    SwaggerParseResult result = new OpenAPIParser().readContents(content, null, null);
    outputFormat.output(result.getOpenAPI());
    return null;
  }

}
