/*
 * Async test hooks: toggle probes, dispatch a named probe with a word, or dispatch one and get
 * back a string result.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Future;

public interface ITestProbes
{
	public Future<Void> enable(boolean enabled);
	public Future<Void> dispatchProbe(int probe_id, String probe_name, String word);
	public Future<String> dispatchProbeAndGetResult(int probe_id, String probe_name, String word);
}
