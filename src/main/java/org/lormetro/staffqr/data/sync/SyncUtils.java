package org.lormetro.staffqr.data.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Sets up the single sync account and requests syncs for the provider authority.
 */
public class SyncUtils {
    //Sync interval, on seconds (60*60 = 1 hrs)
    private static final long SYNC_FREQUENCY = 60 * 60;
    private static final String CONTENT_AUTHORITY = "org.lormetro.staffqr.data.EventtoProvider";
    private static final String PREF_SETUP_COMPLETE = "setup_complete";

    public static void CreateSyncAccount(Context context){

        boolean newAccount = false;
        // This flag forces one refresh even when the account already exists.
        boolean setupComplete = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE, false);

        //creating a dummy account, for store syncAdapter
        Account account = GenericAccountService.GetAccount();

        AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, so the syncable
        // flag, automatic sync and the hourly (60 * 60 = 3600 s) periodic sync are set up only
        // once.
        if (accountManager.addAccountExplicitly(account, null, null)){
            //mark the account as syncable for this authority
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);

            //enable a background synchronization
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);

            //automatic sync frequency
            ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);

            newAccount = true;
        }

        //after creating the account is initiated the synchronization,
        //this way the data will be loaded from the log in
        if (newAccount || !setupComplete){
            // commit writes the flag synchronously, right after the sync has been requested.
            TriggerRefresh();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true)
                    .commit();
        }
    }

    //initiates a manual sync
    public static void TriggerRefresh(){
        TriggerRefresh(null);
    }

    /**
     * Copies the given extras so the caller's bundle is left unchanged. The manual and expedited
     * flags ask for an immediate sync ahead of scheduled ones.
     */
    private static void TriggerRefresh(Bundle bundle){
      Bundle settingsBundle;
      if (bundle != null){
          settingsBundle = new Bundle(bundle);
      }else{
          settingsBundle = new Bundle();
      }
      settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
      ContentResolver.requestSync(GenericAccountService.GetAccount(),
              CONTENT_AUTHORITY,
              settingsBundle);
    }

}
