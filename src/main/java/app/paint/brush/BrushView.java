/*
 * Paints finger strokes, shapes, airbrush dots and flood fills onto an off-screen bitmap and shows
 * that bitmap panned and zoomed. onTouchEvent maps each single-finger event into bitmap
 * coordinates and dispatches on brushMode. Most modes build a Path or shape that onDraw previews
 * and then commit it to the bitmap's Canvas on release. The marker, airbrush and fill modes write
 * into the bitmap while the finger moves, with the marker smoothed through TouchPoint, addPoint
 * and drawSegment. Each press in drawing mode also pushes a snapshot onto the history, while
 * pan-zoom mode changes only scaleFactor and the two translations.
 */
package app.paint.brush;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.welberel.magic.slate.MainActivity;
import com.welberel.magic.slate.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class BrushView extends View {
    /**
     * Shared by all instances; loadBitmap draws imported images with it.
     */
    public static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Seed of the current flood fill, reused for every fill; FillTask's westward scan moves this
     * same object along its row.
     */
    public final Point fillPoint = new Point();
    @SuppressWarnings({"AnonymousInnerClassMayBeStatic", "AnonymousInnerClass"})
    public final Paint srcPaint = new Paint() {
        {
            // SRC replaces destination pixels outright instead of blending with them.
            setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
    };
    /**
     * Press position of the current shape, or the last accepted point of a freehand path, in
     * bitmap coordinates.
     */
    public float lastX;
    public float lastY;
    /**
     * Latest touch position after pan and zoom are undone, so it addresses bitmap pixels directly.
     */
    public float pointX;
    public float pointY;
    /**
     * Second vertex of a triangle, saved when its first drag ends.
     */
    public float firstX = 0;
    public float firstY = 0;
    public float brushSize;
    public float eraserSize;
    /**
     * Chooses both the touch handling and the onDraw preview; a name neither switch lists still
     * builds a path on touch but never draws it.
     */
    public String brushMode = "normal_brush";
    /**
     * Marker points not yet drawn; between calls addPoint leaves at most two here.
     */
    public ArrayList<TouchPoint> currentPoints = new ArrayList<TouchPoint>();
    /**
     * Freehand stroke in progress, in bitmap coordinates; reset on each press and again after it
     * is committed.
     */
    public final Path path;
    public Bitmap bitmap;
    public Canvas canvas;
    public int bitmapWidth;
    public int bitmapHeight;

    /**
     * Both limits are in pixels, converted from dp by their setters.
     */
    public float maxStrokeWidth;
    public float minStrokeWidth;
    public final ShapeDrawable brushDrawable;
    public final Paint canvasPaint;
    public final Paint eraserPaint;
    public final Paint glowPaint;
    public final Paint shaderPaint;
    public final Paint shapePaint;
    public final Paint strokePaint;
    public final Paint airPaint;
    public int brushColor;
    public int drawingBackground = Color.WHITE;
    public Paint linePaint;
    /**
     * Triangle progress counter that carries across two separate gestures.
     */
    public int vertexCount = 0;
    public int fillTolerance = 0;
    public boolean randomBrushColor = false;
    /**
     * Recycled TouchPoints; obtainPoint takes from the front, and addPoint reads the last entry
     * for a stroke's first speed.
     */
    public ArrayList<TouchPoint> pointPool = new ArrayList<TouchPoint>();
    public ArrayList<StrokeListener> listeners = new ArrayList<StrokeListener>();
    /**
     * Average of horizontal and vertical dots per inch, so speedTo yields inches per second.
     */
    public float density;
    /**
     * Clamped to 0..1 by its setter; 0 pulls curve control points onto the point itself.
     */
    public float smoothingRatio;
    /**
     * Bit 1 draws marker segments as cubic curves, bit 2 narrows them with speed; the value 3
     * turns both on.
     */
    public int flags = 3;
    public boolean panZoomMode = false;
    public float drawingTranslationX = 0;
    public float drawingTranslationY = 0;
    public float scaleFactor = 1f;
    public ScaleGestureDetector scaleDetector;
    /**
     * First two pointer positions from the previous pan-zoom event; panning measures movement from
     * index 0, and onScale centres on the midpoint of both.
     */
    public final float[] startXs = new float[2];
    public final float[] startYs = new float[2];
    public final SnapshotHistory history = new SnapshotHistory();
    /**
     * Cleared once a second finger lands and set again on the final up, so the finger left after a
     * pinch does not pan.
     */
    public boolean trackingPan = true;
    /**
     * Id of the panning finger, looked up again by id in later events because its index can
     * change.
     */
    public int pointerId;

    public BrushView(Context context) {
        super(context);

        this.setFocusable(true);
        // Software rendering is needed for the blur and emboss mask filters that some modes set.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.path = new Path();
        this.canvasPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);

        this.shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shaderPaint.setAntiAlias(true);
        this.shaderPaint.setDither(true);
        this.shaderPaint.setStyle(Paint.Style.STROKE);
        this.shaderPaint.setStrokeJoin(Paint.Join.ROUND);
        this.shaderPaint.setStrokeCap(Paint.Cap.ROUND);

        this.eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setDither(true);
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserPaint.setColor(Color.WHITE);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shapePaint.setAntiAlias(true);
        this.shapePaint.setDither(true);
        this.shapePaint.setStyle(Paint.Style.STROKE);
        this.shapePaint.setStrokeJoin(Paint.Join.ROUND);
        this.shapePaint.setStrokeCap(Paint.Cap.ROUND);

        this.glowPaint = new Paint();
        // Paint.set copies every attribute, so the glow paint starts with the stroke setup before
        // its own colour.
        this.glowPaint.set(this.strokePaint);
        this.glowPaint.setColor(context.getResources().getColor(R.color.default_brush_color));

        this.airPaint = new Paint(Paint.DITHER_FLAG);
        // Used only for the airbrush preview in onDraw, where the bitmap is drawn again at this
        // low alpha.
        airPaint.setAlpha(16);

        OvalShape oval = new OvalShape();

        // Oval whose paint gets a new radial gradient on each airbrush press; drawAirDot stamps it
        // onto the bitmap.
        this.brushDrawable = new ShapeDrawable(oval);
        this.setFlags(this.flags);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        this.density = (metrics.xdpi + metrics.ydpi) / 2;

        this.linePaint = new Paint();
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setAntiAlias(true);

        // Values are in dp; the setters turn them into pixels.
        this.setMaxStrokeWidth(5);
        this.setMinStrokeWidth(1.5f);
        this.setSmoothingRatio(.75f);

        this.dirtyRect = new RectF();

        this.scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Midpoint of the two fingers as recorded by the previous pan-zoom event, not the
                // detector's own focus.
                float centerX = (startXs[0] + startXs[1]) / 2;
                float centerY = (startYs[0] + startYs[1]) / 2;

                float focusX = centerX - drawingTranslationX;
                float focusY = centerY - drawingTranslationY;

                // Kept within 0.1 and 5; at either limit the translation is left as it is.
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor * detector.getScaleFactor(), 5f));

                if (scaleFactor != 5f && scaleFactor != 0.1f) {
                    // Keeps the drawing point under the pinch centre still: with centre 200,
                    // translation 50 and a step of 1.1, focusX is 150 and the translation becomes
                    // 200 − 165 = 35, so that point sits at 35 + 165 = 200 again.
                    drawingTranslationX = centerX - focusX * detector.getScaleFactor();
                    drawingTranslationY = centerY - focusY * detector.getScaleFactor();

                    invalidate();
                }

                return true;
            }
        });

    }

    /**
     * Bounds of the latest marker segment in bitmap coordinates; drawSegment invalidates this area
     * padded by half the maximum width.
     */
    public RectF dirtyRect;

    /**
     * onStrokeDone is called on each marker press.
     */
    public interface StrokeListener {
        void onStrokeDone();
    }

    /**
     * Maps a speed, as addPoint stores it in TouchPoint.width, to a stroke width. With max 10 and
     * min 4, speed 3.5 gives 10 − 0.5 × 6 = 7, and any speed of 7 or more gives the minimum.
     */
    public float computeWidth(float speed) {
        // Flag bit 2: width shrinks with speed
        if ((this.flags & 2) > 0) {
            float largestChange = this.maxStrokeWidth - this.minStrokeWidth;
            // Dividing by 7 and capping at 1 spreads speeds 0..7 over the whole width range.
            speed /= 7;
            speed = Math.min(speed, 1);

            return this.maxStrokeWidth - (speed * largestChange);
        } else {
            return this.maxStrokeWidth;
        }
    }

    /**
     * Draws one marker segment from start to end into the bitmap, following the control points
     * computeControls set and ramping linePaint's width from its current value toward a target
     * taken from end's speed. The width left on linePaint carries into the next segment, so
     * consecutive segments join without a jump.
     */
    public void drawSegment(TouchPoint start, TouchPoint end) {
        this.dirtyRect.left = Math.min(start.x, end.x);
        this.dirtyRect.right = Math.max(start.x, end.x);
        this.dirtyRect.top = Math.min(start.y, end.y);
        this.dirtyRect.bottom = Math.max(start.y, end.y);
        this.linePaint.setStyle(Paint.Style.STROKE);

        // Blend factor between the current and the new width, based on the change of speed
        float acceleration = Math.abs((end.width - start.width) / (end.time - start.time)) * 0.1f / 3;
        // end.width holds a speed; computeWidth turns it into the target width.
        float newWidth = this.computeWidth(end.width);
        // Weight given to the target width: starts at 0.22 and rises with acceleration, capped at
        // 1.
        float acceleratedWidth = .22f;
        acceleratedWidth += acceleration;
        acceleratedWidth = Math.min(acceleratedWidth, 1.0f);

        // Longer segments are split into more steps
        int numPoints = (int) (Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2)) / 5);

        // Blend towards the new width to avoid a sudden jump in size
        newWidth = (acceleratedWidth * newWidth) + (1 - acceleratedWidth) * this.linePaint.getStrokeWidth();

        float currentWidth = this.linePaint.getStrokeWidth();
        float widthDelta = newWidth - currentWidth;

        // Flag bit 1: draw the segment as a cubic curve through the control points
        if ((this.flags & 1) > 0) {
            // Forward differencing of the cubic Bézier through start, start.outControl,
            // end.inControl and end. xb is its cubic coefficient, 3·xa its quadratic one, and dx,
            // ddx and dddx are the first three differences at step dt, so each pass of the loop
            // advances with additions only.
            float lastX = start.x;
            float lastY = start.y;
            float lastWidth = currentWidth;

            float xa, ya, xb, yb, x, y;
            xa = start.x - 2 * start.outControlX + end.inControlX;
            ya = start.y - 2 * start.outControlY + end.inControlY;
            xb = 3 * (start.outControlX - end.inControlX) - start.x + end.x;
            yb = 3 * (start.outControlY - end.inControlY) - start.y + end.y;
            // The curve is cut into numPoints + 1 parts: with 4 steps dt is 0.2, the loop stops at
            // t = 0.8, and the line after the loop covers the last fifth up to end.
            float dt = 1.f / (numPoints + 1);
            float dtSquared = dt * dt;
            float dtCubed = dtSquared * dt;
            float dddx = xb * (6 * dtCubed);
            float dddy = yb * (6 * dtCubed);
            float ddx = xa * (6 * dtSquared) + dddx;
            float ddy = ya * (6 * dtSquared) + dddy;
            float dx = xb * dtCubed + (xa * (3 * dtSquared) + (start.outControlX - start.x) * (3 * dt));
            float dy = yb * dtCubed + (ya * (3 * dtSquared) + (start.outControlY - start.y) * (3 * dt));
            for (int i = 0; i < numPoints; i++) {
                x = lastX + dx;
                y = lastY + dy;

                // Width rises linearly over the steps and reaches newWidth on the last one.
                this.linePaint.setStrokeWidth(lastWidth + ((i + 1) * widthDelta / numPoints));
                this.canvas.drawLine(lastX, lastY, x, y, this.linePaint);

                dx += ddx;
                dy += ddy;
                ddx += dddx;
                ddy += dddy;

                lastX = x;
                lastY = y;

                // The rectangle grows to take in curve points, which can bulge past both end
                // points.
                this.dirtyRect.left = Math.min(this.dirtyRect.left, x);
                this.dirtyRect.right = Math.max(this.dirtyRect.right, x);
                this.dirtyRect.top = Math.min(this.dirtyRect.top, y);
                this.dirtyRect.bottom = Math.max(this.dirtyRect.bottom, y);
            }

            this.linePaint.setStrokeWidth(newWidth);
            this.canvas.drawLine(lastX, lastY, end.x, end.y, this.linePaint);
        } else {
            // In the straight case the line still uses the old width; newWidth only applies from
            // the next segment on.
            this.canvas.drawLine(start.x, start.y, end.x, end.y, this.linePaint);
            this.linePaint.setStrokeWidth(newWidth);
        }

        // Half the maximum width on each side covers the stroke's thickness.
        this.invalidate((int) (this.dirtyRect.left - (this.maxStrokeWidth / 2)),
                (int) (this.dirtyRect.top - (this.maxStrokeWidth / 2)),
                (int) (this.dirtyRect.right + (this.maxStrokeWidth / 2)),
                (int) (this.dirtyRect.bottom + (this.maxStrokeWidth / 2)));
    }

    /**
     * Reuses a pooled point when there is one and resets every field as the constructor does, so
     * no width or controls carry over from its last stroke.
     */
    public TouchPoint obtainPoint(float x, float y, long time) {
        if (this.pointPool.size() == 0) {
            return new TouchPoint(x, y, time);
        } else {
            TouchPoint point = this.pointPool.remove(0);

            point.x = x;
            point.y = y;
            point.time = time;
            point.width = 0;
            point.inControlX = x;
            point.inControlY = y;
            point.outControlX = x;
            point.outControlY = y;

            return point;
        }
    }

    /**
     * Animates scale and translation so the bitmap is centred, enlarging it only when it is
     * smaller than the content area in both directions.
     */
    public void animateToFit() {
        int bitmapWidth = this.bitmap.getWidth();
        int bitmapHeight = this.bitmap.getHeight();
        int contentWidth = this.getWidth() - this.getPaddingStart() - this.getPaddingEnd();
        int contentHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        float newScale = 1;

        // Example: a 400×300 bitmap in 700×600 content first takes 600 / 300 = 2, but 800 is wider
        // than 700, so the scale becomes 700 / 400 = 1.75.
        if (bitmapWidth < contentWidth && bitmapHeight < contentHeight) {
            newScale = contentHeight / (float) bitmapHeight;

            if (bitmapWidth * newScale > contentWidth) {
                newScale = contentWidth / (float) bitmapWidth;
            }
        }

        // Positioning
        float newX = (this.getWidth() - (this.bitmap.getWidth() * newScale)) / 2;
        float newY = (this.getHeight() - (this.bitmap.getHeight() * newScale)) / 2;

        // ObjectAnimator finds setScaleFactor, setDrawingTranslationX and setDrawingTranslationY
        // by these property names, and each of them invalidates; renaming them stops the animation
        // from reaching them.
        ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(this, "scaleFactor", this.scaleFactor, newScale);
        ObjectAnimator translateXAnimation = ObjectAnimator.ofFloat(this, "drawingTranslationX", this.drawingTranslationX, newX);
        ObjectAnimator translateYAnimation = ObjectAnimator.ofFloat(this, "drawingTranslationY", this.drawingTranslationY, newY);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(scaleAnimation, translateXAnimation, translateYAnimation);

        animatorSet.start();
    }

    /**
     * Records the whole current bitmap as an undo step; does nothing before a bitmap exists.
     */
    public final void pushHistory() {
        if (this.bitmap == null) {
            return;
        }
        Bitmap copy = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());

        BitmapSnapshot snapshot = new BitmapSnapshot(copy);
        SnapshotHistory history = this.history;
        // A new step makes redo steps unreachable, so they are dropped and their sizes taken off
        // the running total before the push.
        if (history.redoStack.size() > 0) {
            for (BitmapSnapshot dropped : history.redoStack) {
                history.totalSize -= dropped.getSize();
            }
            history.redoStack.clear();
        }
        history.push(history.undoStack, snapshot);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clips to the area inside the padding so a zoomed or panned bitmap does not paint over
        // it.
        canvas.clipRect(this.getPaddingStart(), this.getPaddingTop(),
                this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());

        // Translate and scale canvas when drawing bitmap
        canvas.translate(this.getPaddingStart() + drawingTranslationX,
                this.getPaddingTop() + drawingTranslationY);
        // From here on, units are bitmap pixels, the same space onTouchEvent maps touches into, so
        // previews line up with the bitmap.
        canvas.scale(this.scaleFactor, this.scaleFactor);

        // Previews that stray past the bitmap's edges are hidden.
        canvas.clipRect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());

        // Committed work goes first, and the cases below overlay the stroke or shape still in
        // progress.
        canvas.drawBitmap(this.bitmap, 0, 0, this.canvasPaint);
        switch (this.brushMode) {
            case "eraser": {
                canvas.drawPath(this.path, this.eraserPaint);
                break;
            }
            case "marker_brush": {
                // Marker strokes are written into the bitmap while drawing, so there is no path to
                // preview and this only draws the bitmap again.
                canvas.drawBitmap(this.bitmap, 0, 0, null);
                break;
            }
            case "line": {
                float dx = Math.abs(this.pointX - this.lastX);
                float dy = Math.abs(this.pointY - this.lastY);
                // Same 4-pixel threshold as the touch code, so a tap shows no zero-length line.
                if ((dx >= 4) || (dy >= 4)) {
                    canvas.drawLine(this.lastX, this.lastY, this.pointX, this.pointY, this.shapePaint);
                }

                break;
            }
            case "air_brush": {
                canvas.drawBitmap(this.bitmap, 0, 0, this.airPaint);
                break;
            }
            case "fill_brush":
            case "normal_brush":
            case "emboss_brush":
            case "gradient_brush":
            case "rainbow_brush":
            case "dotted_pen_brush": {
                canvas.drawPath(this.path, this.shaderPaint);
                break;
            }
            case "circle": {
                // Radius is the distance from the press point to the finger.
                float radius = this.distance(this.lastX, this.lastY, this.pointX, this.pointY);
                canvas.drawCircle(this.lastX, this.lastY, radius, this.shapePaint);
                break;
            }
            case "square": {
                this.drawRectangle(canvas, this.shapePaint);
                break;
            }
            case "rectangle": {
                this.drawRectangle(canvas, this.shapePaint);
                break;
            }
            case "triangle": {
                // Until the second press the first side follows the finger; once that press has
                // raised vertexCount to 3, both closing sides follow it.
                if (this.vertexCount < 3) {
                    canvas.drawLine(this.lastX, this.lastY, this.pointX, this.pointY, this.shapePaint);

                } else if (this.vertexCount == 3) {
                    canvas.drawLine(this.pointX, this.pointY, this.lastX, this.lastY, this.shapePaint);
                    canvas.drawLine(this.pointX, this.pointY, this.firstX, this.firstY, this.shapePaint);
                }

                break;
            }
            case "dotted_line": {
                float dx = Math.abs(this.pointX - this.lastX);
                float dy = Math.abs(this.pointY - this.lastY);

                if ((dx >= 4) || (dy >= 4)) {
                    canvas.drawLine(this.lastX, this.lastY, this.pointX, this.pointY, this.shapePaint);
                }
                break;
            }
            case "glow_brush":
            case "glow_inner_brush":
            case "transparent_brush": {
                canvas.drawPath(this.path, this.glowPaint);
                canvas.drawPath(this.path, this.strokePaint);
                break;
            }
            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (this.panZoomMode) {
            super.onTouchEvent(event);

            // The last finger lifting after a pinch is not consumed.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 1) {
                return false;
            }

            // Two or more fingers zoom, and panning stays off until every finger is up.
            if (event.getPointerCount() > 1) {
                this.trackingPan = false;
                this.scaleDetector.onTouchEvent(event);
            } else if (this.trackingPan) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        this.pointerId = event.getPointerId(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                        // MOVE and CANCEL both pan; the finger is found by id, and the event is
                        // skipped if that finger has gone.
                        int dragPointerIndex = event.findPointerIndex(this.pointerId);

                        if (dragPointerIndex == -1) {
                            break;
                        }

                        // Adds the movement since the previous event, read from startXs before
                        // they are overwritten below.
                        this.drawingTranslationX = event.getX(dragPointerIndex) - this.startXs[0] +
                                this.drawingTranslationX;
                        this.drawingTranslationY = event.getY(dragPointerIndex) - this.startYs[0] +
                                this.drawingTranslationY;

                        break;
                }
            }

            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                this.trackingPan = true;
            }

            // Stored after handling so the next event can measure movement from here; the second
            // finger's position feeds onScale's centre.
            this.startXs[0] = event.getX(0);
            this.startYs[0] = event.getY(0);

            if (event.getPointerCount() > 1) {
                this.startXs[1] = event.getX(1);
                this.startYs[1] = event.getY(1);
            }

            this.invalidate();

            return true;
        }

        // In drawing mode, a second finger makes the view ignore the event.
        if (event.getPointerCount() > 1) {
            return false;
        }

        // Undoes pan then zoom: raw x 300 with translation 100 and scale 2 maps to bitmap x 100.
        this.pointX = (event.getX() - this.drawingTranslationX) / this.scaleFactor;
        this.pointY = (event.getY() - this.drawingTranslationY) / this.scaleFactor;

        // Rewrites the event so later getX and getY calls in the marker, airbrush and fill code
        // also return bitmap coordinates.
        event.setLocation(this.pointX, this.pointY);

        float dx;
        float dy;
        float x0;
        float y0;
        int action = event.getActionMasked();

        // Cancel counts as up only for the history check at the end; the switches below read
        // getAction directly.
        if (action == MotionEvent.ACTION_CANCEL) {
            action = MotionEvent.ACTION_UP;
        }

        switch (this.brushMode) {
            case "fill_color": {
                try {
                    // A press outside the bitmap makes getPixel throw, and that is swallowed here.
                    this.fillAt(event);
                } catch (Exception ignored) {
                }
                break;
            }
            case "marker_brush": {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // When drawing a line
                            this.linePaint.setColor(this.brushColor);
                            // The marker's width range follows the brush size: size 24 gives 12 dp
                            // down to 4 dp.
                            this.setMaxStrokeWidth(this.brushSize / 2);
                            this.setMinStrokeWidth(this.brushSize / 6);

                            this.brushColor = this.nextColor(this.brushColor);
                            this.addPoint(this.obtainPoint(event.getX(), event.getY(), event.getEventTime()));
                            for (StrokeListener listener : this.listeners) {
                                listener.onStrokeDone();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // When drawing a line
                            TouchPoint lastPoint = this.currentPoints.get(this.currentPoints.size() - 1);
                            float newX = event.getX();
                            float newY = event.getY();

                            // Repeated positions are skipped, so speeds are only measured between
                            // distinct positions.
                            if ((lastPoint.x != newX || lastPoint.y != newY)) {
                                this.addPoint(this.obtainPoint(event.getX(), event.getY(), event.getEventTime()));
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // When drawing a line
                            if (this.currentPoints.size() == 1) {
                                TouchPoint firstPoint = this.currentPoints.get(0);
                                this.linePaint.setStyle(Paint.Style.FILL);
                                this.canvas.drawCircle(firstPoint.x, firstPoint.y, this.linePaint.getStrokeWidth() / 2, this.linePaint);
                                this.invalidate();
                            } else if (this.currentPoints.size() == 2) {
                                this.currentPoints.get(1).computeControls(this.currentPoints.get(0), null);

                                this.drawSegment(this.currentPoints.get(0), this.currentPoints.get(1));
                            }

                            // The points go back to the pool for obtainPoint to reuse.
                            this.pointPool.addAll(this.currentPoints);
                            this.currentPoints.clear();
                            break;
                        }
                        default:
                            // Other actions are consumed without redrawing or touching the
                            // history.
                            return true;
                    }
                    this.invalidate();
                } catch (Exception ignored) {
                }

                break;
            }
            case "line": {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Shape modes set up shapePaint on press and draw on release; in between,
                        // onDraw previews from lastX, lastY to pointX, pointY.
                        this.shapePaint.setStrokeWidth(this.brushSize);
                        this.shapePaint.setColor(this.brushColor);
                        this.shapePaint.setPathEffect(null);
                        this.brushColor = this.nextColor(this.brushColor);
                        this.lastX = this.pointX;
                        this.lastY = this.pointY;
                    }
                    // A press reaches this case too, having no break above, and this case only
                    // breaks.
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        this.canvas.drawLine(this.lastX, this.lastY, this.pointX, this.pointY, this.shapePaint);
                        break;
                    }
                    default:
                        return true;
                }
                this.invalidate();

                break;
            }
            case "square": {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        this.shapePaint.setStrokeWidth(this.brushSize);
                        this.shapePaint.setColor(this.brushColor);
                        this.shapePaint.setPathEffect(null);
                        this.brushColor = this.nextColor(this.brushColor);
                        this.lastX = this.pointX;
                        this.lastY = this.pointY;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // pointX and pointY are replaced by the square's far corner, which both
                        // the preview and the commit then use.
                        this.mirrorPoint(this.pointX, this.pointY);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        this.mirrorPoint(this.pointX, this.pointY);
                        this.drawRectangle(this.canvas, this.shapePaint);
                        break;
                    }
                    default:
                        return true;
                }
                this.invalidate();

                break;
            }
            case "rectangle": {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        this.shapePaint.setStrokeWidth(this.brushSize);
                        this.shapePaint.setColor(this.brushColor);
                        this.shapePaint.setPathEffect(null);
                        this.brushColor = this.nextColor(this.brushColor);
                        this.lastX = this.pointX;
                        this.lastY = this.pointY;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        this.drawRectangle(this.canvas, this.shapePaint);
                        break;
                    }
                    default:
                        return true;
                }
                this.invalidate();

                break;
            }
            case "triangle": {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        this.shapePaint.setStrokeWidth(this.brushSize);
                        this.shapePaint.setPathEffect(null);
                        // The triangle spans two gestures. First press: colour chosen, count 1,
                        // press point anchored. First release: count 2, release point saved as
                        // firstX, first side drawn. Second press: count 3, with no new colour or
                        // anchor. Second release: count 4, the two remaining sides are drawn to
                        // the release point, and the count goes back to 0.
                        if (this.vertexCount == 0) {
                            this.brushColor = this.nextColor(this.brushColor);
                            this.shapePaint.setColor(this.brushColor);
                        }

                        if (++this.vertexCount == 1) {
                            this.lastX = this.pointX;
                            this.lastY = this.pointY;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        this.vertexCount++;
                        if (this.vertexCount < 3) {
                            this.firstX = this.pointX;
                            this.firstY = this.pointY;

                            this.canvas.drawLine(this.lastX, this.lastY, this.pointX, this.pointY, this.shapePaint);

                        } else if (this.vertexCount >= 3) {
                            this.canvas.drawLine(this.pointX, this.pointY, this.lastX, this.lastY, this.shapePaint);
                            this.canvas.drawLine(this.pointX, this.pointY, this.firstX, this.firstY, this.shapePaint);
                            this.vertexCount = 0;
                        }

                        break;
                    }
                    default:
                        return true;
                }
                this.invalidate();

                break;
            }
            case "circle": {
                float radius;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        this.shapePaint.setStrokeWidth(this.brushSize);
                        this.shapePaint.setColor(this.brushColor);
                        this.shapePaint.setPathEffect(null);
                        this.brushColor = this.nextColor(this.brushColor);

                        this.lastX = this.pointX;
                        this.lastY = this.pointY;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        radius = this.distance(this.lastX, this.lastY, this.pointX, this.pointY);
                        this.canvas.drawCircle(this.lastX, this.lastY, radius, this.shapePaint);
                        break;
                    }
                    default:
                        return true;
                }
                this.invalidate();

                break;
            }
            case "dotted_line": {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        this.shapePaint.setStrokeWidth(this.brushSize);
                        this.shapePaint.setColor(this.brushColor);
                        // Dashes as long as the brush size with gaps twice that: size 10 gives 10
                        // on, 20 off.
                        this.shapePaint.setPathEffect(new DashPathEffect(new float[] { this.brushSize, this.brushSize * 2 }, 0));
                        this.brushColor = this.nextColor(this.brushColor);
                        this.lastX = this.pointX;
                        this.lastY = this.pointY;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        this.canvas.drawLine(this.lastX, this.lastY, this.pointX, this.pointY, this.shapePaint);
                        break;
                    }
                    default:
                        return true;
                }
                this.invalidate();

                break;
            }
            case "air_brush": {
                // The airbrush reads the rewritten event, which is already in bitmap coordinates.
                x0 = event.getX();
                y0 = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        this.brushColor = this.nextColor(this.brushColor);
                        ShapeDrawable oval = this.brushDrawable;
                        // Centred at (brushSize, brushSize), the middle of the 2·brushSize square
                        // that drawAirDot gives as bounds, the gradient runs from clear at the
                        // centre to the colour at radius brushSize.
                        oval.getPaint().setShader(new RadialGradient(this.brushSize, this.brushSize, this.brushSize, Color.TRANSPARENT, this.brushColor, Shader.TileMode.CLAMP));
                        oval.getPaint().setAlpha(128);
                        this.lastX = x0;
                        this.lastY = y0;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float x2 = event.getX();
                        float y2 = event.getY();
                        dx = x2 - this.lastX;
                        dy = y2 - this.lastY;

                        // Dots are a tenth of the brush size apart, at least one pixel apart and
                        // at least two per move: a 50-pixel move with size 40 gives round(50 / 4)
                        // = 13 dots.
                        int steps = Math.round((float) Math.sqrt(dx * dx + dy * dy) / Math.max(this.brushSize / 10, 1));
                        if (steps < 2) {
                            steps = 2;
                        }

                        for (int i = 0; i < steps; i++) {
                            // i stops before steps, so the end point is left to the next move's
                            // first dot or to the release dot.
                            this.drawAirDot((int) (this.lastX + i * dx / steps), (int) (this.lastY + i * dy / steps));
                        }

                        this.lastX = x2;
                        this.lastY = y2;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        this.drawAirDot((int) event.getX(), (int) event.getY());
                        break;
                    }
                    default:
                        return true;
                }
                this.invalidate();

                break;
            }
            default: {
                switch (event.getAction()) {
                    // Freehand modes: the press sets up the paint for the mode and starts the
                    // path, moves extend it, and the release commits it to the bitmap.
                    case MotionEvent.ACTION_DOWN: {
                        this.brushColor = this.nextColor(this.brushColor);
                        switch (this.brushMode) {
                            case "fill_brush": {
                                this.shaderPaint.setStrokeWidth(this.brushSize);
                                // FILL style makes the traced outline come out as a solid shape.
                                this.shaderPaint.setStyle(Paint.Style.FILL);
                                this.shaderPaint.setColor(this.brushColor);
                                this.shaderPaint.setMaskFilter(null);
                                this.shaderPaint.setShader(null);
                                this.shaderPaint.setPathEffect(null);
                                break;
                            }
                            case "normal_brush": {
                                this.shaderPaint.setStrokeWidth(this.brushSize);
                                this.shaderPaint.setStyle(Paint.Style.STROKE);
                                this.shaderPaint.setColor(this.brushColor);
                                this.shaderPaint.setMaskFilter(null);
                                this.shaderPaint.setShader(null);
                                this.shaderPaint.setPathEffect(null);
                                break;
                            }
                            case "emboss_brush": {
                                this.shaderPaint.setStrokeWidth(this.brushSize);
                                this.shaderPaint.setStyle(Paint.Style.STROKE);
                                this.shaderPaint.setColor(this.brushColor);
                                this.shaderPaint.setMaskFilter(new EmbossMaskFilter(new float[] { 0.3f, 1f, 1f }, 0.3f, 2, 20));
                                this.shaderPaint.setShader(null);
                                this.shaderPaint.setPathEffect(null);
                                break;
                            }
                            case "dotted_pen_brush": {
                                this.shaderPaint.setStrokeWidth(this.brushSize);
                                this.shaderPaint.setStyle(Paint.Style.STROKE);
                                this.shaderPaint.setColor(this.brushColor);
                                this.shaderPaint.setPathEffect(new DashPathEffect(new float[] { this.brushSize, this.brushSize * 2 }, 0));
                                this.shaderPaint.setShader(null);
                                this.shaderPaint.setMaskFilter(null);
                                break;
                            }
                            case "rainbow_brush": {
                                this.shaderPaint.setStrokeWidth(this.brushSize);
                                this.shaderPaint.setStyle(Paint.Style.STROKE);
                                this.shaderPaint.setColor(this.brushColor);
                                int[] rainbowColorsArray = new int[]{Color.parseColor("#9400D3"),
                                        Color.parseColor("#4B0082"),
                                        Color.parseColor("#0000FF"),
                                        Color.parseColor("#00FF00"),
                                        Color.parseColor("#FFFF00"),
                                        Color.parseColor("#FF7F00"),
                                        Color.parseColor("#FF0000")};

                                // The gradient spans 90 units, and the 90-degree rotation makes it
                                // vary along x instead of y; MIRROR repeats it back and forth
                                // beyond that span.
                                Shader shader = new LinearGradient(0, 0, 0, 90, rainbowColorsArray, null, Shader.TileMode.MIRROR);
                                Matrix matrix = new Matrix();
                                matrix.setRotate(90);
                                shader.setLocalMatrix(matrix);

                                this.shaderPaint.setShader(shader);
                                this.shaderPaint.setPathEffect(null);
                                this.shaderPaint.setMaskFilter(null);
                                break;
                            }
                            case "gradient_brush": {
                                this.shaderPaint.setStrokeWidth(this.brushSize);
                                this.shaderPaint.setStyle(Paint.Style.STROKE);
                                this.shaderPaint.setColor(this.brushColor);
                                int[] surpriseMeColorsArray = new int[]{Color.parseColor("#a811da"), Color.WHITE, Color.WHITE, Color.parseColor("#20BDFF"), Color.WHITE, Color.WHITE, Color.parseColor("#F30060"), Color.WHITE, Color.WHITE, Color.parseColor("#C6CD01"), Color.WHITE, Color.WHITE, Color.parseColor("#0BE31A"), Color.WHITE, Color.WHITE};

                                Shader shader = new LinearGradient(0, 0, 0, 90, surpriseMeColorsArray, null, Shader.TileMode.MIRROR);
                                Matrix matrix = new Matrix();
                                matrix.setRotate(90);
                                shader.setLocalMatrix(matrix);

                                this.shaderPaint.setShader(shader);
                                this.shaderPaint.setPathEffect(null);
                                this.shaderPaint.setMaskFilter(null);
                                break;
                            }
                            case "glow_brush": {
                                this.glowPaint.setStrokeWidth(this.brushSize);
                                this.glowPaint.setColor(this.brushColor);
                                this.glowPaint.setStrokeCap(Paint.Cap.ROUND);
                                // Blur radius equals the brush size; a white core a quarter as
                                // wide is drawn over the blurred stroke.
                                this.glowPaint.setMaskFilter(new BlurMaskFilter(this.brushSize, BlurMaskFilter.Blur.NORMAL));
                                this.strokePaint.setStrokeWidth(this.getGlowRadiusSize());
                                this.strokePaint.setColor(Color.WHITE);
                                this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
                                break;
                            }
                            case "glow_inner_brush": {
                                this.glowPaint.setStrokeWidth(this.brushSize);
                                this.glowPaint.setColor(this.brushColor);
                                this.glowPaint.setStrokeCap(Paint.Cap.BUTT);
                                this.glowPaint.setMaskFilter(new BlurMaskFilter(this.brushSize, BlurMaskFilter.Blur.INNER));
                                this.strokePaint.setStrokeWidth(this.getGlowRadiusSize());
                                this.strokePaint.setColor(Color.WHITE);
                                this.strokePaint.setStrokeCap(Paint.Cap.BUTT);
                                break;
                            }
                            case "transparent_brush": {
                                this.glowPaint.setStrokeWidth(this.brushSize);
                                this.glowPaint.setColor(this.brushColor);
                                this.glowPaint.setStrokeCap(Paint.Cap.SQUARE);
                                this.glowPaint.setMaskFilter(new BlurMaskFilter(this.brushSize, BlurMaskFilter.Blur.INNER));
                                this.strokePaint.setStrokeWidth(this.getGlowRadiusSize());
                                // A transparent core adds nothing over the blur, leaving only the
                                // blurred stroke.
                                this.strokePaint.setColor(Color.TRANSPARENT);
                                this.strokePaint.setStrokeCap(Paint.Cap.SQUARE);
                                break;
                            }
                            case "eraser": {
                                // Under the CLEAR mode set in the constructor the colour has no
                                // effect; covered pixels become transparent.
                                this.eraserPaint.setStrokeWidth(this.eraserSize);
                                this.eraserPaint.setColor(Color.BLACK);
                                break;
                            }
                            default:
                                break;
                        }
                        this.lastX = this.pointX;
                        this.lastY = this.pointY;
                        this.path.reset();
                        this.path.moveTo(this.lastX, this.lastY);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Moves under 4 pixels on both axes are ignored, which also thins out the
                        // samples.
                        dx = Math.abs(this.pointX - this.lastX);
                        dy = Math.abs(this.pointY - this.lastY);
                        if ((dx >= 4) || (dy >= 4)) {
                            // The previous point is the control and the midpoint is the end, so
                            // the path passes through midpoints and rounds the corners between
                            // samples.
                            path.quadTo(this.lastX, this.lastY, (this.pointX + this.lastX) / 2, (this.pointY + this.lastY) / 2);
                            this.lastX = this.pointX;
                            this.lastY = this.pointY;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Carries the path from its last midpoint on to the last accepted point.
                        this.path.lineTo(this.lastX, this.lastY);

                        switch (brushMode) {
                            case "fill_brush":
                            case "normal_brush":
                            case "emboss_brush":
                            case "gradient_brush":
                            case "rainbow_brush":
                            case "dotted_pen_brush": {
                                this.canvas.drawPath(this.path, this.shaderPaint);
                                break;
                            }
                            case "glow_brush":
                            case "glow_inner_brush":
                            case "transparent_brush": {
                                this.canvas.drawPath(this.path, this.glowPaint);
                                this.canvas.drawPath(this.path, this.strokePaint);
                                break;
                            }
                            case "eraser": {
                                this.canvas.drawPath(this.path, this.eraserPaint);
                                break;
                            }
                            default:
                                break;
                        }

                        // Reset so onDraw's preview shows nothing once the stroke is in the
                        // bitmap.
                        this.path.reset();
                        break;
                    }
                    default:
                        return true;
                }
                this.invalidate();

                break;
            }
        }

        // Each press that gets this far pushes a snapshot, and failures are swallowed so drawing
        // goes on.
        if (action == MotionEvent.ACTION_DOWN) {
            try {
                this.pushHistory();
            } catch (Exception ignored) {
            }
        }

        return true;
    }

    /**
     * Core width of the glow brushes: a quarter of the brush size.
     */
    private float getGlowRadiusSize() {
        return this.brushSize / 4;
    }

    /**
     * Adds a marker point and draws once enough points exist. A segment is drawn only when the
     * point after its end is known, because the end's in-control depends on both neighbours.
     * Widths stored on points are speeds that computeWidth later maps.
     */
    public void addPoint(TouchPoint point) {
        this.currentPoints.add(point);

        if (this.currentPoints.size() == 1) {
            // Prime the queue
            TouchPoint lastPoint;
            int pointPoolSize = this.pointPool.size();
            float width = 0;

            // A stroke's first speed comes from the last pooled point, halved, and is 0 when the
            // pool is empty.
            if (pointPoolSize > 0) {
                lastPoint = this.pointPool.get(pointPoolSize - 1);
                width = lastPoint.speedTo(point) / 2;
            }

            point.width = width;

            this.linePaint.setStrokeWidth(computeWidth(point.width));
        } else if (this.currentPoints.size() == 2) {
            // Waiting for the control point just means setting the width
            TouchPoint lastPoint =  this.currentPoints.get(0);

            // The first point's speed gains half the second point's, and its out-control is aimed
            // toward the second point.
            point.width = lastPoint.speedTo(point);
            lastPoint.width += point.width / 2;
            lastPoint.computeControls(null, point);
            this.linePaint.setStrokeWidth(computeWidth(lastPoint.width));
        } else if (this.currentPoints.size() == 3) {
            TouchPoint firstPoint = this.currentPoints.get(0);
            TouchPoint secondPoint = this.currentPoints.get(1);
            // With both neighbours known, the middle point gets its controls and the first segment
            // is drawn; the oldest point then goes to the pool, leaving two.
            secondPoint.computeControls(firstPoint, point);
            point.width = secondPoint.speedTo(point);

            this.drawSegment(firstPoint, secondPoint);

            this.pointPool.add(this.currentPoints.remove(0));
        }
    }

    /**
     * Turns the drag into a square in the drag's quadrant: press (100, 100) and finger (130, 80)
     * give side max(30, 20) = 30, so the far corner becomes (130, 70).
     */
    public void mirrorPoint(float x, float y) {
        float squarePoint = Math.max(Math.abs(this.lastX - x), Math.abs(this.lastY - y));
        // Based on which quadrant we moved, square needs to be drawn in a different quadrant
        this.pointX = (this.lastX - x) < 0 ? this.lastX + squarePoint : this.lastX - squarePoint;

        this.pointY = (this.lastY - y) < 0 ? this.lastY + squarePoint : this.lastY - squarePoint;
    }

    /**
     * Straight-line distance; the order of the two points does not matter.
     */
    public float distance(float endX, float endY, float startX, float startY) {
        return (float) Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2));
    }

    /**
     * Accepts the press and current points in any order by sorting their coordinates into corners.
     */
    public final void drawRectangle(Canvas canvas, Paint paint) {
        float right = Math.max(this.lastX, this.pointX);
        float left = Math.min(this.lastX, this.pointX);
        float bottom = Math.max(this.lastY, this.pointY);
        float top = Math.min(this.lastY, this.pointY);

        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * Bounds form a 2·brushSize square centred on (x, y), with brushSize truncated to an int.
     */
    public final void drawAirDot(int x, int y) {
        ShapeDrawable brush = this.brushDrawable;

        brush.setBounds(x - (int) this.brushSize, y - (int) this.brushSize, x + (int) this.brushSize, y + (int) this.brushSize);
        brush.draw(this.canvas);
    }

    public float getDensity() {
        return this.density;
    }

    public float getDrawingTranslationX() {
        return this.drawingTranslationX;
    }

    public float getDrawingTranslationY() {
        return this.drawingTranslationY;
    }

    /**
     * Picks a random entry of the string array resource; nextColor parses it with
     * Color.parseColor, which throws on a string it can't parse.
     */
    public String getRandomBrushColor() {
        String[] colorsArray = this.getResources().getStringArray(R.array.random_brush_colors);
        return colorsArray[new Random().nextInt(colorsArray.length)];
    }

    public float getScaleFactor() {
        return this.scaleFactor;
    }

    public float getSmoothingRatio() {
        return this.smoothingRatio;
    }

    /**
     * Returns a new bitmap of the same size and config holding the drawing over the background
     * colour, or over transparency when asked; returns null if no bitmap exists yet.
     */
    public Bitmap copyBitmap(boolean transparent) {
        Bitmap bitmap = this.bitmap;
        Bitmap result = null;
        if (bitmap != null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        }

        if (result != null) {
            Canvas canvas = new Canvas(result);

            if (!transparent) {
                canvas.drawColor(this.drawingBackground);
            }

            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        return result;
    }

    /**
     * Wraps a bitmap made from the full drawing as a snapshot, without touching the history.
     */
    public final BitmapSnapshot createSnapshot() {
        Bitmap copiedBitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());

        return new BitmapSnapshot(copiedBitmap);
    }

    /**
     * Starts a fill only on press. Coordinates are already in bitmap space, the fill colour is the
     * next brush colour, and the target is the pressed pixel's current colour.
     */
    public final void fillAt(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.brushColor = this.nextColor(this.brushColor);
            this.fillPoint.x = (int) x;
            this.fillPoint.y = (int) y;

            int color = this.bitmap.getPixel(this.fillPoint.x, this.fillPoint.y);

            FillTask fillTask = new FillTask(this.bitmap, this.fillPoint, color, this.brushColor);
            // The fill runs off the UI thread on this same bitmap, and the view redraws when it
            // finishes.
            fillTask.execute();
        }
    }

    /**
     * Needs bitmapWidth and bitmapHeight set when no bitmap exists yet; any failure is swallowed.
     */
    public void loadBitmap(Bitmap bmp) {
        try {
            if (this.bitmap == null) {
                this.bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(this.bitmap);
                this.invalidate();
            }

            // The history is pushed before the image is drawn, so undo returns to the state before
            // loading.
            this.pushHistory();

            Matrix matrix = new Matrix();
            // Fits the image whole and centred: 200×100 into 1000×1000 scales by 5 to 1000×500 and
            // sits 250 pixels down.
            matrix.setRectToRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), new RectF(0, 0, this.canvas.getWidth(), this.canvas.getHeight()), Matrix.ScaleToFit.CENTER);
            this.canvas.drawBitmap(bmp, matrix, bitmapPaint);
            this.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the colour unless random colours are on.
     */
    public final int nextColor(int previous) {
        return this.randomBrushColor ? Color.parseColor(this.getRandomBrushColor()) : previous;
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        try {
            // The bitmap is made only at the first size; later size changes keep it as it is and
            // only rebuild the canvas over it.
            if (this.bitmap == null) {
                this.bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            }

            this.canvas = new Canvas(this.bitmap);
            this.canvas.setBitmap(this.bitmap);
        } catch (Exception ignored) {
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBrushColor(int color) {
        this.brushColor = color;
    }

    public void setBrushMode(String mode) {
        this.brushMode = mode;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public void setDrawingBackground(int drawingBackground) {
        this.drawingBackground = drawingBackground;
    }

    /**
     * Called on every frame of animateToFit's animation; invalidating redraws the new position.
     */
    public void setDrawingTranslationX(float drawingTranslationX) {
        this.drawingTranslationX = drawingTranslationX;

        this.invalidate();
    }

    public void setDrawingTranslationY(float drawingTranslationY) {
        this.drawingTranslationY = drawingTranslationY;

        this.invalidate();
    }

    public void setEraserSize(float eraserSize) {
        this.eraserSize = eraserSize;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMaxStrokeWidth(float width) {
        // dp to pixels: 5 dp at a display density of 2 gives 10 pixels.
        this.maxStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, this.getResources().getDisplayMetrics());
    }

    public void setMinStrokeWidth(float width) {
        this.minStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, this.getResources().getDisplayMetrics());
    }

    public void setRandomBrushColor(boolean randomBrushColor) {
        this.randomBrushColor = randomBrushColor;
    }

    /**
     * Also driven by animateToFit's animation, so it must keep invalidating.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;

        this.invalidate();
    }

    public void setSlateActivity(MainActivity mainActivity) {
    }

    public void setSmoothingRatio(float smoothingRatio) {
        // Clamped to 0..1: 1.3 becomes 1 and −0.2 becomes 0.
        this.smoothingRatio = Math.max(Math.min(smoothingRatio, 1), 0);
    }

    /*
    A touch point, with extra details for handling approximation
     */
    public class TouchPoint {
        public float x, y;
        public long time;
        /**
         * Holds a speed rather than a width; computeWidth maps it to a width.
         */
        public float width;
        /**
         * Bézier control points before and after this point; they equal the point until
         * computeControls moves them.
         */
        public float inControlX;
        public float inControlY;
        public float outControlX;
        public float outControlY;

        public TouchPoint(float x0, float y0, long time) {
            this.x = x0;
            this.y = y0;
            this.time = time;
            this.width = 0;
            this.inControlX = x0;
            this.inControlY = y0;
            this.outControlX = x0;
            this.outControlY = y0;
        }

        public float distanceTo(TouchPoint other) {
            float dx = other.x - this.x;
            float dy = other.y - this.y;

            return (float) Math.sqrt((dx * dx) + (dy * dy));
        }

        /**
         * Sets the control points from whichever neighbours are given; with neither it changes
         * nothing.
         */
        public void computeControls(TouchPoint prev, TouchPoint next) {
            if ((prev == null) && (next == null)) {
                return;
            }

            float smoothingRatio = BrushView.this.getSmoothingRatio();

            float dx, dy;
            if (prev == null) {
                // With one neighbour, the control goes smoothingRatio / 2 of the way toward it: at
                // 0.75 and a neighbour 40 pixels away, it sits 15 pixels from the point.
                this.outControlX = this.x + (smoothingRatio * (next.x - this.x) / 2);
                this.outControlY = this.y + (smoothingRatio * (next.y - this.y) / 2);
            } else if (next == null) {
                this.inControlX = this.x + (smoothingRatio * (prev.x - this.x) / 2);
                this.inControlY = this.y + (smoothingRatio * (prev.y - this.y) / 2);
            } else {
                // With both neighbours, start from the midpoints of the two edges, take the point
                // between them at prevDistance / (prevDistance + nextDistance), then shift both so
                // that point lands on this one. At smoothingRatio 1 the controls are the shifted
                // midpoints; at 0 both fall onto this point.
                this.inControlX = (prev.x + this.x) / 2;
                this.inControlY = (prev.y + this.y) / 2;
                this.outControlX = (this.x + next.x) / 2;
                this.outControlY = (this.y + next.y) / 2;

                float prevDistance = this.distanceTo(prev);
                float nextDistance = this.distanceTo(next);

                float ratio = prevDistance / (nextDistance + prevDistance);
                float x = this.inControlX + (ratio * (this.outControlX - this.inControlX));
                float y = this.inControlY + (ratio * (this.outControlY - this.inControlY));
                dx = this.x - x;
                dy = this.y - y;

                this.inControlX = (1 - smoothingRatio) * (x - this.inControlX) + dx + this.inControlX;
                this.inControlY = (1 - smoothingRatio) * (y - this.inControlY) + dy + this.inControlY;

                this.outControlX = (1 - smoothingRatio) * (x - this.outControlX) + dx + this.outControlX;
                this.outControlY = (1 - smoothingRatio) * (y - this.outControlY) + dy + this.outControlY;
            }
        }

        /**
         * Distance per millisecond times 1000, over the density, gives inches per second: 80
         * pixels in 20 ms at 400 dpi gives 80000 / 8000 = 10.
         */
        public float speedTo(TouchPoint other) {
            float distance = this.distanceTo(other) * 1000;
            float elapsed = Math.abs(other.time - this.time);

            return distance / (BrushView.this.getDensity() * elapsed);
        }
    }

    /**
     * Fills the region of pixels matching targetColor that connects to the seed. It works on an
     * int array of the pixels and writes the array back to the bitmap in one call at the end.
     */
    public class FillTask extends AsyncTask<Void, Integer, Void> {
        public Bitmap bitmap;
        public int fillColor;
        public Point seed;
        public int targetColor;

        public FillTask(Bitmap image, Point start, int target, int fill) {
            this.bitmap = image;
            this.seed = start;
            this.fillColor = fill;
            this.targetColor = target;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the UI thread after the fill so the view shows the result.
            BrushView.this.invalidate();
        }

        @Override
        public void onPreExecute() {
        }

        @SuppressWarnings("unused")
        @Override
        public void onProgressUpdate(Integer... values) {
        }

        // Scanline flood fill
        @Override
        public Void doInBackground(Void... params) {
            Bitmap bitmap = this.bitmap;
            Point point = this.seed;

            int bitmapTarget = this.targetColor;
            int fillColor = this.fillColor;

            // Equal target and fill colours return at once, because filled pixels would still
            // match and the loop would never end.
            if (bitmapTarget != fillColor) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // All pixels row by row, so pixel (x, y) is at index y × width + x.
                int[] pixels = new int[width * height];

                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                LinkedList<Point> queue = new LinkedList<Point>();
                queue.add(point);

                // A point can be queued more than once; the check on dequeue skips points already
                // filled.
                while (queue.size() > 0) {
                    Point currentPoint = queue.poll();

                    if (pixels[(currentPoint.y * width) + currentPoint.x] == bitmapTarget) {
                        // The east scan starts one pixel right of the point, because the west scan
                        // below covers the point itself.
                        Point eastPoint = new Point(currentPoint.x + 1, currentPoint.y);

                        // Fills westward from the seed along the row, queuing any matching pixel
                        // directly above or below, down to x 0.
                        while (currentPoint.x >= 0 && pixels[(currentPoint.y * width) + currentPoint.x] == bitmapTarget) {
                            pixels[(currentPoint.y * width) + currentPoint.x] = fillColor;

                            if (currentPoint.y > 0 && (pixels[((currentPoint.y - 1) * width) + currentPoint.x] == bitmapTarget)) {
                                queue.add(new Point(currentPoint.x, currentPoint.y - 1));
                            }

                            if (currentPoint.y < (height - 1) && (pixels[((currentPoint.y + 1) * width) + currentPoint.x] == bitmapTarget)) {
                                queue.add(new Point(currentPoint.x, currentPoint.y + 1));
                            }
                            // Moves the dequeued Point itself, which for the first item is the
                            // view's fillPoint.
                            currentPoint.x--;
                        }

                        while (eastPoint.x < width && pixels[(eastPoint.y * width) + eastPoint.x] == bitmapTarget) {
                            pixels[(eastPoint.y * width) + eastPoint.x] = fillColor;

                            if (eastPoint.y > 0 && pixels[((eastPoint.y - 1) * width) + eastPoint.x] == bitmapTarget) {
                                queue.add(new Point(eastPoint.x, eastPoint.y - 1));
                            }

                            if (eastPoint.y < (height - 1) && pixels[((eastPoint.y + 1) * width) + eastPoint.x] == bitmapTarget) {
                                queue.add(new Point(eastPoint.x, eastPoint.y + 1));
                            }
                            eastPoint.x++;
                        }
                    }
                }

                // A single write-back of every pixel once the queue is empty.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }

            return null;
        }
    }
}
