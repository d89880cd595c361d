package com.norletor.boardtoolid;

import java.util.Objects;
import java.util.Optional;

/**
 * Identity of a hardware tool: its type, its preferred colour and, when the tool reports one,
 * its serial number. Equal identities are the same tool, so a ToolID keys the per-tool settings.
 */
public class ToolID {
    private final ToolType _toolType;
    private final PreferredToolColorIndex _preferredToolColorIndex;
    private final Optional<Long> _toolSerialNumber;

    public ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex) {
        this(toolType, preferredToolColorIndex, Optional.empty());
    }

    public ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex, long toolSerialNumber) {
        this(toolType, preferredToolColorIndex, Optional.of(toolSerialNumber));
    }

    public ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex, Optional<Long> toolSerialNumber) {
        _toolType = toolType;
        _preferredToolColorIndex = preferredToolColorIndex;
        _toolSerialNumber = toolSerialNumber;
    }

    public ToolType getToolType() {
        return _toolType;
    }

    public PreferredToolColorIndex getPreferredToolColorIndex() {
        return _preferredToolColorIndex;
    }

    public Optional<Long> getToolSerialNumber() {
        return _toolSerialNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ToolID)) {
            return false;
        }
        ToolID other = (ToolID) o;
        return _toolType == other._toolType
                && _preferredToolColorIndex == other._preferredToolColorIndex
                && _toolSerialNumber.equals(other._toolSerialNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_toolType, _preferredToolColorIndex, _toolSerialNumber);
    }
}
