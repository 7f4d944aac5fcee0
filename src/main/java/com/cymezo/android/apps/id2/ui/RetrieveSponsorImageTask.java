/*
 * Package-private task type built with an InterstitialActivity and run through executeOnExecutor
 * with an executor and parameters.
 */
package com.cymezo.android.apps.id2.ui;

import java.util.concurrent.Executor;

class RetrieveSponsorImageTask {

    public RetrieveSponsorImageTask(InterstitialActivity activity) {
    }

    public void executeOnExecutor(Executor executor, Object[] params) {
    }

}
