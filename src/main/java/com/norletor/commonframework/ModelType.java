package com.norletor.commonframework;

/**
 * The board model that the build reports in {@code SMARTBuild.MODEL}, with the platform each
 * model is built on. Unknown stands for any other device.
 */
public enum ModelType {
    iQH811(811, false),
    iQM995(995, false),
    Unknown(0, false);

    private final int platform;
    private final boolean scaler;

    ModelType(int platform, boolean scaler) {
        this.platform = platform;
        this.scaler = scaler;
    }

    /**
     * Whether the board's video reaches the panel through a scaler (no channel picker bar).
     */
    public boolean isScalerBoard() {
        return scaler;
    }

    public boolean isPlatform995() {
        return platform == 995;
    }

    public boolean isPlatform811() {
        return platform == 811;
    }
}
