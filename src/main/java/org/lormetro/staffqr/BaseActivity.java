package org.lormetro.staffqr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

//base class for android activities, contains functions shared between all activities 
public abstract class BaseActivity extends AppCompatActivity {


    //wraps the base context so ViewPump can intercept view inflation
    @Override
    protected void attachBaseContext(Context baseContext) {
        // Every view this activity inflates passes through ViewPump, so the wrap has to be in
        // place before the first setContentView.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(baseContext));
    }


    /**
     * this method will be called after the progress dialog is done and the listener reports a failure because there was not internet at the request
     */
    protected void showSnackNoInternet(){

        // Anchored to the root of this activity's layout and shown only briefly, since the message
        // is fixed.
        Snackbar snackbar = Snackbar.make(getView(), R.string.error_no_internet, Snackbar.LENGTH_SHORT);
        snackbar.setActionTextColor(ContextCompat.getColor(this,R.color.snackbar_action_colour));


        View sbView = snackbar.getView();
        // The message view is found by the material library's own id so its colour can be changed.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this,R.color.snackbar_text_colour));
        sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.snackbar_background_colour));
        snackbar.show();
    }

    /**
     * this method will be called after the progress dialog is done and the listener reports a failure occurred at the server side
     */
    protected void showSnackServerError(){

        Snackbar snackbar = Snackbar.make(getView(), R.string.error_server_response, Snackbar.LENGTH_SHORT);

        snackbar.setActionTextColor(ContextCompat.getColor(this,R.color.snackbar_action_colour));

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this,R.color.snackbar_text_colour));
        sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.snackbar_background_colour));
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

        textView.setTextColor(ContextCompat.getColor(this,R.color.snackbar_text_colour));
        snackbar.setActionTextColor(ContextCompat.getColor(this,R.color.snackbar_action_colour));
        sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.snackbar_background_colour));
        snackbar.show();


    }

    /**
     * this method will be called after the progress dialog is done and the listener reports a failure occurred at the server side, and a error message is being retrieved from R.strings
     * @param errorMessage
     */
    protected void showSnackError(final int errorMessage){

        // The int is a string resource id, not a literal number to display.
        Snackbar snackbar = Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG);

        snackbar.setActionTextColor(ContextCompat.getColor(this,R.color.snackbar_action_colour));


        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this,R.color.snackbar_text_colour));
        sbView.setBackgroundColor(ContextCompat.getColor(this,R.color.snackbar_background_colour));
        snackbar.show();


    }

    /**
     * Returns the root view of the layout set with setContentView. It must be called after that,
     * because with no layout the child is null and no snackbar can be made.
     */
    private ViewGroup getView() {
        // The cast throws ClassCastException if the layout root is not a ViewGroup.
        return (ViewGroup)((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
    }



}
