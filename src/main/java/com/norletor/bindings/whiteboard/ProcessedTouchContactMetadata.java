/*
 * Holds the flag bits and range state that describe one touch contact, and renders both as
 * readable text for toString. The constructor is package-private and there are no setters, so only
 * code in this package creates instances and their values then stay fixed. Locale.ROOT keeps the
 * hex and decimal formatting the same whatever the device locale is.
 */
package com.norletor.bindings.whiteboard;

import java.util.Locale;

public class ProcessedTouchContactMetadata
{
    /**
     * These bit masks can be combined in _flags. A value of zero means no flag is set, and it
     * prints as Unknown instead of as a list of names.
     */
    public static final long FLAGS_UNKNOWN = 0x00000000;
    public static final long FLAGS_INKING = 0x00000001;
    public static final long FLAGS_CONSTRAINTED = 0x00000002;
    public static final long FLAGS_MANIPULATE_TOOL = 0x00000004;
    public static final long FLAGS_NUMPAD_KEY = 0x00000008;

    /**
     * These are the two contact states that get names; any other value prints as its number.
     */
    public static final int CONTACT_STATE_IN_RANGE = 0;
    public static final int CONTACT_STATE_OUT_OF_RANGE = 1;

    private long _flags;
    private int _contactState;

    ProcessedTouchContactMetadata(long flags, int contactState)
    {
        this._flags = flags;
        this._contactState = contactState;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "flags[%s],contactState[%s]", getFlagsString(), getContactStateString());
    }

    /**
     * Each known bit that is set adds its name with a trailing bar, and the raw value follows in
     * 16 hex digits. For example, flags 0x5 gives "Inking|ManipulateTool|(0x0000000000000005)".
     * Bits outside the four masks show up only in the hex part.
     */
    public String getFlagsString() {
        StringBuilder sb = new StringBuilder();
        if (_flags == FLAGS_UNKNOWN) {
            return "Unknown";
        }
        if ((_flags & FLAGS_INKING) == FLAGS_INKING) {
            sb.append("Inking|");
        }
        if ((_flags & FLAGS_CONSTRAINTED) == FLAGS_CONSTRAINTED) {
            sb.append("Constrainted|");
        }
        if ((_flags & FLAGS_MANIPULATE_TOOL) == FLAGS_MANIPULATE_TOOL) {
            sb.append("ManipulateTool|");
        }
        if ((_flags & FLAGS_NUMPAD_KEY) == FLAGS_NUMPAD_KEY) {
            sb.append("NumpadKey|");
        }
        return sb.append(String.format(Locale.ROOT, "(0x%016X)", _flags)).toString();
    }

    public String getContactStateString() {
        switch (_contactState) {
            case CONTACT_STATE_IN_RANGE:
                return "InRange";
            case CONTACT_STATE_OUT_OF_RANGE:
                return "OutOfRange";
            default:
                // An unnamed state such as 7 is rendered as "(7)".
                return String.format(Locale.ROOT, "(%d)", _contactState);
        }
    }

    public long getFlags() {
        return _flags;
    }

    public int getContactState() {
        return _contactState;
    }
}
