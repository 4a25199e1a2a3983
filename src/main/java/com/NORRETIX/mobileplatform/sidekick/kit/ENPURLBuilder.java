/*
 * Accumulates a URL in one mutable builder; callers append components in order and read the result
 * with build.
 */
package com.NORRETIX.mobileplatform.sidekick.kit;

/**
 * Joins a base URL and path components with exactly one slash between parts.
 */
public class ENPURLBuilder {
    private final StringBuilder url;

    public ENPURLBuilder(String baseURL) {
        url = new StringBuilder(baseURL);
    }

    public void appendPathComponent(String component) {
        boolean endsWithSlash = url.length() > 0 && url.charAt(url.length() - 1) == '/';
        boolean startsWithSlash = component.startsWith("/");
        if (endsWithSlash && startsWithSlash) {
            url.append(component, 1, component.length());
        } else if (!endsWithSlash && !startsWithSlash) {
            url.append('/').append(component);
        } else {
            url.append(component);
        }
    }

    public String build() {
        return url.toString();
    }
}
