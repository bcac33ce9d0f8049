/*
 * Handles the verification-code step of the in-app subscribe flow inside a SubscribeFragment
 * parent. The parent supplies the number, the expected code and the hash key through
 * setNumberAndCode. The typed code, limited to 4 alphanumeric characters, is compared locally with
 * the expected code. Resend repeats verifyUser and replaces the expected code and the saved pin. A
 * matching code saves the number and hash key and calls registerUser. On success the parent shows
 * the subscribe view; an "Invalid hashkey" failure clears preferences and sends the user to login.
 */
package com.elbevio.globe.gosakto.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.JsonParser;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.SubscribeFragment;
import com.elbevio.globe.gosakto.customviews.FluxEditText;
import com.elbevio.globe.gosakto.customviews.FluxTextView;
import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.login.LoginActivity;
import com.elbevio.globe.gosakto.login.VerificationCodeFragment;
import com.elbevio.globe.gosakto.models.VerifyResponse;
import com.elbevio.globe.gosakto.utils.AlphaNumericInputFilter;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class InappVerificationFragment extends VerificationCodeFragment {
    private final String TAG = InappVerificationFragment.class.getSimpleName();

    private FluxTextView mobtel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inappContent = inflater.inflate(R.layout.inapp_verification_fragment, container,
                false);

        inappContent.findViewById(R.id.inapp_reenter_mobtel).setOnClickListener(this);

        inappContent.findViewById(R.id.login_next).setOnClickListener(this);

        inappContent.findViewById(R.id.inapp_verify_resend).setOnClickListener(this);

        mobtel = (FluxTextView) inappContent.findViewById(R.id.registrant_mobtel);
        // mobileNumber is read when the view is created, so setNumberAndCode must run before
        // onCreateView for the label to show the number. The leading space separates it from the
        // label text.
        mobtel.setText(" " + mobileNumber);

        field = (FluxEditText) inappContent.findViewById(R.id.login_field);
        field.setOnFocusChangeListener(this);

        /*
         * Allows only letters and numbers as inputs
         *
         * input length is limited to 4 characters
         */
        InputFilter filter = new AlphaNumericInputFilter();
        // The filters run in order: characters that are not alphanumeric are dropped first, then
        // input beyond 4 characters is cut off.
        InputFilter lengthFilter = new InputFilter.LengthFilter(4);
        field.setFilters(new InputFilter[]{filter, lengthFilter});

        errorText = (FluxTextView) inappContent.findViewById(R.id.login_error);
        errorContainer = inappContent.findViewById(R.id.login_field_container);


        hideError();

        return inappContent;
    }

    /**
     * Fills the inherited fields used by resend and login_next. It touches no views, so it may be
     * called before the view exists.
     */
    public void setNumberAndCode(String number, String code, String key) {
        verificationCode = code;
        mobileNumber = number;
        hashKey = key;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hands control back to the parent so the user can enter a different number.
            case R.id.inapp_reenter_mobtel:

                ((SubscribeFragment) getParentFragment()).showMobileNumber();

                break;

            case R.id.inapp_verify_resend:

                /**
                 * resend api call
                 */
                progressDialog.setMessage(getString(R.string.loading_resend_verification));
                // Here the dialog is shown before the request is queued, and onFinish dismisses
                // it.
                progressDialog.show();

                HttpUtil.verifyUser(getActivity(), mobileNumber, 1, 0, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        Log.d("VERIFY SUCCESS", response);

                        try {
                            JSONObject data = new JSONObject(response);
                            data = data.getJSONObject("data");

                            VerifyResponse vr = JsonParser.toVerifyResponse(data.toString());

                            String code = vr.getCode();
                            // Replaces the expected code, so only the newest code passes
                            // login_next. The pin is saved without the 4-character check used on
                            // the number screen, and the pin state is left unchanged.
                            verificationCode = code;
                            String pin = vr.getPin();
                            UserDataManager.savePin(pin);


                        } catch (JSONException e) {
                            e.printStackTrace();

                            new JSONObject();
                            toast(getResources().getString(R.string.error_no_internet));
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (responseBody != null) {
                            Log.d("FAIL VERIFY", new String(responseBody));
                        }
                        try {
                            // Status 0, meaning no HTTP response, gets the same message as a 400.
                            if (statusCode == 400 || statusCode == 0) {
                                showError("Please enter a valid Globe number.");
                            } else {
                                showError(error.getMessage());
                            }
                        } catch (Exception e) {
                            toast(getResources().getString(R.string.error_no_internet));
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });

                break;

            case R.id.login_next:

                // An exact, case-sensitive comparison. If verificationCode is null, equals returns
                // false and the error is shown.
                if (field.getText().toString().equals(verificationCode)) {

                    // Saved before registration, so these values stay stored even if registerUser
                    // fails.
                    UserDataManager.saveMobileNumber(mobileNumber);
                    UserDataManager.saveHashKey(hashKey);

                    // The registration values are read back from UserDataManager, and the boolean
                    // pin state is sent as "1" or "0".
                    HttpUtil.registerUser(getActivity(), UserDataManager.getMobileNumber(), UserDataManager.getPin(),
                            (UserDataManager.getPinState() == true) ? "1" : "0", UserDataManager.getHashKey(), new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    Log.d(TAG, "User is registered");
                                    ((SubscribeFragment) getParentFragment()).showSubscribe();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    try {
                                        // A null body, or a response without an "error" object,
                                        // throws here. The catch then shows the no-internet toast.
                                        String response = new String(responseBody);
                                        String errorMsg = new JSONObject(response).optJSONObject("error")
                                                .optString("message");
                                        // A substring match on the server's error message decides
                                        // whether the user is forced to log in again. Any other
                                        // message is shown as a toast.
                                        if (errorMsg.contains("Invalid hashkey")) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("Message")
                                                    .setMessage(
                                                            "There\'s an error verifying your number. " +
                                                                    "Please login again.")
                                                    .setPositiveButton(android.R.string.ok,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {

                                                                    globalExit();

                                                                    // The preferences are cleared before
                                                                    // hasDownloadedPromos is written, so that flag
                                                                    // survives the wipe.
                                                                    App.getCurrentPreferences()
                                                                            .edit().clear()
                                                                            .commit();
                                                                    App.writePref(
                                                                            "hasDownloadedPromos",
                                                                            true);

                                                                    LoginActivity
                                                                            .startActivity(getActivity());
                                                                }
                                                            }
                                                    ).setIcon(
                                                    android.R.drawable.ic_dialog_alert)
                                                    .show();
                                        } else {
                                            toast(errorMsg);
                                        }
                                    } catch (Exception e) {
                                        toast(getResources().getString(R.string.error_no_internet));
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // Dismisses the same progressDialog used by the resend
                                    // request.
                                    progressDialog.dismiss();
                                }
                            });

                } else {
                    // Shown for any mismatch, including an empty field.
                    showError("Invalid verification code");
                }

                break;
        }
    }
}
