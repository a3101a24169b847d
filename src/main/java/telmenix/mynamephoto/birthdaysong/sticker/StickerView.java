/*
 * One sticker per view. placeBitmap fits the bitmap once the view has a size, and from then on
 * mMatrix alone positions it for drawing, corners and hit tests, so what is drawn and what is
 * touched always agree. ACTION_DOWN chooses the gesture. The delete corner reports onDeleteClick,
 * and the scale corner starts scale-and-rotate about the sticker's centre. The body starts a drag
 * and reports onTop and, outside edit mode, onEdit. ACTION_MOVE changes the matrix and redraws,
 * and edit mode changes only through setInEdit.
 */
package telmenix.mynamephoto.birthdaysong.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Covers its whole parent and draws one sticker bitmap through a Matrix. In edit mode it also
 * draws a frame around the bitmap, a delete corner at its top-left and a scale/rotate corner at
 * its bottom-right. A touch that hits neither the sticker nor a corner is not consumed, so it
 * reaches the views below.
 */
public class StickerView extends View {

    /**
     * Radius of both corners, in dp. It is the drawn size and the touch area.
     */
    private static final float CORNER_RADIUS_DP = 15;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    private Bitmap mBitmap;
    private Matrix mMatrix = new Matrix();
    /**
     * True once the initial fit is applied, so later draws and size changes don't undo the user's
     * moves.
     */
    private boolean mPlaced;
    private boolean mInEdit;
    private OperationListener mListener;

    /**
     * The gesture chosen on ACTION_DOWN; it lasts until UP or CANCEL.
     */
    private int mMode = MODE_NONE;
    private float mLastX, mLastY;
    /**
     * The pivot for scale and rotate, fixed on ACTION_DOWN so the sticker turns about one point
     * for the whole gesture.
     */
    private float mCenterX, mCenterY;
    /**
     * Distance and angle from the pivot at the previous move; each move applies only the change
     * since then.
     */
    private float mLastDistance, mLastAngle;

    /**
     * Corner radius in pixels: 15 dp on a screen of density 2 is 30 px.
     */
    private float mRadius;
    private Paint mBitmapPaint, mFramePaint, mDeletePaint, mScalePaint, mMarkPaint;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = CORNER_RADIUS_DP * density;

        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(Color.WHITE);

        mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDeletePaint.setStyle(Paint.Style.FILL);
        mDeletePaint.setColor(Color.RED);

        mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScalePaint.setStyle(Paint.Style.FILL);
        mScalePaint.setColor(Color.BLUE);

        mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(2 * density);
        mMarkPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the bitmap to show. It is centred in the view, and scaled down to fit if it is larger
     * than the view. While the view has no size yet, this waits for onSizeChanged.
     */
    public void SetStickBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Resetting the matrix and clearing mPlaced makes a new bitmap start from the fitted
        // position, dropping any earlier moves.
        mMatrix.reset();
        mPlaced = false;
        placeBitmap();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    private void placeBitmap() {
        int w = getWidth();
        int h = getHeight();
        if (mPlaced || mBitmap == null || w <= 0 || h <= 0) {
            return;
        }
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        // min with 1 only ever shrinks: a 2000x1000 bitmap in a 1000x1000 view gets 0.5 and
        // becomes 1000x500, while a 200x100 one stays at scale 1.
        float scale = Math.min(1f, Math.min(w / bw, h / bh));
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Translated after scaling, so the offsets use the scaled size: 0 across and (1000 - 500)
        // / 2 = 250 down in that example.
        mMatrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
        mPlaced = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap();
    }

