/*
 * Provides a process-wide default logger and three sinks behind one abstract API. ConsoleLogging
 * writes fixed-width, column-aligned entries to a PrintStream, JavaLogging forwards to a
 * java.util.logging Logger, and NullLogging discards everything. Callers use i, w and e, which fix
 * the Verbosity and forward to the abstract log overloads, so each sink implements only log, emit,
 * retag, dump and close. For the console sink, retag yields an instance with no stream of its own
 * that routes every entry through the root instance it came from, so all tags share one stream and
 * one lock. After close, ConsoleLogging and JavaLogging still accept calls but drop their output.
 */
package com.fendevio.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Supports the generation of verbose and structured log entries.
 */
public abstract class Logging
{
    /**
     * Getter and setter synchronize on the class, so readers see the value most recently set.
     */
    public static synchronized Logging getDefault() { return _default; }
    /**
     * Null is replaced by a fresh NullLogging, so getDefault never returns null and callers can
     * chain on its result directly.
     */
    public static synchronized void setDefault(Logging value) { _default = value == null ? new NullLogging() : value; }
    private static Logging _default =  new NullLogging();

    /**
     * Renders the trace by printing it into an in-memory stream encoded with the charset named by
     * UTF8.CHARSET, then decoding the bytes with UTF8.decode. Returns an empty string for a null
     * throwable or when the PrintStream cannot be created for that charset name.
     */
    public static String printStackTrace(Throwable t) {
        if (t == null) return "";
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            final PrintStream ps = new PrintStream(baos, true, UTF8.CHARSET.name());
            try { t.printStackTrace(ps); ps.flush(); }
            finally { ps.close(); }
        }
        catch (final Exception e) { return ""; }
        return UTF8.decode(baos.toByteArray());
    }

    /**
     * Fixed at construction; a different tag comes from retag, which returns another instance (or,
     * for NullLogging, the same one).
     */
    private final String tag;

    public String tag() { return tag; }

    protected Logging(String tag) { this.tag = tag;  }

    public abstract File dump();
    public abstract Logging emit(String message);

    public abstract Logging retag(String newTag);

    /**
     * The i, w and e shortcuts fix the verbosity at INFO, WARN and ERROR and return what log
     * returns, so calls chain, as in retag(...).w(...).close().
     */
    public Logging i(String sourceContext, String templateOrMessage, Object... args) { return log(Verbosity.INFO, sourceContext, templateOrMessage, args); }
    public Logging i(String sourceContext, Throwable t, String templateOrMessage, Object... args) { return log(Verbosity.INFO, sourceContext, t, templateOrMessage, args); }
    public abstract Logging log(Verbosity verbosity, String sourceContext, String templateOrMessage, Object... args);
    public abstract Logging log(Verbosity verbosity, String sourceContext, Throwable t, String templateOrMessage, Object... args);

    public Logging w(String sourceContext, String templateOrMessage, Object... args) { return log(Verbosity.WARN, sourceContext, templateOrMessage, args); }
    public Logging w(String sourceContext, Throwable t, String templateOrMessage, Object... args) { return log(Verbosity.WARN, sourceContext, t, templateOrMessage, args); }

    public Logging e(String sourceContext, String templateOrMessage, Object... args) { return log(Verbosity.ERROR, sourceContext, templateOrMessage, args); }
    public Logging e(String sourceContext, Throwable t, String templateOrMessage, Object... args) { return log(Verbosity.ERROR, sourceContext, t, templateOrMessage, args); }

    public abstract void close();

    /**
     * Writes formatted log entries to a print stream; retagged instances forward their entries to the
     * logging sink they were derived from.
     */
    public static class ConsoleLogging extends Logging
    {
        /**
         * Widths in characters: an entry line holds the priority column (8), the bracketed
         * timestamp column (16), then tag and context up to 88, a ':' and the content on the next
         * line.
         */
        private static final int PRI_FIELD_WIDTH = 8;
        private static final int TS_FIELD_WIDTH = 16;
        private static final int SOURCE_FIELD_WIDTH = 88;
        private static final int SOURCE_TAG_SUBFIELD_WIDTH = 34;
        private static final int SOURCE_CONTEXT_SUBFIELD_WIDTH = 52;
        private static final boolean CONTENT_FIRST_LINE = false;
        /**
         * With alignment on, continuation lines are indented past the priority and timestamp
         * columns plus 2, that is 8 + 16 + 2 = 26 spaces, built in the static block.
         */
        private static final boolean ALIGN_CONTENT_UNDER_SOURCE = true;
        private static final int ALIGN_CONTENT_INDENTATION = 2;
        /**
         * Because USE_HR is false, HR is null and no rule is printed between entries.
         */
        private static final boolean USE_HR = false;
        /**
         * Rule width is 8 + 16 + 88 + 7 = 119 characters.
         */
        private static final int HR_WIDTH = PRI_FIELD_WIDTH + TS_FIELD_WIDTH + SOURCE_FIELD_WIDTH + 7;
        private static final char HR_CHAR = '\u2550';
        private static final char ELLIPSIS = '\u2026';

        /**
         * Builds one entry: padded priority, padded bracketed timestamp, tag and context joined by
         * '/', then ':' and a newline, then the content behind CONTENT_INDENTATION. Only the first
         * content line is indented here; callers pass content already run through indent so later
         * lines line up too.
         */
        public static String format(String priority, long timestamp, String sourceTag, String sourceContext, String content)
        {
            final StringBuffer sb = new StringBuffer();
            // Priorities up to 6 characters stay whole; "INFO" gives "INFO:" and the loop below
            // adds 3 spaces to reach 8 characters.
            if (priority.length() > PRI_FIELD_WIDTH - 2) {
                sb.append(priority.substring(0, PRI_FIELD_WIDTH - 3));
                sb.append(ELLIPSIS);
            }
            else {
                sb.append(priority);
            }
            sb.append(':');
            for (int i = priority.length() + 1; i < PRI_FIELD_WIDTH; i++) sb.append(' ');
            // A 13-digit millisecond value fits: '[' plus 13 digits plus ']' is 15 characters, and
            // the loop adds one space to reach 16.
            final String ts_string = Long.toString(timestamp);
            sb.append('[');
            if (ts_string.length() > TS_FIELD_WIDTH - 3) {
                sb.append(ts_string.substring(TS_FIELD_WIDTH - 4));
                sb.append(ELLIPSIS);
            }
            else {
                sb.append(ts_string);
            }
            sb.append(']');
            for (int i = ts_string.length() + 2; i < TS_FIELD_WIDTH; i++) sb.append(' ');
            final int stag_len = sourceTag.length();
            int scxt_len = sourceContext.length();
            // a leading backspace marks a context that is printed without the '/' separator
            final boolean is_temp = scxt_len > 1 && sourceContext.charAt(0) == (char) 8;
            if (is_temp) { sourceContext = sourceContext.substring(1); scxt_len--; }
            // One less for a backspace-marked context because no '/' is written.
            final int padding = is_temp ? 2 : 3;
            // Example: a 30-character tag and 60-character context give 30 + 60 + 3 = 93, not
            // below 88, so the else branch runs; the tag is within 34 but the context exceeds 52,
            // so the tag stays whole and the context is cut to 51 characters plus an ellipsis.
            if (stag_len + scxt_len + padding < SOURCE_FIELD_WIDTH) {
                sb.append(sourceTag);
                if (!is_temp) sb.append('/');
                sb.append(sourceContext);
            }
            else {
                if (stag_len > SOURCE_TAG_SUBFIELD_WIDTH && scxt_len > SOURCE_CONTEXT_SUBFIELD_WIDTH) {
                    sb.append(sourceTag.substring(0, SOURCE_TAG_SUBFIELD_WIDTH - 1));
                    sb.append(ELLIPSIS);
                    if (!is_temp) sb.append('/');
                    sb.append(sourceContext.substring(0, SOURCE_CONTEXT_SUBFIELD_WIDTH - 1));
                    sb.append(ELLIPSIS);
                }
                else if (scxt_len > SOURCE_CONTEXT_SUBFIELD_WIDTH) {
                    sb.append(sourceTag);
                    if (!is_temp) sb.append('/');
                    sb.append(sourceContext.substring(0, SOURCE_CONTEXT_SUBFIELD_WIDTH - 1));
                    sb.append(ELLIPSIS);
                }
                else {
                    // Reached when the context fits within 52 characters, so only the tag is
                    // shortened, to 33 characters plus an ellipsis.
                    sb.append(sourceTag.substring(0, SOURCE_TAG_SUBFIELD_WIDTH - 1));
                    sb.append(ELLIPSIS);
                    if (!is_temp) sb.append('/');
                    sb.append(sourceContext);
                }
            }
            sb.append(':');
            sb.append('\n');
            sb.append(CONTENT_INDENTATION);
            sb.append(content);
            return sb.toString();
        }

        private static final String HR;
        private static final String CONTENT_INDENTATION;

        /**
         * Builds the rule string and the continuation indentation once; the widths it uses are
         * compile-time constants, so they are set before this block runs.
         */
        static
        {
            final StringBuffer sb2 = new StringBuffer(HR_WIDTH);
            for (int _i = 0; _i < HR_WIDTH; _i++) sb2.append(HR_CHAR);
            HR = USE_HR ? sb2.toString() : null;
            final StringBuffer sb1 = new StringBuffer(
                    ALIGN_CONTENT_UNDER_SOURCE
                            ? ALIGN_CONTENT_INDENTATION
                            : (PRI_FIELD_WIDTH + TS_FIELD_WIDTH + ALIGN_CONTENT_INDENTATION)
            );
            for (int _i = 0; _i < ALIGN_CONTENT_INDENTATION; _i++) sb1.append(' ');
            if (ALIGN_CONTENT_UNDER_SOURCE) for (int _i = 0; _i < PRI_FIELD_WIDTH + TS_FIELD_WIDTH; _i++) sb1.append(' ');
            CONTENT_INDENTATION = sb1.toString();
        }

        /**
         * Indents every line after the first by CONTENT_INDENTATION so multi-line content sits
         * under the source column.
         */
        public static String indent(String text) { return indent(text, CONTENT_INDENTATION); }

        /**
         * Appends the indentation after every newline, so "a\nb" becomes "a\n" plus indentation
         * plus "b", and a trailing newline leaves indentation at the end; text without a newline
         * is returned as is.
         */
        private static String indent(String text, String indentation)
        {
            if (text.indexOf('\n') < 0) return text;
            final int totalLength = text.length();
            final StringBuffer sb = new StringBuffer(totalLength);
            for (int i = 0; i < totalLength; i++)
            {
                final char ch = text.charAt(i);
                sb.append(ch);
                if (ch == '\n') sb.append(indentation);
            }
            return sb.toString();
        }


        /**
         * Uses the stream PrintStreams.open("default") returns without owning it, so close leaves
         * that stream open.
         */
        public ConsoleLogging(String tag) { this(tag, PrintStreams.open("default"), false); }
        public ConsoleLogging(String tag, PrintStream ps) { this(tag, ps, false); }
        /**
         * Only when is_owned is true does close hand the stream to PrintStreams.close.
         */
        public ConsoleLogging(String tag, PrintStream ps, boolean is_owned) { super(tag); this.ps = ps; this.closable = is_owned; }

        /**
         * Child made by retag: it has no stream and sends everything to parent, logging under its
         * own tag.
         */
        private ConsoleLogging(String tag, ConsoleLogging parent) { super(tag); this.parent = parent; }

        private PrintStream ps;
        private boolean closable;
        private ConsoleLogging parent;
        /**
         * Rule to print before the next entry; set to HR after each entry and cleared by emit, so
         * no rule directly follows a banner.
         */
        private String hr;

        @Override
        public Logging retag(String newTag)
        {
            // Children always point at the root instance, never another child, so forwarding is at
            // most one hop however often retag is chained.
            synchronized (this) { return new ConsoleLogging(newTag, parent == null ? this : parent); }
        }

        @Override
        public Logging log(Verbosity verbosity, String sourceContext, String templateOrMessage, Object... args)
        {
            return log(verbosity, sourceContext, null, templateOrMessage, args);
        }

        @Override
        public Logging log(Verbosity verbosity, String sourceContext, Throwable t, String templateOrMessage, Object... args)
        {
            synchronized (this)
            {
                // A child passes its own tag to the parent's private log, which writes to the
                // parent's stream under that stream's lock; the root writes directly.
                if (parent != null) parent.log(tag(), verbosity, sourceContext, t, templateOrMessage, args);
                else log(tag(), verbosity, sourceContext, t, templateOrMessage, args);
                return this;
            }
        }

        /**
         * Locks the stream rather than the instance, so entries from the root and every child
         * sharing it never interleave; a null stream, as after close, drops the entry.
         */
        private void log(String tag, Verbosity verbosity, String sourceContext, Throwable t, String templateOrMessage, Object... args) {
            final PrintStream ps = this.ps;
            if (ps != null) synchronized (ps) {
                final String hr = this.hr;
                if (hr != null) ps.println(hr);
                // String.format with Locale.ROOT runs only when arguments are given, so a message
                // containing '%' and no arguments prints literally.
                final String message = args != null && args.length > 0
                        ? String.format(Locale.ROOT, templateOrMessage, args)
                        : templateOrMessage;
                ps.println(format(verbosity.toString(), System.currentTimeMillis(), tag, sourceContext, indent(message, CONTENT_INDENTATION)));
                // The stack trace follows the entry, with every line after its first pushed to the
                // content column.
                if (t != null) ps.println(indent(printStackTrace(t), CONTENT_INDENTATION));
                this.hr = HR;
            }
        }

        @Override
        public void close()
        {
            synchronized (this)
            {
                // A child has no stream and owns nothing, so closing it only detaches it and its
                // later entries are dropped; closing the root releases an owned stream and makes
                // entries from the root and all its children be dropped.
                if (closable) PrintStreams.close(ps);
                ps = null;
                parent = null;
            }
        }

        @Override
        public Logging emit(String message) {
            final ConsoleLogging parent = this.parent;
            if (parent != null) parent.emit(message);
            else synchronized (this) {
                final PrintStream ps = this.ps;
                if (ps != null) synchronized (ps) {
                    this.ps.println();
                    this.ps.print("# ");
                    this.ps.println(indent(message, "# "));
                    this.ps.println();
                    hr = null;
                }
            }
            return this;
        }

        @Override
        public File dump() {
            final ConsoleLogging parent = this.parent;
            if (parent != null) return parent.dump();
            synchronized (this) {
                final PrintStream ps = this.ps;
                if (ps != null) synchronized (ps)
                {
                    // When the stream tees to other streams, the last of them is checked for a
                    // backing file; otherwise the stream itself is.
                    final PrintStream[] streams = PrintStreams.getTeedStreams(this.ps);
                    final PrintStream target = streams != null && streams.length > 0
                            ? streams[streams.length - 1]
                            : this.ps;
                    final File file = PrintStreams.getClamshelledFile(target);
                    if (file == null) return null;
                    // Flushed first so buffered entries reach the file before it is copied.
                    target.flush();
                    try
                    {
                        final File path = Filesystems.createTempFile();
                        final FileInputStream fis = new FileInputStream(file);
                        try
                        {
                            final FileOutputStream fos = new FileOutputStream(path);
                            try { Streams.transfer(fis, fos); }
                            finally { fos.close(); }
                        }
                        finally { fis.close(); }
                        return path;
                    }
                    catch (final Exception _e) { e("ConsoleLogging", _e, "failed to dump to temporary file"); }
                }
                return null;
            }
        }
    }

    /**
     * The {@definition <code><strong>JavaLogging</strong></code>} class implements a {@link Logging} sink that
     * delegates its <code>log</code> method calls to a supplied {@link Logger} instance.
     */
    public static class JavaLogging extends Logging
    {
        /**
         * Compares by reference: INFO maps to Level.INFO, WARN to Level.WARNING, and ERROR or any
         * other Verbosity instance, including ones from valueOf with new numbers, to Level.SEVERE.
         */
        private static final Level level(Verbosity verbosity) { return verbosity == Verbosity.INFO ? Level.INFO : verbosity == Verbosity.WARN ? Level.WARNING : Level.SEVERE; }

        /**
         * Produces "tag/context: message"; String.format runs whatever the argument count, so '%'
         * in the template is always read as a format specifier.
         */
        private static final String content(String tag, String sourceContext, String templateOrMessage, Object... args) { return tag + "/" + sourceContext + ": " + String.format(Locale.ROOT, templateOrMessage, args); }

        private Logger logger;

        public JavaLogging(String tag, Logger logger) { super(tag); this.logger = logger; }

        /**
         * The new instance shares the same Logger; closing either clears only its own reference.
         */
        @Override
        public Logging retag(String newTag) { return new JavaLogging(newTag, logger); }

        @Override
        public Logging log(Verbosity verbosity, String sourceContext, String templateOrMessage, Object... args)
        {
            synchronized (this)
            {
                final Logger logger = this.logger;
                // Also locks the Logger, so all instances sharing it make their calls one at a
                // time.
                if (logger != null) synchronized (logger) { this.logger.log(level(verbosity), content(tag(), sourceContext, templateOrMessage, args)); }
                return this;
            }
        }

        @Override
        public Logging log(Verbosity verbosity, String sourceContext, Throwable t, String templateOrMessage, Object... args)
        {
            synchronized (this)
            {
                final Logger logger = this.logger;
                if (logger != null) synchronized (logger) { this.logger.log(level(verbosity), content(tag(), sourceContext, templateOrMessage, args), t); }
                return this;
            }
        }

        @Override
        public void close()
        {
            // Only drops the reference; the Logger is untouched and later calls on this instance
            // do nothing.
            synchronized (this) { logger = null; }
        }

        @Override
        public Logging emit(String message)
        {
            synchronized (this) {
                final Logger logger = this.logger;
                // Banners go out at Level.CONFIG, which a Logger whose effective level is INFO
                // discards.
                if (logger != null) synchronized (logger) { logger.log(Level.CONFIG, message); }
            }
            return this;
        }

        @Override
        public File dump() { return null; }
    }

    /**
     * Discards everything under an empty tag; retag returns this same instance, which makes it
     * usable as the fallback default.
     */
    public static class NullLogging extends Logging
    {
        public NullLogging() { super(""); }

        @Override
        public File dump() { return null; }

        @Override
        public Logging emit(String message) { return this; }

        @Override
        public Logging retag(String tag) { return this; }

        @Override
        public Logging log(Verbosity verbosity, String sourceContext, String templateOrMessage, Object... args) { return this; }

        @Override
        public Logging log(Verbosity verbosity, String sourceContext, Throwable t, String templateOrMessage, Object... args) { return this; }

        @Override
        public void close() { }
    }

    /**
     * Level with INFO=4, WARN=5 and ERROR=6; other levels can be built, and equality, hashing and
     * ordering use only the number, so instances with different names but equal numbers are equal.
     */
    public static class Verbosity implements Comparable<Verbosity>
    {
        public static final Verbosity INFO = new Verbosity("INFO", 4);
        public static final Verbosity WARN = new Verbosity("WARN", 5);
        public static final Verbosity ERROR = new Verbosity("ERROR", 6);

        /**
         * Null sorts after any level; otherwise the priority difference orders them, so INFO
         * before WARN before ERROR.
         */
        public static final int compare(Verbosity a, Verbosity b) { return (a == null) ? ((b == null) ? 0 : 1) : (b == null ? -1 : a.pri - b.pri); }
        /**
         * Returns a new array on every call.
         */
        public static Verbosity[] values() { return new Verbosity[] { INFO, WARN, ERROR }; }
        public static Verbosity valueOf(Object value)
        {
            if (value == null) return null;
            else if (value instanceof Verbosity) return (Verbosity) value;
            else if (value instanceof Number)
            {
                final int _value = ((Number) value).intValue();
                for (final Verbosity p : values()) if (_value == p.pri) return p;
                // Unknown numbers get a synthetic name, e.g. 7 becomes "VERBOSITY_0x00000007" with
                // priority 7, a form the text branch parses back.
                return new Verbosity(String.format(Locale.ROOT, "VERBOSITY_0x%08X", _value), _value);
            }
            else
            {
                final String text = value.toString();
                // Names match ignoring case, so "warn" returns the WARN instance itself.
                for (final Verbosity p : values()) if (StringComparer.InvariantCultureIgnoreCase.compare(text, p.name) == 0) return p;
                final Matcher m = Pattern.compile("VERBOSITY_0x([0-9A-Fa-f]+)", Pattern.CASE_INSENSITIVE).matcher(text);
                // The whole name is uppercased, so "verbosity_0x1f" gives "VERBOSITY_0X1F" with
                // priority 31; hex beyond int range, such as 80000000, makes Integer.parseInt
                // throw NumberFormatException. Any other text becomes a level with priority 0,
                // below INFO.
                if (m.matches()) return new Verbosity(text.toUpperCase(Locale.ROOT), Integer.parseInt(m.group(1), 16));
                else return new Verbosity(text, 0);
            }
        }

        private final int pri;
        private final String name;

        public int intValue() { return pri; }

        @Override
        public int hashCode() { return pri; }

        @Override
        public String toString() { return name; }

        @Override
        public int compareTo(Verbosity that) { return compare(this, that); }

        /**
         * The argument goes through valueOf, so a level with priority 5 equals the Integer 5 and
         * the string "WARN"; null is never equal because compare ranks it after any level.
         */
        @Override
        public boolean equals(Object that) { return compareTo(Verbosity.valueOf(that)) == 0; }

        public Verbosity(String name, int pri) { this.name = name; this.pri = pri; }
    }
}
