package com.norletor.board.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletor.board.commonui.toolbar.ToolbarButton;
import com.norletor.board.commonui.toolbar.ToolbarLayout;
import com.norletor.sharedlobby.ui.CenterNotificationView;
import com.norletor.sharedlobby.ui.CenterProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The common views built as a layout inflater builds them, with their attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void dialogLayoutTakesItsTextsAndColoursFromAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.questionTitle, "Save the notes?")
                .addAttribute(R.attr.moreInfoText, "They go to the lobby.")
                .addAttribute(R.attr.okButtonText, "Save")
                .addAttribute(R.attr.headerColor, "@color/commondialogs_water_blue_color")
                .build();
        DialogLayout dialog = new DialogLayout(activity, attrs);
        assertEquals("Save the notes?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("They go to the lobby.", ((TextView) dialog.findViewById(R.id.moreInfo)).getText().toString());
        assertEquals("Save", ((TextView) dialog.findViewById(R.id.okButton)).getText().toString());
        int blue = activity.getResources().getColor(R.color.commondialogs_water_blue_color);
        assertEquals(blue, ((ColorDrawable) dialog.findViewById(R.id.header).getBackground()).getColor());

        dialog.setNeutralBtnVisibility(View.VISIBLE);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.three_btn_dialog_width),
                dialog.findViewById(R.id.dialogRoot).getLayoutParams().width);
    }

    @Test
    public void toolbarPlacesItsButtonsInSlotsAndMovesThem() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.enabledResource, "@drawable/left_shadow")
                .build();
        ToolbarLayout toolbar = new ToolbarLayout(activity);
        ToolbarButton pen = new ToolbarButton(activity, attrs);
        ToolbarButton eraser = new ToolbarButton(activity, attrs);
        assertTrue(pen.getDrawable() instanceof StateListDrawable);

        toolbar.addView(pen);
        toolbar.addView(eraser);
        LinearLayout bottom = toolbar.findViewById(R.id.layout_bottom_above_divider);
        assertEquals(2, bottom.getChildCount());
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.layout_bottom).getVisibility());

        pen.setLocation(ToolbarLayout.ChildLocation.Top);
        LinearLayout top = toolbar.findViewById(R.id.layout_top);
        assertSame(pen, top.getChildAt(0));
        assertEquals(1, bottom.getChildCount());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.toolbar_width),
                pen.getLayoutParams().width);
        // A moved button moves again.
        pen.setLocation(ToolbarLayout.ChildLocation.Center);
        assertSame(pen, ((LinearLayout) toolbar.findViewById(R.id.layout_center)).getChildAt(0));
        assertEquals(0, top.getChildCount());

        toolbar.removeView(eraser);
        assertEquals(View.INVISIBLE, toolbar.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void notificationKeepsItsTextAcrossTypesAndHidesItself() {
        NotificationView notification = new NotificationView(activity);
        activity.setContentView(notification);
        notification.setMessage("Saved");
        notification.setOkText("OK");
        notification.setType(NotificationView.Type.Warning);
        assertEquals("Saved", ((TextView) notification.findViewById(R.id.message)).getText().toString());
        assertEquals("OK", ((TextView) notification.findViewById(R.id.ok)).getText().toString());
        assertEquals(View.GONE, notification.findViewById(R.id.image).getVisibility());

        notification.setAutoCancelable(true);
        notification.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, notification.getVisibility());
    }

    @Test
    public void promptViewShowsItsButtonsAndHidesOnAnswer() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lightBackgroundColor, "#FF112233")
                .build();
        ModalPromptView prompt = new ModalPromptView(activity, attrs);
        List<String> answers = new ArrayList<>();
        prompt.showPrompt(true, android.R.string.copy, android.R.string.yes, android.R.string.no, 0,
                v -> answers.add("yes"), v -> answers.add("no"));
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(0xFF112233, ((ColorDrawable) prompt.getBackground()).getColor());
        assertEquals(View.GONE, prompt.findViewById(R.id.prompt_button_cancel).getVisibility());

        prompt.findViewById(R.id.prompt_button_no).performClick();
        assertEquals(List.of("no"), answers);
        assertEquals(View.INVISIBLE, prompt.getVisibility());
    }

    @Test
    public void lobbyPanelsStyleTheirTextAndCountProgress() {
        CenterNotificationView notification = new CenterNotificationView(activity);
        notification.setBodyText("Delete <b>3</b> whiteboards?");
        TextView body = notification.findViewById(com.norletor.sharedlobby.R.id.body);
        assertEquals("Delete 3 whiteboards?", body.getText().toString());
        TypefaceSpan[] spans = ((Spanned) body.getText()).getSpans(0, body.length(), TypefaceSpan.class);
        assertEquals(1, spans.length);
        assertEquals(7, ((Spanned) body.getText()).getSpanStart(spans[0]));
        assertNotNull(spans[0].getTypeface());

        CenterProgressView progress = new CenterProgressView(activity);
        progress.setProgressMax(2);
        progress.incrementProgress();
        assertEquals(View.VISIBLE, progress.getVisibility());
        progress.incrementProgress();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void fontButtonsLoadTheirAssetFonts() {
        ButtonProximaNova regular = new ButtonProximaNova(activity);
        CommonDialogsButton semibold = new CommonDialogsButton(activity);
        assertNotNull(regular.getTypeface());
        assertSame(FontCache.getInstance().getTypeface("fonts/ProximaNova-Semibold.ttf", activity),
                semibold.getTypeface());
        assertSame(FontCache.getInstance().getTypeface("fonts/NotoSans-SemiBold.ttf", activity),
                new ButtonNotoSansSemiBold(activity).getTypeface());
        ViewGroup parent = new LinearLayout(activity);
        parent.addView(new ButtonWithFont(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontAsset, "serif").build()));
        assertNotNull(((TextView) parent.getChildAt(0)).getTypeface());
    }
}
