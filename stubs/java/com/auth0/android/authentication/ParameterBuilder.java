// Stands in for Auth0.Android 1.x's ParameterBuilder: collects request parameters into a map.
package com.auth0.android.authentication;

import java.util.HashMap;
import java.util.Map;

public class ParameterBuilder {
    private final Map<String, Object> parameters = new HashMap<>();

    public static ParameterBuilder newBuilder() {
        return new ParameterBuilder();
    }

    public ParameterBuilder set(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public Map<String, Object> asDictionary() {
        return new HashMap<>(parameters);
    }
}
