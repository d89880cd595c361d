package android.os;

import com.norletor.commonframework.ModelType;

/**
 * Stand-in for the board build's hidden android.os.SMARTBuild: what board this build runs on.
 * The model is the ModelType named by the system property ro.product.model (Unknown for any
 * other device); the board platform is named by ro.sys.platform ("route56", "silkroad").
 */
public final class SMARTBuild {
    public static final ModelType MODEL = model(SysProperties.getString("ro.product.model", ""));

    private SMARTBuild() {
    }

    public static boolean isRoute56() {
        return "route56".equals(SysProperties.getString("ro.sys.platform", ""));
    }

    public static boolean isSilkRoad() {
        return "silkroad".equals(SysProperties.getString("ro.sys.platform", ""));
    }

    private static ModelType model(String name) {
        for (ModelType model : ModelType.values()) {
            if (model.name().equals(name)) {
                return model;
            }
        }
        return ModelType.Unknown;
    }
}
