package com.ralratra.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.adeven.adjustio.AdjustIo;
import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.activity.GenericTutorialActivity;
import com.ralratra.android.broadcast.ChangePactBroadcastReceiver;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.ViewUtils;
import com.ralratra.android.view.PlusMinusWidget;
import com.ralratra.android.view.WrappingLinearLayout;
import com.ralratra.android.view.pacts.PactActivityView;
import com.stripe.model.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user set up a pact of one type. Plus/minus widgets choose the number of units and the
 * stake per miss, and one activity view is drawn per unit. A payment source is shown, or picked
 * through PaymentFragment, which calls back through stripeAuthorized or paypalAuthorized. Starting
 * requires the type's tutorial to have been seen; otherwise the tutorial activity runs for a
 * result, and when it ends with RESULT_OK the pact is submitted. Submission adds the pool and
 * payment source to the current pact of that type when both exist, or otherwise creates a new
 * pact; a validated response broadcasts the change, notifies the listener and pops the back stack.
 */
public class AddPactFragment extends BasePactFragment implements PaymentFragment.PaymentHelper {
	
    /**
     * Called with the created pact, or with null when the pool was added to an existing pact.
     */
    public interface PactAddedListener {
        public void pactAdded(PactModel pactModel);
    }
    
    protected PactType mPactType;
    
    protected PoolModel mPool;
    
    protected PaymentSourceModel mPaymentSource;

    protected WrappingLinearLayout mVisualWrapper;
    
    protected TextView mTitle;
    
    protected TextView mGoal;
    
    protected TextView mDescription;
    
    protected PlusMinusWidget mStakesWidget;
    
    protected PlusMinusWidget mDaysWidget;

    protected View mPaymentSourceWrapper;
    
    protected TextView mPaymentSourceField;
    
    protected TextView mPaymentSourceReason;
    
    protected View mRemoveButton;
    
    protected PactAddedListener mListener;

    /**
     * True only while a tutorial opened from the start button is running; onActivityResult submits
     * the pact when this is set.
     */
    private boolean pendingStartPact;

    private PreferencesModel preferences;

	/**
	 * Passes a null pool, source and listener; onAttach then picks a default payment source.
	 */
	public static AddPactFragment newInstance(PactType pactType) {
		return newInstance(pactType, null, null, null);
	}
	
    /**
     * Returns the AddPactFragment_ subclass, which binds the views, with the given values set
     * straight on its fields.
     */
    public static AddPactFragment newInstance(PactType pactType, PoolModel pool, PaymentSourceModel paymentSource, PactAddedListener listener) {
    	AddPactFragment_ fragment = new AddPactFragment_();
    	
        fragment.mPactType = pactType;
        fragment.mPool = pool;
        fragment.mPaymentSource = paymentSource;
        fragment.mListener = listener;
        
        return fragment;
    }
    
