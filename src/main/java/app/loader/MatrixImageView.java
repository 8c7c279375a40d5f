package app.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its bitmap fitted and centred by a base matrix, with a second matrix for
 * the user's own moves on top of it (identity while the picture is not zoomed).
 */
public class MatrixImageView extends ImageView
{
    /** The user's matrix, applied after the base fit. */
    public final Matrix userMatrix = new Matrix();
    /** Scratch array for reading a matrix's values. */
    public final float[] values = new float[9];
    private final Matrix baseMatrix = new Matrix();

    public MatrixImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap fitted to the view; with reset the user's matrix starts over. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean reset)
    {
        super.setImageBitmap(bitmap);
        if (reset)
        {
            userMatrix.reset();
        }
        fitBase();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        fitBase();
    }

    /** Base matrix times the user's matrix: maps bitmap pixels to view pixels. */
    public Matrix getImageViewMatrix()
    {
        Matrix result = new Matrix(baseMatrix);
        result.postConcat(userMatrix);
        return result;
    }

    /** Moves the picture so that it is centred on each side where it is smaller than the view. */
    public void center()
    {
        if (getDrawable() == null)
        {
            return;
        }
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        userMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(getImageViewMatrix());
    }

    private static float shift(float start, float end, int size)
    {
        if (end - start < size)
        {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0)
        {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private void fitBase()
    {
        baseMatrix.reset();
        if (getDrawable() != null && getWidth() > 0 && getHeight() > 0)
        {
            int width = getDrawable().getIntrinsicWidth();
            int height = getDrawable().getIntrinsicHeight();
            float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        }
        setImageMatrix(getImageViewMatrix());
    }
}
