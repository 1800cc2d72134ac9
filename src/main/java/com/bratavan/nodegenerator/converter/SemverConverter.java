/*
 * Converts a picocli argument into a semver4j version with suffix and build metadata removed, e.g.
 * 1.2.3-beta+7 becomes 1.2.3.
 */
package com.bratavan.nodegenerator.converter;

import com.vdurmont.semver4j.Semver;

import picocli.CommandLine;

public class SemverConverter implements CommandLine.ITypeConverter<Semver> {
    @Override
    public Semver convert(String value) throws Exception {
        return new Semver(value).withClearedSuffixAndBuild();
    }
}
