package com.norletor.bindings.whiteboard;

// Marker interface, used to describe the portion of the history that you want
public interface IHistoryFilter {
}
