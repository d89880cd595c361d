package com.norletor.board.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * This is a view that is inflated then pinned to display information in
 * the top left of the screen. The view can automatically hide itself by
 * calling {@link #setAutoCancelable(boolean)} with true.
 *
 * There are four categories of notification {@link NotificationView.Type}
 * each which have a different view layout. The view is stateful in that it
 * persists certain information across inflations. For example, if the view is
 * inflated then the text is set, the view can be re-inflated and the previous
 * text will be set. Similarly, listeners and the auto cancelable flag will also
 * be persisted.
 */
public class NotificationView extends LinearLayout {
    /** The time that the view will remain visible when it is set to auto cancel */
    private static final long SHOW_TIME = TimeUnit.SECONDS.toMillis(3);

    /** A structure used to cache view info so that states can be persisted */
    private final ViewInfo viewInfo = new ViewInfo();
    /** A holder which has references to the active views in the view hierarchy */
    private final ViewHolder viewHolder = new ViewHolder();
    /** A runnable that will hide this view */
    private Runnable hideRunnable = new Runnable() {
        // Going through setVisibility also clears any other pending hide.
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    /**
     * The type of a notification. Each of these types has a different look
     * and feel when displayed.
     */
    public enum Type {
        /** A warning type */
        Warning,
        /** A message type */
        Message,
        /** A request type */
        Request,
        /** A help type */
        Help}

    public NotificationView(Context context) {
        super(context);
        init();
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initializes the view, sets the type to {@link com.norletor.board.commonui.NotificationView.Type#Request}.
     */
    private void init() {
        // Every field in viewInfo is still at its default here. imageRes is 0, so the first
        // inflation hides the image.
        setType(Type.Request);
    }

    /**
     * Sets the type of the view. Each different type will result in a different layout
     * being inflated. To ensure the values in the text views stay consistent, the
     * information cached by the setters is applied again to the new layout.
     *
     * @param type the type of the view
     * @throws IllegalArgumentException if the type is unknown
     */
    public void setType(Type type) {
        // The previous layout is removed first so that only one type's views are children and
        // viewHolder never points at stale views.
        removeAllViews();

        View view;
        switch (type) {
            case Warning:
                // With attachToRoot set to true, inflate returns this view itself, so the lookups
                // in initViewHolder search the whole hierarchy.
                view = LayoutInflater.from(getContext()).inflate(R.layout.notification_warning, this, true);
                break;
            case Message:
                view = LayoutInflater.from(getContext()).inflate(R.layout.notification_message, this, true);
                break;
            case Request:
                view = LayoutInflater.from(getContext()).inflate(R.layout.notification_request, this, true);
                break;
            case Help:
                view = LayoutInflater.from(getContext()).inflate(R.layout.notification_help, this, true);
                break;
            default:
                // This branch cannot be reached with the current constants. A null type throws
                // NullPointerException at the switch instead.
                throw new IllegalArgumentException("Unsupported notification type");
        }

        initViewHolder(view);

        // set data that was previously entered
        setImage(viewInfo.imageRes);
        setMessage(viewInfo.message);
        setOkText(viewInfo.okText);
        setOkListener(viewInfo.okListener);
        setCancelText(viewInfo.cancelText);
        setCancelListener(viewInfo.cancelListener);
        setAutoCancelable(viewInfo.isAutoCancelable);
    }

    /**
     * Initializes the view holder to contain references to the active views in the hierarchy
     *
     * @param view the view to look for views in
     */
    private void initViewHolder(View view) {
        // okBtn and message are dereferenced without null checks, so every layout must contain
        // them. cancel and image are optional.
        viewHolder.okBtn = (Button) view.findViewById(R.id.ok);
        viewHolder.cancelBtn = (Button) view.findViewById(R.id.cancel);
        viewHolder.message = (TextView) view.findViewById(R.id.message);
        viewHolder.image = (ImageView) view.findViewById(R.id.image);
    }

    /**
     * Sets the image resource for this view
     *
     * @param imageRes the image resId
     */
    public void setImage(int imageRes) {
        viewInfo.imageRes = imageRes;

        // some layouts may not have an image view so allow for null
        if (viewHolder.image != null) {
            try {
                // Any id that cannot be resolved, including 0, hides the image instead of failing.
                Drawable drawable = getResources().getDrawable(imageRes);
                viewHolder.image.setVisibility(VISIBLE);
                viewHolder.image.setImageDrawable(drawable);
            } catch (Resources.NotFoundException e) {
                viewHolder.image.setVisibility(GONE);
            }
        }
    }

    /**
     * Sets the ok text for this view
     *
     * @param okText the OK text string
     */
    public void setOkText(String okText) {
        viewInfo.okText = okText;
        viewHolder.okBtn.setText(okText);
    }

    /**
     * Sets the ok text for this view
     *
     * @param okTextRes the OK text as a resourceId
     */
    public void setOkText(int okTextRes) {
        // The resolved string is cached, not the id, so later inflations reuse this exact text.
        viewInfo.okText = getResources().getString(okTextRes);
        viewHolder.okBtn.setText(viewInfo.okText);
    }

    /**
     * Sets the message text for this view
     *
     * @param message the message
     */
    public void setMessage(String message) {
        viewInfo.message = message;
        viewHolder.message.setText(message);
    }

    /**
     * Sets the message text for this view
     *
     * @param messageRes the message as a resourceId
     */
    public void setMessage(int messageRes) {
        viewInfo.message = getResources().getString(messageRes);
        viewHolder.message.setText(viewInfo.message);
    }

    /**
     * Sets the text of an optional cancel button
     *
     * @param cancelText the text for the cancel button
     */
    public void setCancelText(String cancelText) {
        viewInfo.cancelText = cancelText;

        // Cancel button does not always exist in all layouts so allow null
        if (viewHolder.cancelBtn != null) {
            viewHolder.cancelBtn.setText(cancelText);
        }
    }

    /**
     * Sets the text of an optional cancel button
     *
     * @param cancelTextRes the resource id which is the cancel text
     */
    public void setCancelText(int cancelTextRes) {
        // The string is cached even when this layout has no cancel button, so it appears after a
        // switch to a type that has one.
        viewInfo.cancelText = getResources().getString(cancelTextRes);

        // Cancel button does not always exist in all layouts so allow null
        if (viewHolder.cancelBtn != null) {
            viewHolder.cancelBtn.setText(viewInfo.cancelText);
        }
    }

    /**
     * Sets the listener for the ok button
     *
     * @param okListener the ok button listener
     */
    public void setOkListener(View.OnClickListener okListener) {
        viewInfo.okListener = okListener;
        viewHolder.okBtn.setOnClickListener(okListener);
    }

    /**
     * Sets the listener for the cancel button
     *
     * @param cancelListener the cancel button listener
     */
    public void setCancelListener(View.OnClickListener cancelListener) {
        viewInfo.cancelListener = cancelListener;

        // Cancel button does not always exist in all layouts so allow null
        if (viewHolder.cancelBtn != null) {
            viewHolder.cancelBtn.setOnClickListener(cancelListener);
        }
    }

    /**
     * Sets whether this view should automatically ensure it is hidden after a set period
     *
     * @param isAutoCancelable true if the view should auto hide, false otherwise
     */
    public void setAutoCancelable(boolean isAutoCancelable) {
        this.viewInfo.isAutoCancelable = isAutoCancelable;
        // Re-applying the current visibility starts or cancels the auto-hide timer straight away.
        setVisibility(getVisibility());
    }

    /**
     * Hides at once and drops any pending auto-hide.
     */
    public void cancel() {
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Every call clears the pending hide, so repeated VISIBLE calls restart the three-second
        // countdown instead of stacking hides.
        removeCallbacks(hideRunnable);

        if (visibility == VISIBLE && viewInfo.isAutoCancelable) {
            postDelayed(hideRunnable, SHOW_TIME);
        }
    }

    /**
     * A simple view info structure to cache view information to facilitate
     * the persistence of information within this view.
     */
    private class ViewInfo {
        public boolean isAutoCancelable;
        public int imageRes;
        public String okText;
        public String message;
        public String cancelText;
        public View.OnClickListener okListener;
        public View.OnClickListener cancelListener;
    }

    /**
     * A simple view holder structure to cache the references to the dynamic
     * views in any given layout.
     */
    private class ViewHolder {
        public Button okBtn;
        public Button cancelBtn;
        public TextView message;
        public ImageView image;
    }
}
