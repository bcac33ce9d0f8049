/*
 * Hosts the login flow as fragments swapped into the content area. A logged-in user goes straight
 * to the landing screen. Otherwise the demo screen is shown first, and the static fields hold the
 * demo, number, verification and pin fragments, reused by tag when the framework restored them.
 * Each show method replaces the content and adds a back-stack entry, and the back button pops
 * these before leaving the activity.
 */
package com.elbevio.globe.gosakto.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.LandingActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.base.BaseActivity;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.data.UserDataManager;

public class LoginActivity extends BaseActivity {

    /**
     * Static, so these instances outlive the activity and are shared by every LoginActivity
     * instance.
     */
    public static DemoAppFragment demo;
    public static MobileNumberFragment mobileNumber;
    public static PinFragment pin;
    public static VerificationCodeFragment verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!App.readPrefBool("hasDownloadedPromos")) {
        }

        if(UserDataManager.isLoggedIn()) {
            LandingActivity.startActivity(this);
            // Finishing removes the login screen so back does not return to it.
            finish();
        } else {
            demo = (DemoAppFragment) getSupportFragmentManager().findFragmentByTag("demo");
            demo = demo == null ? new DemoAppFragment() : demo;
            mobileNumber = (MobileNumberFragment) getSupportFragmentManager().findFragmentByTag("number");
            mobileNumber = mobileNumber == null ? new MobileNumberFragment() : mobileNumber;
            verificationCode = (VerificationCodeFragment) getSupportFragmentManager().findFragmentByTag("verification");
            verificationCode = verificationCode == null ? new VerificationCodeFragment() : verificationCode;
            pin = (PinFragment) getSupportFragmentManager().findFragmentByTag("pin");
            pin = pin == null ? new PinFragment() : pin;

            findViewById(android.R.id.content).setBackgroundResource(R.drawable.bg_login);
            // The demo fragment is the root and is not added to the back stack.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, demo).commit();

            // A user with a number but no pin resumes at the pin step, with the demo screen
            // beneath it on the back stack.
            if(UserDataManager.hasMobileNumber() && !UserDataManager.hasPin()) {
                showPin();
            }
        }
    }

    public void showFreshMobileNumber() {
        // Uses a new fragment, unlike showMobileNumber, so the entry screen starts without earlier
        // input or state.
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(android.R.id.content, new MobileNumberFragment()).addToBackStack("showMobileNumber").commit();
    }

    public void showMobileNumber() {
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(android.R.id.content, mobileNumber).addToBackStack("showMobileNumber").commit();
    }

    public void showVerificationCode(String mobileNumber, String code, String hashKey) {
        // A new fragment each time, carrying the number, code and hash key for this attempt.
        VerificationCodeFragment vf = new VerificationCodeFragment();
        vf.setMobileNumberAndVerificationCode(mobileNumber, code, hashKey);

        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(android.R.id.content, vf).addToBackStack("showVerificationCode").commit();
    }

    public void showPin() {
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).replace(android.R.id.content, pin).addToBackStack("showPin").commit();
    }

    @Override
    public void onBackPressed() {
        // Pops one login step at a time, so back from pin returns to the previous step, and only
        // an empty stack closes the activity.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The fragment must be attached, since its activity is used as the launching context.
     */
    public static void startActivity(BaseFragment fragment){
        startActivity(fragment.getActivity());
    }

    public static void startActivity(Context context){
        context.startActivity(new Intent(context, LoginActivity.class));
    }

}
