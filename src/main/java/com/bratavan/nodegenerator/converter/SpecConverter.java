/*
 * Turns a picocli argument into a spec file. A string that validates as a URL, local hosts
 * included, is downloaded into a temporary file, and the URL's user info is sent as a Basic
 * Authorization header; any other string is taken as a local path as it stands. Download I/O
 * errors are reported as picocli conversion errors.
 */
package com.bratavan.nodegenerator.converter;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.apache.commons.validator.routines.UrlValidator;

import picocli.CommandLine;

public class SpecConverter implements CommandLine.ITypeConverter<File> {

    @Override
    public File convert(String value) throws Exception {

        // ALLOW_LOCAL_URLS lets hosts such as localhost count as URLs; without it such a URL would
        // fall through to the file-path branch.
        UrlValidator urlValidator = new UrlValidator(
                UrlValidator.ALLOW_LOCAL_URLS
        );

        // File or URL?
        if (urlValidator.isValid(value)) {

            // Download file
            try {
                File file = File.createTempFile("nodegenerator-spec", null);
                // The download lives until the JVM exits, not just until parsing ends; a failed one
                // goes too.
                file.deleteOnExit();
                URL url = new URL(value);
                URLConnection urlConnection = url.openConnection();

                // Add basic auth header if url contains username and/or password
                if (url.getUserInfo() != null) {
                    // The user info is encoded exactly as it appears in the URL, user:pass
                    // included, using the platform default charset for getBytes.
                    String basicAuth = "Basic " + new String(
                            Base64.getEncoder().encode(
                                    url.getUserInfo().getBytes()
                            )
                    );
                    urlConnection.setRequestProperty(
                            "Authorization", basicAuth
                    );
                }

                FileUtils.copyInputStreamToFile(
                        urlConnection.getInputStream(),
                        file
                );
                return file;

            } catch (IOException e) {
                // Picocli treats a TypeConversionException as an invalid option value, so a
                // network or write failure is reported against the argument.
                throw new CommandLine.TypeConversionException(
                        "Could not retrieve URL: " + e.toString()
                );
            }

        } else {
            // It's a file
            return new File(value);
        }
    }
}
