package com.norletor.kappiq.analytics;

import com.norletor.commonframework.ModuleType;

/**
 * Texts of board facts as the analytics events carry them.
 */
public final class MixPanelFormatter {

    private MixPanelFormatter() {
    }

    public static String formatModuleType(ModuleType moduleType) {
        return moduleType != null ? moduleType.name() : ModuleType.Unknown.name();
    }
}
