/*
 * Draws the view's image as a centre-cropped disc inside a border ring, or inside only the top
 * half of the ring in arc mode. Each image setter turns its input into a bitmap stored in image.
 * initShader then rebuilds a clamped BitmapShader, both paints and both radii from the current
 * size and border width, and updateShaderMatrix scales and shifts the bitmap into the inner
 * bounds. onDraw only reads the state these leave behind. The superclass constructor can call the
 * overridden setters before this class's fields are initialised, so initShader defers itself
 * through pendingSetup until the constructor sets initialized.
 */
package com.netease.cc.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.ccrecordlive.R;

public class CircleImageView extends ImageView {

    /**
     * The only scale type this view supports: setScaleType throws for every other value, and
     * getScaleType always reports this one.
     */
    private static final ScaleType scaleType = ScaleType.CENTER_CROP;

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Area inside the border, from borderWidth to the size minus borderWidth on each axis; the
     * shader matrix fits the bitmap into it.
     */
    private final RectF innerBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * The shader having the bitmap, for the color of the filled ball
     */
    private BitmapShader shader;
    /**
     * The bitmap as the content of the shape
     */
    private Bitmap image;
    /**
     * Radius of the border circle, measured to the middle of the stroke; innerRadius is the radius
     * of the image disc.
     */
    private float outerRadius;
    private float innerRadius;
    private int imageWidth;
    private int imageHeight;
    /**
     * Square around the border circle, recomputed on every draw in arc mode.
     */
    private RectF arcBounds = new RectF();

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    private boolean filled = false;
    private boolean arcMode = false;

    /**
     * initialized is still false while the superclass constructor runs, because it is set only at
     * the end of this constructor. pendingSetup records that an image setter asked for setup
     * during that time.
     */
    private boolean initialized;
    private boolean pendingSetup;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Goes to the superclass directly, because this class's own setScaleType only validates
        // its argument and applies nothing.
        super.setScaleType(scaleType);

        // Border width, colour, filled and arc mode come from the CircleImageView styleable at
        // indices 3, 0, 1 and 2; each keeps its field default when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(3, borderWidth);
        borderColor = a.getColor(0, borderColor);
        filled = a.getBoolean(1, filled);
        arcMode = a.getBoolean(2, arcMode);
        a.recycle();

        initialized = true;

        // Runs the setup that was skipped while the superclass constructor set the image; the
        // paints exist by this point.
        if (pendingSetup) {
            initShader();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * <b>Note:</b><br>
     * Only {@link android.widget.ImageView.ScaleType#CENTER_CROP} is supported
     *
     * @param scaleType {@link android.widget.ImageView.ScaleType}
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != CircleImageView.scaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        // Arc mode strokes only the upper half of the ring: the sweep starts at 180 degrees and
        // runs 180 degrees through the top, without joining the centre.
        if (arcMode) {
            arcBounds.set((getWidth() / 2) - outerRadius,
                    (getHeight() / 2) - outerRadius,
                    (getWidth() / 2) + outerRadius,
                    (getHeight() / 2) + outerRadius);

            canvas.drawArc(arcBounds, 180, 180, false, borderPaint);
        } else {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, borderPaint);
        }


        // Drawn after the border with the bitmap shader; the disc shows the image only once
        // initShader has put a shader on fillPaint.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, fillPaint);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and the shader matrix depend on the view size, so every size change rebuilds
        // them.
        initShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // A colour change leaves the geometry alone, so only the paint is updated and the view
        // redrawn, with no full setup.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // Width affects both radii and the matrix offset, so the full setup runs again.
        initShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        image = bitmap;
        initShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        image = drawableToBitmap(drawable);
        initShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads back the drawable the superclass resolved from the resource id.
        image = drawableToBitmap(getDrawable());
        initShader();
    }

    /**
     * Returns a BitmapDrawable's own bitmap, a 1 by 1 bitmap for a ColorDrawable, and otherwise a
     * bitmap at the intrinsic size with each side raised to at least 1, since a drawable without
     * an intrinsic size reports -1. Returns null for null input or when allocation runs out of
     * memory, in which case initShader does nothing.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void initShader() {
        if (!initialized) {
            pendingSetup = true;
            return;
        }
        // With no bitmap, the previous shader, paints and radii are left as they were.
        if (image == null) {
            return;
        }

        shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        fillPaint.setAntiAlias(true);
        fillPaint.setShader(shader);

        if (filled) {
            borderPaint.setStyle(Paint.Style.FILL);
        } else {
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        imageHeight = image.getHeight();
        imageWidth = image.getWidth();

        viewBounds.set(0, 0, getWidth(), getHeight());
        // For a 100 by 80 view with a 4 pixel border, outerRadius is min(76/2, 96/2) = 38, so the
        // stroke spans radii 36 to 40. innerBounds is 92 by 72, so innerRadius is min(36, 46) = 36
        // and the disc meets the stroke's inner edge.
        outerRadius = Math.min((viewBounds.height() - borderWidth) / 2, (viewBounds.width() - borderWidth) / 2);
        innerBounds.set(borderWidth, borderWidth, viewBounds.width() - borderWidth, viewBounds.height() - borderWidth);
        innerRadius = Math.min(innerBounds.height() / 2, innerBounds.width() / 2);

        updateShaderMatrix();
        invalidate();

    }

    /**
     * Builds a centre-crop matrix: the bitmap is scaled by the larger fit ratio so it covers
     * innerBounds, the overflow is centred on one axis, and the result is shifted by borderWidth.
     * For a 200 by 100 bitmap in 92 by 72 bounds, 200*72 = 14400 > 92*100 = 9200, so scale is
     * 72/100 = 0.72. The scaled width of 144 gives dx = (92-144)/2 = -26, so the translation is
     * (int)(-25.5)+4 = -21 across and 0+4 = 4 down.
     */
    private void updateShaderMatrix() {
        shaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        if (imageWidth * innerBounds.height() > innerBounds.width() * imageHeight) {
            scale = innerBounds.height() / imageHeight;
            dx = (innerBounds.width() - imageWidth * scale) * 0.5f;
        } else {
            scale = innerBounds.width() / imageWidth;
            dy = (innerBounds.height() - imageHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
}
