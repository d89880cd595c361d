package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's editor listener (see Engine).
 */
public interface IEditorListener {
    void partChanging(Editor editor, ContentPart oldPart, ContentPart newPart);

    void partChanged(Editor editor);

    void contentChanged(Editor editor, String[] blockIds);

    void onError(Editor editor, String blockId, String message);
}
