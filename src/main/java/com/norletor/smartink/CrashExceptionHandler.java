/*
 * Uncaught-exception handler that asks the system to start the app's touch listener service and
 * then ends the process with exit code 10.
 */
package com.norletor.smartink;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashExceptionHandler.class.getSimpleName();

    private Context context;

    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex){
        Log.d(TAG, "Caught Exception, restarting SMARTInk.", ex);
        startSMARTInk();
        System.exit(10);
    }

    private void startSMARTInk(){
        // If setContext was never called, context is null and the start fails with a caught and
        // logged exception; the exit still happens.
        try{
            Intent i = new Intent();
            i.setClassName(context.getPackageName(), TouchListenerService.class.getCanonicalName());
            context.startService(i);
        }catch(Exception e){
            Log.e(TAG, "Exception while starting SMARTInk: ", e);
        }
    }
}
