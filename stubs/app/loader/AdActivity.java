package app.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's base ad activity (an ad service, not rebuilt): shows the view that
 * its subclass creates.
 */
public abstract class AdActivity extends Activity {
	Context context;

	public abstract ViewGroup createView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(createView());
	}
}
