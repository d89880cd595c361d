/*
 * Custom view that fills a green header shape and, centred on a point near its bottom edge,
 * outlines a rounded box with a plus sign inside. Sizes are dp constants converted to pixels once
 * when the view is built; onDraw rebuilds its paths and paint on each pass from the current width
 * and height.
 */
package com.norletor.smartink.savefile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norletor.smartink.R;

public class SaveFileHeader extends View {
    int plusWidth = (int)(40 * getResources().getDisplayMetrics().density); // converting 40dp to pixels
    int plusHeight = (int)(30 * getResources().getDisplayMetrics().density); // converting 30dp to pixels
    /**
     * The casts truncate, so at density 1.5 the 3dp stroke becomes 4px, not 4.5.
     */
    int plusStrokeWidth = (int)(3 * getResources().getDisplayMetrics().density);// converting 3dp to pixels
    int circleWidth = (int)(108 * getResources().getDisplayMetrics().density); // converting 108dp to pixels
    int cornerRadius = (int)(2 * getResources().getDisplayMetrics().density); // converting 2dp to pixels

    public SaveFileHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half the plus height plus half the stroke, rounded up, above the bottom keeps the box's
        // lower stroke inside the view: at density 1 and height 100 this gives 100 - 15 - 2 = 83,
        // the box bottom at 98 and its stroke reaching 99.5.
        int circleCenterY = getHeight() - plusHeight / 2 - (int)Math.ceil(plusStrokeWidth / 2.0);

        // Draw header
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), circleCenterY);
        // Right end of a circleWidth-wide span centred horizontally; for width 300 and circleWidth
        // 108 at density 1 this is 300 - 96 = 204, so the arc's box runs from 96 to 204.
        int arcRightEndX = getWidth() - (getWidth() - circleWidth) / 2;
        path.lineTo(arcRightEndX, circleCenterY);
        RectF rect = new RectF();
        rect.left = arcRightEndX - circleWidth;
        rect.top = circleCenterY - circleWidth / 2;
        rect.right = arcRightEndX;
        rect.bottom = circleCenterY + circleWidth / 2;
        // Starting at 0 degrees and sweeping -180 traces the upper half of the circle, from its
        // right point over the top to its left point at circleCenterY.
        path.addArc(rect, 0, -180);
        path.lineTo(0, circleCenterY);
        path.lineTo(0, 0);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.kapp_green));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // Draw plus sign
        int plusLeft = (getWidth() - plusWidth) / 2;
        int plusTop = circleCenterY - plusHeight / 2;

        int plusRight = plusLeft + plusWidth;
        int plusBottom = plusTop + plusHeight;
        // The fill paint is switched to stroke style and copied into the drawable, so the outline
        // keeps the same green.
        paint.setStrokeWidth(plusStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        float[] outerRRect = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        ShapeDrawable rrectShapeDrawable = new ShapeDrawable(new RoundRectShape(outerRRect, null, null));
        rrectShapeDrawable.getPaint().set(paint);
        rrectShapeDrawable.setBounds(plusLeft, plusTop, plusRight, plusBottom);
        rrectShapeDrawable.draw(canvas);

        int centerX = getWidth() / 2;
        int centerY = circleCenterY;
        // Each arm of the plus is half the box height long, 15px at density 1, centred on the same
        // point as the box.
        int plusSeemWidth = plusHeight / 2;
        path = new Path();
        path.moveTo(centerX, centerY - plusSeemWidth / 2);
        path.lineTo(centerX, centerY + plusSeemWidth / 2);
        path.moveTo(centerX - plusSeemWidth / 2, centerY);
        path.lineTo(centerX + plusSeemWidth / 2, centerY);
        canvas.drawPath(path, paint);
    }
}
