/*
 * Shows a list of image URIs as a full-screen swipeable pager, with a title giving position and
 * count and a delete button shown only for URIs marked deleteable. mCurrentlyShowing is the shared
 * position: page changes update it and refresh the title. Deleting removes the URI from both lists
 * and deletes the file at its path, then either leaves the back stack when nothing remains or
 * reattaches the pager at a valid index. The action bar is hidden while the fragment is resumed
 * and shown again on pause if it had been visible. Done clicks are passed to the listener given to
 * newInstance.
 */
package com.ralratra.android.health;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.appsee.Appsee;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.fragment.abs.BasePactFragment;

import java.io.File;
import java.util.ArrayList;

public class GalleryReviewFragment
    extends BasePactFragment
    implements ViewPager.OnPageChangeListener
{
    public  interface OnDoneClickedListener{
	        public void onDoneClicked(GalleryReviewFragment fragment);
	}

    /**
     * Supplied through newInstance and invoked by doneClicked.
     */
    private OnDoneClickedListener doneClickedListener;
    private GalleryReviewFragment.GalleryPagerAdapter pagerAdapter  = new GalleryReviewFragment.GalleryPagerAdapter();

    protected ViewPager mPager;
    protected View mDeleteButton;
    protected TextView mTitle;

    protected ArrayList<Uri> mUris;
    protected int mCurrentlyShowing = 0;
    /**
     * URIs whose pages offer delete; setDeleteableUris replaces it with a copy, so later changes
     * to the caller's list do not affect it.
     */
    protected ArrayList<Uri> mDeleteableUris = new ArrayList<Uri>();
    protected boolean mWasShowingActionBar;

    public static GalleryReviewFragment newInstance(ArrayList<Uri> uris, int currentlyShowing, OnDoneClickedListener listener) {
        // The subclass instance is created so its view binding runs; the fields are then set
        // directly on it.
        GalleryReviewFragment fragment = new GalleryReviewFragment_();
        fragment.mUris = uris;
        fragment.mCurrentlyShowing = currentlyShowing;

        fragment.doneClickedListener = listener;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The prior action bar state is recorded so onPause shows the bar again only if it was
        // visible.
        this.mWasShowingActionBar = ((BasePactActivity) getActivity()).getSupportActionBar().isShowing();
        ((BasePactActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.mWasShowingActionBar) {
            ((BasePactActivity) getActivity()).getSupportActionBar().show();
        }
    }

    protected void markAppSeeViews() {
        Appsee.markViewAsSensitive(mPager);
    }

    protected void setUpPager() {
        mPager.setAdapter(pagerAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(mCurrentlyShowing);
    }

    protected void updatePage() {
        // The title shows a one-based position, for example index 0 of 3 URIs gives the arguments
        // 1 and 3.
        mTitle.setText(getString(R.string.frag_gallery_review_title, (mCurrentlyShowing + 1), mUris.size()));

        Uri uri = mUris.get(mCurrentlyShowing);
        if (mDeleteableUris.contains(uri)) {
            mDeleteButton.setVisibility(View.VISIBLE);
        } else {
            mDeleteButton.setVisibility(View.GONE);
        }
    }

    protected void deleteCurrentPage() {

        // The adapter is detached before the list shrinks, so the pager does not ask for a
        // position that no longer exists.
        mPager.setAdapter(null);

        Uri removeUri = mUris.remove(mCurrentlyShowing);
        mDeleteableUris.remove(removeUri);
        new File(removeUri.getPath()).delete();

        // With no images left, the fragment leaves the back stack instead of showing an empty
        // pager.
        if (mUris.isEmpty()) {
            popFromBackStack(getFragmentManager());
        } else {
            // Clamps to the new last index: when index 2 of 3 is showing and gets deleted, the
            // list has 2 items, so the position becomes min(2, 1) = 1.
            mCurrentlyShowing = Math.min(mCurrentlyShowing, mUris.size() - 1);

            mPager.setAdapter(pagerAdapter);
            // Jumps without animation; updatePage then refreshes the title and the delete button
            // for the new position.
            mPager.setCurrentItem(mCurrentlyShowing, false);
            updatePage();
        }
    }

    protected void doneClicked() {
        doneClickedListener.onDoneClicked(this);
    }

    public void setDeleteableUris(ArrayList<Uri> uris) {
        this.mDeleteableUris = new ArrayList<Uri>(uris);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageSelected(int position) {
        this.mCurrentlyShowing = position;
        updatePage();
    }

    private class GalleryPagerAdapter extends PagerAdapter {
        private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        @Override
        public int getCount() {
            return mUris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is a new ImageView tagged with its URI and filled by the image loader; the
            // view itself is the object that isViewFromObject matches.
            Uri imgUri = mUris.get(position);

            ImageView imgView = new ImageView(getActivity());
            imgView.setLayoutParams(layoutParams);
            imgView.setBackgroundColor(Color.BLACK);
            imgView.setScaleType(ScaleType.FIT_XY);
            imgView.setTag(imgUri);

            ImageLoader.getInstance().displayImage(imgUri.toString(), imgView);

            container.setTag(imgUri);
            container.addView(imgView);

            return imgView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
