/*
 * Makes one SyncAdapter per process under a static lock and gives its binder to the sync framework
 * on bind.
 */
package org.lormetro.staffqr.data.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync framework the app's one SyncAdapter.
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    /**
     * Read directly by SyncAdapterTest; null until onCreate runs.
     */
    static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
