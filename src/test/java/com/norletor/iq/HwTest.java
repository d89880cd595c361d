package com.norletor.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.iq.HwDataServiceStandIn;
import standin.iq.IqHosts;

@RunWith(RobolectricTestRunner.class)
public class HwTest {
    private static final String HW_JSON = "{\"touch\":{\"pens\":{\"pressure\":true,\"active\":\"0x1_0\"},"
            + "\"tools\":{\"tool_sense\":false}},"
            + "\"variants\":{\"base\":{\"panel\":\"65in\",\"pens\":4},\"pro\":{\"inherits\":\"variants.base\",\"pens\":6}}}";

    @Test
    public void sharedLoadsHwJsonFromTheServiceAndAnswersDottedPaths() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IqHosts.install(app);
        IqHosts.hwData.putFile("hw.json", HW_JSON.getBytes(StandardCharsets.UTF_8));
        IqHosts.hwData.putFile("panel.txt", "65".getBytes(StandardCharsets.UTF_8));

        CompletableFuture<Boolean> pressure = Hw.ready(() -> Hw.b("touch.pens.pressure"));
        Hw hw = Hw.shared(app);

        assertTrue(IqHosts.await(pressure));
        assertEquals(16, Hw.i("touch.pens.active"));
        assertEquals(false, Hw.b("touch.tools.tool_sense"));
        assertNull(Hw.nv("touch.pens.eraser"));
        JsonObject pro = Hw.o("variants.pro");
        assertEquals(6, Hw.vi("pens", pro, "inherits").i());
        assertEquals("65in", Hw.vi("panel", pro, "inherits").s());
        pro.put("pens", new JsonValue(8));
        assertEquals(8, Hw.vi("pens", pro, "inherits").i());
        assertEquals(8, JsonValue.emptyArray().push(new JsonValue(8)).ia()[0]);
        assertEquals("65", new String(IqHosts.await(hw.read("panel.txt")), StandardCharsets.UTF_8));
    }

    // A sandbox of its own, so hw.json is loaded afresh.
    @Test
    @Config(instrumentedPackages = "com.norletor.iq")
    public void readyListenersRunWhenHwJsonCannotBeRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(ComponentName.unflattenFromString(HwDataServiceStandIn.COMPONENT));

        CompletableFuture<Boolean> ready = Hw.ready(() -> true);
        Hw.shared(app);

        assertTrue(IqHosts.await(ready));
    }
}
