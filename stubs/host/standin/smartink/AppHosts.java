package standin.smartink;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.SMARTBuild;
import android.os.SystemProperties;

import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

import standin.board.BoardServices;
import standin.engine.Engine;
import standin.iq.IqHosts;
import standin.renvivex.RenvivexHosts;

/**
 * Registers every host stand-in the app meets on the board, for one Robolectric run: the
 * whiteboard engine, the board's services and apps (BoardServices), the iq and vendor hosts, and
 * the video-input app.
 */
public final class AppHosts {
    public final BoardServices board;
    public final VideoInputService videoInput;
    private final Application mApplication;

    private AppHosts(Application application) {
        mApplication = application;
        Engine.install();
        board = BoardServices.install(application);
        IqHosts.install(application);
        RenvivexHosts.install(application);
        videoInput = VideoInputService.install(application);
        // The app's process starts with its manifest's providers created on the main thread;
        // Robolectric creates each when it is first used.
        try {
            PackageInfo app = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : app.providers) {
                application.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric registers the manifest's receivers with their actions only; the package
        // broadcasts the board sends carry the package as data, scheme "package", as the
        // manifest's filter names it.
        for (ShadowApplication.Wrapper receiver : shadowOf(application).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && receiver.intentFilter.countDataSchemes() == 0) {
                receiver.intentFilter.addDataScheme("package");
            }
        }
    }

    public static AppHosts install(Application application) {
        return new AppHosts(application);
    }

    /**
     * The board's build names this model (ro.product.model), and android.os.SMARTBuild reads it
     * again, as in a process started on such a board.
     */
    public static void setBoardModel(String model) throws ReflectiveOperationException {
        SystemProperties.set("ro.product.model", model);
        Method staticInitializer = SMARTBuild.class.getDeclaredMethod("__staticInitializer__");
        staticInitializer.setAccessible(true);
        staticInitializer.invoke(null);
    }

    /**
     * The board's activity manager puts this package's task in front.
     */
    public void setForegroundApp(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".MainActivity");
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }
}
