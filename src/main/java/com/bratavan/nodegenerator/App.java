package com.bratavan.nodegenerator;

import com.bratavan.nodegenerator.context.AuthNodeContext;
import com.bratavan.nodegenerator.context.GlobalContext;
import com.bratavan.nodegenerator.context.NodeContext;
import com.bratavan.nodegenerator.context.NodeContext.BodyContentType;
import com.bratavan.nodegenerator.context.NodeContext.ParamOccurrence;
import com.bratavan.nodegenerator.converter.SemverConverter;
import com.bratavan.nodegenerator.converter.SpecConverter;
import com.bratavan.nodegenerator.example.JsonSchemaExampleGenerator;
import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.MustacheFactory;
import com.vdurmont.semver4j.Semver;

import io.swagger.parser.OpenAPIParser;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.RequestBody;
import io.swagger.v3.oas.models.responses.ApiResponses;
import io.swagger.v3.oas.models.security.OAuthFlow;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.lang.model.SourceVersion;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import picocli.CommandLine;

@CommandLine.Command(name = "nodegenerator", mixinStandardHelpOptions = true, version = Info.FULL_VERSION)
public class App implements Callable<Integer> {

  @CommandLine.Parameters(paramLabel = "<spec>", arity = "1..*", converter = SpecConverter.class, description = "OpenAPI 3 or Swagger 2 specs, paths or URLs, merged in this order")
  private File[] specs;

  @CommandLine.Option(names = "--namespace", required = true, paramLabel = "<package>", description = "The Java package of the generated classes")
  private String namespace;

  @CommandLine.Option(names = "--plugin-namespace", paramLabel = "<id>", description = "Defaults to the namespace")
  private String pluginNamespace;

  @CommandLine.Option(names = "--knime-version-min", paramLabel = "<version>", converter = SemverConverter.class)
  private Semver knimeVersionMin;

  @CommandLine.Option(names = "--knime-version-max", paramLabel = "<version>", converter = SemverConverter.class)
  private Semver knimeVersionMax;

  @CommandLine.Option(names = "--output", paramLabel = "<dir>", description = "Defaults to the current directory")
  private File output = new File(".");

  private static final Parser MARKDOWN = Parser.builder().build();

  private static final HtmlRenderer HTML = HtmlRenderer.builder().escapeHtml(true).build();

  private final MustacheFactory xmlTemplates = new DefaultMustacheFactory("templates");

