package org.lormetro.staffqr;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

//base class for fragments, contains functions shared between all fragments
public abstract class BaseFragment extends Fragment {


    /**
     * Set only in onAttach and never cleared. It is null before the first attach and still refers
     * to the old activity after detach.
     */
    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The snack helpers resolve colours through this field, so they only work after attach.
        context = activity;
    }

    /**
     * this method will be called after the progress dialog is done and the listener reports a failure because there was not internet at the request
     */
    protected void showSnackNoInternet(){

        // Fragment.getView() is null before onCreateView and after onDestroyView, so call these
        // helpers only while the view exists.
        Snackbar snackbar = Snackbar.make(getView(), R.string.error_no_internet, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(ContextCompat.getColor(context,R.color.snackbar_action_colour));


        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context,R.color.snackbar_text_colour));
        sbView.setBackgroundColor(ContextCompat.getColor(context,R.color.snackbar_background_colour));
        snackbar.show();
    }

    /**
     * this method will be called after the progress dialog is done and the listener reports a failure occurred at the server side
     */
    protected void showSnackServerError(){

        Snackbar snackbar = Snackbar.make(getView(), R.string.error_server_response, Snackbar.LENGTH_SHORT);

        snackbar.setActionTextColor(ContextCompat.getColor(context,R.color.snackbar_action_colour));



        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context,R.color.snackbar_text_colour));
        sbView.setBackgroundColor(ContextCompat.getColor(context,R.color.snackbar_background_colour));
        snackbar.show();
    }

    /**
     * this method will be called after the progress dialog is done and the listener reports a failure occurred at the server side, and a error message is being retrieved from bundle's response
     * @param errorMessage
     */
    protected void showSnackError(final String errorMessage){

        // Long duration, because the message comes from the response and may be longer than the
        // fixed ones.
        Snackbar snackbar = Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // Raises the line limit so a long server message wraps instead of being cut off.
        textView.setMaxLines(5);  // show multiple line


        textView.setTextColor(ContextCompat.getColor(context,R.color.snackbar_text_colour));
        snackbar.setActionTextColor(ContextCompat.getColor(context,R.color.snackbar_action_colour));
        sbView.setBackgroundColor(ContextCompat.getColor(context,R.color.snackbar_background_colour));

        snackbar.show();


    }

    /**
     * this method will be called after the progress dialog is done and the listener reports a failure occurred at the server side, and a error message is being retrieved from R.strings
     * @param errorMessage
     */
    protected void showSnackError(final int errorMessage){

        // The int is a string resource id, not a literal number to display.
        Snackbar snackbar = Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG);

        snackbar.setActionTextColor(ContextCompat.getColor(context,R.color.snackbar_action_colour));


        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context,R.color.snackbar_text_colour));
        sbView.setBackgroundColor(ContextCompat.getColor(context,R.color.snackbar_background_colour));
        snackbar.show();


    }


}
