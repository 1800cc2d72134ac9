/*
 * Mutable holder for plugin-wide values: categories, nodes, ports, servers and server variables,
 * update site, contact and vendor upload settings. Nested static classes are plain records filled
 * by callers, and the methods derive plugin ids, constant names and server flags from the fields.
 * Lists start empty so they can be appended to and iterated without null checks, and now records
 * when the context was created.
 */
package com.bratavan.nodegenerator.context;

import com.bratavan.nodegenerator.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GlobalContext {

  public static class Category {

    public String levelId; // e.g. "google"

    public String name; // e.g. "Google"

    public String description; // e.g. "Nodes from the Google APIs"

    public String path; // e.g. "/community/Google"

    /**
     * Every category gets this icon path unless a caller overwrites it.
     */
    public String icon = "resources/knime-folder.png";

    public String afterId;

  }

  public List<Category> categories = new ArrayList<>();

  public static class Node {

    public String categoryPath; // e.g. "/community/Google"

    public String factoryClass; // e.g. "com.bratavan.nodes.google.maps.GoogleMapsRequestNodeFactory"

    public String afterId;

    public boolean deprecated;

  }

  public List<Node> nodes = new ArrayList<>();

  public static class Port {

    public String name;

    public String objectClass;

    public String objectSerializer;

    public String specClass;

    public String specSerializer;

    public boolean hidden;

  }

  public static class OAuthScope {

    public String key;

    public String value;

  }

  public String title;

  public String version;

  public String namespace;

  public String pluginNamespace;

  public static class Splash {

    public String id;

    public String tooltip; // aka description

  }

  public static class Server {

    public String url;

    public String description;

  }

  public static class BrataVan {

    public String productId;

    public boolean disableUploadUpdateSite = false;

    public boolean disableUploadDocumentation = false;

    /**
     * Uploading needs a productId and must not be disabled; e.g. productId "x" with
     * disableUploadUpdateSite false gives true, while a null productId gives false whatever the
     * flags say.
     */
    public boolean uploadUpdateSite() {
      return !disableUploadUpdateSite && productId != null;
    }

    public boolean uploadDocumentation() {
      return !disableUploadDocumentation && productId != null;
    }
  }

  public static class ServerVariable {

    public String name;

    public String displayName;

    public List<String> enumValues;

    public String defaultValue;

    public String description;

    public String settingsFieldName() {
      return App.lowercaseFirst(
          App.camelCase(name));
    }

    public String valuesVariableName() {
      // Dots become underscores, then the name is pascal-cased, upper-cased and given a suffix, so
      // the values, default and key names of one variable share a prefix.
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_VALUES";
    }

    public String defaultValueVariableName() {
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_DEFAULT_VALUE";
    }

    public String settingsKey() {
      return App.pascalCase(stripIllegalChars(name)).toUpperCase() + "_KEY";
    }

    /**
     * Only '.' is replaced; every other character reaches App.pascalCase unchanged.
     */
    private static String stripIllegalChars(String value) {
      return value.replace('.', '_');
    }

  }

  public List<Server> servers = new ArrayList<>();

  public List<ServerVariable> serverVariables = new ArrayList<>();

  /**
   * The server can be configured when there is a choice of servers or any variable to fill; e.g.
   * one server with no variables gives false, two servers give true.
   */
  public boolean configurableServer() {
    return servers.size() > 1 || serverVariables.size() > 0;
  }

  /**
   * Configuration is compulsory exactly when firstServerWithDefaults was left null.
   */
  public boolean serverConfigurationCompulsary() {
    return firstServerWithDefaults == null;
  }

  public String firstServerWithDefaults;

  public int defaultNetworkTimeout;

  public String knimeVersionMin;

  public String knimeVersionMax;

  public String knimeVersionMinShort;

  public String knimeVersionMaxShort;

  public List<Port> ports = new ArrayList<>();

  public Splash splash;

  public String categoryRoot;

  /**
   * Ids are built by appending to pluginNamespace, so interceptorExtensionPointId becomes
   * pluginNamespace + ".plugin.interceptors"; a null namespace gives "null.plugin".
   */
  public String pluginId() {
    return pluginNamespace + ".plugin";
  }

  public static class FileMapping {

    public String extension;

    public String contentType;

  }

  public List<FileMapping> additionalFileMappings = new ArrayList<>();

  public List<String> interceptorFactories = new ArrayList<>();

  public static class UpdateSite {

    public String description;

    public String featureId;

    public String categoryName;

    public String categoryLabel;

    public String categoryDescription;

  }

  public UpdateSite updateSite;

  public static class Contact {

    public String name;

    public String address;

    public String zip;

    public String city;

    public String country;

    public String state;

    public String email;

    public String website;

  }

  public Contact contact;

  public String interceptorExtensionPointId() {
    return pluginId() + ".interceptors";
  }

  public BrataVan brataVan;

  public String primaryColor;

  public boolean testWorkflows;

  /**
   * Set once when the context is constructed, so every read from this instance sees the same time.
   */
  public Date now = new Date();
}
