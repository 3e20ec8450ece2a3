/*
 * Drives the launch screen: it animates a progress bar, fetches remote config to store ad unit ids
 * and the click delay, and waits for a billing check before moving on. The billing listener posts
 * a delayed task that releases the CheckBilling instance, starts HomeActivity and finishes this
 * screen. The hand-off therefore depends only on the billing event, not on the remote config
 * fetch. When no network is found, a dialog repeats until the device is online and then starts a
 * fresh billing check with the same hand-off.
 */
package com.sk.businesscardmaker.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.sk.businesscardmaker.BusinessApplication;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.billing.CheckBilling;
import com.sk.businesscardmaker.network.NetworkConnectivityReceiver;
import com.sk.businesscardmaker.pojoClass.OnEventListener;
import com.sk.businesscardmaker.ui.main.HomeActivity;
import com.sk.businesscardmaker.utils.PreferenceClass;

/**
 * Splash screen. It starts the remote config fetch and the billing check, then opens HomeActivity
 * SPLASH_TIME ms after billing reports back.
 */
public class ActivitySplash extends AppCompatActivity {

    /**
     * Delay in milliseconds (3000 = 3 seconds) between the billing event and the opening of
     * HomeActivity.
     */
    int SPLASH_TIME = 3000;
    private PreferenceClass preferenceClass;

    ProgressBar splashProgress;
    private CheckBilling checkBilling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        preferenceClass = new PreferenceClass(this);

        splashProgress = findViewById(R.id.splashProgress);
        playProgress();
        loadFirebase();

        checkBilling = new CheckBilling(this);
        checkBilling.onCreate();
        // The listener ignores isPurchased, so both outcomes lead to the same delayed move to
        // HomeActivity.
        checkBilling.setOnEventListener(new OnEventListener() {
            @Override
            public void onEvent(boolean isPurchased) {

                // Posting to the main looper keeps startActivity and finish on the UI thread,
                // whichever thread delivers the billing event.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        checkBilling.destroyed();

                        Intent in = new Intent(ActivitySplash.this, HomeActivity.class);
                        startActivity(in);
                        finish();

                    }
                }, SPLASH_TIME);
            }
        });

        // Checked after billing has started, so the dialog appears while the first billing check
        // is already running.
        if (!NetworkConnectivityReceiver.isConnected()) {
            networkError();
        }
    }

    public void loadFirebase() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With 600 seconds, a new fetch reaches the server at most once every ten minutes; within
        // that window fetchAndActivate reuses cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Passing the activity scopes the listener to it, so the callback is dropped once the
        // activity stops, for example after HomeActivity opens.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // On failure nothing is stored, minClickDelayTime keeps its previous value and the
                // app-open ad is not loaded.
                if (task.isSuccessful()) {
                    SharedPreferences.Editor prefEdits = preferenceClass.getPrefernce().edit();
                    Log.i("callMade", "========time=======" + mFirebaseRemoteConfig.getLong("time"));

                    // The remote "time" value is stored as is, in milliseconds; getLong returns 0
                    // for a key with no value.
                    BusinessApplication.getInstance().minClickDelayTime = mFirebaseRemoteConfig.getLong("time");
                    prefEdits.putString("app_id", mFirebaseRemoteConfig.getString("app_id"));
                    prefEdits.putString("interstitial_ad", mFirebaseRemoteConfig.getString("interstitial_ad"));
                    prefEdits.putString("banner_ad", mFirebaseRemoteConfig.getString("banner_ad"));
                    prefEdits.putString("native_ad", mFirebaseRemoteConfig.getString("native_ad"));
                    prefEdits.putString("app_open", mFirebaseRemoteConfig.getString("app_open"));

                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so later reads from the same SharedPreferences object see these
                    // ids right away.
                    prefEdits.apply();

                    BusinessApplication.getInstance().loadOpenAds();

                    addID();
                }
            }
        });
    }

    /**
     * Copies the stored app id into the meta-data bundle of the ApplicationInfo fetched with
     * GET_META_DATA and logs the bundle; a NameNotFoundException only prints its stack trace.
     */
    public void addID() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            ai.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", preferenceClass.getString("app_id"));
            Log.e("meta", "===" + ai.metaData.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tap on Ok dismisses the dialog and checks again; while still offline it shows a new
     * dialog, so the check repeats with every tap.
     */
    public void networkError() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("No Internet connected?")
                .setContentText("make sure your internet connection is working.")
                .setConfirmButton("Ok", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        if (!NetworkConnectivityReceiver.isConnected()) {
                            networkError();
                        } else {
                            // The new CheckBilling replaces the field, so onDestroy releases this
                            // one; its listener repeats the delayed hand-off to HomeActivity.
                            checkBilling = new CheckBilling(ActivitySplash.this);
                            checkBilling.onCreate();
                            checkBilling.setOnEventListener(new OnEventListener() {
                                @Override
                                public void onEvent(boolean isPurchased) {

                                    Log.e("my", "=====" + isPurchased);

                                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            checkBilling.destroyed();

                                            Intent in = new Intent(ActivitySplash.this, HomeActivity.class);
                                            startActivity(in);
                                            finish();

                                        }
                                    }, SPLASH_TIME);
                                }
                            });
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {

        // Releases whichever billing instance the field holds last, including when the screen
        // closes before the delayed hand-off has run.
        if (checkBilling != null) {
            checkBilling.destroyed();
        }

        super.onDestroy();
    }

    private void playProgress() {

        // Animates from the bar's current progress to 100 over 5000 ms, on its own clock and
        // separate from the billing-driven hand-off.
        ObjectAnimator animation = ObjectAnimator.ofInt(splashProgress, "progress", 100);
        animation.setDuration(5000);
        animation.start();
    }
}
