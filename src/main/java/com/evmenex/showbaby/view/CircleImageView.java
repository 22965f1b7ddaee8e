/*
 * Draws the view's bitmap cropped to a circle with an optional ring. The constructor reads the
 * border size and colour once, and onDraw scales the bitmap so its shorter side spans the circle,
 * centres it with a matrix and paints it through a shader. Drawables that are not bitmaps are
 * drawn by ImageView as usual.
 */
package com.evmenex.showbaby.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evmenex.showbaby.R;

/** An ImageView whose picture is drawn as a circle, with a border of border_width and border_color. */
public class CircleImageView extends ImageView {
	private final int borderWidth, borderColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
		// The shorter side becomes the diameter: a 400x300 bitmap in a 200x100 view (radius 50)
		// scales by 100/300 to about 133x100, and the matrix then centres it.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		// The fill stops borderWidth short of the edge so the ring covers only the outer band.
		canvas.drawCircle(cx, cy, radius - borderWidth, paint);
		if (borderWidth > 0) {
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			// A stroke is centred on its path, so radius minus half the width puts the ring's
			// outer edge exactly at radius.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, paint);
		}
	}
}
