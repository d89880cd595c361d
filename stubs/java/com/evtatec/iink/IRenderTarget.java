package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's render target (see Engine); MyScriptWrapper passes none.
 */
public interface IRenderTarget {
}
