package com.norletor.app;

import android.app.Application;

public class SmartApplication extends Application {
    /**
     * Rethrows any uncaught throwable as unchecked, wrapping checked ones in RuntimeException.
     */
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (thread, throwable) -> {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException)throwable;
        } else {
            throw new RuntimeException(throwable);
        }
    };

    public SmartApplication(){
        super();
        // Installed from the constructor, before any other application code runs.
        if(Thread.getDefaultUncaughtExceptionHandler() != uncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }
    }

}
