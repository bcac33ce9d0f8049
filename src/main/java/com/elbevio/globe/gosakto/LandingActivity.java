/*
 * Shows the landing screen with four buttons. While the boolean preference "hasDownloadedPromos"
 * is false, it starts a MatrixOperations task on create, and any tap only shows a wait toast. Once
 * the preference reads true, three buttons open MainActivity with different bundle flags and the
 * fourth opens AboutActivity.
 */
package com.elbevio.globe.gosakto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.elbevio.globe.gosakto.models.MatrixOperations;

import net.hockeyapp.android.CrashManager;

public class LandingActivity extends AppCompatActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_landing);

        // This is checked on every onCreate, so each time the activity is recreated while the flag
        // is false, a new MatrixOperations is created and run.
        if(!App.readPrefBool("hasDownloadedPromos")) {
            MatrixOperations m = new MatrixOperations();
            m.setContext(this);
            m.execute(this);
        }

        findViewById(R.id.landing_promo_builder).setOnClickListener(this);

		findViewById(R.id.landing_swak_sa_budget).setOnClickListener(this);


        findViewById(R.id.landing_popular).setOnClickListener(this);
		findViewById(R.id.landing_learn_more).setOnClickListener(this);

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume.
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, LandingActivity.class));
	}

	@Override
	public void onClick(View v) {
		// The flag is read again at click time, so buttons start working as soon as it turns true,
		// without the screen being recreated.
		if (!App.readPrefBool("hasDownloadedPromos")) {
            Toast.makeText(this, "Downloading promos, please wait.", Toast.LENGTH_SHORT).show();
        } else {
            switch (v.getId()) {
                case R.id.landing_promo_builder:
                    // No extras are passed here, unlike the two cases below, which set a screen
                    // flag for MainActivity to read.
                    MainActivity.startActivity(this, null);
                    break;
                case R.id.landing_swak_sa_budget:
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(MainActivity.BUNDLE_KEY_SCREEN_SWAK, true);
                    MainActivity.startActivity(this, bundle);
                    break;
                case R.id.landing_popular:
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean(MainActivity.BUNDLE_KEY_SCREEN_POPULAR, true);
                    MainActivity.startActivity(this, bundle1);
                    break;
                case R.id.landing_learn_more:
                    AboutActivity.startActivity(this);
                    break;
            }
        }
	}
    

}
