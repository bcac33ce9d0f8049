/*
 * First login screen, offering a demo of the app before sign-in. When the view is built, a
 * background MatrixOperations task runs if promos were never downloaded or the stored database
 * version is not 4. Each button stays inactive, with a toast, until the "hasDownloadedPromos" flag
 * is set. After that, the buttons open the about screen, the main screen (plain or GoUnli), or the
 * mobile number step in LoginActivity.
 */
package com.elbevio.globe.gosakto.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elbevio.globe.gosakto.AboutActivity;
import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.MainActivity;
import com.elbevio.globe.gosakto.R;
import com.elbevio.globe.gosakto.base.BaseFragment;
import com.elbevio.globe.gosakto.models.MatrixOperations;

public class DemoAppFragment extends BaseFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.demo_app_fragment, container, false);

        content.findViewById(R.id.demo_learn_more).setOnClickListener(this);
        content.findViewById(R.id.demo_gosakto).setOnClickListener(this);
        content.findViewById(R.id.demo_gounli).setOnClickListener(this);
        content.findViewById(R.id.demo_login).setOnClickListener(this);


        // Version 4 is the schema this code expects, so any other stored version rebuilds the
        // local promo data even when it was already downloaded.
        if(!App.readPrefBool("hasDownloadedPromos") || App.readPrefInt("database_version") != 4) {
            MatrixOperations operations = new MatrixOperations();
            operations.setContext(getActivity());
            operations.execute( new Context[]{ getActivity() });
        }

        return content;
    }

    @Override
    public void onClick(View view) {
        // Every button, including login, is gated on this flag, because the screens it opens read
        // the downloaded promo data.
        if(!App.readPrefBool("hasDownloadedPromos")){
            toast("Processing promos, please wait.");
            return;
        }

        switch (view.getId()) {
            case R.id.demo_learn_more:
                AboutActivity.startActivity(getActivity());
                break;
            case R.id.demo_gosakto:
                MainActivity.startActivity(getActivity(), null);
                break;
            case R.id.demo_gounli:
                Bundle bundle = new Bundle();
                // The flag tells MainActivity to open on its GoUnli screen instead of the default
                // one.
                bundle.putBoolean(MainActivity.BUNDLE_KEY_SCREEN_GOUNLI, true);
                MainActivity.startActivity(getActivity(), bundle);
                break;
            case R.id.demo_login:
                ((LoginActivity) getActivity()).showFreshMobileNumber();
                break;
            default:
                break;
        }
    }

}
