/*
 * Finds the user's mobile number, either automatically through the Softlane lookup in HttpUtil
 * when the active network is a connected mobile link, or from the typed field, and verifies it
 * with the backend. onCreateView wires the Next button, the swipe listener and the field, and may
 * start getNumberViaSoftlane. A found number goes to verifyMobtelInBackground, which saves the
 * number and hashkey and then opens the PIN step or registers directly. A typed number goes from
 * onClick to verifyMobtel, which hands LoginActivity the verification code. processApiResponse
 * serves both paths and stores the PIN data and the mobileNumber and hashkey fields. The inherited
 * progressDialog is shown around each request.
 */
package com.elbevio.globe.gosakto.login;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class MobileNumberFragment extends BaseFragment implements
		View.OnClickListener,
		View.OnFocusChangeListener {

	protected FluxEditText field;
	protected FluxTextView errorText;
	protected View errorContainer;
	/**
	 * processApiResponse sets hashkey, and verifyMobtelInBackground reads it when saving, so the
	 * parse must happen before the save.
	 */
	private String mobileNumber, hashkey;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content;
		content = inflater.inflate(R.layout.mobile_number_fragment, container,
				false);
		content.findViewById(R.id.login_next).setOnClickListener(this);
		// One detector is shared by the image, title and message views, so a left-to-right swipe
		// on any of them calls the activity's onBackPressed.
		ActivitySwipeDetector swipeDetector = new ActivitySwipeDetector(
				(LoginActivity) getActivity());

		content.findViewById(R.id.swipe_imageView).setOnTouchListener(
				swipeDetector);

		content.findViewById(R.id.swipe_title).setOnTouchListener(swipeDetector);
		content.findViewById(R.id.swipe_login_message).setOnTouchListener(swipeDetector);

		field = (FluxEditText) content.findViewById(R.id.login_field);
		field.setOnFocusChangeListener(this);
		
		TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
		
		

		errorText = (FluxTextView) content.findViewById(R.id.login_error);
		errorContainer = content.findViewById(R.id.login_field_container);
		// Starts the field with a transparent background and hidden error text.
		hideError();
		
		ConnectivityManager connManager = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
		// The null check comes first because getActiveNetworkInfo returns null when no network is
		// active. The lookup runs only on a connected mobile network. On Wi-Fi or offline the user
		// must type the number.
		if(connManager.getActiveNetworkInfo() != null &&  connManager.getActiveNetworkInfo().getType() == connManager.TYPE_MOBILE
				&& connManager.getActiveNetworkInfo().isConnected()) {
			getNumberViaSoftlane();
		}
		

		return content;
	}
	
	/**
	 * Only called after the caller has checked that "user" exists and "phonenum" is non-empty. A
	 * leading "0" is added, so "9171234567" becomes "09171234567", the 11-character form that
	 * onClick also requires.
	 */
	private String getMobtelFromSoftlane(JSONObject json) {
		JSONObject user = json.optJSONObject("user");
		String number = user.optString("phonenum");
		return "0" + number;
	}
	
	
	private void getNumberViaSoftlane() {
		progressDialog.setMessage("Getting your mobile number...");
		progressDialog.show();
		HttpUtil.getMobileNumberViaSoftlane(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// The dialog is dismissed in every outcome. It is shown again with a new message
				// only when a number is found, so any other result leaves the user on the manual
				// field.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if (responseBody != null) {
					final String response = new String(responseBody);
					if (response != null) {
						JSONObject json;
						// A body that is not valid JSON returns silently and leaves the manual
						// entry path.
						try {
							if (BaseLibObject.DEBUG)
								Log.d("SOFTLANE", response);
							
							json = new JSONObject(response);
							
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
						catch (NullPointerException npe) {
							npe.printStackTrace();
							return;
						}
						
						// Both the "user" object and a non-empty "phonenum" are needed before
						// verification. Otherwise the callback ends without any message.
						if (json.optJSONObject("user") != null && json.optJSONObject("user").optString("phonenum").length() > 0) {
							if (progressDialog.isShowing())
								progressDialog.dismiss();
					
							progressDialog.setMessage("Registering you to GServices");
							progressDialog.show();
							String phoneNum = getMobtelFromSoftlane(json);
							verifyMobtelInBackground(phoneNum);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
			
		});
	}

	/**
	 * Automatic path: processApiResponse is called with false, so no verification screen is shown.
	 * The number and hashkey are saved straight away. The dialog shown before this call is closed
	 * in onFinish.
	 */
	private void verifyMobtelInBackground(final String mobileNumber) {

		HttpUtil.verifyUser(getActivity(), mobileNumber, 0,
				0, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String response = new String(responseBody);

						if (BaseLibObject.DEBUG) {
							Log.d("VERIFY SUCCESS", response);
						}

						try {
							JSONObject json = new JSONObject(response);
							json = json.getJSONObject("data");
							VerifyResponse vr = JsonParser.toVerifyResponse(json
									.toString());
							// Must run before the saves below, because it sets the hashkey field
							// and the stored PIN that the branch after it tests.
							processApiResponse(vr, false);
							
							UserDataManager.saveMobileNumber(mobileNumber);
							UserDataManager.saveHashKey(hashkey);
							
							// A stored PIN that is not 4 characters long means processApiResponse
							// cleared it to "", so the PIN step is shown. Otherwise registration
							// uses the PIN the server returned.
							if(UserDataManager.getPin().length() != 4) {
								((LoginActivity) getActivity()).showPin();
							}else {
								registerMobtel();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							new JSONObject();
							// On a parse failure nothing is saved and the user only sees a toast.
							toast(getResources().getString(R.string.error_no_internet));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The body is logged only in debug builds. The user gets no message here.
						if (responseBody != null) {
							if (BaseLibObject.DEBUG) {
								Log.d("FAIL VERIFY", new String(responseBody));
							}
						}
					}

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
	 * Reads every value back from UserDataManager, so it depends on the saves in
	 * verifyMobtelInBackground. The boolean pin state is sent as "1" or "0". On success it opens
	 * LandingActivity and finishes the login activity.
	 */
	private void registerMobtel() {
  		
		HttpUtil.registerUser(
  				getActivity(),
  				UserDataManager.getMobileNumber(), 
  				UserDataManager.getPin(), 
  				UserDataManager.getPinState() ? "1" : "0",
  				UserDataManager.getHashKey(),
  				new AsyncHttpResponseHandler() {
  			
  					
  					@Override
  					public void onSuccess(int statusCode, Header[] headers,
  							byte[] responseBody) {
  						LandingActivity.startActivity(getActivity());
  						getActivity().finish();
  					}
  					@Override
  					public void onFailure(int statusCode, Header[] headers,
  							byte[] responseBody, Throwable error) {
  						// A null body is treated as having no connection. Otherwise the
  						// throwable's message is shown.
  						toast(responseBody == null ? getResources().getString(R.string.error_no_internet) : error.getMessage());
  					}
  		});
  		
  	}

	/**
	 * Turns the field container red and shows the message. hideError undoes both, and
	 * onFocusChange calls it.
	 */
	protected void showError(String errorMessage) {
		errorContainer.setBackgroundColor(getResources().getColor(R.color.red));
		errorText.setText(errorMessage);
		errorText.setVisibility(View.VISIBLE);
	}

	protected void hideError() {
		errorContainer.setBackgroundColor(Color.parseColor("#00000000"));
		errorText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(final View v) {
		String mobileNumber = field.getText().toString();
		// Accepts only 11-character text that starts with "0", such as "09171234567". "9171234567"
		// fails on length. Digits are not checked.
		if (mobileNumber.startsWith("0") && mobileNumber.length() == 11) {
			verifyMobtel(mobileNumber);
		} else {
			showError("Please enter a valid Globe number.");
		}
	}

	/**
	 * Shared by both verify paths. including_sms decides whether LoginActivity moves to the
	 * verification-code screen.
	 */
	private void processApiResponse(final VerifyResponse vr,
			boolean including_sms) {

		final String code = vr.getCode();
		final String pin = vr.getPin();
		final int pin_state = vr.getPin_state();
		final String ln_hashkey = vr.getHashkey();

		// The PIN state is saved as true only for a 4-character PIN with pin_state 1. Any other
		// PIN length clears the PIN to "" and the state to false.
		if (pin.length() == 4) {
			UserDataManager.savePin(pin);
			UserDataManager.savePinState(pin_state >= 0 && pin_state == 1);
		} else {
			UserDataManager.savePin("");
			UserDataManager.savePinState(false);
		}

		// Taken from the field text, not from the verified number argument.
		mobileNumber = field.getText().toString();
		hashkey = ln_hashkey;

		if (including_sms) {
			((LoginActivity) getActivity())
			.showVerificationCode(field.getText().toString(), code, ln_hashkey);
			toast(getResources().getString(R.string.done_mobile_number));
		}
		

	}

	private void verifyMobtel(final String mobileNumber) {

		progressDialog.setMessage(getResources().getString(
				R.string.loading_mobile_number));
		progressDialog.show();

		HttpUtil.verifyUser(getActivity(), mobileNumber, 1,
				0, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String response = new String(responseBody);

						if (BaseLibObject.DEBUG) {
							Log.d("VERIFY SUCCESS", response);
						}

						try {
							JSONObject json = new JSONObject(response);
							json = json.getJSONObject("data");
							VerifyResponse vr = JsonParser.toVerifyResponse(json
									.toString());
							processApiResponse(vr, true);

						} catch (JSONException e) {
							e.printStackTrace();
							new JSONObject();
							toast(getResources().getString(R.string.error_no_internet));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (responseBody != null) {
							if (BaseLibObject.DEBUG) {
								Log.d("FAIL VERIFY", new String(responseBody));
							}
						}
						
						try {
							// Status 400, or 0 when no HTTP status was received, shows the
							// invalid-number message in the field. Other statuses show the
							// throwable's message. Any exception raised while doing this falls
							// back to a no-internet toast.
							if (statusCode == 400 || statusCode == 0) {
								showError("Please enter a valid Globe number.");
							} else {
								showError(error.getMessage());
							}
						}
						
						catch (Exception e) {
							toast(getResources().getString(R.string.error_no_internet));
						}
					}

					// Runs after either success or failure, so the loading dialog always closes.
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
	 * Clears the error on any focus change, whether the field gains or loses focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		hideError();
	}

	/**
	 * Compares the press and release points of one touch. A horizontal travel of 5 or less is not
	 * consumed. Example: down at x=100 and up at x=150 gives deltaX -50, a left-to-right swipe.
	 */
	public class ActivitySwipeDetector implements View.OnTouchListener {
		private LoginActivity activity;
		static final String logTag = "ActivitySwipeDetector";
		static final int MIN_DISTANCE = 5;
		private float downX, downY, upX, upY;

		public ActivitySwipeDetector(LoginActivity activity) {
			this.activity = activity;
		}

		public void onRightToLeftSwipe() {
			Log.i(logTag, "RightToLeftSwipe!");

		}

		public void onLeftToRightSwipe() {
			if (BaseLibObject.DEBUG) Log.i(logTag, "LeftToRightSwipe!");
			activity.onBackPressed();

		}

		public void onTopToBottomSwipe() {
			Log.i(logTag, "onTopToBottomSwipe!");
		}

		public void onBottomToTopSwipe() {
			Log.i(logTag, "onBottomToTopSwipe!");
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				// Returning true on ACTION_DOWN keeps the view receiving the matching ACTION_UP,
				// which the comparison needs.
				return true;
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();

				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// swipe horizontal?
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					// left or right
					if (deltaX < 0) {
						this.onLeftToRightSwipe();
						return true;
					}
					if (deltaX > 0) {
						this.onRightToLeftSwipe();
						return true;
					}
				} else {
					if (BaseLibObject.DEBUG) Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
							+ " long, need at least " + MIN_DISTANCE);
					return false; // We don't consume the event
				}

				// swipe vertical?
				if (Math.abs(deltaY) > MIN_DISTANCE) {
					// top or down
					if (deltaY < 0) {
						this.onTopToBottomSwipe();
						return true;
					}
					if (deltaY > 0) {
						this.onBottomToTopSwipe();
						return true;
					}
				} else {
					if (BaseLibObject.DEBUG) Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
							+ " long, need at least " + MIN_DISTANCE);
					return false; // We don't consume the event
				}

				return true;
			}
			}
			// Other actions, such as ACTION_MOVE, are not consumed.
			return false;
		}

	}
}
