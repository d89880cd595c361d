package com.norletor.app;

import android.app.Application;

public class SmartApplication extends Application {
    private Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler;

    /**
     * Passes any uncaught throwable to the previously installed default handler; without one,
     * rethrows it as unchecked, wrapping checked ones in RuntimeException.
     */
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (thread, throwable) -> {
        if (previousUncaughtExceptionHandler != null) {
            previousUncaughtExceptionHandler.uncaughtException(thread, throwable);
        } else if (throwable instanceof RuntimeException) {
            throw (RuntimeException)throwable;
        } else {
            throw new RuntimeException(throwable);
        }
    };

    public SmartApplication(){
        super();
        // Installed from the constructor, before any other application code runs.
        if(Thread.getDefaultUncaughtExceptionHandler() != uncaughtExceptionHandler) {
            previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }
    }

}
