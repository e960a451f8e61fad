package org.lormetro.staffqr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.afollestad.materialdialogs.MaterialDialog;

import org.lormetro.staffqr.data.network.NetworkTools.OperationStatus;
import org.lormetro.staffqr.data.network.NetworkUtils;

//base class for activities that involves data loading, contains functions shared between other activities that implements the same loader
public abstract class BaseLoadingActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Bundle> {

    /**
     * Holds this activity, assigned in onCreate, so it is null before that.
     */
    protected Context context;

    //dialog that will be shown while data is loading
    private MaterialDialog mProgressDialog;
    /**
     * When false, the fixed server and network snacks are skipped. It does not affect the
     * error-message status.
     */
    private boolean mWillShowSnacksOnError = true;
    /**
     * Uses the fragment's listener type, so activities and fragments share one failure callback.
     */
    private BaseLoadingFragment.OnFailureListener mFailureListener;


    /**
     * set whether snacks are shown on error
     *
     * @param show
     */
    protected void setShowSnacksOnError(boolean show) {
        mWillShowSnacksOnError = show;
    }



    /**
     * set failureListener to this class
     *
     * @param listener
     */
    protected void setFailureListener(BaseLoadingFragment.OnFailureListener listener) {
        mFailureListener = listener;
    }



    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        //save context
        context = this;

        //init dialog that will be shown while the data is being loaded
        mProgressDialog = new MaterialDialog.Builder(context)
                .title(R.string.loading)
                .cancelable(false)
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears a dialog that was left showing when the activity comes back to the foreground.
        dismissProgressDialog();
    }


    @Override
    protected void onDestroy() {
        // The dialog's window must not outlive the activity.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        super.onDestroy();
    }


    /**
     * shows the dialog while the data is being loaded
     */
    protected void showProgressDialog() {

        // The check stops a second show while the dialog is up. The dialog is null until onCreate
        // has run.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * dismisses the dialog after the loading is done
     */
    protected void dismissProgressDialog() {

        // Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread. The dismiss then runs after the current message is done.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    mProgressDialog.setCancelable(true);
                }
            }
        });
    }



    /**
     * after the data is loaded, this function will be called. in this function, we check the operation status:
     * 1. SUCCESS - will call onSuccess(), overridden in the subclass
     * 2. FAILURE FROM SERVER - will show snack with error
     * 3. FAILURE WITH ERROR MESSAGE - will notify the failure listener, or show snack with the message
     * 4. FAILURE FROM NETWORK - will show snack with error regarding connection
     *
     * @param loader
     * @param bundle
     */
    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle bundle) {

        if (bundle != null) {

            // A bundle without this key reads as 0 and is handled as success. Any code other than
            // 0, 2, 4 or 5, or a null bundle, does nothing and leaves the dialog showing.
            switch (bundle.getInt(OperationStatus.KEY_STATUS)) {


                //success
                case OperationStatus.SUCCESS:

                    // Success does not dismiss the dialog, so onSuccess has to call
                    // dismissProgressDialog itself.
                    onSuccess(loader.getId(), bundle);
                    break;

                //failure from server
                case OperationStatus.SERVER_ERROR:

                    // The dismiss is only posted, so showing the snack first does not change what
                    // the user sees.
                    if (mWillShowSnacksOnError)
                        showSnackServerError();

                    //hide dialog
                    dismissProgressDialog();

                    onFailureServer(loader.getId(), bundle);
                    break;

                //failure with error message
                case OperationStatus.FAIL:

                    //hide dialog
                    dismissProgressDialog();

                    //notify failure listener if exists
                    if (mFailureListener != null) {
                        // A listener takes over completely: no snack is shown, whatever
                        // mWillShowSnacksOnError says.
                        mFailureListener.onFailure(bundle, loader.getId());
                    }
                    //else, handle failure locally
                    else {
                        //get error message if exists
                        String message = bundle.getString(NetworkUtils.KEY_ERROR_MESSAGE);
                        // A null or empty message shows nothing. The snack flag is not checked
                        // here.
                        if (message != null && message.length() > 0)
                            showSnackError(message);
                    }
                    break;

                //failure from network
                case OperationStatus.NETWORK_ERROR:

                    //hide dialog
                    dismissProgressDialog();

                    if (mWillShowSnacksOnError)
                        showSnackNoInternet();

                    // The hooks run after the snack and the posted dismiss.
                    onFailureNetwork(loader.getId(), bundle);
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {
    }

    /**
     * will be called when the data is loaded successfully
     *
     * @param requestCode
     * @param response
     */
    protected abstract void onSuccess(int requestCode, Bundle response);

    //will be called when the server reports a failure
    protected void onFailureServer(int requestCode, Bundle response) {
    }

    //will be called when the data is not loaded successfully because there is no connection
    protected void onFailureNetwork(int requestCode, Bundle response) {
    }


}
