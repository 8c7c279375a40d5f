package app.loader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.l9i.wpdl.crop.CropActivity;
import com.l9i.wpdl.crop.HighlightView;

import java.util.ArrayList;

/**
 * The crop screen's picture: draws the crop rectangles over it and lets the user drag the
 * selected one, except while the crop is being saved.
 */
public class CropImageView extends MatrixImageView
{
    public CropActivity owner;
    public final ArrayList<HighlightView> highlights = new ArrayList<HighlightView>();
    public HighlightView selected;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void add(HighlightView highlight)
    {
        highlights.add(highlight);
        selected = highlight;
        invalidate();
    }

    public void clearHighlights()
    {
        highlights.clear();
        selected = null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Matrix toView = getImageViewMatrix();
        for (HighlightView highlight : highlights)
        {
            highlight.draw(canvas, toView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (selected == null || (owner != null && owner.isSaving))
        {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // The finger's move in view pixels is turned into bitmap pixels.
            getImageViewMatrix().getValues(values);
            selected.moveBy((event.getX() - lastX) / values[Matrix.MSCALE_X], (event.getY() - lastY) / values[Matrix.MSCALE_Y]);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
