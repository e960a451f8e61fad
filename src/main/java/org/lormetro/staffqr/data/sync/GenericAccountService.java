/*
 * Supplies the account and authenticator that the sync framework needs before it runs a sync
 * adapter. GetAccount builds the account from two fixed strings, so every call yields an equal
 * Account. onCreate makes the authenticator and onBind hands out its binder, which relies on the
 * Service lifecycle running onCreate first. Every authenticator operation throws
 * UnsupportedOperationException.
 */
package org.lormetro.staffqr.data.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Holds the app's one account, which exists only so the sync framework can run SyncAdapter, and
 * hands the system an authenticator that supports no operation.
 */
public class GenericAccountService extends Service {
    /**
     * Must equal the accountType of res/xml/authenticator.xml and res/xml/syncadapter.xml.
     */
    private static final String ACCOUNT_TYPE = "org.lormetro.staffqr";
    /**
     * Account equality compares name and type, so changing this makes GetAccount describe an
     * account distinct from one made under the old name.
     */
    private static final String ACCOUNT_NAME = "StaffQR";

    private Authenticator mAuthenticator;

    /**
     * Builds a fresh Account on each call; SyncAdapterTest passes it to onPerformSync as the
     * account being synced.
     */
    public static Account GetAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }

    /**
     * The system reaches this through onBind; since every override throws, account manager calls
     * that land here fail instead of adding, editing or authorising accounts.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
