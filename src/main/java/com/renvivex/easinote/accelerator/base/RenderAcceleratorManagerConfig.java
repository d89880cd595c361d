/*
 * Collects the settings an accelerator manager receives in init. A config is built only through
 * obtain and then adjusted with chained setters, each of which returns the same object. resetData
 * supplies the defaults: no context, debug off, one player and double buffer flip off. Screen
 * freeze starts true, and every other flag or index starts false or 0. update and destroy touch
 * only the four fields that resetData covers, so engine name, transparency, eraser mode and the
 * layer indices survive both.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;

public class RenderAcceleratorManagerConfig {

    public static final int DEFAULT_PLAYERS_COUNT = 1;
    private Context context;
    private boolean isDebug;
    private int players;
    /**
     * No setter exists for this flag, so it changes only when update copies another config's
     * value, and that value also starts false.
     */
    private boolean enableDoubleBufferFlip;
    private boolean isScreenFreeze = true;
    private String mEngineName;
    private boolean enableTransparentMode;
    private boolean isUseEraserMode;
    private int foregroundLayerIndex;
    private int eraserLayerIndex;

    /**
     * Private, so obtain is the only way to create a config.
     */
    private RenderAcceleratorManagerConfig() {
        resetData();
    }

    private void resetData() {
        context = null;
        isDebug = false;
        players = DEFAULT_PLAYERS_COUNT;
        enableDoubleBufferFlip = false;
    }

    public static RenderAcceleratorManagerConfig obtain(Context context) {
        RenderAcceleratorManagerConfig config = new RenderAcceleratorManagerConfig();
        config.context = context;
        return config;
    }

    /**
     * Copies only debug, players, context and double buffer flip from the other config. A null
     * argument leaves this config unchanged.
     */
    public void update(RenderAcceleratorManagerConfig config) {
        if (config == null) {
            return;
        }
        this.isDebug = config.isDebug;
        this.players = config.players;
        this.context = config.context;
        this.enableDoubleBufferFlip = config.enableDoubleBufferFlip;
    }

    public RenderAcceleratorManagerConfig setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public RenderAcceleratorManagerConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public RenderAcceleratorManagerConfig setPlayers(int players) {
        this.players = players;
        return this;
    }

    public RenderAcceleratorManagerConfig setScreenFreeze(boolean screenFreeze) {
        isScreenFreeze = screenFreeze;
        return this;
    }

    public RenderAcceleratorManagerConfig setEnableTransparentMode(boolean enableTransparentMode) {
        this.enableTransparentMode = enableTransparentMode;
        return this;
    }

    public RenderAcceleratorManagerConfig setEngineName(String name) {
        mEngineName = name;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public int getPlayers() {
        return players;
    }

    public boolean isEnableDoubleBufferFlip() {
        return enableDoubleBufferFlip;
    }

    public boolean isScreenFreeze() {
        return isScreenFreeze;
    }

    public String getEngineName() {
        return mEngineName;
    }

    public boolean isEnableTransparentMode() {
        return enableTransparentMode;
    }

    /**
     * Resets the same four fields as construction, which leaves the context null so the destroyed
     * config no longer refers to it.
     */
    public void destroy() {
        resetData();
    }

    public boolean isUseEraserMode() {
        return isUseEraserMode;
    }

    public RenderAcceleratorManagerConfig setUseEraserMode(boolean useEraserMode) {
        this.isUseEraserMode = useEraserMode;
        return this;
    }

    /**
     * 设置透明前景画布的index
     *
     * @param foregroundLayerIndex 前景画布索引
     * @return 当前对象实例
     */
    public RenderAcceleratorManagerConfig setForegroundLayerIndex(int foregroundLayerIndex) {
        this.foregroundLayerIndex = foregroundLayerIndex;
        return this;
    }

    public int getForegroundLayerIndex() {
        return foregroundLayerIndex;
    }

    /**
     * 设置橡皮擦使用数据的index
     *
     * @param eraserLayerIndex 索引值
     * @return 当前对象实例
     */
    public RenderAcceleratorManagerConfig setEraserLayerIndex(int eraserLayerIndex) {
        this.eraserLayerIndex = eraserLayerIndex;
        return this;
    }

    /**
     * Starts at 0 unless setEraserLayerIndex was called.
     */
    public int getEraserLayerIndex() {
        return eraserLayerIndex;
    }
}
