package org.lormetro.staffqr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;


import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.staffqr.R;
import org.lormetro.staffqr.TestSupport;
import org.lormetro.staffqr.data.network.NetworkUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String AUTHORITY = "org.lormetro.staffqr.data.EventtoProvider";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApi() throws Exception {
        TestSupport.apiServer();
    }

    /**
     * The activity that the manifest's launcher intent resolves to, started as the launcher does.
     */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(context, launcher.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
    }

    private static void logIn(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void logInStoresTheUserSetsUpTheSyncAndOpensTheEvents() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);

        logIn(activity, "ana@lormetro.org", "ana-2026");
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(EventsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, NetworkUtils.getUserId(app));
        Account[] accounts = AccountManager.get(app).getAccountsByType("org.lormetro.staffqr");
        assertEquals(1, accounts.length);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], AUTHORITY));
        assertTrue(ShadowContentResolver.getStatus(accounts[0], AUTHORITY).syncRequests > 0);
    }

    @Test
    public void failedLogInsSayWhy() throws Exception {
        Activity activity = launch();

        logIn(activity, " ", "");
        String required = activity.getString(R.string.error_required_field);
        assertEquals(required, ((TextInputLayout) activity.findViewById(R.id.til_email)).getError());
        assertEquals(required, ((TextInputLayout) activity.findViewById(R.id.til_password)).getError());
        assertNull(LoaderManager.getInstance((LoginActivity) activity).getLoader(0));

        logIn(activity, "ana@lormetro.org", "wrong");
        TestSupport.waitFor(() -> "Wrong email or password".equals(TestSupport.snackbarText(activity)));
        assertEquals(0, NetworkUtils.getUserId(app));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = launch();
        logIn(offline, "ana@lormetro.org", "ana-2026");
        TestSupport.waitFor(() -> offline.getString(R.string.error_no_internet).equals(TestSupport.snackbarText(offline)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyButtonShowsThePolicy() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.btn_privacy_policy).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy_text),
                ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
