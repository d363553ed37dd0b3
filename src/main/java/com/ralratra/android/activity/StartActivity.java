/*
 * Launch screen that sends the user on according to stored sign-up progress, or otherwise shows a
 * welcome page with sign-in and sign-up buttons. onCreate records campaign parameters from a
 * launch URI and loads any Facebook token. Only if checkPlayServices passes does it start GCM
 * registration and run showInitialPage. Separately, setupAnimation fades in four view groups one
 * after another by chaining FadeInListener callbacks through a shared queue, and both buttons
 * recheck Play services before opening their screens.
 */
package com.ralratra.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BaseNoActionBarActivity;
import com.ralratra.android.activity.signup.SignUpEmailActivity_;
import com.ralratra.android.activity.signup.SignUpPactTypeActivity;
import com.ralratra.android.activity.signup.SignUpPaymentActivity;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.facebook.FacebookHelper;
import com.ralratra.android.gcm.GcmRegistrationService;
import com.ralratra.android.health.HealthCongratulationsActivity;
import com.ralratra.android.health.HealthIdentifierActivity;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.helper.SignUpModel;

import java.util.LinkedList;
import java.util.Queue;

@EActivity(R.layout.activity_start)
public class StartActivity extends BaseNoActionBarActivity {

    @ViewById(R.id.welcomeMessageGroup)
    protected View mCommit;

    @ViewById(R.id.goalsMessageGroup)
    protected View mGoals;

    @ViewById(R.id.rewardsMessageGroup)
    protected View mRewards;

    @ViewById(R.id.startButtonGroup)
    protected View mButtons;

    private Dialog errorDialog;

    /**
     * Views still waiting to fade in, in display order. Each finished animation polls the next
     * one.
     */
    private Queue<View> animationQueue = new LinkedList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();

        // Campaign tracking applies only when the activity was opened from a URI, whose parameters
        // are sent with a splash screen view.
        if (data != null) {
            sGoogleAnalyticsTracker.setScreenName("/splash");
            sGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCampaignParamsFromUrl(data.toString()).build());
        } 
        
        FacebookHelper helper = FacebookHelper.getSharedHelper(this);
        helper.loadFBTokenIfNecessary(this);

        if (checkPlayServices()) {

            // need to start service for registration
            Intent intent = new Intent(this, GcmRegistrationService.class);
            startService(intent);

            // fire our startup activity
            showInitialPage();
        }

    }

    private boolean checkPlayServices() {

        boolean isCompatible = true;
        
        // check if we can use google play
        int googlePlayError = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A failed Play services check blocks progress only in production-behavior mode, and in
        // other modes this method always returns true.
        if ((googlePlayError != ConnectionResult.SUCCESS)
                && AppConstants.APP_MODE.hasProductionBehavior()) {

            // The dialog is created once and reused, and it is shown only if not already showing,
            // so repeated checks from the buttons do not stack dialogs.
            if (errorDialog == null) {
                errorDialog = GooglePlayServicesUtil.getErrorDialog(1, this, 1);
            }

            if (!errorDialog.isShowing()) {
                errorDialog.show();
            }

            isCompatible = false;

        }

        return isCompatible;
        
    }

    protected void showInitialPage() {

        // Initialize preference
        PreferencesModel preferences = PreferencesModel.getInstance(this);

        SignUpModel signUpModel = Pact.dataManager.getSignUpModelFromDatabase();
        // No stored sign-up is treated as progress 0, so the user stays on this page.
        if (signUpModel == null) {
            signUpModel = new SignUpModel();
        }
        // Progress 3 means sign-up or sign-in is complete. Lower values resume the flow at the
        // matching step.
        if (signUpModel.getProgress() == 3) {
            startActivity(MainTabActivity.obtainStartIntent(this));
        } else {
            // set up data from existing sign up
            PoolModel pool = signUpModel.getPool();
            PaymentSourceModel payment = signUpModel.getPaymentSource();

            // we're at a previous stage
            switch (signUpModel.getProgress()) {
                case 0:
                    // start this way by default
                    break;
                case 1:
                    if (signUpModel.getEmployerChecked()) {
                        // The congratulations screen needs both a pool and a payment source. If
                        // either is missing, the user resumes at the identifier step.
                        if ((pool != null) && (payment != null)) {
                            startActivity(HealthCongratulationsActivity.obtainStartIntent(this, true, pool, payment));
                        } else {
                            startActivity(HealthIdentifierActivity.obtainStartIntent(this, true));
                        }
                    } else {
                        startActivity(SignUpPactTypeActivity.obtainStartIntent(this));
                    }
                    break;
                case 2:
                    // Resumes payment with the saved pact type, the days committed for that type,
                    // and the stakes.
                    startActivity(SignUpPaymentActivity.obtainStartIntent(this, signUpModel.getPactType(),
                            signUpModel.getDaysCommitted(signUpModel.getPactType()), signUpModel.getStakes()));
                    break;
                default:
                    // Any progress outside 0 to 3 opens sign-in, but only when a non-empty login
                    // email is stored. Otherwise this page stays.
                    if (!TextUtils.isEmpty(preferences.getUserLoginEmail())) {
                        startActivity(SignInActivity.obtainStartIntent(this));
                    }
                    break;
            }
        }
    }

    @AfterViews
    protected void setupAnimation() {

        animationQueue.add(mCommit);
        animationQueue.add(mGoals);
        animationQueue.add(mRewards);
        animationQueue.add(mButtons);

        // Starts the chain. Each later animation is started from FadeInListener.onAnimationEnd.
        startNextAnimation();

    }

    private void startNextAnimation() {

        View nextView = animationQueue.poll();
        // An empty queue ends the chain.
        if (nextView != null) {
            // Each view waits 300 ms and then fades in over 400 ms. The next one starts when one
            // ends, so the four groups begin appearing at about 300, 1000, 1700 and 2400 ms.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_fade_in);
            animation.setDuration(400);
            animation.setStartOffset(300);
            // Keeps the faded-in end state after the animation finishes.
            animation.setFillAfter(true);
            animation.setAnimationListener(new FadeInListener(nextView));
            nextView.startAnimation(animation);
        }

    }

    /**
     * StartActivity_ calls this from the click listener it attaches to the button.
     */
    @Click(R.id.signInButton)
    public void signInClicked() {
        if (checkPlayServices()) {
            startActivity(new Intent(this, SignInActivity_.class));
        }
    }

    @Click(R.id.signUpButton)
    public void signUpClicked(View view) {

        if (checkPlayServices()) {
            sGoogleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("USER")
                    .setAction("CLICK")
                    .setLabel("REGISTER_CLICKED").build());
            startActivity(new Intent(this, SignUpEmailActivity_.class));
        }

    }

    private class FadeInListener implements Animation.AnimationListener {

        private View view;

        public FadeInListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Made visible as the fade starts, so the view appears from the animation's first
            // frame.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            startNextAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

}