    /**
     * The bitmap's four corners after the matrix: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        float[] pts = {0, 0, bw, 0, bw, bh, 0, bh};
        // mapPoints includes rotation, so after a turn the corners are not axis-aligned and may
        // lie outside the view.
        mMatrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        placeBitmap();
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);

        if (!mInEdit) {
            return;
        }
        float[] p = corners();
        // A path through the four mapped corners, not a rect, so the frame turns with the sticker.
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        path.lineTo(p[2], p[3]);
        path.lineTo(p[4], p[5]);
        path.lineTo(p[6], p[7]);
        path.close();
        canvas.drawPath(path, mFramePaint);

        // Delete corner: a red circle with a cross.
        float d = mRadius / 2f;
        canvas.drawCircle(p[0], p[1], mRadius, mDeletePaint);
        // Each stroke reaches d, half the radius, either way from the corner, so the cross stays
        // inside the circle.
        canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, mMarkPaint);
        canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, mMarkPaint);

        // Scale/rotate corner: a blue circle with a diagonal arrow.
        canvas.drawCircle(p[4], p[5], mRadius, mScalePaint);
        canvas.drawLine(p[4] - d, p[5] - d, p[4] + d, p[5] + d, mMarkPaint);
        // These two short strokes from the lower-right end form the arrowhead.
        canvas.drawLine(p[4] + d, p[5] + d, p[4], p[5] + d, mMarkPaint);
        canvas.drawLine(p[4] + d, p[5] + d, p[4] + d, p[5], mMarkPaint);
    }

    private boolean isNear(float x, float y, float px, float py) {
        float dx = x - px;
        float dy = y - py;
        // Comparing squared distances avoids a square root; the hit area is the whole circle,
        // including the part outside the bitmap.
        return dx * dx + dy * dy <= mRadius * mRadius;
    }

    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        // Mapping the touch back into bitmap pixels makes the test follow rotation and scale, not
        // a bounding box.
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[0] <= mBitmap.getWidth() && pt[1] >= 0 && pt[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the body, so a touch over both goes to the corner, and
                // delete wins over scale.
                mMode = MODE_NONE;
                float[] p = corners();
                if (mInEdit && isNear(x, y, p[0], p[1])) {
                    if (mListener != null) {
                        mListener.onDeleteClick();
                    }
                    // The mode stays MODE_NONE, so the rest of this gesture is consumed without
                    // moving anything.
                    return true;
                }
                if (mInEdit && isNear(x, y, p[4], p[5])) {
                    // The centre is the midpoint of the diagonal from top-left to bottom-right.
                    mCenterX = (p[0] + p[4]) / 2f;
                    mCenterY = (p[1] + p[5]) / 2f;
                    mLastDistance = distance(x, y);
                    mLastAngle = angle(x, y);
                    mMode = MODE_SCALE_ROTATE;
                    return true;
                }
                if (isOnBitmap(x, y)) {
                    if (mListener != null) {
                        // onTop comes on every touch of the body; onEdit only while this sticker
                        // is not in edit mode.
                        mListener.onTop(this);
                        if (!mInEdit) {
                            mListener.onEdit(this);
                        }
                    }
                    mLastX = x;
                    mLastY = y;
                    mMode = MODE_DRAG;
                    return true;
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    // postTranslate moves in view pixels after any rotation or scale, so the
                    // sticker follows the finger exactly.
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                } else if (mMode == MODE_SCALE_ROTATE) {
                    float dist = distance(x, y);
                    float ang = angle(x, y);
                    // Too close to the centre to give a usable ratio or angle.
                    if (dist > 1f) {
                        if (mLastDistance > 1f) {
                            // A ratio of distances: moving the corner from 100 px to 150 px from
                            // the centre scales by 1.5.
                            float scale = dist / mLastDistance;
                            mMatrix.postScale(scale, scale, mCenterX, mCenterY);
                            // Both steps pivot on the fixed centre, which therefore stays put;
                            // going from 30 to 45 degrees turns by 15. Crossing from 180 to -180
                            // gives about -360 plus the change, which is the same turn.
                            mMatrix.postRotate(ang - mLastAngle, mCenterX, mCenterY);
                            invalidate();
                        }
                        // Stored even when the previous distance was too small, so scaling resumes
                        // from this point.
                        mLastDistance = dist;
                        mLastAngle = ang;
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;
        }
        // Other actions, such as a second finger going down, are consumed and ignored.
        return true;
    }

    private float distance(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float angle(float x, float y) {
        // atan2 with y first gives -180 to 180 degrees, clockwise positive on screen since y grows
        // downward.
        return (float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
    }
}
