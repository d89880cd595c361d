/*
 * History filter that only stores the timestamp given at construction and returns it from
 * getTimestamp.
 */
package com.norletor.bindings.whiteboard;

public class AtOrAfterTimestampHistoryFilter implements IHistoryFilter {

	long _atOrAfterTimestamp;

	public AtOrAfterTimestampHistoryFilter(long atOrAfterTimestamp) {
		_atOrAfterTimestamp = atOrAfterTimestamp;
	}

	public long getTimestamp() {
		return _atOrAfterTimestamp;
	}

}
