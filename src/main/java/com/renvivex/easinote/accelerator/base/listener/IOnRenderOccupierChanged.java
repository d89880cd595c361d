/*
 * Callback that receives a package name and an enable flag whenever the render occupier changes.
 */
package com.renvivex.easinote.accelerator.base.listener;

public interface IOnRenderOccupierChanged {
    void onRenderOccupierChanged(String renderPackage, boolean enable);
}
