/*
 * Names one broadcast action and its two extra keys, so senders and receivers use the same
 * strings.
 */
package com.renvivex.easinote.accelerator.base;

public interface Constants {
    /**
     * 板卡加速渲染的正在渲染程序告知广播
     */
    String ACTION_RENDER_OCCUPIER_CHANGED = "com.renvivex.easinote.accelerator.base.RENDER_OCCUPIER_CHANGED";
    String KEY_RENDER_ENABLE = "render_enable";
    String KEY_RENDER_PACKAGE = "render_package";
}
