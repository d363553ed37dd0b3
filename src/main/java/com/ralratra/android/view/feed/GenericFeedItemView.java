/*
 * Fills a feed row from mFeedItem, then refreshes the voting area: profile picture, name, relative
 * time, title, message, optional image, and either a privacy label or a color label. buildView
 * needs the child view fields assigned first, which GenericFeedItemView_ does after inflating.
 * Rows are recycled, so each branch sets visibility both ways and cancels pending image loads,
 * which stops a previous item's image from appearing.
 */
package com.ralratra.android.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.droidvalidate.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.ralratra.android.util.ImageUtils;
import com.ralratra.android.util.TimeUtils;
import com.ralratra.android.view.CircularBitmapDisplayer;

import java.util.GregorianCalendar;
import java.util.Locale;

public class GenericFeedItemView extends FeedItemView {

	protected ImageView mProfilePicture;
	
	protected TextView mName;
	
	protected TextView mTimestamp;

	protected TextView mTitle;
	
	protected TextView mMessageWithoutImage;
	
	protected TextView mMessageWithImage;
	
	protected TextView mColor;

    protected TextView mPrivacy;
	
	protected ImageView mImage;
	
	protected View mImageWrapper;

    public GenericFeedItemView(Context context) {
        super(context);
    }
	
	@Override
	public void buildView() {
		if (mFeedItem.getUserProfileImageUrl() != null) {
			ImageUtils.loadImageWithFallback(mFeedItem.getUserProfileImageUrl(),
					ImageUtils.ImageQuality.LOW,
					mProfilePicture,
					CircularBitmapDisplayer.sProfileImageOptions);
		} else {
			// A load started for a previous item in this recycled row is cancelled, so a late
			// download cannot overwrite the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(mProfilePicture);
			Bitmap emptyBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.empty_profile);
			CircularBitmapDisplayer bitmapDisplayer =
					new CircularBitmapDisplayer();
			bitmapDisplayer.display(emptyBitmap, new ImageViewAware(mProfilePicture), null);
		}
		mName.setText(mFeedItem.getUserName());
		if (mFeedItem.getTimestamp() == null) {
			mTimestamp.setVisibility(View.GONE);
		} else {
			// The time is shown relative to the current time in the default locale.
			String relTime = TimeUtils.getShortRelativeTime(getContext(),
					mFeedItem.getTimestamp(),
					GregorianCalendar.getInstance(Locale.getDefault()));
			mTimestamp.setText(relTime);
			mTimestamp.setVisibility(View.VISIBLE);
		}
		if (mFeedItem.getTitle() != null) {
			mTitle.setText(mFeedItem.getTitle());
			mTitle.setVisibility(View.VISIBLE);
		} else {
			mTitle.setVisibility(View.GONE);
		}
		mMessageWithImage.setEnabled(false);
		// With no image, the wrapper is hidden and a non-empty message goes in the plain message
		// view. Any pending load into mImage is cancelled.
		if (mFeedItem.getImageUrl() == null) {
			mImageWrapper.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(mFeedItem.getMessage())) {
				mMessageWithoutImage.setVisibility(View.VISIBLE);
				mMessageWithoutImage.setText(mFeedItem.getMessage());
			}
			else {
				mMessageWithoutImage.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().cancelDisplayTask(mImage);
		} else {
			// With an image, the message moves to the view beside the image, and the plain message
			// view is hidden.
			mImageWrapper.setVisibility(View.VISIBLE);
			mMessageWithoutImage.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(mFeedItem.getMessage())) {
				mMessageWithImage.setVisibility(View.VISIBLE);
				mMessageWithImage.setText(mFeedItem.getMessage());
			}
			else {
				mMessageWithImage.setVisibility(View.GONE);
			}
			ImageUtils.loadImageWithFallback(
					mFeedItem.getImageUrl(),
					ImageUtils.ImageQuality.MEDIUM,
					mImage);
			mImage.setVisibility(VISIBLE);
			mImage.setContentDescription(getContext().getString(R.string.image_description_pact_image));
		}
		
		// The user's own items show a privacy label, where privacy value 0 means public and any
		// other value private. Other users' items show their color text instead.
		if (mBelongsToCurrentUser) {
			mColor.setVisibility(View.GONE);

            if (mFeedItem.getPrivacy().getValue() == 0) {
                mPrivacy.setText(R.string.feed_item_privacy_public);
            }
            else {
                mPrivacy.setText(R.string.feed_item_privacy_private);
            }
            mPrivacy.setVisibility(View.VISIBLE);
		} else {
			mColor.setText(mFeedItem.getColorText(getContext()));
			mColor.setVisibility(View.VISIBLE);

            mPrivacy.setVisibility(View.GONE);
        }

		refreshVotingArea();
	}

}
