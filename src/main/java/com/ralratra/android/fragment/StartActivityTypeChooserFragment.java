/*
 * A row of pact-type icons that slides up from the bottom. onAttach caches the user model and both
 * 250 ms animations. addIcons builds one ImageView per entry in PactType.all(), in that order, and
 * refreshIcons relies on the child index matching that order. comeToForeground replays the show
 * animation and refreshes the icons. hide plays the hide animation, whose end pops the fragment. A
 * tap on an icon offers to add a pact, offers to continue a break, or asks MainTabActivity to
 * start an activity for that type.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adeven.adjustio.AdjustIo;
import com.ralratra.android.R;
import com.ralratra.android.activity.MainTabActivity;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;

import java.util.HashMap;
import java.util.Map;

public class StartActivityTypeChooserFragment
    extends BasePactFragment
    implements View.OnClickListener

{

    protected LinearLayout mTypeWrapper;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Fetched in onAttach and again in comeToForeground. Between those calls, the icons and the
     * click decisions read this reference.
     */
    private UserModel userModel;

    public static StartActivityTypeChooserFragment newInstance() {
        return new StartActivityTypeChooserFragment_();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        userModel = getUserModel();
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pull_up_from_bottom);
        // Forces 250 ms regardless of the animation resource, matching hideAnimation so both
        // transitions last the same time.
        showAnimation.setDuration(250);
        showAnimation.setInterpolator(getActivity(), android.R.anim.decelerate_interpolator);
        showAnimation.setAnimationListener(
            new Animation.AnimationListener() {


                @Override
                public void onAnimationStart(Animation animation) {
                    // The wrapper becomes visible when the slide-in starts, so it appears as it
                    // moves rather than before.
                    mTypeWrapper.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

            }
        );
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_to_bottom);
        hideAnimation.setDuration(250);
        hideAnimation.setInterpolator(getActivity(), android.R.anim.decelerate_interpolator);
        hideAnimation.setAnimationListener(
            new Animation.AnimationListener() {


                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After sliding out, the wrapper is made invisible so it does not reappear in
                    // place, and then the fragment pops itself. This pop happens only if hide
                    // actually started the animation.
                    mTypeWrapper.setVisibility(View.INVISIBLE);
                    popFromBackStack(getFragmentManager());
                }

            }
        );
    }

    protected void addIcons() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // 3 * 2 = 6 dp is converted to pixels (9 px at density 1.5) and used as both the left and
        // right margin, so adjacent icons sit 12 dp apart.
        int margin = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            3 * 2,
            getResources().getDisplayMetrics()
        );
        params.setMargins(margin, 0, margin, 0);
        for (PactType type : PactType.all()) {
            ImageView typeIcon = new ImageView(getActivity());
            // All icons share this one LayoutParams instance.
            typeIcon.setLayoutParams(params);
            // A translucent icon marks a type with no current pact; a white icon marks a type that
            // has one.
            typeIcon.setBackgroundResource(
                userModel.getCurrentPact(type) == null ? type.getTranslucentIconResource() : type.getWhiteIconResource()
            );
            typeIcon.setOnClickListener(this);
            // The tag carries the PactType, so onClick can tell which icon was pressed.
            typeIcon.setTag(type);
            mTypeWrapper.addView(typeIcon);
        }
    }

    private void refreshIcons() {
        // Child ii is assumed to be the icon for PactType.all().get(ii). Any extra child, or a
        // change in order, would recolour the wrong view or fail the ImageView cast.
        for (int ii = 0; ii < PactType.all().size(); ++ii) {
            PactType type = PactType.all().get(ii);
            ImageView typeIcon = (ImageView) mTypeWrapper.getChildAt(ii);
            typeIcon.setBackgroundResource(
                userModel.getCurrentPact(type) == null ? type.getTranslucentIconResource() : type.getWhiteIconResource()
            );
        }
    }

    public void comeToForeground() {
        // The animation starts only while the fragment is added, but the user model and icons are
        // refreshed either way.
        if (isAdded()) {
            mTypeWrapper.startAnimation(showAnimation);
        }
        userModel = getUserModel();
        refreshIcons();
    }

    public void hide() {
        if (isAdded()) {
            mTypeWrapper.startAnimation(hideAnimation);
        }
    }

    @Override
    public void onClick(View view) {
        final PactType type = (PactType) view.getTag();
        final PactModel currentPact = userModel.getCurrentPact(type);
        // With no current pact, OK pops this chooser and pushes AddPactFragment on the ADD_PACT
        // branch, passing -1 for both animations. The tracking event fires when the dialog is
        // shown, not when OK is pressed.
        if (currentPact == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.dialog_add_pact_title, getString(type.getNameRes())));
            builder.setMessage(R.string.dialog_add_pact_message);
            builder.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popFromBackStack(getFragmentManager());
                        AddPactFragment.newInstance(type).pushToBackStack(
                            getFragmentManager(),
                            FragmentHelper.FragmentBranch.ADD_PACT,
                            "com.ralratra.android.fragment.AddPactFragment",
                            -1,
                            -1
                        );
                    }

                }
            );
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            
        	Map<String, String> map = new HashMap<String, String>();
        	map.put("pact type", String.valueOf(type.getType()));
        	AdjustIo.trackEvent("ojh2ix", map);
        } else if (currentPact.isBreak()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_take_break_title);
            builder.setMessage(R.string.dialog_take_break_message);
            builder.setPositiveButton(
                R.string.continue_break,
                new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popFromBackStack(getFragmentManager());
                        CancelBreakSetPactFragment.newInstance(currentPact).pushToBackStack(
                            getFragmentManager(),
                            FragmentHelper.FragmentBranch.SETTINGS,
                            "com.ralratra.android.fragment.CancelBreakSetPactFragment"
                        );
                    }

                }
            );
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            ((MainTabActivity) getActivity()).startActivityForPactType(type);
        }
    }

}
