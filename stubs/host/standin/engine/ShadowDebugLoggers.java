package standin.engine;

import com.norletor.bindings.whiteboard.DebugLogger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in (see Engine): the engine's two loggers, the lite logger (loggerlite) and the
 * whiteboard's. Each keeps its switch, application name and (whiteboard) minimum level; the
 * stand-in has nothing of its own to log.
 */
public final class ShadowDebugLoggers {
    private ShadowDebugLoggers() {
    }

    @Implements(com.norletor.bindings.loggerlite.DebugLogger.class)
    public static class ShadowLiteDebugLogger {
        static volatile boolean sEnabled;
        static volatile String sApplication;

        @Resetter
        public static void reset() {
            sEnabled = false;
            sApplication = null;
        }

        @Implementation
        protected static void nativeEnable(boolean enable) {
            sEnabled = enable;
        }

        @Implementation
        protected static void setApplication(String application) {
            sApplication = application;
        }
    }

    @Implements(DebugLogger.class)
    public static class ShadowWhiteboardDebugLogger {
        static volatile boolean sEnabled;
        static volatile String sApplication;
        static volatile int sMinimumLoggingLevel;

        @Resetter
        public static void reset() {
            sEnabled = false;
            sApplication = null;
            sMinimumLoggingLevel = 0;
        }

        @Implementation
        protected static void nativeSetApplication(String application) {
            sApplication = application;
        }

        @Implementation
        protected static boolean nativeIsActive() {
            return sEnabled;
        }

        @Implementation
        protected static void nativeEnable(boolean enable) {
            sEnabled = enable;
        }

        @Implementation
        protected static void nativeSetMinimumLoggingLevel(int logLevel) {
            sMinimumLoggingLevel = logLevel;
        }
    }
}
