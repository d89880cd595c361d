/*
 * Holds back buffer swaps until a Future completes, optionally with a millisecond timeout, or ties
 * the hold to an IBlockSwapBufferCallback.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Future;

public interface IWorkspaceViewRendererControl {
	public void blockSwapBufferUntilFutureIsDone(Future<Void> f);
	public void blockSwapBufferUntilFutureIsDone(Future<Void> f, int msecond_for_timeout);
	public void blockSwapBufferUntilFutureIsDone(IBlockSwapBufferCallback callback);

}
