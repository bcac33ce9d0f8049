/*
 * Handles the mobile-number step of an in-app subscribe flow hosted inside a SubscribeFragment
 * parent. A local check runs first: the number must start with "0" and be exactly 11 characters.
 * HttpUtil.verifyUser is then called, and the response's "data" object is parsed into a
 * VerifyResponse. processApiResponse stores the pin and pin state through UserDataManager and
 * passes the number, code and hash key to the parent's showVerificationCode. The views,
 * progressDialog and the showError, hideError and toast helpers come from MobileNumberFragment.
 * This class binds those views to its own layout.
 */
package com.elbevio.globe.gosakto.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.JsonParser;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.SubscribeFragment;
import com.elbevio.globe.gosakto.base.BaseLibObject;
import com.elbevio.globe.gosakto.customviews.FluxEditText;
import com.elbevio.globe.gosakto.customviews.FluxTextView;
import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.login.MobileNumberFragment;
import com.elbevio.globe.gosakto.models.VerifyResponse;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class InappMobileNumberFragment extends MobileNumberFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates its own layout and assigns the inherited view fields from it, so inherited
        // helpers such as showError and hideError act on these views.
        View inappContent = inflater.inflate(R.layout.inapp_mobile_number_fragment, container, false);

        field = (FluxEditText) inappContent.findViewById(R.id.login_field);
        errorContainer = inappContent.findViewById(R.id.login_field_container);
        errorText = (FluxTextView) inappContent.findViewById(R.id.login_error);
        inappContent.findViewById(R.id.login_next).setOnClickListener(this);
        inappContent.findViewById(R.id.login_cancel).setOnClickListener(this);

        hideError();

        return inappContent;
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.login_cancel:

                // The redirect extra is read from the parent fragment's activity intent. When it
                // is true, back navigation is used; otherwise the activity is finished.
                FragmentActivity act = getParentFragment().getActivity();
                if (act.getIntent().getBooleanExtra("redirect", false)) {
                    act.onBackPressed();
                } else {
                    getActivity().finish();
                }

                break;

            case R.id.login_next:

                final String mobileNumber = field.getText().toString();

                // "09171234567" passes the check. "9171234567" (10 characters) and "+639171234567"
                // (no leading 0) both fail. Only the prefix and length are checked here.
                if (!mobileNumber.startsWith("0") || mobileNumber.length() != 11) {
                    showError("Please enter a valid Globe number.");
                } else {
                    HttpUtil.verifyUser(getActivity(), mobileNumber, 1, 0, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            String response = new String(responseBody);

                            if (BaseLibObject.DEBUG) {
                                Log.d("VERIFY SUCCESS", response);
                            }

                            try {
                                JSONObject data = new JSONObject(response);
                                // The payload sits under "data". If it is missing, getJSONObject
                                // throws JSONException, and the catch shows the no-internet toast.
                                data = data.getJSONObject("data");

                                VerifyResponse vr = JsonParser.toVerifyResponse(data.toString());

                                // processApiResponse overwrites this value with the pin state it
                                // derives.
                                UserDataManager.savePinState(true);
                                processApiResponse(vr);

                            } catch (JSONException e) {
                                e.printStackTrace();

                                new JSONObject();
                                toast(getResources().getString(R.string.error_no_internet));
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (responseBody != null) {
                                if (BaseLibObject.DEBUG) {
                                    Log.d("FAIL VERIFY", new String(responseBody));
                                }
                            }
                            try {
                                // The HTTP client reports status 0 when no HTTP response arrived.
                                // Both 0 and 400 show the invalid-number message.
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

                            // Callbacks are delivered on the main thread after this click handler
                            // returns, so the dialog has already been shown by the time onFinish
                            // runs.
                            if(progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    });


                    progressDialog.setMessage(getString(R.string.loading_mobile_number));
                    progressDialog.show();

                    hideKeyboard(field);
                }

                break;
        }

    }

    /**
     * A 4-character pin is saved, and the pin state is true only when pin_state equals 1. Any
     * other pin length clears the saved pin and sets the state to false. For example, pin "1234"
     * with pin_state 0 saves the pin with state false.
     */
    private void processApiResponse(VerifyResponse vr){
        String code, pin, hashKey;
        int pinState;
        boolean pinStateFlag = false;

        code = vr.getCode();
        pin = vr.getPin();
        hashKey = vr.getHashkey();
        pinState = vr.getPin_state();

        if (pin.length() == 4) {
            UserDataManager.savePin(pin);
            pinStateFlag = (pinState >= 0 && pinState == 1)? true : false;
            UserDataManager.savePinState(pinStateFlag);
        } else {
            UserDataManager.savePin("");
            UserDataManager.savePinState(false);
        }

        ((SubscribeFragment) getParentFragment()).showVerificationCode(field.getText().toString(),code, hashKey);

        // The confirmation toast is shown after the parent has switched to the verification step.
        toast(getResources().getString(R.string.done_mobile_number));
    }

    /**
     * Hides the soft keyboard using the window token of the given field.
     */
    private void hideKeyboard(EditText editText){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
