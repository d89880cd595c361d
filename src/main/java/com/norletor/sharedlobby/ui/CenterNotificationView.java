/*
 * Builds a dialog-like panel from the notification_center layout over a dark shaded background,
 * with a title, a styled body, an optional checkbox row and three buttons. Construction inflates
 * the layout, looks up the child views, then fixes the container's height to its measured content.
 * setBodyText repeats that height pass whenever the body text changes. Callers supply text and
 * listeners through the setters; the view keeps no state beyond references to its children.
 */
package com.norletor.sharedlobby.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.board.commonui.StyleableTextView;
import com.norletor.sharedlobby.R;
import com.norletor.sharedlobby.util.TypefaceProvider;

public class CenterNotificationView extends LinearLayout {
    private TextView title;
    private StyleableTextView body;
    private Button rightButton;
    private Button middleButton;
    private Button leftButton;
    private CheckBox checkBox;
    private TextView checkBoxText;
    private LinearLayout chkBoxAndText;
    private LinearLayout dialogContainer;

    public CenterNotificationView(Context context) {
        super(context);
        init();
    }

    public CenterNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenterNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflation must come first so initViews can find the children, and initViews must run before
     * setHeightInPixels, which reads dialogContainer.
     */
    private void init(){
        inflate(getContext(), R.layout.notification_center, this);
        initViews();
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_dark_shade));
        setHeightInPixels();
    }

    /**
     * Measures the container against its current width, or with no width limit while it has not
     * been laid out yet and its width is still 0, as during construction. Height is measured with
     * no limit, and the layout height is then pinned to the larger of the measured and minimum
     * height. The cast needs the container's layout params to be LinearLayout ones, or it throws
     * ClassCastException.
     */
    private void setHeightInPixels(){
        int widthSpec = View.MeasureSpec.makeMeasureSpec(dialogContainer.getWidth(),
                dialogContainer.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        dialogContainer.measure(widthSpec,View.MeasureSpec.UNSPECIFIED);
        LayoutParams lp=(LayoutParams)dialogContainer.getLayoutParams();
        lp.height = Math.max(dialogContainer.getMeasuredHeight(), dialogContainer.getMinimumHeight());
        dialogContainer.setLayoutParams(lp);
    }

    private void initViews(){
        dialogContainer = findViewById(R.id.container);
        checkBox = findViewById(R.id.checkBox);
        chkBoxAndText = findViewById(R.id.checkBoxAndText);
        // A tap anywhere on the checkbox row toggles the box through performClick, so the
        // checked-change listener fires as if the box itself were tapped.
        chkBoxAndText.setOnClickListener(view -> checkBox.performClick());
        checkBoxText = findViewById(R.id.checkBoxText);
        rightButton = findViewById(R.id.rightButton);
        middleButton = findViewById(R.id.middleButton);
        leftButton = findViewById(R.id.leftButton);
        title = findViewById(R.id.title);
        body = findViewById(R.id.body);
        // Registers "b" as a body tag that switches to the bold typeface, loaded from the asset
        // named by the font string resource.
        Typeface proximaBold = TypefaceProvider.fromAsset(getContext(), getResources().getString(R.string.font_proximanova_bold));
        body.addTag("b", StyleableTextView.TagType.TYPEFACE, proximaBold);
    }


    public void setShowApplyToAll(boolean show){
        // GONE rather than INVISIBLE, so a hidden row takes no space in the panel.
        chkBoxAndText.setVisibility(show?VISIBLE:GONE);
    }

    public void setTitleText(String text){
        title.setText(text);
    }
    public void setTitleText(int ID){
        title.setText(getResources().getString(ID));
    }

    public void setBodyText(String text){
        body.setText(text);
        // New body text changes the content height, so the container is re-measured and a layout
        // pass requested; the title and button setters skip this.
        setHeightInPixels();
        requestLayout();
    }
    public void setBodyText(int ID){
        setBodyText(getResources().getString(ID));
    }

    public void resetCheckbox(){
        // If the box was checked, this fires the checked-change listener.
        this.checkBox.setChecked(false);
    }

    public void setCheckboxText(String text){
        checkBoxText.setText(text);
    }
    public void setCheckboxText(int ID){
        checkBoxText.setText(getResources().getString(ID));
    }

    public void setLeftButtonText(String text){
        leftButton.setText(text);
    }
    public void setLeftButtonText(int ID){
        leftButton.setText(getResources().getString(ID));
    }

    public void setMiddleButtonText(String text){
        middleButton.setText(text);
    }
    public void setMiddleButtonText(int ID){
        middleButton.setText(getResources().getString(ID));
    }

    public void setRightButtonText(String text){
        rightButton.setText(text);
    }
    public void setRightButtonText(int ID){
        rightButton.setText(getResources().getString(ID));
    }


    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setLeftButtonClickListener(OnClickListener onClickListener){
        leftButton.setOnClickListener(onClickListener);
    }
    public void setMiddleButtonClickListener(OnClickListener onClickListener){
        middleButton.setOnClickListener(onClickListener);
    }
    public void setRightButtonClickListener(OnClickListener onClickListener){
        rightButton.setOnClickListener(onClickListener);
    }
}
