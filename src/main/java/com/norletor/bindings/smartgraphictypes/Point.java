package com.norletor.bindings.smartgraphictypes;

/**
 * A point a sparse transform rotates or scales about.
 */
public abstract class Point {
}
