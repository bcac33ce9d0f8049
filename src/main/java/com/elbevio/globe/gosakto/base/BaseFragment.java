/*
 * Base for support fragments that share an indeterminate, non-cancelable progress dialog, short
 * toasts and local broadcast helpers, all bound to the host activity. getBaseActivity and
 * globalExit forward to the host only when it is a BaseActivity, so the logout broadcast goes out
 * through that activity.
 */
package com.elbevio.globe.gosakto.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

public class BaseFragment extends Fragment {


    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate, once the fragment has a host activity; no message is set on it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    protected void registerLocalReceiver(BroadcastReceiver receiver,
                                         IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                intentFilter);
    }

    protected void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    protected BaseActivity getBaseActivity() {
        // Returns null for any other host type, so callers must check before use.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    protected void globalExit() {

        // Does nothing when the host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).globalExit();

        }
    }

    protected void toast(String message) {
        Toast.makeText(
                getActivity()
                , message
                , Toast.LENGTH_SHORT).show();
    }

}
