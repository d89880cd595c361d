package com.norletor.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.board.commonui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lobby widget lays a client adapter's items out in columns of four rows per group, and
 * shows and reports the option and suboption selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp")
public class LobbyViewTest {
    private Activity activity;
    private LobbyView lobbyView;

    /** Items are text views showing their position; each item's group is given. */
    static class ItemAdapter extends LobbyView.Adapter<LobbyView.ViewHolder> {
        final List<String> groups;

        ItemAdapter(String... groups) {
            this.groups = new ArrayList<>(Arrays.asList(groups));
        }

        @Override
        public LobbyView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            return new LobbyView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(LobbyView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(position < 0 ? "" : "item " + position);
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public int getAvailableItemCount() {
            return groups.size();
        }

        @Override
        public int getFirstAvailableItem() {
            return 0;
        }

        @Override
        public Object getItemGroup(int position) {
            return groups.get(position);
        }
    }

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        lobbyView = new LobbyView(activity);
        activity.setContentView(lobbyView);
        controller.start().resume().visible();
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && !(view.getId() == R.id.title)) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void itemsAreLaidOutInColumnsOfRowsPerGroup() {
        lobbyView.setAdapter(new ItemAdapter("May", "May", "May", "May", "May", "April", "April"));
        layout();

        RecyclerView columns = lobbyView.findViewById(R.id.item_list_view);
        assertEquals(3, lobbyView.getItemCount());
        assertEquals(3, columns.getChildCount());
        List<String> first = texts(columns.getChildAt(0), new ArrayList<>());
        assertEquals(List.of("item 0", "item 1", "item 2", "item 3"), first);
        assertEquals(List.of("item 4", "", "", ""), texts(columns.getChildAt(1), new ArrayList<>()));
        assertEquals(List.of("item 5", "item 6", "", ""), texts(columns.getChildAt(2), new ArrayList<>()));

        TextView firstTitle = columns.getChildAt(0).findViewById(R.id.title);
        TextView secondTitle = columns.getChildAt(1).findViewById(R.id.title);
        TextView aprilTitle = columns.getChildAt(2).findViewById(R.id.title);
        assertEquals("May", firstTitle.getText().toString());
        assertEquals(View.VISIBLE, firstTitle.getVisibility());
        assertEquals(View.INVISIBLE, secondTitle.getVisibility());
        assertEquals("April", aprilTitle.getText().toString());

        // An item is found back in its column and row.
        LobbyView.ViewHolder sixth = lobbyView.findViewHolderForAdapterPosition(6);
        assertEquals("item 6", ((TextView) sixth.itemView).getText().toString());
    }

    @Test
    public void optionsShowTheSelectionAndReportItsChanges() {
        List<Integer> selections = new ArrayList<>();
        lobbyView.setOnOptionSelectionChangeListener(selections::add);
        lobbyView.setOptionTitles(List.of("Recent", "All", "Shared"), 0);
        lobbyView.setSuboptions(List.of("Mine"), 0);
        layout();

        RecyclerView options = lobbyView.findViewById(R.id.option_list_view);
        RecyclerView suboptions = lobbyView.findViewById(R.id.suboption_list_view);
        assertEquals(3, options.getChildCount());
        assertEquals(1, suboptions.getChildCount());
        TextView recent = (TextView) options.getChildAt(0);
        TextView all = (TextView) options.getChildAt(1);
        assertEquals("Recent", recent.getText().toString());
        assertTrue(recent.isActivated());
        assertFalse(recent.isClickable());

        all.performClick();
        layout();
        assertEquals(List.of(0, 1), selections);
        assertTrue(all.isActivated());
        assertFalse(recent.isActivated());

        // Setting the selection that is already there reports nothing.
        lobbyView.setOptionSelection(1);
        assertEquals(List.of(0, 1), selections);
        // The same titles with another selection still select it.
        lobbyView.setOptionTitles(List.of("Recent", "All", "Shared"), 2);
        assertEquals(List.of(0, 1, 2), selections);
    }
}
