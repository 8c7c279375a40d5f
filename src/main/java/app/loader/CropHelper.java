package app.loader;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.l9i.wpdl.crop.CropActivity;
import com.l9i.wpdl.crop.HighlightView;
import com.l9i.wpdl.crop.SetMode;

/**
 * Places the crop rectangle. Run on the background job: looks for a face in the source bitmap,
 * then, on the UI thread, puts a rectangle of the target's shape around it, or in the middle of
 * the picture when no face is found. In the non-crop modes the rectangle is the whole picture.
 */
public final class CropHelper implements Runnable
{
    private final CropActivity activity;

    public CropHelper(CropActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        Bitmap bitmap = activity.sourceBitmap;
        // A null bitmap means nothing is loaded; no rectangle is posted.
        if (bitmap == null)
        {
            return;
        }
        RectF cropRect = cropRectangle(activity.setMode, bitmap.getWidth(), bitmap.getHeight(),
                activity.targetWidth, activity.targetHeight, findFace(bitmap));
        RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap is passed along so ShowHighlight can tell whether it is still the current
        // one.
        activity.uiHandler.post(new ShowHighlight(activity, bitmap, new HighlightView(imageRect, cropRect)));
    }

    /** Puts the crop rectangle on the image view; it becomes the one that Save crops to. */
    static final class ShowHighlight implements Runnable
    {
        private final CropActivity activity;
        private final Bitmap bitmap;
        private final HighlightView highlight;

        ShowHighlight(CropActivity activity, Bitmap bitmap, HighlightView highlight)
        {
            this.activity = activity;
            this.bitmap = bitmap;
            this.highlight = highlight;
        }

        @Override
        public final void run()
        {
            // A mode change in the meantime has loaded another bitmap with its own rectangle.
            if (activity.sourceBitmap != bitmap)
            {
                return;
            }
            activity.imageView.add(highlight);
            activity.highlightView = highlight;
        }
    }

    /**
     * The largest rectangle of the target's shape (the picture's own shape in the non-crop modes)
     * that fits in a width x height picture, centred on the face if there is one, else on the
     * picture, and kept inside the picture.
     */
    static RectF cropRectangle(SetMode mode, int width, int height, int targetWidth, int targetHeight, PointF face)
    {
        float cropWidth = width;
        float cropHeight = height;
        if (mode != SetMode.NONCROP_SCROLL && mode != SetMode.NONCROP_NONSCROLL)
        {
            // For a 1000x800 picture and a 480x800 target: cropHeight = min(800, 1000*800/480 ≈
            // 1666.7) = 800, then cropWidth = min(1000, 800*480/800) = 480.
            cropHeight = Math.min(height, width * (float) targetHeight / targetWidth);
            cropWidth = Math.min(width, cropHeight * targetWidth / targetHeight);
        }
        float centerX = face != null ? face.x : width / 2F;
        float centerY = face != null ? face.y : height / 2F;
        // Clamped to stay inside: a face at x = 100 with cropWidth 480 in a 1000-wide picture
        // gives left = max(0, min(520, -140)) = 0.
        float left = Math.max(0, Math.min(width - cropWidth, centerX - cropWidth / 2));
        float top = Math.max(0, Math.min(height - cropHeight, centerY - cropHeight / 2));
        return new RectF(left, top, left + cropWidth, top + cropHeight);
    }

    /** The middle of the most certain face, in bitmap pixels, or null when none is found. */
    private static PointF findFace(Bitmap bitmap)
    {
        try
        {
            // The detector wants an RGB_565 picture of even width; a small copy is enough.
            float scale = Math.min(1F, 256F / bitmap.getWidth());
            // & ~1 clears the low bit to make the width even, e.g. 255 becomes 254, and it is at
            // least 2.
            int width = Math.max(2, Math.round(bitmap.getWidth() * scale) & ~1);
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.RGB_565, false);
            // At most three faces are looked for.
            FaceDetector.Face[] faces = new FaceDetector.Face[3];
            int count = new FaceDetector(width, height, faces.length).findFaces(small, faces);
            // The copy is only needed for findFaces and is recycled right after.
            small.recycle();
            FaceDetector.Face best = null;
            for (int i = 0; i < count; i++)
            {
                // Only the first count entries are filled; the highest confidence wins, and a tie
                // keeps the earlier face.
                if (faces[i] != null && (best == null || faces[i].confidence() > best.confidence()))
                {
                    best = faces[i];
                }
            }
            if (best != null)
            {
                PointF middle = new PointF();
                best.getMidPoint(middle);
                // Mapped back to bitmap pixels: x = 128 in a 256-wide copy of a 1024-wide bitmap
                // gives 512.
                return new PointF(middle.x * bitmap.getWidth() / width, middle.y * bitmap.getHeight() / height);
            }
        }
        catch (RuntimeException | LinkageError ex)
        {
            // No detector on this system: the picture's middle is used.
        }
        return null;
    }
}