    /**
     * Loads preferences here because startPactClicked and onActivityResult read them. A payment
     * source given by the caller is kept; only a null one is replaced with the result of
     * paymentSourceValidForPactType.
     */
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);

        preferences = PreferencesModel.getInstance(activity);
        
        //Set the payment source to a valid one if there is one
        ArrayList<PaymentSourceModel> paymentSources = getUserModel().getPaymentSources();
        
        if (mPaymentSource == null) {
        	mPaymentSource = PaymentSourceModel.paymentSourceValidForPactType(paymentSources, mPactType);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// 351 is the request code that startTutorial uses. On any other result nothing is
    	// recorded, and pendingStartPact keeps its value until the next startTutorial call
    	// overwrites it.
    	if (requestCode == 351 && resultCode == Activity.RESULT_OK) {
    		preferences.setUserHasSeenTutorial(mPactType.getTutorialType()); //Set user has seen tutorial for this type
    		preferences.commit();
    		
    		if (pendingStartPact) {
    			pendingStartPact = false;
    			submitPact();
    		}
    	}
    }
    
    protected void setup() {
    	// Days step by 1 between 1 and the type's maximum commitment; the stakes listener below
    	// steps by 5 between 5 and 50.
    	StepperListener stepperListener = new StepperListener(1, mPactType.getMaxCommitment(), 1);
    	
        mTitle.setText(mPactType.getSelectPactTitleRes());
        mTitle.setCompoundDrawablesWithIntrinsicBounds(mPactType.getDarkIconResource(), 0, 0, 0);

        //Set text for goal and description fields
        ViewUtils.setTextWithStyleSubstrings(getActivity(), mGoal, getString(mPactType.getAddPactGoalRes()), 2131493015, getString(2131099748));
        ViewUtils.setTextWithStyleSubstrings(getActivity(), mDescription, getString(mPactType.getAddPactDescriptionRes()), 2131493015, getString(2131099746));
        
        //Set visual
        mDaysWidget.setNumberFormat("%d");
        mDaysWidget.setValue(mPactType.getDefaultDays());
        mDaysWidget.setFooterText(getResources().getQuantityString(mPactType.getUnitNamePluralRes(), mPactType.getDefaultDays()));
        mDaysWidget.setListener(stepperListener);
        
        //Set stakes
        mStakesWidget.setNumberFormat(getString(2131100406));
        // A pool with deductible rewards locks the stake at 5; in every other case the stake
        // starts at 10 and stays editable.
        if(mPool != null && mPool.isDeductibleRewards()) {
        	mStakesWidget.setValue(5);
        	mStakesWidget.setEditable(false);
        } else {
        	mStakesWidget.setValue(10);
        	mStakesWidget.setEditable(true);
        }
        mStakesWidget.setFooterText(mPactType.getPerMissedRes());
        mStakesWidget.setListener(new StepperListener(5, 50, 5));

        //Add activity views
        rebuildActivityViews();
    }
    
    /**
     * Works in two modes. With a real source (not null and not of type NullPaymentSource), the row
     * is shown but disabled and labeled with the source name. If that name is empty, a default for
     * the type is used: a StripePaymentSource with no name shows the Stripe label, and a source
     * with neither name nor type hides the row. Otherwise the row is enabled for picking, the
     * remove button is hidden, and the reason text depends on which kind of source the user has
     * connected.
     */
    protected void setUpPaymentSourceText() {
        if (mPaymentSource != null && !"NullPaymentSource".equals(mPaymentSource.getType())) {
        	//Visible with no reason
            mPaymentSourceWrapper.setVisibility(View.VISIBLE);
            mPaymentSourceWrapper.setEnabled(false);
            mPaymentSourceReason.setVisibility(View.GONE);
            String paymentSourceName = mPaymentSource.getName();
            if(TextUtils.isEmpty(paymentSourceName)) {
                if (TextUtils.isEmpty((mPaymentSource.getType()))) {
                    mPaymentSourceWrapper.setVisibility(View.GONE);
                } else if ("PaypalPaymentSource".equals(mPaymentSource.getType())) {
                    paymentSourceName = getString(2131099755);
                } else if ("StripePaymentSource".equals(mPaymentSource.getType())) {
                    paymentSourceName = getString(2131099756);
                } else if ("Deductible".equals(mPaymentSource.getType())) {
                    paymentSourceName = getString(2131100624);
                } else {
                    //Fall back to a generic name for unrecognized types
                    paymentSourceName = getString(2131099754);
                }
            }
            mPaymentSourceField.setText(paymentSourceName);
            //Don't show that it's selectable
            mPaymentSourceField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            
        } else {
            //If no payment source, or is a nullpayment source, allow a new one be to selected
            mPaymentSourceWrapper.setEnabled(true);
            mRemoveButton.setVisibility(View.GONE);
            
            //make reason visible and set it's the verbiage
            mPaymentSourceReason.setVisibility(View.VISIBLE);
            mPaymentSourceField.setText(2131099753);
            mPaymentSourceField.setCompoundDrawablesWithIntrinsicBounds(2130837732, 0, 0, 0);
            
            // Employer sources are checked before deductible ones, so a user with both sees the
            // employer wording; both forms insert the lowercased pact type name.
            if(PaymentSourceModel.isEmployerPaymentSourceConnected(getUserModel().getPaymentSources())) {
            	mPaymentSourceReason.setText(getString(2131099758, getString(mPactType.getNameRes()).toLowerCase()));
            } else if (PaymentSourceModel.isDeductiblePaymentSourceConnected(getUserModel().getPaymentSources())) {
            	mPaymentSourceReason.setText(getString(2131100625, getString(mPactType.getNameRes()).toLowerCase()));
            } else {
            	//Normal payment source
            	mPaymentSourceReason.setText(getString(2131099759));
            }
        }
    }
    
    protected void addPaymentSourceClicked() {
    	// The payment screen opens only when no source, or a null source, is set.
    	if (mPaymentSource == null || "NullPaymentSource".equals(mPaymentSource.getType())) {
    		// Passing this as the PaymentHelper makes stripeAuthorized or paypalAuthorized run
    		// here when payment finishes.
    		PaymentFragment
		    	.newInstance(this)
		    	.pushToBackStack(
    				getFragmentManager(),
    				FragmentHelper.getFragmentBranch(),
    				"com.ralratra.android.fragment.PaymentFragment",
    				2130968593,
    				2130968594);
		}
    }

    /**
     * With the source null, setUpPaymentSourceText takes its selectable branch, which also hides
     * this remove button.
     */
    protected void removePaymentSourceClicked() {        
        mPaymentSource = null;
        setUpPaymentSourceText();
    }
    
    protected void tellMoreClicked() {
        startTutorial(false);
    }
    
    protected void startPactClicked() {
    	// Seen tutorials are stored as a bit mask. A mask of 5 (binary 101) and a type value of 4
    	// give 4, so the pact is submitted; a type value of 2 gives 0, so the tutorial opens
    	// first.
    	if ((preferences.getUserAppTutorialsSeen() & mPactType.getTutorialType().getTypeValue()) != 0) {
            submitPact();
        } else { //tutorial has not been seen
            startTutorial(true);
        }
    }
    
    /**
     * The flag is set before launching so that onActivityResult knows whether to submit;
     * tellMoreClicked passes false, so finishing that tutorial only marks it as seen.
     */
    private void startTutorial(boolean immediatelyStartPactAfterFinishingTutorial) {
    	pendingStartPact = immediatelyStartPactAfterFinishingTutorial;
        Intent intent = GenericTutorialActivity.obtainStartIntent(getActivity(), mPactType.getTutorialType().getLayoutId(), immediatelyStartPactAfterFinishingTutorial);
        startActivityForResult(intent, 351);
    }
    
    /**
     * Clears the wrapper first so the count always matches mDaysWidget's current value; it runs on
     * every stepper change, stakes included.
     */
    private void rebuildActivityViews() {
    	mVisualWrapper.removeAllViews();
    	
    	for (int i = 0, n = mDaysWidget.getValue(); i < n; i++) {
    		PactActivityView activityView = PactActivityView.obtainInflatedView(getActivity());
    		activityView.buildWithActivity(null, mPactType, null, false);
    		
    		mVisualWrapper.addView(activityView);
    	}
    }
    
    /**
     * Clamps each step to a fixed range. For the stakes (5, 50, 5), pressing plus at 50 gives 55,
     * which is clamped back to 50; pressing minus at 5 gives 0, which is raised to 5.
     */
    private class StepperListener implements PlusMinusWidget.PlusMinusListener {
    	private int minValue;
    	private int maxValue;
    	private int step;
    	
    	public StepperListener(int minValue, int maxValue, int step) {
    		this.minValue = minValue;
    		this.maxValue = maxValue;
    		this.step = step;
    	}
    	
    	/**
    	 * Only the days widget gets a new plural footer, because its unit name depends on the
    	 * count.
    	 */
    	protected void applyValue(PlusMinusWidget widget, int value) {
    		value = Math.max(value, minValue);
	    	value = Math.min(value, maxValue);
	    	
	    	widget.setValue(value);
	    	rebuildActivityViews();
	    	if (widget == mDaysWidget) {
	    		mDaysWidget.setFooterText(getResources().getQuantityString(mPactType.getUnitNamePluralRes(), value));
	    	}
    	}
    	
    	@Override
        public void plusClicked(PlusMinusWidget widget) {
    		applyValue(widget, widget.getValue() + step);
        }

        @Override
        public void minusClicked(PlusMinusWidget widget) {
        	applyValue(widget, widget.getValue() - step);
        }
    }
    
    /**
     * A BadAuthTokenException from this block shows the fatal error dialog.
     */
    private void submitPact() {    	
        PactRequestManager request = new PactRequestManager(getActivity());

        try {
            // If a pact already exists and a pool is given, add the pool and payment source to it instead of creating a new one
            PactModel pactModel = getUserModel().getCurrentPact(mPactType);
            
            if (pactModel != null && mPool != null) {
                request.addPoolAndPaymentSourceToPact(pactModel, mPool, mPaymentSource, new PoolAddedCallback());
            } else {
                // A new pact takes the unit count and the stake currently shown in the two
                // widgets.
                request.createPact(mDaysWidget.getValue(),
                					mStakesWidget.getValue(),
                					mPactType,
                					mPool,
                					mPaymentSource,
                					false,
                					new CreatePactCallback());
            }            
        } catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
            
        }
    }
    
    /**
     * Casts the untyped response to PactResponse.Pact and runs the base callback before
     * validating. Only a valid response reports the pact and records an AdjustIo event carrying
     * the pact type.
     */
    private class CreatePactCallback extends PactCallback {
        @Override
        public void callback(String url, Object response, AjaxStatus status) {
            onResponse(url, (PactResponse.Pact) response, status);
        }

        public void onResponse(String url, PactResponse.Pact response, AjaxStatus status) {
        	super.callback(url, response, status);
            
        	if (new PactResponseValidator(getActivity()).validateSafely(response, status)) {
        		onPactAdded(response.getPact());
                
                Map<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("pact type", String.valueOf(mPactType.getType()));
                AdjustIo.trackEvent("uhlldc", eventParams);
        	}
        }
    }
    
    /**
     * Validates like CreatePactCallback but passes null to onPactAdded, so listeners must accept a
     * null pact.
     */
    private class PoolAddedCallback extends PactCallback {
        @Override
        public void callback(String url, Object response, AjaxStatus status) {
            onResponse(url, (PactResponse) response, status);
        }

        public void onResponse(String url, PactResponse response, AjaxStatus status) {
            super.callback(url, response, status);
            
            if (new PactResponseValidator(getActivity()).validateSafely(response, status)) {
            	onPactAdded(null);
            }
        }
    }
    
    /**
     * Fixed resource ids for this screen's title and subtitle.
     */
    @Override
    public int getTitleRes() {
        return 2131100207;
    }
    
    @Override
    public int getSubtitleRes() {
        return 2131100211;
    }

    /**
     * Closes the payment screen, then builds a source whose name includes the card's last four
     * digits, shows the remove button and redraws the payment row.
     */
    @Override
    public void stripeAuthorized(PaymentFragment fragment, Token token) {
        fragment.paymentFinished();
        fragment.popFromBackStack(getFragmentManager());
        
        mPaymentSource = new PaymentSourceModel(getString(2131099761, token.getCard().getLast4()), token);

        //Update button visibility
        mRemoveButton.setVisibility(View.VISIBLE);
        setUpPaymentSourceText();
    }

    /**
     * Follows the same flow as stripeAuthorized, with a fixed name for the PayPal source.
     */
    @Override
    public void paypalAuthorized(PaymentFragment fragment, String token) {
        fragment.paymentFinished();
        fragment.popFromBackStack(getFragmentManager());
        
        mPaymentSource = new PaymentSourceModel(getString(2131099757), token);
        
        //Update button visibility
        mRemoveButton.setVisibility(View.VISIBLE);
        setUpPaymentSourceText();
    }
    
    /**
     * Stores the pact type through FragmentHelper and broadcasts the change before notifying the
     * listener. The back stack is popped last, after getActivity has been used for the broadcast.
     */
    private void onPactAdded(PactModel pactModel) {
		FragmentHelper.storeObject(mPactType);
		
		ChangePactBroadcastReceiver.Transmitter transmitter = new ChangePactBroadcastReceiver.Transmitter(getActivity());
		transmitter.sendBroadcast();
		
		if (mListener != null) {
			mListener.pactAdded(pactModel);
		}
		
		popAllFromBackStack(getFragmentManager());
    }

}
