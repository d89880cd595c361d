/*
 * Launcher screen that makes sure the app may draw overlay windows, then starts
 * TouchListenerService and backs out of itself. From Android M upward it checks the overlay
 * permission and, when it is missing, opens the system settings page for this package and finishes
 * the flow in onActivityResult. On older versions it starts the service at once.
 */
package com.norletor.smartink;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity
{
    private static final String TAG = "SMARTInkDebug";
    /**
     * Links the settings launch to its result: onActivityResult acts only on this value.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "SMART Device android.os.Build.VERSION.SDK: " + android.os.Build.VERSION.SDK_INT);

        // Runtime overlay permission only exists from M onward, so older devices skip straight to
        // the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
        {
            startActivitiesForResults();
        } 
        else
        {
            startTouchListenerService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Settings.canDrawOverlays is only available from M, so this guard keeps older versions
        // from calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) 
        {
            return;
        }

        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) 
        {
            // The resultCode is not read: the permission is checked again directly to see what the
            // user chose.
            if (Settings.canDrawOverlays(this)) 
            {
                // SYSTEM_ALERT_WINDOW permission granted...
                Log.d(TAG, "You have permission to manage overlay windows");
                startTouchListenerService();
            }
            else
            {
                // SYSTEM_ALERT_WINDOW permission not granted...
                Log.d(TAG, "You have NO permission to manage overlay windows");
                Toast.makeText(this, "User denied MANAGE_OVERLAY permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startActivitiesForResults() 
    {
        // This repeats the API check from onCreate, so the method is safe to call on any version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return;
        }
        // Launch the settings activity if needed
        if (!Settings.canDrawOverlays(this)) 
        {
            // The "package:" URI opens the overlay settings for this app rather than the general
            // list.
            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }
        else
        {
            startTouchListenerService();
        }
    }

    private void startTouchListenerService()
    {
        // Start up the service for Annotation...
        Intent intent = new Intent(this, TouchListenerService.class);
        this.startService(intent);
        // Backs out of the activity once the service has been started, so the launcher screen does
        // not stay open.
        this.onBackPressed();
    }
}
