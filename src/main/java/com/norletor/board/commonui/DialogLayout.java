/*
 * Builds a popup dialog view by inflating a fixed layout into this frame. It then looks up the
 * header, icon, title, description and three buttons, and styles them from XML attributes when the
 * view comes from a layout file. After construction, callers change the same child views through
 * the public setters, which take strings, drawables or resource ids; the color setters expect
 * color resource ids, not color values. Button clicks reach a single DialogLayout.OnClickListener
 * set through setListener. Subclasses can swap the layout through getLayoutId, but that layout
 * must supply every view id that init looks up.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This is a dialog layout to be used for application popup dialogs.
 * </p>
 */
public class DialogLayout extends FrameLayout {

    protected ViewGroup headerLayout;

    protected ImageView icon;
    protected TextView titleTv;
    protected TextView descriptionTv;

    protected Button cancelButton;
    protected Button okButton;
    protected Button neutralBtn;

    protected OnCancelListener listener;
    protected ViewGroup rootView;
    /**
     * Strip above the header that setHeaderColor paints in the same color as the header.
     */
    private View topView;
    /**
     * Corner pieces whose background drawables are tinted to the header color; init turns off
     * their ripple and shadow so they read as part of the header.
     */
    private TintColorsImageButton topLeftCorner;
    private TintColorsImageButton topRightCorner;

    public DialogLayout(Context context) {
        super(context);
        this.init(context, null, 0);
    }

