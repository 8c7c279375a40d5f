package com.l9i.wpdl.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The crop rectangle over the picture. cropRect is in source bitmap coordinates and always stays
 * inside imageRect, the bounds of that bitmap.
 */
public class HighlightView {
  public final RectF cropRect;
  private final RectF imageRect;
  private final Paint outlinePaint = new Paint();
  private final Paint shadePaint = new Paint();

  public HighlightView(RectF imageRect, RectF cropRect) {
    // Both rects are copied, so later changes to the caller's objects do not move this view.
    this.imageRect = new RectF(imageRect);
    this.cropRect = new RectF(cropRect);
    this.outlinePaint.setStyle(Paint.Style.STROKE);
    this.outlinePaint.setStrokeWidth(3F);
    this.outlinePaint.setColor(0xFFFF8A00);
    this.outlinePaint.setAntiAlias(true);
    this.shadePaint.setColor(0x88000000);
  }

  /** Moves the rectangle by dx, dy (bitmap pixels), stopping at the picture's edges. */
  public final void moveBy(float dx, float dy) {
    // Clamps dx to what the edges allow. Example: image 0..100, crop 80..95, dx 10 gives min(100 -
    // 95, 10) = 5, then max(0 - 80, 5) = 5.
    dx = Math.max(this.imageRect.left - this.cropRect.left, Math.min(this.imageRect.right - this.cropRect.right, dx));
    dy = Math.max(this.imageRect.top - this.cropRect.top, Math.min(this.imageRect.bottom - this.cropRect.bottom, dy));
    this.cropRect.offset(dx, dy);
  }

  /** Shades the picture outside the rectangle and outlines it; matrix maps bitmap to view. */
  public final void draw(Canvas canvas, Matrix matrix) {
    RectF image = new RectF();
    RectF crop = new RectF();
    // mapRect gives axis-aligned bounds of the mapped rects.
    matrix.mapRect(image, this.imageRect);
    matrix.mapRect(crop, this.cropRect);
    Path outside = new Path();
    outside.addRect(image, Path.Direction.CW);
    // With opposite windings and the default winding fill, the crop area stays unfilled, so only
    // the outside is shaded.
    outside.addRect(crop, Path.Direction.CCW);
    canvas.drawPath(outside, this.shadePaint);
    canvas.drawRect(crop, this.outlinePaint);
  }
}
