package org.lormetro.staffqr;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;

import org.lormetro.staffqr.data.network.NetworkTools.OperationStatus;
import org.lormetro.staffqr.data.network.NetworkUtils;

//base class for fragments that involves data loading, contains functions shared between other fragments that implements the same loader
public abstract class BaseLoadingFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Bundle> {


    //dialog that will be shown while data is loading
    private MaterialDialog mProgressDialog;
    //runs the delayed show, so that a dismiss can drop one still waiting
    private final Handler mShowHandler = new Handler();
    private boolean mWillShowSnacksOnError = true;
    /**
     * Read when the dialog is built in onAttach. Changes made later go through
     * setCancelableDialog.
     */
    private boolean cancelableDialog = false;
    private OnFailureListener mFailureListener;

    /**
     * Also used by BaseLoadingActivity.
     */
    public interface OnFailureListener {
        void onFailure(Bundle response, int requestCode);
    }

    /**
     * set is dialog cancelable
     * @param cancelable
     */
    protected void setCancelableDialog(boolean cancelable) {
        cancelableDialog = cancelable;
        // Before onAttach there is no dialog yet, so the stored value is applied when it is built.
        if (mProgressDialog != null)
            mProgressDialog.setCancelable(cancelable);
    }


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
    protected void setFailureListener(OnFailureListener listener) {
        mFailureListener = listener;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //init dialog that will be shown while the data is being loaded
        mProgressDialog = new MaterialDialog.Builder(context)
                .title(R.string.loading)
                .cancelable(cancelableDialog)
                .content(R.string.please_wait)
                .progress(true, 0)
                .build();
    }


    @Override
    public void onResume() {
        super.onResume();
        dismissProgressDialog();
    }


    /**
     * shows the dialog while the data is being loaded
     */
    protected void showProgressDialog() {

        // The dialog appears 250 ms after the call, unless dismissed before, and whether it is
        // already showing is checked only at that moment.
        mShowHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && !mProgressDialog.isShowing())
                    mProgressDialog.show();
            }
        }, 250);
    }

    /**
     * dismisses the dialog after the loading is done
     */
    protected void dismissProgressDialog() {

        mShowHandler.removeCallbacksAndMessages(null);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog is null until the first attach.
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // dismiss throws this when the dialog's window is no longer attached. The
                    // dialog is made cancelable so the user can still close it.
                    e.printStackTrace();
                    mProgressDialog.setCancelable(true);
                }
            }
        });
    }



    /**
     * after the data is loaded, this function will be called. in this function, we check the operation status:
     * 1. SUCCESS - will call onSuccess(), overridden in the fragment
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

                    //hide dialog
                    dismissProgressDialog();

                    if (mWillShowSnacksOnError)
                        showSnackServerError();

                    onFailureServer(loader.getId(), bundle);
                    break;

                //failure with error message
                case OperationStatus.FAIL:

                    //hide dialog
                    dismissProgressDialog();

                    //notify failure listener if exists
                    if (mFailureListener != null) {
                        mFailureListener.onFailure(bundle, loader.getId());
                    }
                    //else, handle failure locally
                    else {
                        //get error message if exists
                        String message = bundle.getString(NetworkUtils.KEY_ERROR_MESSAGE);
                        // Unlike the activity, a missing message falls back to a generic text, and
                        // a snack is always shown with default styling and no check of
                        // mWillShowSnacksOnError. An empty string still produces an empty snack.
                        if (message == null)
                            message = getString(R.string.error_server_try_later);
                        // Needs the fragment's view to exist, or no snackbar can be made.
                        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG)
                                .show();
                    }
                    break;

                //failure from network
                case OperationStatus.NETWORK_ERROR:

                    //hide dialog
                    dismissProgressDialog();

                    if (mWillShowSnacksOnError)
                        showSnackNoInternet();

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
