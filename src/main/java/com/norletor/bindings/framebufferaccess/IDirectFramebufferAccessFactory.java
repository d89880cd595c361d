/*
 * Builds a framebuffer access object, configured by whether framebuffer scaling is enabled.
 */
package com.norletor.bindings.framebufferaccess;

public interface IDirectFramebufferAccessFactory {
    IDirectFramebufferAccess Construct();

    public interface IConfiguration {
        public boolean enableFramebufferScaling();
    }
}