    public DialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs,0);
    }

    public DialogLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs,defStyleAttr);
    }

    /**
     * Called from every constructor, so getLayoutId runs during construction, before any subclass
     * field initializers have run.
     */
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates with this as root so the layout's views become children of this frame; each
        // findViewById below returns null if the layout lacks that id, and the first call on such
        // a view throws.
        inflate(context, getLayoutId(), this);

        rootView = (ViewGroup) findViewById(R.id.dialogRoot);

        headerLayout = (ViewGroup) findViewById(R.id.header);

        topLeftCorner = (TintColorsImageButton) findViewById(R.id.topLeftCorner);
        topRightCorner = (TintColorsImageButton) findViewById(R.id.topRightCorner);
        topLeftCorner.enableRippleEffect(false);
        topLeftCorner.enableShadowBorder(false);
        topRightCorner.enableRippleEffect(false);
        topRightCorner.enableShadowBorder(false);

        topView = findViewById(R.id.topView);

        icon = (ImageView) findViewById(R.id.icon);

        titleTv = (TextView) findViewById(R.id.title);
        descriptionTv = (TextView) findViewById(R.id.moreInfo);

        cancelButton = (Button) findViewById(R.id.cancelButton);
        okButton = (Button) findViewById(R.id.okButton);
        neutralBtn = (Button) findViewById(R.id.neutralButton);
        // Default button colors for dialogs created in code; when attributes are present, the
        // setters below replace them, falling back to black for any button text color attribute
        // that is absent.
        neutralBtn.setTextColor(getResources().getColor(R.color.cancel_btn_color));
        cancelButton.setTextColor(getResources().getColor(R.color.cancel_btn_color));
        okButton.setTextColor(getResources().getColor(R.color.ok_btn_color));

        //retrive custom attributes
        if (attrs != null) {
            // defStyleAttr lets a theme attribute supply default values; values written directly
            // in the XML still take precedence.
            TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DialogLayout, defStyleAttr, 0);
            try {

                // Absent attributes give 0 for the icon, kapp_green for the header and null for
                // strings and drawables; null text shows as empty, and a null drawable removes the
                // background the layout gave the button.
                int headerIconRes = arr.getResourceId(R.styleable.DialogLayout_headerIcon, 0);
                int headerColorRes = arr.getResourceId(R.styleable.DialogLayout_headerColor,R.color.kapp_green);
                String title = arr.getString(R.styleable.DialogLayout_questionTitle);
                String description = arr.getString(R.styleable.DialogLayout_moreInfoText);
                String okText = arr.getString(R.styleable.DialogLayout_okButtonText);
                Drawable okBack = arr.getDrawable(R.styleable.DialogLayout_okButtonBackground);
                int okColorRes = arr.getResourceId(R.styleable.DialogLayout_okButtonTextColor, R.color.black);
                int cancelColorRes = arr.getResourceId(R.styleable.DialogLayout_cancelButtonTextColor, R.color.black);
                String cancelText = arr.getString(R.styleable.DialogLayout_cancelButtonText);
                Drawable cancelBack = arr.getDrawable(R.styleable.DialogLayout_cancelButtonBackground);
                String neutralText = arr.getString(R.styleable.DialogLayout_neutralButtonText);
                Drawable neutralBack = arr.getDrawable(R.styleable.DialogLayout_neutralButtonBackground);
                int neutralColorRes = arr.getResourceId(R.styleable.DialogLayout_neutralButtonTextColor, R.color.black);

                setIcon(headerIconRes);
                setHeaderColor(headerColorRes);
                setTitle(title);
                setDescription(description);
                setOkButtonBackground(okBack);
                setOkButtonText(okText);
                setOkButtonTextColor(okColorRes);
                setCancelButtonText(cancelText);
                setCancelButtonBackground(cancelBack);
                setCancelButtonTextColor(cancelColorRes);
                setNeutralButtonText(neutralText);
                setNeutralButtonBackground(neutralBack);
                setNeutralButtonTextColor(neutralColorRes);

            } finally {
                // Recycled in finally so the TypedArray is released even if one of the setters
                // throws.
                arr.recycle();
            }
        }

        // Clickable so touches on the dialog are consumed here and do not fall through to views
        // behind it.
        setClickable(true);
    }

    public void setNeutralButtonText(String title) {
        neutralBtn.setText(title);
    }

    public void setNeutralButtonBackground(Drawable bmp) {
        neutralBtn.setBackground(bmp);
    }

    /**
     * Takes a color resource id and resolves it through the resources; a raw color value passed
     * here is looked up as an id.
     */
    public void setNeutralButtonTextColor(int color) {
        neutralBtn.setTextColor(getResources().getColor(color));
    }

    public void setDescription(String text) {
        descriptionTv.setText(text);
    }

    public void setTitle(String text) {
        titleTv.setText(text);
    }

    public void setIcon(int icon) {
        this.icon.setImageResource(icon);
    }

    /**
     * Here OnClickListener is the nested DialogLayout interface, which shadows
     * View.OnClickListener. Each call replaces the click handlers of all three buttons; a null
     * listener leaves the buttons clickable but doing nothing.
     */
    public void setListener(final OnClickListener listener) {

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveButtonClick(v);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeButtonClick(v);
                }
            }
        });

        neutralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNeutralBtnClick(v);
                }
            }
        });
    }

    public void setOkButtonTextColor(int resId) {
        this.okButton.setTextColor(this.getResources().getColor(resId));
    }

    public void setOkButtonText(String text) {
        okButton.setText(text);
    }

    public void setOkButtonBackground(Drawable res) {
        okButton.setBackground(res);
    }

    public void setCancelButtonTextColor(int resId) {
        this.cancelButton.setTextColor(this.getResources().getColor(resId));
    }

    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelButtonBackground(Drawable res) {
        cancelButton.setBackground(res);
    }

    public void setHeaderColor(int color) {
        // The color resource id is resolved once and the parameter is reused for the color value,
        // which then paints the header, the strip above it and both corner pieces so they match.
        color = getResources().getColor(color);
        headerLayout.setBackgroundColor(color);
        topView.setBackgroundColor(color);
        setColorFilter(topRightCorner,color);
        setColorFilter(topLeftCorner,color);
    }


    /**
     * SRC_IN keeps the drawable's shape and alpha but replaces its color, so a rounded corner
     * image takes the header color; views without a background are left alone.
     */
    private void setColorFilter(ImageView imageView, int color){
        Drawable background = imageView.getBackground();
        if(background != null) {
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Positions through margins, so the parent must give this view MarginLayoutParams and honor
     * left and top margins; other layout params make the cast throw. For example, (40, 120) puts
     * the dialog 40 px from the parent's left edge and 120 px from its top, sized to wrap its
     * content.
     */
    public void setDialogPosition(int x, int y) {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();

        // Happens only before the view has layout params from a parent; the dimensions used here
        // are replaced by WRAP_CONTENT just below.
        if(params == null) {
            params = new MarginLayoutParams((int)getResources().getDimension(R.dimen.dialog_width),
                    (int)getResources().getDimension(R.dimen.dialog_height));
        }

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.leftMargin = x;
        params.topMargin = y;

        setLayoutParams(params);
    }

    /**
     * margin is a dimension resource id, converted to pixels and truncated to int; only the cancel
     * and neutral buttons get the right margin, the OK button keeps its own.
     */
    public void setButtonsMargin(int margin) {
        int marginInPixels = (int) getResources().getDimension(margin);
        ((MarginLayoutParams) cancelButton.getLayoutParams()).rightMargin = marginInPixels;
        ((MarginLayoutParams) neutralBtn.getLayoutParams()).rightMargin = marginInPixels;
    }

    /**
     * Showing the button also resizes rootView to the three-button dialog dimensions; any other
     * visibility value only hides the button and leaves rootView at whatever size it already had.
     */
    public void setNeutralBtnVisibility(int visibility) {
        if(visibility == View.VISIBLE) {
            Resources resources = getResources();
            ViewGroup.LayoutParams params = rootView.getLayoutParams();

            int width = (int) resources.getDimension(R.dimen.three_btn_dialog_width);
            int height = (int) resources.getDimension(R.dimen.three_btn_dialog_height);

            if(params == null) {
                params = new ViewGroup.LayoutParams(width, height);
            } else {
                params.width = width;
                params.height = height;
            }

            rootView.setLayoutParams(params);
            rootView.requestLayout();
        }

        setButtonVisibility(this.neutralBtn, visibility);
    }

    public void setButtonVisibility(Button button, int visibility){
        button.setVisibility(visibility);
    }

    /**
     * Subclasses override this to inflate a different layout; since it is called from the
     * constructor, an override must not rely on the subclass's own fields.
     */
    protected int getLayoutId() {
        return R.layout.popup_dialog_layout;
    }

    /**
     * Callbacks for clicks on the dialog's positive, negative and neutral buttons.
     *
     */
    public interface OnClickListener {

        void onPositiveButtonClick(View v);

        void onNegativeButtonClick(View v);

        void onNeutralBtnClick(View v);
    }

    public interface OnCancelListener {

        void onCancel();
    }

    /**
     * Only buttons that are ButtonProxima instances support a shadow border; other button types
     * are skipped.
     */
    public void enableShadowForActionButtons(boolean enable){
        if(cancelButton != null && cancelButton instanceof ButtonProxima) {
            ((ButtonProxima) cancelButton).enableShadowBorder(enable);
        }

        if(okButton != null && okButton instanceof ButtonProxima) {
            ((ButtonProxima) okButton).enableShadowBorder(enable);
        }

        if(neutralBtn != null && neutralBtn instanceof ButtonProxima) {
            ((ButtonProxima) neutralBtn).enableShadowBorder(enable);
        }
    }
}
