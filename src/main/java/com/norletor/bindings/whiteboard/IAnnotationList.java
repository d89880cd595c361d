/*
 * Read-only view of a group of annotations, giving their bounding rectangle, properties and ids,
 * their count, and whether an integer operation is available.
 */
package com.norletor.bindings.whiteboard;

import java.util.ArrayList;
import java.util.UUID;

public interface IAnnotationList {

    AnnotationBoundingRect getBoundingRect();

    boolean isOperationAvailable(int operation);

    ArrayList<IAnnotationProperties> getProperties();

    ArrayList<UUID> getAnnotationIds();

    long size();
}
