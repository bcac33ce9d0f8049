/*
 * Runs the verification-code step of login: it compares the typed code with the expected code held
 * in memory, then saves the mobile number and hash key through UserDataManager. If the saved PIN
 * is not four characters long, it asks the LoginActivity to show PIN entry; otherwise it registers
 * the user over HTTP and opens LandingActivity. setMobileNumberAndVerificationCode must be called
 * before the user taps next. A resend replaces the expected code and the saved PIN with values
 * from the verify response. Errors appear inline under the field, and any focus change on the
 * field clears them.
 */
package com.elbevio.globe.gosakto.login;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.JsonParser;
import com.elbevio.globe.gosakto.LandingActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.base.BaseLibObject;
import com.elbevio.globe.gosakto.customviews.FluxEditText;
import com.elbevio.globe.gosakto.customviews.FluxTextView;
import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.models.VerifyResponse;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * verificationCode is the expected value checked in onClick. It stays null until
	 * setMobileNumberAndVerificationCode or a successful resend fills it, and while it is null any
	 * input fails the check.
	 */
	protected String verificationCode, mobileNumber, hashKey;
	protected FluxEditText field;
	protected FluxTextView errorText;
	protected View errorContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View content = inflater.inflate(R.layout.verification_code_fragment, container, false);

		content.findViewById(R.id.login_next).setOnClickListener(this);
		field = (FluxEditText)content.findViewById(R.id.login_field);

		field.setOnFocusChangeListener(this);

		errorText = (FluxTextView)content.findViewById(R.id.login_error);
		errorContainer = content.findViewById(R.id.login_field_container);

		content.findViewById(R.id.login_reenter).setOnClickListener(this);
		content.findViewById(R.id.login_resend).setOnClickListener(this);

		// Starts with the error hidden so the field container is transparent.
		hideError();

		return content; 
	}

	protected void showError(String msg){
		errorContainer.setBackgroundColor(getResources().getColor(R.color.red));
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(msg);
	}

	protected void hideError(){
		// Fully transparent ARGB, which undoes the red background set by showError.
		errorContainer.setBackgroundColor(Color.parseColor("#00000000"));
		errorText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		((LoginActivity)getActivity()).hideKeyboard(field);
		switch(v.getId()){
		case R.id.login_next:
			// Exact string match, so surrounding spaces or an empty field lead to the error.
			if(field.getText().toString().equals(verificationCode)){
				UserDataManager.saveMobileNumber(mobileNumber);
				UserDataManager.saveHashKey(hashKey);
				// Four characters counts as an existing PIN; any other length, including empty,
				// sends the user to PIN entry instead of registering.
				if(UserDataManager.getPin().length() != 4){
					((LoginActivity)getActivity()).showPin();
				} else {
					registerUser();
				}
			} else {
				showError("Invalid verification code");
			}
			break;
		case R.id.login_reenter:
			// Hands control to the activity's back handling.
			getActivity().onBackPressed();
			break;
		case R.id.login_resend:
			// Re-requests with the number already held; on success processApiResponse replaces the
			// expected code and the saved PIN.
			verifyMobtel(mobileNumber);
			break;
		}		
	}

	/**
	 * Overwrites the expected code and saves the returned PIN, which later decides the length
	 * check in onClick.
	 */
	private void processApiResponse(final VerifyResponse vr) {
		verificationCode = vr.getCode(); 
		String pin = vr.getPin();
		UserDataManager.savePin(pin);
	}

	private void verifyMobtel(final String mobnum){
		progressDialog.setMessage(getResources().getString(R.string.loading_mobile_number));
		progressDialog.show();
		HttpUtil.verifyUser(getActivity(), mobnum, 1, 0, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				if(BaseLibObject.DEBUG) Log.d("VERIFY SUCCESS", response);
				try {
					JSONObject vj = new JSONObject(response);
					// The body must hold a "data" object; if it is missing, getJSONObject throws
					// and the catch shows the no-internet toast.
					JSONObject validObject = vj.getJSONObject("data");

					VerifyResponse vr = JsonParser.toVerifyResponse(validObject.toString());
					processApiResponse(vr);
				} catch (JSONException e) {
					e.printStackTrace();
					JSONObject validObject = new JSONObject();
					toast(getResources().getString(R.string.error_no_internet));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(responseBody != null && BaseLibObject.DEBUG) Log.d("FAIL VERIFY", new String(responseBody));
				try {
					// Status 400 or 0 gets the invalid-number message, and other statuses show the
					// throwable's message. Any exception while showing falls back to the toast.
					if(statusCode == 400 || statusCode == 0)
						showError("Please enter a valid Globe number.");
					else 
						showError(error.getMessage());
				} catch(Exception e) {
					toast(getResources().getString(R.string.error_no_internet));	
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either success or failure, so the dialog is dismissed in
				// both cases.
				if(progressDialog.isShowing()) progressDialog.dismiss();
			}
		});
	}

	private void registerUser(){
		progressDialog.setMessage(getResources().getString(R.string.loading_verification));
		progressDialog.show();
		// The flag is "1" when the stored PIN has four characters. onClick calls this only after
		// that check, so on that path the flag is "1".
		HttpUtil.registerUser(getActivity(), mobileNumber, UserDataManager.getPin(), UserDataManager.getPin().length() == 4 ? "1" : "0" , hashKey, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Starting the landing screen and then finishing LoginActivity removes login from
				// the back stack.
				LandingActivity.startActivity(getActivity());
				((LoginActivity)getActivity()).finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A null body is reported as no connection; otherwise the throwable's message is
				// shown.
				toast(responseBody == null ? getResources().getString(R.string.error_no_internet) : error.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if(progressDialog.isShowing()) progressDialog.dismiss();
			}
		});
	}

	/**
	 * Must run before the user can press next, because onClick and registerUser read these three
	 * fields.
	 */
	public void setMobileNumberAndVerificationCode(String mobnum, String vcode, String hash){
		verificationCode = vcode;
		mobileNumber = mobnum;
		hashKey = hash;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Fires on both gaining and losing focus.
		hideError();
	}
}
