/*
 * Chooses the framebuffer access implementation: the shared facade is returned only when the
 * platform is supported, its manager initialized and the SDK level is below TIRAMISU; in every
 * other case the shared stub is returned.
 */
package com.norletor.bindings.framebufferaccess;

import android.content.Context;
import android.os.Build;

import com.renvivex.easinote.accelerator.base.CvtConfigManager;

public class DirectFramebufferAccessFactory implements IDirectFramebufferAccessFactory {
    private Context _ctxt;
    private IConfiguration _configuration;

    public DirectFramebufferAccessFactory(Context ctxt, IConfiguration configuration) {
        _ctxt = ctxt;
        _configuration = configuration;
    }

    @Override
    public IDirectFramebufferAccess Construct() {
        if (CvtConfigManager.isPlatformSupport()) {
            CVTEFramebufferAccessFacade facade = CVTEFramebufferAccessFacade.initialize(_ctxt, _configuration.enableFramebufferScaling());
            // An initialized facade is also rejected on TIRAMISU or later.
            if (facade == null || !facade.isInitialized() || (facade.isInitialized() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                if (facade != null) {
                    // Balances the count added by initialize, so the shared facade can still reach
                    // zero and be torn down.
                    facade.destroy();
                }

                return DirectFramebufferAccessStub.instance();
            } else {
                return facade;
            }
        }
        else {
            return DirectFramebufferAccessStub.instance();
        }
    }
}