  /** Writes Java and manifest text unescaped. */
  private final MustacheFactory plainTemplates = new DefaultMustacheFactory("templates") {
    @Override
    public void encode(String value, Writer writer) {
      try {
        writer.write(value);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  };

  public static void main(String[] args) {
    System.exit(new CommandLine(new App()).execute(args));
  }

  @Override
  public Integer call() throws Exception {
    var options = new ParseOptions();
    options.setResolve(true);
    options.setResolveFully(true);
    SwaggerParseResult result = new OpenAPIParser().readContents(Utils.mergeSpecs(specs), null, options);
    if (result.getMessages() != null) {
      result.getMessages().forEach(System.err::println);
    }
    OpenAPI api = result.getOpenAPI();
    if (api == null || api.getInfo() == null) {
      return 1;
    }
    GlobalContext global = globalContext(api);
    var category = new GlobalContext.Category();
    category.levelId = namespace.substring(namespace.lastIndexOf('.') + 1);
    category.name = global.title;
    category.description = api.getInfo().getDescription();
    category.path = global.categoryRoot;
    global.categories.add(category);

    File sources = new File(output, "src/" + namespace.replace('.', '/'));
    for (NodeContext node : nodeContexts(api, global)) {
      addNode(global, node.factoryClassName());
      render("NodeFactory.java", new File(sources, node.factoryClassName() + ".java"), global, node);
      render("NodeFactory.xml", new File(sources, node.factoryClassName() + ".xml"), global, node);
      render("NodeSettings.java", new File(sources, node.settingsClassName() + ".java"), global, node);
      render("NodeModel.java", new File(sources, node.modelClassName() + ".java"), global, node);
      if (node.hasDialog()) {
        render("NodeDialog.java", new File(sources, node.dialogClassName() + ".java"), global, node);
      }
    }
    for (AuthNodeContext auth : authNodeContexts(api, global)) {
      addNode(global, auth.factoryClassName());
      global.interceptorFactories.add(namespace + "." + auth.interceptorFactoryClassName());
      // an auth node always has a dialog
      render("NodeFactory.java", new File(sources, auth.factoryClassName() + ".java"), global, Map.of("hasDialog", true), auth);
      render("AuthNodeFactory.xml", new File(sources, auth.factoryClassName() + ".xml"), global, auth);
      render("AuthNodeSettings.java", new File(sources, auth.settingsClassName() + ".java"), global, auth);
      render("AuthNodeDialog.java", new File(sources, auth.dialogClassName() + ".java"), global, auth);
      render("AuthNodeModel.java", new File(sources, auth.modelClassName() + ".java"), global, auth);
      render("InterceptorFactory.java", new File(sources, auth.interceptorFactoryClassName() + ".java"), global, auth);
    }
    render("plugin.xml", new File(output, "plugin.xml"), global);
    render("MANIFEST.MF", new File(output, "META-INF/MANIFEST.MF"), global);
    return 0;
  }

  /** Places the node in the API's category. */
  private void addNode(GlobalContext global, String factoryClassName) {
    var entry = new GlobalContext.Node();
    entry.factoryClass = namespace + "." + factoryClassName;
    entry.categoryPath = global.categories.get(0).path + "/" + global.categories.get(0).levelId;
    global.nodes.add(entry);
  }

  private List<AuthNodeContext> authNodeContexts(OpenAPI api, GlobalContext global) {
    var auths = new ArrayList<AuthNodeContext>();
    if (api.getComponents() == null || api.getComponents().getSecuritySchemes() == null) {
      return auths;
    }
    for (var entry : api.getComponents().getSecuritySchemes().entrySet()) {
      SecurityScheme scheme = entry.getValue();
      var auth = new AuthNodeContext();
      auth.securityName = entry.getKey();
      auth.prettySecurityName = entry.getKey();
      auth.normalizedAuthName = pascalCase(entry.getKey());
      auth.packageName = namespace;
      auth.namespace = namespace;
      auth.pluginNamespace = global.pluginNamespace;
      auth.securityDescriptionHtml = html(scheme.getDescription());
      if (scheme.getType() == SecurityScheme.Type.APIKEY) {
        auth.apiKeyName = scheme.getName();
        auth.apiKeyIn = scheme.getIn().toString();
      }
      auth.scheme = scheme.getScheme();
      OAuthFlow flow = scheme.getFlows() == null ? null : scheme.getFlows().getClientCredentials() != null
          ? scheme.getFlows().getClientCredentials() : scheme.getFlows().getAuthorizationCode();
      if (flow != null) {
        auth.oAuthAuthorizationUrl = flow.getAuthorizationUrl();
        auth.oAuthTokenUrl = flow.getTokenUrl();
        if (flow.getScopes() != null) {
          flow.getScopes().forEach((key, description) -> {
            var scope = new GlobalContext.OAuthScope();
            scope.key = key;
            scope.value = description;
            auth.oAuthScopes.add(scope);
          });
        }
      }
      auth.configurableServer = global.configurableServer();
      auth.serverConfigurationCompulsary = global.serverConfigurationCompulsary();
      auth.pluginId = global.pluginId();
      auths.add(auth);
    }
    return auths;
  }

  private GlobalContext globalContext(OpenAPI api) {
    var global = new GlobalContext();
    global.title = api.getInfo().getTitle();
    global.version = api.getInfo().getVersion();
    global.namespace = namespace;
    global.pluginNamespace = pluginNamespace != null ? pluginNamespace : namespace;
    global.categoryRoot = "/community";
    if (knimeVersionMin != null) {
      global.knimeVersionMin = knimeVersionMin.getValue();
      global.knimeVersionMinShort = knimeVersionMin.getMajor() + "." + knimeVersionMin.getMinor();
    }
    if (knimeVersionMax != null) {
      global.knimeVersionMax = knimeVersionMax.getValue();
      global.knimeVersionMaxShort = knimeVersionMax.getMajor() + "." + knimeVersionMax.getMinor();
    }
    List<Server> servers = api.getServers() != null ? api.getServers() : List.of();
    for (Server spec : servers) {
      var server = new GlobalContext.Server();
      server.url = spec.getUrl();
      server.description = spec.getDescription();
      global.servers.add(server);
    }
    if (!servers.isEmpty()) {
      String url = servers.get(0).getUrl();
      if (servers.get(0).getVariables() != null) {
        for (var entry : servers.get(0).getVariables().entrySet()) {
          var variable = new GlobalContext.ServerVariable();
          variable.name = entry.getKey();
          variable.displayName = entry.getKey();
          variable.enumValues = entry.getValue().getEnum();
          variable.defaultValue = entry.getValue().getDefault();
          variable.description = entry.getValue().getDescription();
          global.serverVariables.add(variable);
          url = url == null || variable.defaultValue == null ? null
              : url.replace("{" + variable.name + "}", variable.defaultValue);
        }
      }
      global.firstServerWithDefaults = url;
    }
    return global;
  }

  private List<NodeContext> nodeContexts(OpenAPI api, GlobalContext global) throws IOException {
    var nodes = new ArrayList<NodeContext>();
    if (api.getPaths() == null) {
      return nodes;
    }
    for (var path : api.getPaths().entrySet()) {
      for (var method : path.getValue().readOperationsMap().entrySet()) {
        Operation operation = method.getValue();
        var node = new NodeContext();
        node.operationId = operation.getOperationId();
        node.summary = operation.getSummary();
        node.descriptionHtml = html(operation.getDescription());
        node.packageName = namespace;
        node.namespace = namespace;
        node.pluginNamespace = global.pluginNamespace;
        node.path = path.getKey();
        node.method = method.getKey().name();
        node.normalizedOperationName = pascalCase(node.operationId != null ? node.operationId
            : node.method.toLowerCase() + " " + node.path);
        if (operation.getExternalDocs() != null) {
          node.externalDocsDescription = operation.getExternalDocs().getDescription();
          node.externalDocsUrl = operation.getExternalDocs().getUrl();
        }
        var security = operation.getSecurity() != null ? operation.getSecurity() : api.getSecurity();
        node.security = security != null && !security.isEmpty();
        node.configurableServer = global.configurableServer();

        var parameters = new ArrayList<Parameter>();
        for (var list : Arrays.asList(path.getValue().getParameters(), operation.getParameters())) {
          parameters.addAll(list != null ? list : List.of());
        }
        for (Parameter parameter : parameters) {
          if (!"cookie".equals(parameter.getIn())) {
            node.params.add(param(parameter.getName(), parameter.getDescription(),
                Boolean.TRUE.equals(parameter.getRequired()), ParamOccurrence.forString(parameter.getIn()),
                parameter.getSchema()));
          }
        }
        addRequestBody(node, operation.getRequestBody());
        addResponses(node, operation.getResponses());
        nodes.add(node);
      }
    }
    return nodes;
  }

  /** The media types of the 2xx responses, and the headers of the first. */
  private static void addResponses(NodeContext node, ApiResponses responses) {
    if (responses == null) {
      return;
    }
    boolean first = true;
    for (var response : responses.entrySet()) {
      if (response.getKey().startsWith("2")) {
        if (response.getValue().getContent() != null) {
          node.responseTypes.addAll(response.getValue().getContent().keySet());
        }
        if (first && response.getValue().getHeaders() != null) {
          response.getValue().getHeaders().forEach((name, header) -> {
            var property = new NodeContext.Property();
            property.name = name;
            property.type = typeOf(header.getSchema());
            property.format = header.getSchema() == null ? null : header.getSchema().getFormat();
            property.descriptionHtml = html(header.getDescription());
            node.responseHeaders.add(property);
          });
        }
        first = false;
      }
    }
  }

  /** Takes the body's first media type that a node can send: JSON as one param, a form as one per property. */
  private static void addRequestBody(NodeContext node, RequestBody body) throws IOException {
    if (body == null || body.getContent() == null) {
      return;
    }
    for (var content : body.getContent().entrySet()) {
      for (BodyContentType type : BodyContentType.values()) {
        if (!type.getMediaType().equals(content.getKey())) {
          continue;
        }
        node.bodyContentType = type;
        Schema<?> schema = content.getValue().getSchema();
        if (node.json()) {
          var param = param("body", body.getDescription(), Boolean.TRUE.equals(body.getRequired()), ParamOccurrence.BODY, null);
          param.type = "json";
          param.jsonSchema = Utils.schemaToPrettyJson(schema);
          String example = JsonSchemaExampleGenerator.buildExample(param.jsonSchema, true);
          param.jsonExample = Utils.validateJsonBySchema(example, param.jsonSchema) ? example : null;
          node.params.add(param);
        } else if (schema != null && schema.getProperties() != null) {
          List<String> required = schema.getRequired() != null ? schema.getRequired() : List.of();
          schema.getProperties().forEach((name, property) -> node.params.add(
              param(name, property.getDescription(), required.contains(name), ParamOccurrence.BODY, property)));
        }
        return;
      }
    }
  }

  private static NodeContext.Param param(String name, String description, boolean required, ParamOccurrence in,
      Schema<?> schema) {
    var param = new NodeContext.Param();
    param.name = name;
    param.displayName = name;
    param.descriptionHtml = html(description);
    param.required = required;
    param.in = in;
    if (schema != null) {
      param.type = "object".equals(typeOf(schema)) ? "json" : typeOf(schema);
      param.enumValues = schema.getEnum();
      param.defaultValue = schema.getDefault();
      param.minimum = schema.getMinimum();
      param.maximum = schema.getMaximum();
      param.binary = "binary".equals(schema.getFormat());
    }
    return param;
  }

  /** An OpenAPI 3.1 schema holds its type in a set of types. */
  private static String typeOf(Schema<?> schema) {
    if (schema == null) {
      return null;
    }
    return schema.getType() != null || schema.getTypes() == null ? schema.getType() : schema.getTypes().iterator().next();
  }

  private static String html(String markdown) {
    return markdown == null ? null : HTML.render(MARKDOWN.parse(markdown));
  }

  /** Renders templates/NAME.mustache; the last scope is looked up first. */
  private void render(String name, File file, Object... scopes) throws IOException {
    file.getParentFile().mkdirs();
    try (Writer writer = Files.newBufferedWriter(file.toPath())) {
      (name.endsWith(".xml") ? xmlTemplates : plainTemplates).compile(name + ".mustache").execute(writer, scopes);
    }
  }

  public static String lowercaseFirst(String value) {
    return value.isEmpty() ? value : Character.toLowerCase(value.charAt(0)) + value.substring(1);
  }

  /**
   * Drops every character that is not a letter or digit and upper-cases the first letter of each
   * following word; the first word stays as it is: "x-request-id" gives "xRequestId".
   */
  public static String camelCase(String value) {
    var result = new StringBuilder();
    for (String word : value.split("[^\\p{L}\\p{N}]+")) {
      if (!word.isEmpty()) {
        result.append(result.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
      }
    }
    return result.toString();
  }

  public static String pascalCase(String value) {
    String camel = camelCase(value);
    return camel.isEmpty() ? camel : Character.toUpperCase(camel.charAt(0)) + camel.substring(1);
  }

  /**
   * A Java keyword or literal gets the suffix "Param", so "class" gives "classParam".
   */
  public static String replaceReservedKeywords(String value) {
    return SourceVersion.isKeyword(value) ? value + "Param" : value;
  }

}
