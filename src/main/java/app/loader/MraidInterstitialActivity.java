package app.loader;

import android.view.ViewGroup;

import com.mopub.mobileads.MraidView;

/**
 * <code>MraidInterstitialActivity</code> displays MRAID creatives as interstitials.
 */
public class MraidInterstitialActivity extends AdActivity {
    private MraidView mraidView;

    @Override
    public final ViewGroup createView() {
        // Create an MraidView that can't be expanded and whose close button is controlled by the ad.
        mraidView = new MraidView(
                this,
                MraidView.ExpansionStyle.DISABLED,
                MraidView.NativeCloseButtonStyle.AD_CONTROLLED,
                MraidView.PlacementType.INTERSTITIAL);

        mraidView.setOnReadyListener(new AdReadyListener(this));

        mraidView.setOnCloseButtonStateChange(new MraidView.OnCloseButtonStateChangeListener(this));

        mraidView.setOnCloseListener(new OnCloseListener(this));

        // Load the source into the MraidView after reading it from our Intent.
        String source = getIntent().getStringExtra("com.mopub.mobileads.Source");
        // A missing extra passes null as the source.
        mraidView.loadHtmlData(source);

        return mraidView;
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the activity so its resources are freed first; this assumes
        // createView ran and set the view.
        mraidView.destroy();
        super.onDestroy();
    }
}
