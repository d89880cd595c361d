/*
 * String key-value properties of one annotation identified by a UUID, with single-key lookup, an
 * existence check and a copy as a map.
 */
package com.norletor.bindings.whiteboard;

import java.util.Map;
import java.util.UUID;

public interface IAnnotationProperties {

    Map<String, String> getCopy();

    String getValue(String key);

    boolean keyExists(String key);

    UUID id();
}
