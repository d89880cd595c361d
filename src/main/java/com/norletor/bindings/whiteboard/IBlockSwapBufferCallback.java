/*
 * Single callback that returns a Future<Void> for the blocking swap-buffer event.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Future;

public interface IBlockSwapBufferCallback {
    Future<Void> onSwapBufferBlocking();
}
