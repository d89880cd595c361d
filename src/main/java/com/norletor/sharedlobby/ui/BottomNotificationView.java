/*
 * A bottom banner view that inflates its own layout and shows a message, up to two buttons, an
 * optional image and a coloured left strip picked by `Type`. Buttons hide themselves when given
 * empty text. The `setVisibility` override and `setAutoDisappear` together make a visible banner
 * hide itself after a set delay.
 */
package com.norletor.sharedlobby.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.sharedlobby.R;

public class BottomNotificationView extends LinearLayout {

    private Button leftButton;
    private Button rightButton;
    private TextView messageTextView;
    private ImageView imageView;
    /**
     * With `showTime`, controls whether showing the banner schedules `hideRunnable`.
     */
    private boolean isAutoDisappear;
    private long showTime;
    private Runnable hideRunnable;

    public BottomNotificationView(Context context) {
        super(context);
        init();
    }

    public BottomNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.notification_bottom, this);

        // Created once so that `removeCallbacks` always targets the same instance that was posted.
        hideRunnable = () -> setVisibility(GONE);

        initViews();
    }

    private void initViews() {
        messageTextView = findViewById(R.id.message);
        leftButton = findViewById(R.id.cancel);
        rightButton = findViewById(R.id.ok);
    }

    /**
     * Picks the left strip drawable for the type. Only `Request` looks up the image view, so
     * `setImage` has an effect only after `setType(Request)`.
     */
    public void setType(Type type) {
        int resId;
        switch (type) {
            case Message:
                resId = R.drawable.notification_blue_left_drawable;
                break;
            case Warning:
                resId = R.drawable.notification_yellow_left_drawable;
                break;
            case Request:
                resId = R.drawable.notification_blue_left_drawable;
                imageView = findViewById(R.id.image);
                break;
            default:
                throw new IllegalArgumentException("Unsupported notification type");
        }
        findViewById(R.id.notificationLeft).setBackground(
                ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * Does nothing when no image view was found; a missing drawable resource hides the image
     * instead of throwing.
     */
    public void setImage(int resImage) {
        if (imageView != null) {
            try {
                Drawable icon = ContextCompat.getDrawable(getContext(), resImage);
                imageView.setVisibility(VISIBLE);
                imageView.setImageDrawable(icon);
            } catch (Resources.NotFoundException e) {
                imageView.setVisibility(GONE);
            }
        }
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    public void setMessage(int textRes) {
        setMessage(getResources().getString(textRes));
    }

    public void setLeftButtonText(String text) {
        setButtonText(leftButton, text);
    }

    public void setLeftButtonText(int textRes) {
        setLeftButtonText(getResources().getString(textRes));
    }

    public void setRightButtonText(String text) {
        setButtonText(rightButton, text);
    }

    public void setRightButtonText(int textRes) {
        setRightButtonText(getResources().getString(textRes));
    }

    public void setLeftButtonListener(OnClickListener listener) {
        if (leftButton != null) {
            leftButton.setOnClickListener(listener);
        }
    }

    public void setRightButtonListener(OnClickListener listener) {
        if (rightButton != null) {
            rightButton.setOnClickListener(listener);
        }
    }

    public void setAutoDisappear(boolean isDisappear, long showTime) {
        this.isAutoDisappear = isDisappear;
        this.showTime = showTime;

        // Re-applies the current visibility so that a pending hide is cancelled or rescheduled
        // under the new settings.
        setVisibility(getVisibility());
    }

    /**
     * Null or empty text hides the button; any other text sets the label and shows the button.
     */
    private void setButtonText(Button button, String text) {
        if (button == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(GONE);
        } else {
            button.setText(text);
            button.setVisibility(VISIBLE);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        removeCallbacks(hideRunnable);
        if (visibility == VISIBLE && isAutoDisappear) {
            postDelayed(hideRunnable, showTime);
        }
    }


    /**
     * Message and Request share the blue strip, while Warning uses yellow.
     */
    public enum Type {
        Warning,
        Message,
        Request
    }
}
