package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that styles the parts of its text enclosed in registered tags: after
 * addTag("b", TagType.TYPEFACE, bold), "a <b>bold</b> word" shows "a bold word" with "bold" in
 * that typeface. Tags that are not registered stay in the text as they are.
 */
public class StyleableTextView extends TextView {

    public enum TagType {
        TYPEFACE
    }

    private static final Pattern TAG_PATTERN = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    // Both are set only after TextView's constructor, which already calls setText.
    private Map<String, Object> typefaces;
    private CharSequence rawText;

    public StyleableTextView(Context context) {
        super(context);
    }

    public StyleableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers a tag and styles the current text again with it.
     */
    public void addTag(String tag, TagType type, Object value) {
        if (typefaces == null) {
            typefaces = new HashMap<>();
        }
        if (type == TagType.TYPEFACE) {
            typefaces.put(tag, value);
        }
        setText(rawText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        rawText = text;
        super.setText(typefaces == null || text == null ? text : applyTags(text), type);
    }

    private CharSequence applyTags(CharSequence text) {
        SpannableStringBuilder styled = new SpannableStringBuilder();
        Matcher matcher = TAG_PATTERN.matcher(text);
        int copied = 0;
        while (matcher.find()) {
            if (!typefaces.containsKey(matcher.group(1))) {
                matcher.region(matcher.start(2), text.length());
                continue;
            }
            styled.append(text.subSequence(copied, matcher.start()));
            int start = styled.length();
            styled.append(matcher.group(2));
            Object typeface = typefaces.get(matcher.group(1));
            // A typeface that failed to load leaves the part unstyled, without its tags.
            if (typeface instanceof Typeface) {
                styled.setSpan(new TypefaceSpan((Typeface) typeface), start, styled.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            copied = matcher.end();
        }
        styled.append(text.subSequence(copied, text.length()));
        return styled;
    }
}
