package com.valrabex.cssengine.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.valrabex.cssengine.attribute.CSSDimension;

/**
 * An image background with an optional size and position (percentages count from the view's
 * bounds). A tiled image (any tile mode set: Repeat, RepeatX, RepeatY) and an image with neither
 * size nor position are drawn as BitmapDrawable draws them; otherwise the image is drawn once, at
 * the size (the bounds' size where unset) and offset (0 where unset) given.
 */
public class CSSBitmapDrawable extends BitmapDrawable {
	private CSSDimension width;
	private CSSDimension height;
	private CSSDimension positionX;
	private CSSDimension positionY;
	private final RectF destination = new RectF();

	public CSSBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setSize(CSSDimension width, CSSDimension height) {
		this.width = width;
		this.height = height;
		invalidateSelf();
	}

	public void setPosition(CSSDimension positionX, CSSDimension positionY) {
		this.positionX = positionX;
		this.positionY = positionY;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		boolean tiled = getTileModeX() != null || getTileModeY() != null;
		boolean placed = width != null || height != null || positionX != null || positionY != null;
		if (bitmap == null || tiled || !placed) {
			super.draw(canvas);
			return;
		}
		Rect bounds = getBounds();
		float w = width != null ? width.calcValue(bounds.width()) : bounds.width();
		float h = height != null ? height.calcValue(bounds.height()) : bounds.height();
		float x = bounds.left + (positionX != null ? positionX.calcValue(bounds.width()) : 0);
		float y = bounds.top + (positionY != null ? positionY.calcValue(bounds.height()) : 0);
		destination.set(x, y, x + w, y + h);
		canvas.drawBitmap(bitmap, null, destination, getPaint());
	}
}
