/*
 * Draws a rounded rectangle, or a circle, over a background colour with a drop shadow. The fill is
 * a two-colour linear gradient, or, when a drawable is set, that image scaled to cover the view.
 * The constructor reads styled attributes and creates the paints, and onSizeChanged derives the
 * content and shadow rectangles and the shader from the new size. onDraw then paints the
 * background, the shadow shape and the filled shape in that order. The shader is only rebuilt in
 * onSizeChanged, and neither colour setter calls invalidate. Gradient colours set later therefore
 * reach the shader only on the next size change, while the shadow colour is read on every draw.
 */
package com.module.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import camera.photo.beauty.editor.R;

import com.library.utils.DimenUtils;

/**
 * 渐变圆角矩形 或者 渐变填充的图片
 */
public class RoundRectGradientView extends AppCompatImageView {
    /**
     * Sizes are converted from dp to pixels once, when the class loads.
     */
    private static final int DEFAULT_CORNER_RADIUS = DimenUtils.dp2px(10);
    private static final int DEFAULT_SHADOW_DX = DimenUtils.dp2px(3); // 默认阴影偏移距离(水平)
    private static final int DEFAULT_SHADOW_DY = DimenUtils.dp2px(5); // 默认阴影偏移距离(垂直)

    private int backgroundColor; // 背景颜色
    private int[] gradientColors; // 渐变色 startColor->endColor
    private int shadowColor; // 阴影颜色
    private Paint fillPaint;
    private Paint shadowPaint;
    private int cornerRadius; // 圆角半径
    private float shadowDx = DEFAULT_SHADOW_DX; // 阴影偏移距离(水平)
    private float shadowDy = DEFAULT_SHADOW_DY; // 阴影偏移距离(垂直)
    private RectF contentRect; // content
    private RectF shadowRect; // shadow
    private boolean isCircle; // 是否圆形
    private boolean isVerticalGradient; // 默认的渐变方向水平
    private Shader shader;

    public RoundRectGradientView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        gradientColors = new int[2];
        // Attributes are read by raw index into the RoundRectGradientView styleable array, so each
        // index must match that array's attribute order.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRectGradientView);
        gradientColors[0] = ta.getColor(3, 0xFFFF5353);
        gradientColors[1] = ta.getColor(2, 0xFFFF9933);
        backgroundColor = ta.getColor(1, Color.WHITE);
        shadowColor = ta.getColor(5, gradientColors[1]);// 阴影颜色，默认为渐变色的结尾色
        // For circles this radius is later replaced in onSizeChanged.
        cornerRadius = ta.getDimensionPixelSize(4, DEFAULT_CORNER_RADIUS);
        shadowDx = ta.getDimension(6, DEFAULT_SHADOW_DX);
        shadowDy = ta.getDimension(7, DEFAULT_SHADOW_DY);
        isCircle = ta.getBoolean(0, false);
        isVerticalGradient = ta.getBoolean(8, false);
        ta.recycle();
        initPaints();
    }

    public RoundRectGradientView(Context context) {
        this(context, null);
    }

    public RoundRectGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        // 需要关闭硬件加速,否则阴影无效
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 178 out of 255 draws the shadow shape at about 70% opacity.
        shadowPaint.setAlpha(178);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // The content is inset by the shadow offset on every side. For example, w=200, h=100, dx=9
        // and dy=15 give contentRect (9,15,191,85). The shadow shape sits 5 px further in at
        // (14,20,186,80), so mostly its offset blur shows around the edges.
        int drawWidth = (int) (w - shadowDx);
        int drawHeight = (int) (h - shadowDy);
        contentRect = new RectF(shadowDx, shadowDy, drawWidth, drawHeight);
        shadowRect = new RectF(shadowDx + 5, shadowDy + 5, drawWidth - 5, drawHeight - 5);

        Drawable drawable = getDrawable();
        if (drawable == null) {
            // The vertical gradient runs from y=0 down to drawHeight. The other gradient runs
            // diagonally from the content's top-left corner to its bottom-right corner.
            if (isVerticalGradient) {
                shader = new LinearGradient(0, 0, 0, drawHeight,
                        gradientColors, null, Shader.TileMode.CLAMP);
            } else {
                shader = new LinearGradient(shadowDx, shadowDy, drawWidth, drawHeight,
                        gradientColors, null, Shader.TileMode.CLAMP);
            }
        } else {
            // The image is scaled uniformly by the larger ratio so that it covers the whole view.
            // For example, a 100x100 bitmap in a 200x100 view gives scaleX 2 and scaleY 1, so the
            // scale is 2 and the image becomes 200x200, with its lower half outside the view.
            Bitmap bitmap = drawableToBitmap(drawable);
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            float scaleX = getWidth() * 1.f / bitmap.getWidth();
            float scaleY = getHeight() * 1.f / bitmap.getHeight();
            float scale = Math.max(scaleX, scaleY);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
        }

        // 设置成圆形时,半径取绘制宽度的一半
        if (isCircle) {
            // For example, w=200 and dx=9 give drawWidth 191 and a radius of 95. The result is
            // only a true circle if the content area is about square.
            cornerRadius = drawWidth / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        // The shadow uses blur radius 10 and half the shadow offsets. It is set on each draw, so a
        // new shadowColor appears on the next redraw.
        shadowPaint.setShadowLayer(10, shadowDx / 2, shadowDy / 2, shadowColor);// 设置阴影
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        fillPaint.setShader(shader);
        canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, fillPaint);
    }

    /**
     * 设置渐变色
     *
     * @param colors 渐变色的颜色资源id
     */
    public void setGradientColor(int... colors) {
        // Exactly two colour resource ids are required and resolved here. Any other count throws
        // before any state changes.
        if (colors.length != 2)
            throw new IllegalArgumentException("gradientColor must pass 2 argument");
        gradientColors[0] = getResources().getColor(colors[0]);
        gradientColors[1] = getResources().getColor(colors[1]);
        shadowColor = gradientColors[1];// 阴影颜色默认设置为渐变色的结尾色
    }

    /**
     * 设置阴影颜色,需在{@link #setGradientColor(int...)}之后调用
     *
     * @param color 阴影颜色
     */
    public void setShadowColor(int color) {
        shadowColor = color;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered at its intrinsic
     * size into a new ARGB_8888 bitmap, and Bitmap.createBitmap throws for the non-positive sizes
     * that drawables without an intrinsic size report.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;

    }
}
