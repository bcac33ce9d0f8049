/*
 * PIN setup step shown after the number is verified: the user enters a PIN twice or skips, and
 * registerUser sends it with the stored mobile number and hashkey. Success opens LandingActivity
 * and saves the PIN and its state locally. A failure body containing "Invalid hashkey" shows a
 * dialog that wipes preferences and restarts login. Other failures show a toast.
 */
package com.elbevio.globe.gosakto.login;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.LandingActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.customviews.FluxEditText;
import com.elbevio.globe.gosakto.customviews.FluxTextView;
import com.elbevio.globe.gosakto.data.UserDataManager;
import com.elbevio.globe.gosakto.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

public class PinFragment extends BaseFragment implements View.OnClickListener,
		View.OnFocusChangeListener {

	private FluxEditText field, fieldConfirm;
	private FluxTextView errorText;
	private View errorContainer;
	private FluxTextView errorConfirmText;
	private View errorConfirmContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.pin_fragment, container,
				false);
		content.findViewById(R.id.login_next).setOnClickListener(this);
		content.findViewById(R.id.login_skip).setOnClickListener(this);

		field = (FluxEditText) content.findViewById(R.id.login_field);
		field.setOnClickListener(this);
		field.setOnFocusChangeListener(this);
		field.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// IME Next moves focus to the confirm field instead of following the default focus order.
		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					fieldConfirm.requestFocus();
					handled = true;
				}
				return handled;
			}
		});

		fieldConfirm = (FluxEditText) content
				.findViewById(R.id.login_field_confirm);
		fieldConfirm.setOnClickListener(this);
		fieldConfirm.setOnFocusChangeListener(this);
		fieldConfirm.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		fieldConfirm
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// IME Done only hides the keyboard and does not submit.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							((LoginActivity) getActivity())
									.hideKeyboard(fieldConfirm);
							handled = true;
						}
						return handled;
					}
				});

		errorText = (FluxTextView) content.findViewById(R.id.login_error);
		errorContainer = content.findViewById(R.id.login_field_container);
		errorConfirmText = (FluxTextView) content
				.findViewById(R.id.login_confirm_error);
		errorConfirmContainer = content
				.findViewById(R.id.login_field_confirm_container);

		TextView loginMobileNumber = (TextView) content
				.findViewById(R.id.login_mobile_number);
		// Reads the saved number, so UserDataManager must hold it before this view is created.
		loginMobileNumber.setText("Hi, you're using "
				+ UserDataManager.getMobileNumber() + ". "
				+ getString(R.string.pin_fragment_message));

		hideError();
		hideConfirmError();

		return content;
	}

	private void showError(String errorMessage) {
		errorContainer.setBackgroundColor(getResources().getColor(R.color.red));
		errorText.setText(errorMessage);
		errorText.setVisibility(View.VISIBLE);
	}

	private void hideError() {
		errorContainer.setBackgroundColor(Color.parseColor("#00000000"));
		errorText.setVisibility(View.GONE);
	}

	private void showConfirmError(String errorMessage) {
		errorConfirmContainer.setBackgroundColor(getResources().getColor(
				R.color.red));
		errorConfirmText.setText(errorMessage);
		errorConfirmText.setVisibility(View.VISIBLE);
	}

	private void hideConfirmError() {
		errorConfirmContainer.setBackgroundColor(Color.parseColor("#00000000"));
		errorConfirmText.setVisibility(View.GONE);
	}

	/**
	 * Both errors are cleared first so stale messages do not stay on screen. Clicks on the two PIN
	 * fields also arrive here and only clear errors, because their ids match neither case.
	 */
	@Override
	public void onClick(View v) {
		hideError();
		hideConfirmError();

		switch (v.getId()) {
		case R.id.login_next:
			((LoginActivity) getActivity()).hideKeyboard(field);
			String pin = field.getText().toString();
			String confirmPin = fieldConfirm.getText().toString();
			// Only a minimum length is enforced. A matching "12345" passes and is sent with state
			// "0", because registerUser marks "1" only for exactly 4 characters.
			if (pin.length() < 4) {
				showError("Sorry, PIN is too short.");
			} else if (!pin.equals(confirmPin)) {
				showConfirmError("Oops! PIN codes don't match.");
			} else {
				registerUser(pin);
			}
			break;

		case R.id.login_skip:
			// Clearing the field makes proceedToApp, which reads the field, store an empty PIN
			// with state false.
			field.setText("");
			registerUser("");
			break;
		}
	}

	private void registerUser(final String pin) {
		// A skip shows the dialog with an empty message.
		String message = pin.length() == 0 ? "" : getString(R.string.loading_save_pin);
		progressDialog.setMessage(message);
		progressDialog.show();
		HttpUtil.registerUser(getActivity(), UserDataManager.getMobileNumber(), pin,
				pin.length() == 4 ? "1" : "0", UserDataManager.getHashKey(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// Passes the field text, not the pin argument.
						proceedToApp(field.getText().toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (responseBody != null) {
							String response = new String(responseBody);
							// Detected by substring match on the body. Confirming calls
							// globalExit, clears all preferences, writes "hasDownloadedPromos"
							// back as true so that flag survives the wipe, and restarts
							// LoginActivity.
							if (response.contains("Invalid hashkey")) {
								new AlertDialog.Builder(getActivity())
										.setTitle("Message")
										.setMessage(
												"There's an error verifying your number. Please login again.")
										.setPositiveButton(
												android.R.string.ok,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														globalExit();

														App.getCurrentPreferences()
																.edit().clear().commit();
														App.writePref(
																"hasDownloadedPromos",
																true);

														LoginActivity
																.startActivity(getActivity());
													}
												})
										.setIcon(
												android.R.drawable.ic_dialog_alert)
										.show();
							} else {
								toast(error.getMessage());
							}
						} else {
							toast(getResources().getString(R.string.error_no_internet));
						}
					}

					// Closes the dialog after success or failure.
					@Override
					public void onFinish() {
						super.onFinish();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Starts LandingActivity and finishes this activity before saving. The state is true only for
	 * a 4-character PIN, so a skip stores "" and false.
	 */
	private void proceedToApp(String pin) {
		LandingActivity.startActivity(getActivity());
		getActivity().finish();

		UserDataManager.savePin(pin);
		UserDataManager.savePinState(pin.length() == 4);
	}

	/**
	 * Only the first field's error is cleared on focus change. The confirm error clears only
	 * through onClick.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		hideError();
	}
}
