package com.norletor.bindings.cwbdocument;

/**
 * The highlighter kind of a pen; None for an ordinary pen.
 */
public enum HighlighterType {
    None
}
