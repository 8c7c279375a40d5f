/*
 * Shows a dialog whose content is a ColorPicker: four sliders from 0 to 255, one per ARGB channel,
 * under a swatch that repaints on each change. The OK button, added after the sliders so it sits
 * last in the vertical layout, passes the picked colour to the listener and closes the dialog.
 */
package app.loader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker: sliders for alpha, red, green and blue over a swatch of the colour. OK hands the
 * colour to the listener.
 */
public final class ColorPickerDialog extends Dialog implements View.OnClickListener
{
    /**
     * Set by the caller after construction; while it is null, OK only closes the dialog.
     */
    public OnColorSelectedListener listener;
    public final ColorPicker picker;

    public ColorPickerDialog(Context context, int initialColor)
    {
        super(context);
        setTitle("Pick a color");
        picker = new ColorPicker(context, initialColor);
        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(this);
        picker.addView(ok);
        setContentView(picker);
    }

    @Override
    public final void onClick(View view)
    {
        if (listener != null)
        {
            listener.showColor(picker.getColor());
        }
        dismiss();
    }

    public interface OnColorSelectedListener
    {
        void showColor(int color);
    }

    /** The sliders and the swatch that shows the chosen colour. */
    public static final class ColorPicker extends LinearLayout implements SeekBar.OnSeekBarChangeListener
    {
        public final SeekBar alpha;
        public final SeekBar red;
        public final SeekBar green;
        public final SeekBar blue;
        private final View swatch;

        ColorPicker(Context context, int color)
        {
            super(context);
            setOrientation(VERTICAL);
            swatch = new View(context);
            // 96 is in pixels, as LayoutParams sizes are.
            addView(swatch, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 96));
            alpha = slider(context, Color.alpha(color));
            red = slider(context, Color.red(color));
            green = slider(context, Color.green(color));
            blue = slider(context, Color.blue(color));
            // Each slider gets its listener only after its starting progress is set, so the swatch
            // is painted here once for the start colour.
            swatch.setBackgroundColor(color);
        }

        private SeekBar slider(Context context, int value)
        {
            SeekBar bar = new SeekBar(context);
            // One byte per channel, the range that Color.argb takes.
            bar.setMax(255);
            bar.setProgress(value);
            bar.setOnSeekBarChangeListener(this);
            addView(bar);
            return bar;
        }

        /** Hides the alpha slider; the colour is then opaque. */
        public void setAlphaSliderVisible(boolean visible)
        {
            alpha.setVisibility(visible ? VISIBLE : GONE);
            if (!visible)
            {
                // Forced to full so that getColor stays opaque while the slider is hidden.
                alpha.setProgress(255);
            }
        }

        public int getColor()
        {
            // Packs the four sliders into one int: 255, 255, 0, 0 gives 0xFFFF0000, opaque red.
            return Color.argb(alpha.getProgress(), red.getProgress(), green.getProgress(), blue.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (swatch != null)
            {
                // Repaints on every change, including progress set from code such as
                // setAlphaSliderVisible.
                swatch.setBackgroundColor(getColor());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    }
}
