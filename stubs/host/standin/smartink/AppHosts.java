package standin.smartink;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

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
    }

    public static AppHosts install(Application application) {
        return new AppHosts(application);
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
