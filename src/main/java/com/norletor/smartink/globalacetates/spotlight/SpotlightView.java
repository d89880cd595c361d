/*
 * Draws a dimmed overlay across the view with a clear rectangular or oval window cut out for a
 * MyShape, plus close and zoom buttons beside that window. Touches from interact tools can move,
 * resize or pinch-zoom the window. show() sizes the shape, places the buttons, claims the view's
 * area as a no-touch region, registers a command bar overlay and fades the overlay colour in;
 * hide() undoes these steps and resets zoom. Zooming takes a screen capture from the input filter
 * service and draws a sub-rectangle of it (zoomTextureRect) over the whole view, holding an
 * audio-mute wake lock while the capture is kept. move and resize edit myShape's rect in place,
 * and each accepted change re-runs button placement and, while zooming, prepareZoom before
 * invalidate.
 */
package com.norletor.smartink.globalacetates.spotlight;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.ISMARTInputFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.norletor.boardtoolid.ToolType;
import com.norletor.commoncommandbar.CommonCommandBarManager;
import com.norletor.commoncommandbar.ICommonCommandBar;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;
import com.norletor.commonframework.SMARTUpdateService;
import com.norletor.commonframework.input.NoTouchRegion;
import com.norletor.commonframework.input.SMARTNoTouchRegionManager;
import com.norletor.smartink.R;
import com.norletor.smartink.fgchecker.AppDetector;
import com.norletor.smartink.globalacetates.IMagicToolView;
import com.norletor.smartink.globalacetates.MagicPenGestureDetector;
import com.norletor.smartink.globalacetates.MyScript.MyShape;

/**
 * handleTouch acts only while visible is true, which only show() sets, so show() must run before
 * touches have any effect.
 */
public class SpotlightView extends View implements IMagicToolView {

    private static final String TAG = "SpotlightView";
    /**
     * Length of the fade of overlayPaint from hiddenBackgroundColor to visibleBackgroundColor that
     * show() starts.
     */
    private static final long SHOW_BACKGROUND_DURATION_MS = 200;
    /**
     * Turns the border width into the touch band: borderSensitiveDelta = borderWidth * 2 / 2, so a
     * 6 px border gives a band reaching 6 px beyond the outline.
     */
    private static final int BORDER_TOUCH_MULTIPLIER = 2;
    // If ALLOW_ZOOM_EVERYWHERE is true zoom is always drawn across whole screen.
    // Otherwise it is drawn only inside spotlight.
    private static final boolean ALLOW_ZOOM_EVERYWHERE = true;
    /**
     * Zoom applied as soon as a capture is taken in SPOTLIGHT mode.
     */
    private static final float DEFAULT_ZOOM = 2.0f;
    /**
     * Upper bound for pinch zoom; onScale snaps to it instead of overshooting.
     */
    private static final float MAX_ZOOM = 10.0f;
    /**
     * Null until show(); holds a cropped copy of the caller's shape, whose rect move and resize
     * then change directly.
     */
    private MyShape myShape = null;
    /**
     * Binder proxy for the "SMARTInputFilter" system service; used here only for getScreenCapture.
     */
    private ISMARTInputFilter ismartInputFilter;
    private Paint backgroundPaint;
    private Paint holePaint;
    private Paint borderPaint;
    private Point closeButtonCenter = new Point(0, 0);
    private Drawable closeDrawable;
    private Bitmap backgroundBitmap;
    /**
     * Null when SMARTUpdateService.create returns null, in which case mute() does nothing.
     */
    private SMARTUpdateService.WakeLock mMuteAudioWakeLock;
    private Drawable zoomOffDrawable;
    private Drawable zoomOnDrawable;
    private Point zoomButtonCenter = new Point(0, 0);
    /**
     * Not reassigned anywhere in this class, so the SPOTLIGHT branches are the ones that run.
     */
    private ZoomMode zoomMode = ZoomMode.SPOTLIGHT;
    private boolean zoomEnabled = false;
    private boolean zoomStarted = false;
    private float zoomFactor = 1.0f;
    private int buttonsMargin;
    /**
     * Sets both the drawn button size (a square of side 2 * buttonRadius) and the circle used for
     * click detection.
     */
    private int buttonRadius;
    /**
     * Source rectangle in bitmap pixels that onDraw stretches over the whole view as the zoom
     * layer.
     */
    private Rect zoomTextureRect = new Rect();
    /**
     * The same region as zoomTextureRect, in view coordinates; prepareZoom builds each new
     * viewport from it.
     */
    private RectF zoomViewportRect = new RectF();

