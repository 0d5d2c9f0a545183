/*
 * Lets the user frame part of a picture inside a centred square and cut that square out.
 * setZoomImageVIew decodes the picture downsampled and requests layout. Each layout recomputes the
 * square, and when its side changes the image matrix is reset so the picture just covers it.
 * Touches pan with the centroid of the fingers and pinches scale between one and four times that
 * fit; after each change fixBounds moves the picture back over the square. The overlay child draws
 * the shade and border from the same frame rectangle, and clip() renders the image view and crops
 * that rectangle.
 */
package efc.net.efcspace.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import efc.net.efcspace.R;

import java.io.InputStream;

/**
 * 头像裁剪: the picture can be pinched and dragged under a square frame; clip() returns the part
 * inside the frame. The picture always covers the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private ImageView imageView;
    private Bitmap bitmap;
    /**
     * The one transform of the image view. Every gesture posts onto it, and layout or fixBounds
     * pushes it back with setImageMatrix.
     */
    private Matrix matrix = new Matrix();
    /**
     * Scratch buffer for reading the current scale out of the matrix.
     */
    private float[] values = new float[9];
    private RectF frame = new RectF(); // 裁剪框
    private int padding;                // 裁剪框左右边距
    /**
     * Set at each fit: minScale is the cover scale and maxScale is four times it.
     */
    private float minScale, maxScale;
    /**
     * The side the current fit was made for. Zero forces a refit at the next layout.
     */
    private float initSide;             // 初始化时的裁剪框边长
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * Pointer count of the previous event, used to re-anchor the drag when fingers are added or
     * lifted.
     */
    private int lastPointerCount;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = dp(20);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image so that the shade and the frame draw on top of it.
        addView(new BorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                float factor = detector.getScaleFactor();
                // Clamps the factor so the new scale lands exactly on a limit. For example, at
                // scale 2 with minScale 1.5, a factor of 0.5 becomes 1.5 / 2 = 0.75.
                if (scale * factor < minScale) {
                    factor = minScale / scale;
                } else if (scale * factor > maxScale) {
                    factor = maxScale / scale;
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus point can pull an edge inside the frame, so the bounds
                // are fixed after every step.
                fixBounds();
                return true;
            }
        });
    }

    // 加载图片 (content:// or file://)
    public void setZoomImageVIew(Uri uri) {
        // A failed decode leaves bitmap null. That clears the image, and onTouchEvent then ignores
        // touches.
        bitmap = decode(uri);
        imageView.setImageBitmap(bitmap);
        if (bitmap != null) {
            // Zeroing initSide makes the next onLayout refit the new picture even when the frame
            // side has not changed.
            initSide = 0;
            requestLayout();
        }
    }

    // 返回裁剪框内的图片
    public Bitmap clip() {
        // Draws the image view at the full layout size, then crops the frame. The int casts
        // truncate the frame edges to whole pixels. Before the first layout the width is 0, and
        // createBitmap throws.
        Bitmap all = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(all));
        return Bitmap.createBitmap(all, (int) frame.left, (int) frame.top, (int) frame.width(), (int) frame.height());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A centred square inset by padding from the shorter side. For example, a 1080x1920 view
        // with 60 px padding gives side 960 at left 60, top 480.
        float side = Math.min(getWidth(), getHeight()) - 2 * padding;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        frame.set(left, top, left + side, top + side);
        if (bitmap != null && side > 0 && side != initSide) {
            initSide = side;
            // 初始缩放 (新图片或尺寸变化): 图片刚好盖住裁剪框, 居中
            float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            minScale = scale;
            maxScale = scale * 4;
            matrix.reset();
            matrix.postScale(scale, scale);
            // The picture is centred on the whole view, which is also the centre of the frame, so
            // the cover scale covers the frame on both axes.
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                    (getHeight() - bitmap.getHeight() * scale) / 2f);
            imageView.setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The detector sees every event first, and the drag below still runs on the same event. A
        // pinch therefore also pans by the motion of the centroid.
        scaleDetector.onTouchEvent(event);
        // 拖动: 跟随所有手指的中心点
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // The centroid jumps when the finger count changes. Re-anchoring here stops that jump from
        // turning into a sudden pan.
        if (count != lastPointerCount) {
            lastPointerCount = count;
            lastX = x;
            lastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                fixBounds();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the count makes the next gesture re-anchor on its first event, even
                // with the same number of fingers.
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    // 图片不能离开裁剪框
    private void fixBounds() {
        // Maps the bitmap bounds through the matrix to get the rectangle the picture covers on
        // screen.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Only one side per axis needs correcting. The scale never drops below the cover scale, so
        // the picture is never smaller than the frame, and both sides cannot fall short at once.
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        // For example, a picture whose left edge sits 30 px inside the frame is moved 30 px to the
        // left.
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }

    // 大图按屏幕宽度缩小采样
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, which is why the stream is opened a
            // second time for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int reqSize = getResources().getDisplayMetrics().widthPixels;
            int sample = 1;
            // Doubles the sample while the halved shorter side still reaches the screen width. For
            // example, a 4000 px shorter side on a 1080 px wide screen gives sample 2 (2000 px);
            // it stops there because 4000 / 4 = 1000 < 1080.
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= reqSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // 裁剪框: 框外变暗, 框线白色
    private class BorderView extends View {

        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BorderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.view_clip_shade));
            // Four rectangles shade the areas above, below, left and right of the frame without
            // overlapping, so the frame itself stays clear.
            canvas.drawRect(0, 0, w, frame.top, paint);
            canvas.drawRect(0, frame.bottom, w, h, paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the frame edge, so half its width lies inside the cropped
            // area.
            paint.setStrokeWidth(dp(1));
            paint.setColor(ContextCompat.getColor(getContext(), R.color.view_clip_border));
            canvas.drawRect(frame, paint);
        }
    }
}
