/*
 * Base for activities that share a loading dialog, keyboard hiding, local broadcast helpers and an
 * app-wide exit. Each instance registers a receiver for a package-specific logout action in
 * onCreate and unregisters it in onDestroy. globalExit sends that action, so every live activity
 * built on this class finishes. Subclasses hook onSetWindowFeatures, which runs right after
 * super.onCreate and before the dialog is built.
 */
package com.elbevio.globe.gosakto.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.elbevio.globe.gosakto.customviews.FluxEditText;

public class BaseActivity extends AppCompatActivity {

    /**
     * Indeterminate and not cancelable; getProgressDialog replaces it with a new dialog bound to
     * the given context.
     */
    protected ProgressDialog progressDialog;
    private BroadcastReceiver logoutBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetWindowFeatures();

        logoutBroadcastReceiver = new LogoutReceiver();
        // The action is prefixed with the package name, so a package a.b listens for
        // a.b.ACTION_LOGOUT, the same string globalExit sends.
        registerReceiver(logoutBroadcastReceiver, new IntentFilter(getPackageName() + ".ACTION_LOGOUT"));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    protected ProgressDialog getProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    public void hideKeyboard(FluxEditText field) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);

    }


    protected void onSetWindowFeatures() {
    }

    /**
     * Goes through LocalBroadcastManager, so only broadcasts sent inside this process reach the
     * receiver; pair each call with unregisterLocalReceiver.
     */
    protected void registerLocalReceiver(BroadcastReceiver receiver,
                                         IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                intentFilter);
    }

    protected void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(getPackageName() + ".ACTION_LOGOUT")) {

            }
            // Runs for any broadcast delivered to this receiver and closes the enclosing activity.
            BaseActivity.this.finish();
        }
    }

    protected void globalExit() {
        Intent in = new Intent(getPackageName() + ".ACTION_LOGOUT");
        sendBroadcast(in);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(logoutBroadcastReceiver);
    }
}
