/*
 * Keeps a workspace's canvas bounds equal to this view's size, whichever of the size change and
 * the workspace's arrival comes first; bounds are cached until a workspace exists.
 */
package com.norletor.smartink;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.norletor.bindings.whiteboard.IWorkspace;
import com.norletor.bindings.whiteboard.WorkspaceView;

public class AcetateWorkspaceView extends WorkspaceView {

    private RectF mBounds;
    private IWorkspace mWorkspace;

    public AcetateWorkspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null workspace detaches; later size changes then only update the cached bounds.
     */
    public void onWorkspaceReady(IWorkspace workspace) {
        this.mWorkspace = workspace;
        if (mWorkspace != null && mBounds != null) {
            mWorkspace.getCanvasConfigurator().setBounds(mBounds);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        mBounds = new RectF(0, 0, width, height);

        if (null != mWorkspace) {
            mWorkspace.getCanvasConfigurator().setBounds(mBounds);
        }
    }

}
