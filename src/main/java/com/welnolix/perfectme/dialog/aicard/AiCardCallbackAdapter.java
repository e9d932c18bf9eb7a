/*
 * Restore callback tied to one AiCardDialog. On success it tells the dialog its SKU list changed;
 * on failure it hands itself to NoopRestoreHelper.ignoreRestoreCallback.
 */
package com.welnolix.perfectme.dialog.aicard;

import com.welnolix.perfectme.helper.NoopRestoreHelper;
import com.welnolix.perfectme.helper.RestorePurchaseHelper;

public final class AiCardCallbackAdapter implements RestorePurchaseHelper.RestoreCallback {
	public final AiCardDialog dialog;

	public AiCardCallbackAdapter(AiCardDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onRestoreFailed() {
		NoopRestoreHelper.ignoreRestoreCallback(this);
	}

	@Override
	public final void onRestoreSucceeded() {
		dialog.onSkuListChanged();
	}
}