    public SpotlightView(Context context) {
        super(context);
        init();
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpotlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SpotlightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called from every constructor. Loads sizes, drawables and colours, and builds the paints and
     * the fade animator; no screen capture is taken until zoom is turned on.
     */
    private void init() {
        SMARTUpdateService service = SMARTUpdateService.create(getContext());
        mMuteAudioWakeLock = service != null ? service.newWakeLock(512, TAG) : null;
        ismartInputFilter = ISMARTInputFilter.Stub.asInterface((IBinder) getContext().getSystemService("SMARTInputFilter"));
        noTouchRegionManager = SMARTNoTouchRegionManager.create(getContext(), this);
        scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleGestureListener);

        commonCommandBar = new CommonCommandBarManager(getContext(), false);
        commonCommandBar.setTheme("CCBThemeTranslucent");

        minShapeSize = getResources().getDimensionPixelSize(R.dimen.magic_tool_min_shape_size);
        maxShapeWidth = getResources().getDimensionPixelSize(R.dimen.magic_tool_max_shape_width);
        maxShapeHeight = getResources().getDimensionPixelSize(R.dimen.magic_tool_max_shape_height);
        buttonsMargin = getResources().getDimensionPixelSize(R.dimen.magic_tool_buttons_margin);
        buttonRadius = getResources().getDimensionPixelSize(R.dimen.magic_tool_button_radius);
        int minInteractionSpan = getResources().getDimensionPixelSize(R.dimen.magic_tool_min_interaction_span);
        // Kept squared so the drag threshold can be compared with dX*dX + dY*dY without a square
        // root.
        minInteractionSpanSq = minInteractionSpan * minInteractionSpan;

        closeDrawable = getResources().getDrawable(R.drawable.ic_magic_tool_close);
        zoomOffDrawable = getResources().getDrawable(R.drawable.ic_magic_tools_zoom);
        zoomOnDrawable = getResources().getDrawable(R.drawable.ic_magic_tools_zoom_active);

        hiddenBackgroundColor = getResources().getColor(R.color.transparent);
        visibleBackgroundColor = getResources().getColor(R.color.magicToolsBackground);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // DST_OVER places the bitmap behind pixels already on the canvas, so it only shows where
        // earlier layers are transparent or translucent.
        backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(hiddenBackgroundColor);
        overlayPaint.setStyle(Paint.Style.FILL);

        backgroundAnimator.setIntValues(hiddenBackgroundColor, visibleBackgroundColor);
        backgroundAnimator.setEvaluator(new ArgbEvaluator());
        // ArgbEvaluator blends each colour channel, so every frame sets an intermediate overlay
        // colour and redraws.
        backgroundAnimator.addUpdateListener(animation -> {
            overlayPaint.setColor(((Integer) animation.getAnimatedValue()).intValue());
            invalidate();
        });
        backgroundAnimator.setDuration(SHOW_BACKGROUND_DURATION_MS);

        holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR zeroes every pixel under the shape, punching the window through the overlay and
        // any layer drawn before it.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        int borderWidth = getResources().getDimensionPixelSize(R.dimen.magic_tool_border);
        borderSensitiveDelta = borderWidth * BORDER_TOUCH_MULTIPLIER / 2;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(getResources().getColor(R.color.magicToolsBorder));
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Replaces backgroundBitmap with a new capture, recycling the old bitmap only after the field
     * no longer points to it. If the capture throws, the error is logged, the field stays null and
     * no zoom layer is drawn. On success the texture is reset to the whole bitmap and the viewport
     * to the whole view, DEFAULT_ZOOM is applied in SPOTLIGHT mode, and audio is muted.
     */
    private void prepareBackgroundBitmap() {
        Bitmap oldBitmap = backgroundBitmap;

        try {
            int screenId = 1;
            backgroundBitmap = ismartInputFilter.getScreenCapture(screenId);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            backgroundBitmap = null;
        }
        if (null != backgroundBitmap) {
            bitmapRect.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            // Starts from a 1:1 mapping of the whole capture; prepareZoom then narrows it.
            zoomTextureRect.set(bitmapRect);
            zoomViewportRect.set(viewRect);
            if (zoomMode == ZoomMode.SPOTLIGHT) {
                prepareZoom(DEFAULT_ZOOM);
            }
            mute(true);
        }

        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }

    /**
     * The field is cleared before recycling so it never refers to a recycled bitmap.
     */
    private void clearBackgroundBitmap() {
        if (backgroundBitmap != null) {
            Bitmap bmp = backgroundBitmap;
            backgroundBitmap = null;
            bmp.recycle();
        }
    }

    /**
     * Layer order matters: the unzoomed capture goes down first, the overlay is drawn over it, and
     * the window is cleared through both. The border is stroked next, and the zoom layer is then
     * slid underneath with DST_OVER, so it shows mainly through the cleared window. The buttons
     * are drawn last, on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!visible) {
            return;
        }

        if (myShape != null) {
            if (backgroundBitmap != null && zoomMode == ZoomMode.SPOTLIGHT) {
                // Fills the view with the unzoomed capture so that, outside the window, the
                // overlay dims this capture.
                canvas.drawBitmap(backgroundBitmap, bitmapRect, viewRect, backgroundPaint);
            }
            canvas.drawPaint(overlayPaint);

            // Shape types other than rectangle, circle and ellipse draw no window and no border.
            switch (myShape.getType()) {
                case rectangle: {
                    canvas.drawRect(myShape.getRect(), holePaint);
                    canvas.drawRect(myShape.getRect(), borderPaint);
                }
                break;

                case circle:
                case ellipse: {
                    canvas.drawOval(myShape.getRect(), holePaint);
                    canvas.drawOval(myShape.getRect(), borderPaint);
                }
                break;

                default:
                    break;
            }

            // ALLOW_ZOOM_EVERYWHERE is true, so this depends only on a capture being present.
            if (backgroundBitmap != null  && (ALLOW_ZOOM_EVERYWHERE || zoomMode == ZoomMode.SPOTLIGHT)) {
                canvas.drawBitmap(backgroundBitmap, zoomTextureRect, viewRect, backgroundPaint);
            }

            // Drawable bounds come from calculateButtonsPosition; only one of the two zoom icons
            // is drawn, chosen by zoomEnabled.
            closeDrawable.draw(canvas);
            if (zoomEnabled) {
                zoomOnDrawable.draw(canvas);
            } else {
                zoomOffDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isTouchEnabled() {
        return isEnabled();
    }

    /**
     * Calling show again while visible only replaces the shape and moves the buttons. The no-touch
     * region, the fade and the command bar registration happen only on the first call after a
     * hide.
     */
    @Override
    public void show(MyShape myShape, boolean CCBVisible) {
        Log.d(TAG, "show");
        this.myShape = cropShape(myShape);
        // viewRect must be current before calculateButtonsPosition, because testButtonOnScreen
        // checks the buttons against it.
        viewRect.set(0, 0, getWidth(), getHeight());

        calculateButtonsPosition();

        if (!visible) {
            visible = true;
            if(noTouchRegionManager != null) {
                noTouchRegionManager.setNoTouchRegion(SMARTNoTouchRegionManager.getViewRegion(this));
            } else {
                Log.e(TAG, "noTouchRegionManager is null. Spotlight might not work properly over external inputs.");
            }
            backgroundAnimator.start();
            registerCCB(CCBVisible);
        }
        invalidate();
    }

    /**
     * Releases the no-touch region and command bar, stops any fade in progress and drops zoom,
     * including the capture and mute. Since visible becomes false, onDraw draws nothing and
     * handleTouch ignores events until the next show.
     */
    @Override
    public void hide() {
        Log.d(TAG, "hide");
        if(noTouchRegionManager != null) {
            noTouchRegionManager.setNoTouchRegion(NoTouchRegion.EMPTY);
        }
        unregisterCCB();
        if (backgroundAnimator.isRunning()) {
            backgroundAnimator.cancel();
        }
        visible = false;
        // Resetting the hit test stops a MOVE that arrives after hide from dragging or resizing
        // the shape.
        downHitTestResult = HitTestResult.OUTSIDE;
        resetZoom();
        invalidate();
    }

    private void registerCCB(boolean CCBVisible) {
        commonCommandBar.setBarVisibility(CCBVisible);
        commonCommandBar.setButtonsLock(ButtonsLockState.BUTTONS_LOCK_HIDDEN);
        // The command bar's back button closes the spotlight the same way the close button does.
        commonCommandBar.registerOverlay(new ContextWrapper(getContext()), (event) -> {
            if ("button_id_back".equals(event.getButtonId())) {
                hide();
            }
        }, null, null);
    }

    private void unregisterCCB() {
        commonCommandBar.unregisterOverlay();
    }

    /**
     * getLimitedSize returns 0 for a side already within limits, so that side keeps its edges.
     * Otherwise the side is re-centred at the clamped length. For example, a 30 px wide rect from
     * 10 to 40 with a 100 px minimum has cx = 25 and becomes -25 to 75. The caller's shape is not
     * modified.
     */
    private MyShape cropShape(MyShape myShape) {
        RectF originRect = new RectF(myShape.getRect());
        float w = getLimitedSize(originRect.width(), minShapeSize, maxShapeWidth);
        float h = getLimitedSize(originRect.height(), minShapeSize, maxShapeHeight);
        if (w > 0) {
            // The cast applies to the sum before the division, so the centre is a whole number
            // that integer division rounds toward zero.
            int cx = (int) (originRect.left + originRect.right) / 2;
            originRect.left = cx - w / 2;
            originRect.right = cx + w / 2;
        }
        if (h > 0) {
            int cy = (int) (originRect.top + originRect.bottom) / 2;
            originRect.top = cy - h / 2;
            originRect.bottom = cy + h / 2;
        }

        return new MyShape(originRect, myShape.getType());
    }

    /**
     * Tries four spots for the close button in turn: right of the top edge, left of the top edge,
     * right near the bottom, then left near the bottom. The first spot that lies fully on screen
     * wins, and the last one is used without checking. The zoom button always goes directly below
     * the close button.
     */
    private void calculateButtonsPosition() {
        closeButtonCenter.set((int) myShape.getRect().right + buttonsMargin + buttonRadius, (int) myShape.getRect().top + buttonRadius);
        if (!testButtonOnScreen(closeButtonCenter, buttonRadius)) {
            closeButtonCenter.set((int) myShape.getRect().left - buttonsMargin - buttonRadius, (int) myShape.getRect().top + buttonRadius);
        }
        if (!testButtonOnScreen(closeButtonCenter, buttonRadius)) {
            // The bottom spots lift the close button by 3 * buttonRadius + buttonsMargin. The zoom
            // button, placed 2 * buttonRadius + buttonsMargin lower, then has its centre at bottom
            // - buttonRadius, so its lower edge lines up with the shape's bottom.
            closeButtonCenter.set((int) myShape.getRect().right + buttonsMargin + buttonRadius, (int) myShape.getRect().bottom - buttonsMargin - buttonRadius * 3);
        }
        if (!testButtonOnScreen(closeButtonCenter, buttonRadius)) {
            closeButtonCenter.set((int) myShape.getRect().left - buttonsMargin - buttonRadius, (int) myShape.getRect().bottom - buttonsMargin - buttonRadius * 3);
        }
        zoomButtonCenter.set(closeButtonCenter.x, closeButtonCenter.y + buttonRadius * 2 + buttonsMargin);
        setButtonBounds(closeDrawable, closeButtonCenter, buttonRadius);
        setButtonBounds(zoomOnDrawable, zoomButtonCenter, buttonRadius);
        setButtonBounds(zoomOffDrawable, zoomButtonCenter, buttonRadius);
    }

    private void setButtonBounds(Drawable drawable, Point closeButtonCenter, int buttonRadius) {
        drawable.setBounds(
                closeButtonCenter.x - buttonRadius,
                closeButtonCenter.y - buttonRadius,
                closeButtonCenter.x + buttonRadius,
                closeButtonCenter.y + buttonRadius
        );
    }

    /**
     * True only when the button's whole 2r square lies inside viewRect.
     */
    private boolean testButtonOnScreen(Point point, int radius) {
        return viewRect.contains(point.x - radius, point.y - radius, point.x + radius, point.y + radius);
    }

    /**
     * Returns the violated limit, or 0 to mean the size is already acceptable; callers treat 0 as
     * "leave unchanged".
     */
    private float getLimitedSize(float size, float minLimit, float maxLimit) {
        if (size < minLimit) {
            return minLimit;
        } else if (size > maxLimit) {
            return maxLimit;
        } else {
            return 0;
        }
    }

    /**
     * Checked in priority order: the close button or a non-interact, non-gesture tool closes the
     * spotlight; then the zoom button toggles zoom; only after that do interact-tool events drag,
     * resize or pinch.
     */
    @Override
    public void handleTouch(MotionEvent motionEvent, ToolType toolType) {
        if (isVisible() && isTouchEnabled()) {
            if (isButtonClicked(motionEvent, toolType, closeButtonCenter) || isCloseTool(toolType)) {
                hide();
            } else if (isButtonClicked(motionEvent, toolType, zoomButtonCenter)) {
                // zoomEnabled is switched on before the capture is requested.
                zoomEnabled = !zoomEnabled;
                if (zoomEnabled) {
                    prepareBackgroundBitmap();
                } else {
                    resetZoom();
                }
                invalidate();
            } else if (MagicPenGestureDetector.isMagicToolsInteractToolType(toolType)) {
                handleInteractMotionEvent(motionEvent);
            }
        }
    }

    /**
     * When a freeze frame ends, the mute state is set again to match zoomEnabled.
     */
    @Override
    public void onFreezeFrame(boolean isFrozen) {
        if (!isFrozen) {
            mute(zoomEnabled);
        }
    }

    /**
     * Any tool that is neither an interact tool nor a magic pen gesture tool closes the spotlight,
     * whatever the event's action.
     */
    private boolean isCloseTool(ToolType toolType) {
        return !MagicPenGestureDetector.isMagicToolsInteractToolType(toolType) &&
                !MagicPenGestureDetector.isMagicPenGestureTool(toolType);
    }

    /**
     * A click is only an ACTION_UP from an interact tool strictly inside the button's circle. With
     * buttonRadius 40, an UP at offset (30, 30) gives 1800, which is not below 1600, so it misses.
     */
    private boolean isButtonClicked(MotionEvent motionEvent, ToolType toolType, Point buttonCenter) {
        boolean clicked = false;
        final float deltaX = (motionEvent.getX() - buttonCenter.x);
        final float deltaY = (motionEvent.getY() - buttonCenter.y);
        if (MagicPenGestureDetector.isMagicToolsInteractToolType(toolType)) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    if (deltaX * deltaX + deltaY * deltaY < buttonRadius * buttonRadius) {
                        clicked = true;
                    }
                    break;

                default:
                    break;
            }
        }
        return clicked;
    }

    /**
     * DOWN fixes the hit-test result and the starting rect for the whole gesture. MOVE drags for
     * INSIDE, resizes for BORDER and does nothing for OUTSIDE. UP and CANCEL clear the gesture
     * state.
     */
    private void handleInteractMotionEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(motionEvent.getX(), motionEvent.getY());
                movePoint.set(motionEvent.getX(), motionEvent.getY());
                originalRect.set(myShape.getRect());
                downHitTestResult = shapeTest(motionEvent.getX(), motionEvent.getY());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer blocks move and resize until UP or CANCEL, leaving that gesture
                // to the scale detector.
                zoomStarted = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!zoomStarted) {
                    float dX = motionEvent.getX() - movePoint.x;
                    float dY = motionEvent.getY() - movePoint.y;
                    if (!interactionStarted) {
                        float dd = dX * dX + dY * dY;
                        if (dd < minInteractionSpanSq) {
                            // Rectangle have not moved enough, skip
                            break;
                        }
                        // Passing the threshold only starts the interaction; movePoint is reset
                        // here so the threshold distance is not applied as a jump.
                        interactionStarted = true;
                        movePoint.set(motionEvent.getX(), motionEvent.getY());
                    } else {
                        switch (downHitTestResult) {
                            case INSIDE:
                                // move always returns true, so movePoint advances even when the
                                // offset is refused, and the refused step is discarded.
                                if (move(dX, dY)) {
                                    movePoint.set(motionEvent.getX(), motionEvent.getY());
                                }
                                break;

                            case BORDER:
                                // After this, movePoint and newPoint are the same object. Its
                                // coordinates advance only along axes that resize accepted, so
                                // refused movement on an axis keeps adding up in later deltas.
                                movePoint = resize(dX, dY);
                                break;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Fall through here:
            case MotionEvent.ACTION_CANCEL:
                interactionStarted = false;
                downHitTestResult = HitTestResult.OUTSIDE;
                zoomStarted = false;
                break;

            default:
        }
        // The detector receives every event of the gesture, DOWN and UP included, but only while
        // zoom is on.
        if (zoomEnabled) {
            scaleGestureDetector.onTouchEvent(motionEvent);
        }
    }

    /**
     * Does nothing for freeze-frame apps or when no wake lock was created; otherwise the wake lock
     * is held exactly while enable is true.
     */
    private void mute(boolean enable) {
        if (AppDetector.isFreezeFrameApp()) {
            return;
        }
        if (mMuteAudioWakeLock == null) {
            return;
        }
        mMuteAudioWakeLock.setHeldState(enable);
    }

    /**
     * A point that passes the test with the negative margin counts as INSIDE. A point that passes
     * only with the positive margin lies in the border band, BORDER. Anything else is OUTSIDE.
     */
    private HitTestResult shapeTest(float x, float y) {
        HitTestResult result = HitTestResult.OUTSIDE;
        if (myShape.test(x, y, -borderSensitiveDelta)) {
            result = HitTestResult.INSIDE;
        } else if (myShape.test(x, y, borderSensitiveDelta)) {
            result = HitTestResult.BORDER;
        }
        return result;
    }

    /**
     * Tests the offset on a scratch copy first, so the shape moves only when the result stays
     * within checkOnScreenBounds.
     */
    private boolean move(float deltaX, float deltaY) {
        newRect.set(myShape.getRect());
        newRect.offset(deltaX, deltaY);
        if (checkOnScreenBounds(newRect)) {
            myShape.getRect().offset(deltaX, deltaY);
            calculateButtonsPosition();
            if (zoomEnabled && zoomMode == ZoomMode.SPOTLIGHT) {
                prepareZoom(zoomFactor);
            }
            invalidate();
        }
        return true;
    }

    /**
     * Moves only the edges nearest to where the drag began, checks width and height against their
     * limits separately, and applies the result if it stays within screen bounds. Returns the
     * point that the next delta should be measured from.
     */
    private PointF resize(float deltaX, float deltaY) {
        boolean widthValid;
        boolean heightValid;
        newRect.set(myShape.getRect());
        newPoint.set(movePoint.x, movePoint.y);

        // The edge is chosen from the half of originalRect where the press landed. A press left of
        // centre moves the left edge, otherwise the right edge moves.
        if (downPoint.x < originalRect.centerX()) {
            newRect.left += deltaX;
        } else {
            newRect.right += deltaX;
        }

        if (downPoint.y < originalRect.centerY()) {
            newRect.top += deltaY;
        } else {
            newRect.bottom += deltaY;
        }

        if (newRect.width() < minShapeSize || newRect.width() > maxShapeWidth) {
            newRect.left = myShape.getRect().left;
            newRect.right = myShape.getRect().right;
            widthValid = false;
        } else {
            newPoint.x += deltaX;
            widthValid = true;
        }

        if (newRect.height() < minShapeSize || newRect.height() > maxShapeHeight) {
            newRect.top = myShape.getRect().top;
            newRect.bottom = myShape.getRect().bottom;
            heightValid = false;
        } else {
            newPoint.y += deltaY;
            heightValid = true;
        }

        // Applied when at least one axis is valid and the rect fits; an invalid axis keeps its old
        // edges.
        if ((widthValid || heightValid) && checkOnScreenBounds(newRect)) {
            myShape.getRect().set(newRect);
            calculateButtonsPosition();
            if (zoomEnabled && zoomMode == ZoomMode.SPOTLIGHT) {
                prepareZoom(zoomFactor);
            }
            invalidate();
        }

        return newPoint;
    }

    /**
     * Lets a shape hang off screen by dx = min(w/2, w - minShapeSize). With minShapeSize 100, a
     * 300 px wide shape may go 150 px off screen, so half of it stays visible. A 120 px shape may
     * go only 20 px off, leaving at least minShapeSize visible.
     */
    private boolean checkOnScreenBounds(RectF rect) {
        float dx = Math.min(rect.width() / 2, rect.width() - minShapeSize);
        float dy = Math.min(rect.height() / 2, rect.height() - minShapeSize);
        screenShape.set(-dx, -dy, getWidth() + dx, getHeight() + dy);
        return screenShape.contains(rect);
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true tells the detector the event was handled, so getScaleFactor is a
            // per-event ratio that is multiplied into zoomFactor.
            float scaleFactor = zoomFactor * detector.getScaleFactor();
            // A step that would cross 1.0 or MAX_ZOOM snaps to the limit. Values still outside [1,
            // MAX_ZOOM] after that are ignored, leaving the zoom unchanged.
            if (scaleFactor < 1.0f && zoomFactor > 1.0f) {
                scaleFactor = 1.0f;
            }
            if (scaleFactor > MAX_ZOOM && zoomFactor < MAX_ZOOM) {
                scaleFactor = MAX_ZOOM;
            }
            if (scaleFactor >= 1.0f && scaleFactor <= MAX_ZOOM) {
                prepareZoom(scaleFactor);
                invalidate();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    };

    /**
     * Unmutes audio, turns zoom off and releases the capture.
     */
    private void resetZoom() {
        mute(false);
        zoomEnabled = false;
        zoomFactor = 1.0f;
        clearBackgroundBitmap();
        if (scaleGestureDetector.isInProgress()) {
            // A synthetic ACTION_CANCEL ends any pinch in progress, so a later gesture does not
            // pick up stale scale state.
            MotionEvent cancel = MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
            scaleGestureDetector.onTouchEvent(cancel);
        }
    }

    /**
     * Picks the source region so the shape's centre stays fixed on screen. In SPOTLIGHT mode the
     * computation starts from the full view at zoom 1. With W = 1920, cx = 960 and target 2,
     * offsetX = 960 * 0.5 = 480 and width = 960. The source 480..1440 therefore fills the view,
     * and 960 maps to (960 - 480) * 2 = 960. The region is then clamped to the view and converted
     * to bitmap pixels.
     */
    private void prepareZoom(float targetZoom) {
        if(backgroundBitmap == null) {
            return;
        }
        if (zoomMode == ZoomMode.SPOTLIGHT) {
            zoomFactor = 1.0f;
            zoomViewportRect.set(viewRect);
        }
        float relativeZoom = targetZoom / zoomFactor;
        float anchorX = myShape.getRect().centerX() / zoomFactor;
        float anchorY = myShape.getRect().centerY() / zoomFactor;
        float offsetWeight = 1.0f - 1.0f / relativeZoom;
        float offsetX = zoomViewportRect.left + anchorX * offsetWeight;
        float offsetY = zoomViewportRect.top + anchorY * offsetWeight;
        float width = zoomViewportRect.width() / relativeZoom;
        float height = zoomViewportRect.height() / relativeZoom;

        // Clamps the region to the view so the texture rect never reaches past the capture; near
        // an edge this lets the anchor shift.
        if (width > getWidth()) {
            width = getWidth();
        }
        if (height > getHeight()) {
            height = getHeight();
        }
        if (offsetX < 0) {
            offsetX = 0;
        } else if (offsetX + width > getWidth()) {
            offsetX = getWidth() - width;
        }
        if (offsetY < 0) {
            offsetY = 0;
        } else if (offsetY + height > getHeight()) {
            offsetY = getHeight() - height;
        }
        // Converts view coordinates to capture pixels, because the capture's size can differ from
        // the view's. A 3840 px capture on a 1920 px view gives scaleX 2.
        float scaleX = backgroundBitmap.getWidth() * 1.0f / getWidth();
        float scaleY = backgroundBitmap.getHeight() * 1.0f / getHeight();
        zoomTextureRect.set(0, 0, (int) (width * scaleX), (int) (height * scaleY));
        zoomTextureRect.offset((int) (offsetX * scaleX), (int) (offsetY * scaleY));
        zoomViewportRect.set(offsetX, offsetY, offsetX + width, offsetY + height);
        zoomFactor = targetZoom;
    }

    /**
     * Its colour is driven by backgroundAnimator and is not reset by hide; the next show restarts
     * the fade from hiddenBackgroundColor.
     */
    private Paint overlayPaint;
    private int hiddenBackgroundColor;
    private int visibleBackgroundColor;
    /**
     * Set only by show and cleared by hide; it gates both drawing and touch handling.
     */
    private boolean visible = false;
    private ValueAnimator backgroundAnimator = new ValueAnimator();
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * False until a drag passes minInteractionSpanSq, and reset on UP or CANCEL.
     */
    private boolean interactionStarted = false;
    private PointF downPoint = new PointF();
    /**
     * Point that MOVE deltas are measured from; it can end up sharing its object with newPoint
     * after a resize.
     */
    private PointF movePoint = new PointF();
    /**
     * Set to 0,0,width,height in show; used as the draw destination and as the on-screen test for
     * buttons.
     */
    private Rect viewRect = new Rect();
    private Rect bitmapRect = new Rect();
    /**
     * Shape rect at ACTION_DOWN; its centre picks which edges resize moves.
     */
    private RectF originalRect = new RectF();
    private int minShapeSize;
    private int maxShapeWidth;
    private int maxShapeHeight;
    private int minInteractionSpanSq;

    private enum ZoomMode {
        SCREEN,
        SPOTLIGHT
    }

    private enum HitTestResult {
        OUTSIDE, BORDER, INSIDE
    }

    private ICommonCommandBar commonCommandBar;
    private HitTestResult downHitTestResult = HitTestResult.OUTSIDE;
    /**
     * Distance around the outline that counts as BORDER in shapeTest.
     */
    private int borderSensitiveDelta;

    /**
     * Scratch objects reused across touch events to avoid allocating on each MOVE.
     */
    private RectF screenShape = new RectF();
    private RectF newRect = new RectF();
    private PointF newPoint = new PointF();
    private SMARTNoTouchRegionManager noTouchRegionManager;
}
