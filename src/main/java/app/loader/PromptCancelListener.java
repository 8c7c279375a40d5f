/*
 * Dialog button handler that cancels the JavaScript prompt result it was built with, so the page's
 * prompt() call ends without an entered value.
 */
package app.loader;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixWebChromeClient;

public final class PromptCancelListener extends Mobclix.DialogClickListener{
	private MobclixWebChromeClient client;
	public PromptCancelListener(MobclixWebChromeClient client, JsPromptResult jsPr) { super(jsPr); this.client = client; } 
	@Override public final void onClick(DialogInterface dialog, int which) { ((JsPromptResult)value).cancel(); }
}
