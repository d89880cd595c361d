/*
 * The base dialog settings unchanged, except that construction marks the dialog type as progress.
 */
package com.norletor.board.commonui.commondialogs.parameters;

import com.norletor.board.commonui.commondialogs.types.DialogType;

public class ProgressDialogParameters extends AlertDialogParameters<ProgressDialogParameters> {

    public ProgressDialogParameters() {
        setDialogType(DialogType.PROGRESS_DIALOG);
    }
}
