package com.norletor.commonframework;

/**
 * The compute module the board's persistent storage names. Unknown when the storage cannot tell.
 */
public enum ModuleType {
    Unknown
}
