package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's engine configuration (see Engine).
 */
public final class Configuration extends ParameterSet {
}
