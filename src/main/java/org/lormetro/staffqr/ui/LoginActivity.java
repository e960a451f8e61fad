package org.lormetro.staffqr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;

import org.lormetro.staffqr.BaseLoadingActivity;
import org.lormetro.staffqr.R;
import org.lormetro.staffqr.data.loader.LoaderLogin;
import org.lormetro.staffqr.data.sync.SyncUtils;

/**
 * Login screen. It checks that both fields are filled, runs LoaderLogin and, on success, requests
 * a sync and replaces the task with EventsActivity.
 */
public class LoginActivity extends BaseLoadingActivity implements View.OnClickListener{
    //region FIELDS
    private static final int LOADER_LOGIN = 0;

    //here are the fields for the email address and password
    private TextInputLayout tilEmail, tilPassword;
    private AppCompatEditText etEmail, etPassword;
    //endregion

    //region CLASS METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /*for serve some button onClick events, they are obtained
        that kind of buttons and assigned a Listener (the currently class) */

        //login, help and privacy policy buttons
        AppCompatButton btnLogin =
                findViewById(R.id.btn_login);
        AppCompatButton btnHelp =
                findViewById(R.id.btn_help);
        AppCompatButton btnPrivacyPolicy =
                findViewById(R.id.btn_privacy_policy);

        btnLogin.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnPrivacyPolicy.setOnClickListener(this);

        //I initialize the fields of TextInputLayout
        tilEmail = findViewById(R.id.til_email);
        tilPassword = findViewById(R.id.til_password);

        //text editing fields for login
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);

        //here is the watcher for both fields
        TextWatcher fieldWatcher = new TextWatcher() {
            // onTextChanged does not say which field changed, so the shared watcher picks the
            // layout of the focused field. When neither field has focus, such as text set from
            // code, no error is touched.
            private TextInputLayout getTilLayout(){
                if (etEmail.isFocused()){
                    return tilEmail;
                }else if (etPassword.isFocused()){
                    return tilPassword;
                }
                return null;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The length is taken after trimming, so text of only spaces counts as empty and
                // shows the required-field error.
                int charCount = charSequence.toString().trim().length();

                TextInputLayout focusedLayout = getTilLayout();

                if (focusedLayout != null){
                    if (charCount < 1){
                        focusedLayout.setError(getString(R.string.error_required_field));
                    }else{
                        focusedLayout.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        //here we assign the watcher to both editText
        etEmail.addTextChangedListener(fieldWatcher);
        etPassword.addTextChangedListener(fieldWatcher);
    }

    //I managed the click events to the buttons
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login:
                validateNextLogin();
                break;
            case R.id.btn_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
        }
    }

    /**
     * Both fields are checked before deciding, so both errors can show at once. Errors are cleared
     * only by the text watcher, not here.
     */
    private void validateNextLogin(){
        String login_email = etEmail.getText().toString().trim();
        // The password is trimmed too, so leading or trailing spaces are never sent.
        String login_password = etPassword.getText().toString().trim();
        boolean canExecuteLogin = true;

        if (login_email.length() < 1){
            tilEmail.setError(getString(R.string.error_required_field));
            canExecuteLogin = false;
        }

        if (login_password.length() < 1){
            tilPassword.setError(getString(R.string.error_required_field));
            canExecuteLogin = false;
        }

        if (canExecuteLogin){
            Bundle loader_bundle = new Bundle();
            loader_bundle.putString("email", login_email);
            loader_bundle.putString("password", login_password);

            // Unlike initLoader, restartLoader discards a previous login loader, so each tap uses
            // the current credentials. forceLoad starts it at once.
            LoaderManager.getInstance(this).restartLoader(LOADER_LOGIN, loader_bundle, this)
                    .forceLoad();
        }
    }

    //if the login has been successful, the preferences and user data have already been stored in
    //the LoaderLogin, so here we manage the changes of Activity and synchronization to retrieve
    //all the data
    private void loginSuccessful(Bundle bundle){
        //we launch the syncAdapter startup process
        SyncUtils.CreateSyncAccount(this);
        SyncUtils.TriggerRefresh();

        // The sync is requested before leaving. It runs in the background while the events screen
        // loads whatever is already stored.
        Intent eventsIntent = new Intent(this, EventsActivity.class);
        eventsIntent.putExtras(bundle);
        // finishAffinity clears this activity and any below it in the task, so back from the
        // events list leaves the app instead of returning to login.
        finishAffinity();
        startActivity(eventsIntent);
    }
    //endregion

    //region MANAGER METHODS
    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle args) {
        // Email is read for any id; an unknown id returns a null loader.
        String email = args.getString("email", "");

        String password;
        switch (id){
            case LOADER_LOGIN:
                password = args.getString("password", "");
                return new LoaderLogin(context, email, password);
        }
        return null;
    }
    //endregion

    //region OVERRIDE METHODS
    @Override
    protected void onSuccess(int loaderId, Bundle args) {
        switch (loaderId){
            case LOADER_LOGIN:
                // The dialog is dismissed before finishAffinity tears down this activity.
                dismissProgressDialog();

                // args is the loader's result bundle and is passed on as extras to EventsActivity.
                loginSuccessful(args);
                break;
        }
    }
    //endregion
}
