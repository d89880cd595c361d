package com.norletor.commoncommandbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;
import com.norletor.commoncommandbar.ipc.StateChangeEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.board.CommandBarApp;

@RunWith(RobolectricTestRunner.class)
public class CommonCommandBarManagerTest {
    private static final String BACK = "button_id_back";

    private final Application app = RuntimeEnvironment.getApplication();
    private CommandBarApp bar;

    @Before
    public void setUp() {
        bar = CommandBarApp.install(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(int action, float x, float y, int toolType) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void persistentListenersHearTheirButtonsTheBarStateAndTheAppInFront() {
        CommonCommandBarManager manager = new CommonCommandBarManager(app);
        CommonCommandBarManager other = new CommonCommandBarManager(app, false);
        List<String> buttons = new ArrayList<>();
        List<String> otherButtons = new ArrayList<>();
        List<StateChangeEvent> states = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        bar.setActivePackage("com.example.first");
        manager.registerPersistent(app, (ICommonCommandBarListener) event -> buttons.add(event.getButtonId()));
        manager.registerPersistent(app, (ICommonCommandBarStateChangeListener) states::add);
        manager.registerPersistent(app, (ICommonCommandBarPackageListener) packages::add);
        other.registerPersistent(app, (ICommonCommandBarListener) event -> otherButtons.add(event.getButtonId()));
        manager.addButton("button_acetate_global");
        idle();

        // Registering brings the current state and app in front.
        StateChangeEvent state = states.get(states.size() - 1);
        assertTrue(state.getVisible());
        assertEquals(CommandBarApp.DEFAULT_WIDTH, state.getWidth(), 0f);
        assertEquals("com.example.first", packages.get(packages.size() - 1));

        assertTrue(bar.press("button_acetate_global"));
        bar.setState(false, 0f);
        bar.setActivePackage("com.example.second");
        idle();
        assertEquals(Collections.singletonList("button_acetate_global"), buttons);
        assertTrue(otherButtons.isEmpty());
        assertFalse(states.get(states.size() - 1).getVisible());
        assertEquals("com.example.second", packages.get(packages.size() - 1));

        manager.unregisterPersistentListeners(app);
        int stateCount = states.size();
        bar.setState(true, 60f);
        bar.press("button_acetate_global");
        idle();
        assertEquals(1, buttons.size());
        assertEquals(stateCount, states.size());

        manager.setButtonVisibility("button_acetate_global", false);
        idle();
        assertFalse(bar.press("button_acetate_global"));
    }

    @Test
    public void theOverlayOnTopHearsTheBackButtonAndHandsOnTouchesOnTheBar() {
        CommonCommandBarManager manager = new CommonCommandBarManager(app);
        manager.addButton("button_pen_tool");
        List<String> pressed = new ArrayList<>();
        View intercept = new View(app);
        manager.registerOverlay(app, event -> pressed.add(event.getButtonId()), null, intercept);
        idle();
        assertEquals(Arrays.asList(BACK, "button_pen_tool"), bar.getShownButtons());

        // A touch in the bar's second slot is the bar's; one right of the bar stays the overlay's.
        float y = CommandBarApp.BUTTON_HEIGHT + 5;
        assertTrue(intercept.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, y, MotionEvent.TOOL_TYPE_FINGER)));
        assertTrue(intercept.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, y, MotionEvent.TOOL_TYPE_FINGER)));
        assertFalse(intercept.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 5, MotionEvent.TOOL_TYPE_FINGER)));
        idle();
        bar.press(BACK);
        idle();
        assertEquals(Arrays.asList("button_pen_tool", BACK), pressed);

        // A second client's overlay, with the buttons locked away, takes the back button.
        CommonCommandBarManager spotlight = new CommonCommandBarManager(app, false);
        List<String> spotlightPressed = new ArrayList<>();
        spotlight.setButtonsLock(ButtonsLockState.BUTTONS_LOCK_HIDDEN);
        spotlight.registerOverlay(new ContextWrapper(app), event -> spotlightPressed.add(event.getButtonId()), null, null);
        idle();
        assertEquals(Collections.singletonList(BACK), bar.getShownButtons());
        bar.press(BACK);
        idle();
        assertEquals(Collections.singletonList(BACK), spotlightPressed);
        assertEquals(2, pressed.size());

        spotlight.unregisterOverlay();
        manager.unregisterOverlay();
        idle();
        assertEquals(Collections.singletonList("button_pen_tool"), bar.getShownButtons());
        assertFalse(bar.press(BACK));
        assertFalse(intercept.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 5, MotionEvent.TOOL_TYPE_FINGER)));
    }

    @Test
    public void theBarIsToldOfTheDrawingToolOnlyWhenItChanges() {
        CommonCommandBarManager first = new CommonCommandBarManager(app);
        CommonCommandBarManager second = new CommonCommandBarManager(app);
        CommonCommandBarManager withoutCache = new CommonCommandBarManager(app, false);

        first.prepareCacheForTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1, MotionEvent.TOOL_TYPE_STYLUS));
        idle();
        assertEquals(MotionEvent.TOOL_TYPE_STYLUS, bar.getActiveToolType());
        second.prepareCacheForTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1, MotionEvent.TOOL_TYPE_FINGER));
        first.prepareCacheForTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1, MotionEvent.TOOL_TYPE_STYLUS));
        withoutCache.prepareCacheForTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1, MotionEvent.TOOL_TYPE_ERASER));
        idle();
        assertEquals(MotionEvent.TOOL_TYPE_FINGER, bar.getActiveToolType());
        first.prepareCacheForTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1, MotionEvent.TOOL_TYPE_ERASER));
        idle();
        assertEquals(MotionEvent.TOOL_TYPE_ERASER, bar.getActiveToolType());
    }

    @Test
    public void penPickerListenersHearTheToolsThenEachChangeAndReset() {
        ToolID pen = new ToolID(ToolType.Pen, PreferredToolColorIndex.Black);
        ToolID stamp = new ToolID(ToolType.Block, PreferredToolColorIndex.Unknown, 7L);
        bar.changeTool(pen, new PenProperties(1, 0xFFFF0000, 6f));
        CommonCommandBarManager manager = new CommonCommandBarManager(app);
        List<String> heard = new ArrayList<>();
        IPenPickerListener listener = new IPenPickerListener() {
            @Override
            public void onToolsInit(Map<ToolID, PenProperties> pens, int defaultPenThickness) {
                PenProperties red = pens.get(pen);
                heard.add("init " + pens.size() + " " + Integer.toHexString(red.getColor()) + " "
                        + red.getThickness() + " " + defaultPenThickness);
            }

            @Override
            public void onToolChanged(ToolID toolId, PenProperties pen) {
                heard.add("changed " + toolId.getToolSerialNumber().get() + " " + pen.getPenType());
            }

            @Override
            public void onToolReset(ToolID toolId) {
                heard.add("reset " + toolId.getToolType());
            }
        };
        manager.registerPersistent(app, listener);
        idle();
        bar.changeTool(stamp, new PenProperties(2, 0xFF0000FF, 4f));
        bar.resetTool(pen);
        idle();
        assertEquals(Arrays.asList("init 1 ffff0000 6.0 " + CommandBarApp.DEFAULT_PEN_THICKNESS,
                "changed 7 2", "reset Pen"), heard);

        // The overlay's pen picker listener hears changes too, until the overlay goes.
        manager.unregisterPersistentListeners(app);
        manager.registerOverlay(app, event -> { }, listener, null);
        bar.resetTool(stamp);
        idle();
        manager.unregisterOverlay();
        bar.resetTool(pen);
        idle();
        assertEquals("reset Block", heard.get(heard.size() - 1));
        assertEquals(4, heard.size());
    }
}
