package com.norletor.bindings.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandleKt;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.smartgraphictypes.SizeD;
import com.norletor.bindings.whiteboard.document.IAnnotationChangeHint;
import com.norletor.bindings.whiteboard.document.IDocumentChangedListener;
import com.norletor.bindings.whiteboard.document.IPageMetadataChangeHint;
import com.norletor.bindings.whiteboard.settings.IApplySettings;
import com.norletor.bindings.whiteboard.settings.SettingsCode;
import com.norletor.bindings.whiteboard.tools.PanZoomProperties;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceViewTest {
    private IWhiteboard whiteboard;
    private WorkspaceView view;
    private final AtomicReference<Thread> readyThread = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        Engine.install();
        whiteboard = WhiteboardFactory.createWhiteboard();
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new WorkspaceView(activity, null);
        view.initialize(whiteboard, true, false);
        CountDownLatch ready = new CountDownLatch(1);
        view.setListener(new WorkspaceView.Listener() {
            @Override
            public void OnWorkspaceReady() {
                readyThread.set(Thread.currentThread());
                ready.countDown();
            }

            @Override
            public void OnWorkspaceResized() {
            }

            @Override
            public void OnWorkspaceDrewFirstFrameAfterResize() {
            }
        });
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready.await(5, TimeUnit.SECONDS));
    }

    private UUID insertAndShowPage() throws Exception {
        PageRecordHandle page = CwbPageRecordHandleKt.createPageRecordHandle(RecordVersion.V1);
        UUID pageId = page.getId();
        whiteboard.getDocument().getDocumentGateway().insertPageRecord(page, false).get(5, TimeUnit.SECONDS);
        assertTrue(whiteboard.getWorkspace().switchPage(pageId).get(5, TimeUnit.SECONDS));
        return pageId;
    }

    private void waitForWhiteboardThread() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        view.executeOnWhiteboardThread(done);
        done.get(5, TimeUnit.SECONDS);
    }

    private void stroke(int toolType, float... xy) {
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, toolType, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            view.onTouchEvent(event(MotionEvent.ACTION_MOVE, toolType, xy[i], xy[i + 1]));
        }
        view.onTouchEvent(event(MotionEvent.ACTION_UP, toolType, xy[xy.length - 2], xy[xy.length - 1]));
    }

    private static MotionEvent event(int action, int toolType, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1;
        return MotionEvent.obtain(0, 10, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void factoryWhiteboardOnAWorkspaceViewBecomesReadyAndRunsOnItsThread() throws Exception {
        IApplySettings settings = whiteboard.getSettings().getApplySettings();
        assertEquals(SettingsCode.Successful, settings.applySetting("ENABLE_SINGLE_TAP_CANVAS", 1));
        assertEquals(SettingsCode.SettingNotFoundError, settings.applySetting("NO_SUCH_SETTING", 1));
        assertTrue(whiteboard.getSettings().getGestureSettings().getEnableSingleTapCanvas());

        FutureTask<Thread> whiteboardThread = new FutureTask<>(Thread::currentThread);
        view.executeOnWhiteboardThread(whiteboardThread);
        assertSame(readyThread.get(), whiteboardThread.get(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), readyThread.get());

        UUID pageId = insertAndShowPage();
        assertEquals(pageId, whiteboard.getWorkspace().getCurrentPageId().get(5, TimeUnit.SECONDS));
    }

    @Test
    public void penTouchesBecomeAStrokeThatAnEraserRemoves() throws Exception {
        insertAndShowPage();
        IWorkspace workspace = whiteboard.getWorkspace();
        workspace.getToolChanger2().setHardwareToolProperties(new ToolID(ToolType.Pen, PreferredToolColorIndex.Unknown), new PenProperties(0, Color.RED, 4f));
        workspace.getToolChanger2().switchTouchToolProperties(PanZoomProperties.DEFAULT);
        List<String> changes = new CopyOnWriteArrayList<>();
        List<SizeD> sizes = new CopyOnWriteArrayList<>();
        whiteboard.getDocument().setDocumentChangedListener(new IDocumentChangedListener() {
            @Override
            public void onDocumentChanged(UUID documentId, UUID pageId, UUID annotationId, IAnnotationChangeHint changeHint, AnnotationRecordHandle newAnnotation) {
                changes.add(changeHint.isAdded() ? "added" : changeHint.isRemoved() ? "removed" : "modified");
                sizes.add(newAnnotation.getSize());
            }

            @Override
            public void onDocumentChanged(UUID documentId, UUID pageId, IPageMetadataChangeHint changeHint, PageRecordHandle newPage) {
            }
        });

        stroke(MotionEvent.TOOL_TYPE_STYLUS, 10, 10, 50, 20, 90, 30);
        stroke(MotionEvent.TOOL_TYPE_FINGER, 10, 100, 90, 100);
        waitForWhiteboardThread();
        assertEquals(List.of("added"), changes);
        assertEquals(84, sizes.get(0).width, 0.01);
        assertEquals(24, sizes.get(0).height, 0.01);
        assertEquals(1, workspace.getActiveAnnotations().get(5, TimeUnit.SECONDS).size());

        stroke(MotionEvent.TOOL_TYPE_ERASER, 50, 60, 50, 22);
        waitForWhiteboardThread();
        assertEquals(List.of("added", "removed"), changes);
        assertEquals(0, workspace.getActiveAnnotations().get(5, TimeUnit.SECONDS).size());
    }
}
