package com.norletor.sharedlobby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.R;
import com.norletor.sharedlobby.cpi.ContentProviderLobby;
import com.norletor.sharedlobby.db.LobbyTestStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The lobby screen, started as ContentProviderLobby starts it, shows the provider's entries as
 * cards, opens a tapped entry, deletes checked ones and closes on Back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class LobbyActivityTest {
    private static final Uri BASE = Uri.parse("content://com.norletor.enw.kapp.whiteboard");

    @Before
    public void setUp() {
        LobbyTestStorage.reset();
        // Thumbnails load on the calling thread, their results on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        LobbyTestStorage.idleAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void collect(View view, int id, List<View> into) {
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    private static List<String> texts(View root, int id) {
        List<View> views = new ArrayList<>();
        collect(root, id, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void showsEntriesOpensATappedOneAndClosesOnBack() throws IOException {
        ContentProviderLobby lobby = new ContentProviderLobby(RuntimeEnvironment.getApplication(), BASE);
        long now = System.currentTimeMillis();
        lobby.createEntry("Biology", now - 1000);
        LobbyEntry chemistry = lobby.createEntry("Chemistry", now);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), LobbyActivity.class).setData(BASE);
        ActivityController<LobbyActivity> controller = Robolectric.buildActivity(LobbyActivity.class, start).setup();
        LobbyActivity activity = controller.get();
        idle();

        View root = activity.findViewById(R.id.lobby_view);
        assertEquals(List.of("Chemistry", "Biology"), texts(root, R.id.thumbnail_caption));
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date(now));
        assertEquals(List.of(today, today), texts(root, R.id.date));

        List<View> thumbnails = new ArrayList<>();
        collect(root, R.id.thumbnail_container, thumbnails);
        thumbnails.get(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(BASE + "/entries/" + chemistry.getID() + "/content", opened.getData().toString());

        // A new entry shows up once its content has been written.
        LobbyEntry art = lobby.createEntry("Art");
        try (OutputStream out = activity.getContentResolver().openOutputStream(
                Uri.parse(BASE + "/entries/" + art.getID() + "/content"))) {
            out.write(1);
        }
        idle();
        assertEquals(List.of("Art", "Chemistry", "Biology"), texts(root, R.id.thumbnail_caption));

        // Checked cards go away with Delete.
        List<View> checkboxes = new ArrayList<>();
        collect(root, R.id.checkbox, checkboxes);
        checkboxes.get(0).performClick();
        activity.findViewById(R.id.lobby_delete).performClick();
        idle();
        assertEquals(List.of("Chemistry", "Biology"), texts(root, R.id.thumbnail_caption));

        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
