/*
 * Mutable holder for the values that describe one authentication node. Callers set the fields
 * directly, and the methods derive class names and simple flags from them.
 */
package com.bratavan.nodegenerator.context;

import io.swagger.v3.oas.models.security.SecurityScheme;

import java.util.ArrayList;
import java.util.List;

public class AuthNodeContext {

	public String prettySecurityName;
	public String securityName;

	public String packageName;
	public String namespace;
	public String pluginNamespace;
	public String normalizedAuthName;
	public String securityDescriptionHtml;

	// API key security
	public String apiKeyName;
	public String apiKeyIn;
	public String apiKeyPrefix;

	// OAuth
	public String oAuthClientId;
	public String oAuthClientSecret;
	public String oAuthAuthorizationUrl;
	public String oAuthTokenUrl;
	/**
	 * Both scope lists start empty and not null, so consumers can iterate them without a null
	 * check.
	 */
	public List<GlobalContext.OAuthScope> oAuthScopes = new ArrayList<>();
	public List<GlobalContext.OAuthScope> oAuthPermanentScopes = new ArrayList<>();

	// Basic and bearer auth
	public String scheme;

	// Dynamic server configuration
	public boolean configurableServer;

	public String pluginId;

	public boolean serverConfigurationCompulsary;

	/**
	 * Each class name is normalizedAuthName plus a fixed suffix; e.g. "MyAuth" gives
	 * "MyAuthNodeFactory", while a null name gives "nullNodeFactory".
	 */
	public String factoryClassName() {
		return this.normalizedAuthName + "NodeFactory";
	}

	public String modelClassName() {
		return this.normalizedAuthName + "NodeModel";
	}

	public String dialogClassName() {
		return this.normalizedAuthName + "NodeDialog";
	}

	public String settingsClassName() {
		return this.normalizedAuthName + "NodeSettings";
	}

	public String interceptorFactoryClassName() {
		return this.normalizedAuthName + "InterceptorFactory";
	}

	/**
	 * Compared case-sensitively with the library's text form of the location, so apiKeyIn must
	 * match it exactly; a null apiKeyIn makes all three checks false.
	 */
	public boolean apiKeyInQuery() {
		return SecurityScheme.In.QUERY.toString().equals(this.apiKeyIn);
	}

	public boolean apiKeyInHeader() {
		return SecurityScheme.In.HEADER.toString().equals(this.apiKeyIn);
	}

	public boolean apiKeyInCookie() {
		return SecurityScheme.In.COOKIE.toString().equals(this.apiKeyIn);
	}

	/**
	 * Scheme matching ignores case, unlike the API key checks, so "Basic" counts as well; a null
	 * scheme gives false.
	 */
	public boolean schemeBasic() {
		return "basic".equalsIgnoreCase(this.scheme);
	}

	public boolean schemeBearer() {
		return "bearer".equalsIgnoreCase(this.scheme);
	}

	/**
	 * True when either credential is missing, so both inputs are shown even if only one was
	 * preset.
	 */
	public boolean showOAuthClientIdAndSecretInput() {
		return oAuthClientId == null || oAuthClientSecret == null;
	}
}
