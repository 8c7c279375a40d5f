/*
 * Id3Helper subclass whose only addition is a public constructor taking an MraidView.
 */
package app.loader;

import com.mopub.mobileads.MraidView;

public final class MraidId3Helper extends Id3Helper{
	public MraidId3Helper(MraidView mraidView) {
		super(mraidView);
	}
}
