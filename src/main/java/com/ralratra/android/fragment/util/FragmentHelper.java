/*
 * Static helpers around FragmentManager transactions. showFragment, hideFragment, swapFragments
 * and pushToBackStack each begin a transaction, apply their operations and commit it, while the
 * two pop methods act on the back stack directly. Two static slots, the current FragmentBranch and
 * one stored Object, are shared by every caller in the process, and the last write wins.
 * pushToBackStack also overwrites the branch as a side effect. An instance only pairs an activity
 * with a fragment, and callOnCreateMethods turns on that fragment's options menu.
 */
package com.ralratra.android.fragment.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Common helper methods for {@link Fragment} transactions.
 */
public class FragmentHelper {

    /**
     * Labels that are recorded through setFragmentBranch or pushToBackStack and read back through
     * getFragmentBranch.
     */
    public enum FragmentBranch {
        NONE, 
        ACTIVITY_CHOOSER, 
        CLAIMS, 
        DISPUTE, 
        FDC, 
        FDC_CONVERSION, 
        HEALTH, 
        INVITE, 
        PUSH_NOTIFICATION, 
        SETTINGS, 
        SHARE, 
        TUTORIAL_MAIN, 
        TUTORIAL_RUNKEEPER, 
        VOTING_REASON, 
        WORKOUT_DETAILS_CREATE, 
        WORKOUT_DETAILS_EDIT, 
        FEED_ITEM,
        NOTIFICATION, 
        ADD_PACT,
        VOTING,
        VEGGIE_ACTIVITY,
    }

    /**
     * Null until first set; because it is static it outlives any single activity or fragment.
     */
    private static FragmentBranch fragmentBranch;
    /**
     * Holds one object at a time: storing replaces the previous one, and reading does not clear
     * it.
     */
    private static Object storedObject;

    public static void setFragmentBranch(FragmentBranch inBranch) {
    	fragmentBranch = inBranch;
    }    

    public static FragmentBranch getFragmentBranch() {
        return fragmentBranch;
    }
    
    public static void storeObject(Object object) {
        storedObject = object;
    }

    public static Object getStoredObject() {
        return storedObject;
    }

    protected final Fragment mFragment;
    protected final FragmentActivity mActivity;

    protected String mActionBarTitle = null;
    
    public FragmentHelper(FragmentActivity inActivity, Fragment inFragment) {
        mActivity = inActivity;
        mFragment = inFragment;
    }
    
    public void callOnCreateMethods() {
        mFragment.setHasOptionsMenu(true);
    }
    
    public static void showFragment(FragmentManager fragmentManager, Fragment inFragment,
			String inFragmentName) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.show(inFragment);
		// With a null name the show is not put on the back stack, so pressing back will not hide
		// the fragment again.
		if (inFragmentName != null) {
			fragmentTransaction.addToBackStack(inFragmentName);
		}
		fragmentTransaction.commit();
	}

    public static void hideFragment(FragmentManager fragmentManager, Fragment inFragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(inFragment);
        fragmentTransaction.commit();
    }

    public static void swapFragments(FragmentManager fragmentManager, Fragment showFragment,
                                     Fragment hideFragment) {
        swapFragments(fragmentManager, showFragment, hideFragment, -1, -1);
    }

    public static void swapFragments(FragmentManager fragmentManager, Fragment showFragment, Fragment hideFragment,
                                     int enterAnimResId, int exitAnimResId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(showFragment);
        fragmentTransaction.hide(hideFragment);
        // -1 in either id means no custom animation. Otherwise the same pair is also used for pop
        // enter and pop exit, so going back replays them.
        if (enterAnimResId != -1 && exitAnimResId != -1) {
            fragmentTransaction.setCustomAnimations(enterAnimResId, exitAnimResId, enterAnimResId, exitAnimResId);
        }
        fragmentTransaction.commit();
    }

	public static void pushToBackStack(FragmentManager fragmentManager, Fragment inFragment, FragmentBranch branch,
            int containerResId, String tag, int enterAnimResId, int exitAnimResId) {
		// The branch changes at once, but commit only schedules the transaction, so readers can
		// see the new branch before the fragment is actually added.
		fragmentBranch = branch;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (enterAnimResId != -1 && exitAnimResId != -1) {
            fragmentTransaction.setCustomAnimations(enterAnimResId, exitAnimResId, enterAnimResId, exitAnimResId);
        }
        fragmentTransaction.add(containerResId, inFragment, tag);
		// The tag names both the fragment and its back stack entry, which lets popFromBackStack
		// find the entry again through the fragment's getTag.
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
	}

    public static void popFromBackStack(FragmentManager fragmentManager, Fragment inFragment) {
        // A null manager is silently ignored. Popping inclusively removes the fragment's entry
        // together with every entry pushed after it.
        if (fragmentManager != null) {
            fragmentManager.popBackStack(inFragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void popAllFromBackStack(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // A null name with the inclusive flag empties the whole back stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
