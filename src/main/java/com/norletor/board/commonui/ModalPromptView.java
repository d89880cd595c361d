/*
 * Full-screen overlay that shows a message with up to three buttons on a light or dark background.
 * Construction inflates the layout into this view, keeps the body text and button references,
 * reads four colours from styled attributes, and leaves the view GONE. showPrompt picks a colour
 * pair, fills in the text, wires each button whose text resource is non-zero, and then makes the
 * view visible. Any button click hides the overlay again before it runs the caller's handler.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ModalPromptView extends LinearLayout{

    private static final String TAG = ModalPromptView.class.getSimpleName();

    private Button _yesButton;
    private Button _noButton;
    private Button _cancelButton;
    private TextView _bodyView;

    /**
     * Read once in init and falling back to black or white; showPrompt pairs a light background
     * with dark text and a dark background with light text.
     */
    private int darkBackgroundColor;
    private int lightBackgroundColor;
    private int darkTextColor;
    private int lightTextColor;

    public ModalPromptView(Context context) {
        this(context, null);
    }

    public ModalPromptView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.DefaultModalPromptView);
    }

    public ModalPromptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflating with this as the root attaches the layout's children here, which is why the
        // findViewById lookups below can find them.
        inflate(getContext(), R.layout.modal_prompt_view, this);

        // Forces MATCH_PARENT in both directions whether or not params already exist, so the
        // overlay covers its whole container.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(params);

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        // Starts hidden until showPrompt is called; being clickable means taps on the overlay are
        // consumed here instead of reaching views underneath.
        setVisibility(GONE);
        setClickable(true);

        _bodyView =(TextView) findViewById(R.id.prompt_body_text);

        _yesButton = (Button) findViewById(R.id.prompt_button_yes);
        _noButton = (Button) findViewById(R.id.prompt_button_no);
        _cancelButton = (Button) findViewById(R.id.prompt_button_cancel);


        // defStyle is tried as the default style attribute, with the default prompt style as the
        // fallback resource; a colour missing from both uses the default in its getColor call.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
            R.styleable.ModalPromptView, defStyle, R.style.DefaultModalPromptView);

        Log.d(TAG, "Looking up color resources.");

        final Resources res = getResources();
        try {
            darkBackgroundColor = styledAttributes.getColor(R.styleable.ModalPromptView_darkBackgroundColor, res.getColor(android.R.color.black));
            lightBackgroundColor = styledAttributes.getColor(R.styleable.ModalPromptView_lightBackgroundColor, res.getColor(android.R.color.white));
            darkTextColor = styledAttributes.getColor(R.styleable.ModalPromptView_darkTextColor, res.getColor(android.R.color.black));
            lightTextColor = styledAttributes.getColor(R.styleable.ModalPromptView_lightTextColor, res.getColor(android.R.color.white));

        } finally {
            // Recycling in finally returns the TypedArray even if a colour lookup throws.
            styledAttributes.recycle();
        }

        Log.d(TAG, "Dark background: " + Integer.toHexString(darkBackgroundColor));
        Log.d(TAG, "Light background: " + Integer.toHexString(lightBackgroundColor));
        Log.d(TAG, "Dark Text: " + Integer.toHexString(darkTextColor));
        Log.d(TAG, "Light Text: " + Integer.toHexString(lightTextColor));
    }

    /**
     * A text resource id of 0 hides the matching button, and a null handler lets a button only
     * close the prompt. Example: showPrompt(true, body, yes, no, 0, h, null) shows Yes and No on
     * the light background, hides Cancel, and No just closes.
     */
    public void showPrompt(boolean lightBackground, int bodyTextRes, final int yesTextRes, final int noTextRes, int cancelTextRes,
                           final View.OnClickListener yesHandler, final View.OnClickListener noHandler) {
        final int backgroundColor = lightBackground ? lightBackgroundColor : darkBackgroundColor;
        final int textColor = lightBackground ? darkTextColor : lightTextColor;

        Log.d(TAG, "Setting background colour: " + Integer.toHexString(backgroundColor));
        Log.d(TAG, "Setting text colour: " + Integer.toHexString(textColor));

        setBackgroundColor(backgroundColor);

        _bodyView.setText(bodyTextRes);
        _bodyView.setTextColor(textColor);

        if (yesTextRes != 0) {
            _yesButton.setText(yesTextRes);
            _yesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay is hidden before the handler runs, so a handler that calls
                    // showPrompt again leaves the new prompt visible.
                    setVisibility(View.INVISIBLE);
                    if (yesHandler != null) {
                        yesHandler.onClick(v);
                    }
                }
            });
            _yesButton.setVisibility(VISIBLE);
        } else {
            _yesButton.setVisibility(View.GONE);
        }

        if (noTextRes != 0) {
            _noButton.setText(noTextRes);
            _noButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(View.INVISIBLE);
                    if (noHandler != null) {
                        noHandler.onClick(v);
                    }
                }
            });
            _noButton.setVisibility(VISIBLE);
        } else {
            _noButton.setVisibility(View.GONE);
        }

        if (cancelTextRes != 0) {
            _cancelButton.setText(cancelTextRes);
            _cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel takes no caller handler; it only hides the overlay.
                    setVisibility(View.INVISIBLE);
                }
            });
            _cancelButton.setVisibility(VISIBLE);
        } else {
            _cancelButton.setVisibility(View.GONE);
        }

        setVisibility(VISIBLE);
    }

}
