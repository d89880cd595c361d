/*
 * Asynchronous setter and getter for a list of property names tied to cloning and copying
 * annotations.
 */
package com.norletor.bindings.whiteboard;

import java.util.List;
import java.util.concurrent.Future;

public interface IAnnotationEditingConfigurator {

    Future<Void> setExcludedPropertiesForCloneAndCopy(List<String> properties);

    Future<List<String>> getExcludedPropertiesForCloneAndCopy();
}
