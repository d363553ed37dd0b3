/*
 * Shows the photos taken for a claim in a grid and lets the user view, select and delete them. The
 * grid adapter is built over mUris, so removing through the adapter shrinks that list, and the
 * fragment pops itself once the list is empty. setSelectionMode switches between two states: in
 * selection mode checkboxes and the delete button show, and the context menu is off.
 * mSelectedImages holds the chosen Uris and is cleared on leaving selection mode. Tapping a photo
 * outside selection mode opens GalleryReviewFragment on the same list and watches the back stack
 * for its return.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.appsee.Appsee;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Fragment for reviewing pictures taken for claims
 */
public class ClaimsReviewFragment extends BasePactFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener {
    protected GridView mGrid;
    protected Button mDeleteButton;
    protected ImageButton mDoneButton;

    /**
     * ArrayAdapter keeps the list it is given, so adapter.remove also removes from this list.
     * newInstance replaces it with the caller's list.
     */
    protected ArrayList<Uri> mUris = new ArrayList<Uri>();
    protected HashSet<Uri> mSelectedImages = new HashSet<Uri>();

    private GalleryReviewFragment.OnDoneClickedListener doneListener;

    protected ReviewGridAdapter mAdapter;
    private boolean selectionMode = false;

    public static ClaimsReviewFragment newInstance(ArrayList<Uri> photoUris, GalleryReviewFragment.OnDoneClickedListener doneListener) {
        // The ClaimsReviewFragment_ subclass is returned; the Uris and listener are set directly
        // on fields rather than through arguments.
        ClaimsReviewFragment fragment = new ClaimsReviewFragment_();
        fragment.mUris = photoUris;
        fragment.doneListener = doneListener;
        return fragment;
    }

    protected void markAppSeeViews() {
        Appsee.markViewAsSensitive(mGrid);
    }

    protected void setUpGrid() {
        mAdapter = new ReviewGridAdapter(getActivity(), mUris);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(this);
        setSelectionMode(false);
    }

    protected void cameraClicked() {
        popFromBackStack(getFragmentManager());
    }

    protected void doneClicked() {
        // Done is forwarded with a null argument.
        doneListener.onDoneClicked(null);
    }

    /**
     * Every selected file is deleted first; leaving selection mode then clears the set. If nothing
     * remains, the fragment pops itself.
     */
    protected void deleteItems() {
        for (Uri uri : mSelectedImages) {
            deleteFile(uri);
        }
        setSelectionMode(false);
        if (mUris.isEmpty()) {
            popFromBackStack(getFragmentManager());
        }
    }

    /**
     * Back first leaves selection mode and reports it as consumed; outside selection mode it
     * returns false so the host handles back.
     */
    public boolean onBackPressed() {
        boolean wasConsumed = false;
        if (selectionMode) {
            wasConsumed = true;
            setSelectionMode(false);
        }
        return wasConsumed;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(2131689474, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 2131296970: {
                startItemSelection(info.position);
                break;
            }
            case 2131296971: {
                // Deletes the file under the pressed cell, using the position from the context
                // menu info.
                deleteItemAt(info.position);
                //pop out of back stack if we've deleted the last picture
                if (mUris.isEmpty()) {
                    popFromBackStack(getFragmentManager());
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap flips that photo's membership. Otherwise the gallery opens at
        // the tapped position after a listener is registered to react when it is popped.
        if (selectionMode) {
            Uri itemUri = mUris.get(position);
            toggleItem(itemUri, !mSelectedImages.contains(itemUri));
        } else {
            getFragmentManager().addOnBackStackChangedListener(new BackStackChangeListener());
            GalleryReviewFragment f = GalleryReviewFragment.newInstance(mUris, position, doneListener);
            f.setDeleteableUris(mUris);
            f.pushToBackStack(getFragmentManager(), FragmentHelper.getFragmentBranch(), "com.ralratra.android.health.GalleryReviewFragment", 2130968593, 2130968594);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        startItemSelection(position);
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The Uri comes from the tag that getView sets on each checkbox.
        Uri imageFile = (Uri) buttonView.getTag();
        toggleItem(imageFile, isChecked);
    }

    /**
     * The context menu is available only outside selection mode. notifyDataSetChanged redraws
     * every cell so the checkboxes appear or hide.
     */
    protected void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (this.selectionMode) {
            mDeleteButton.setVisibility(View.VISIBLE);
            mDoneButton.setVisibility(View.GONE);
            unregisterForContextMenu(mGrid);
        } else {
            mSelectedImages.clear();
            mDeleteButton.setVisibility(View.GONE);
            mDoneButton.setVisibility(View.VISIBLE);
            registerForContextMenu(mGrid);
        }
        mAdapter.notifyDataSetChanged();
    }

    protected void deleteFile(Uri image) {
        // Deletes the file at the Uri's path, then removes the Uri from the adapter and so from
        // mUris.
        new File(image.getPath()).delete();
        mAdapter.remove(image);
    }

    protected void deleteItemAt(int position) {
        // Reads the Uri from the adapter, which is the same list as mUris.
        Uri fileUri = mAdapter.getItem(position);
        deleteFile(fileUri);
        mAdapter.notifyDataSetChanged();
    }

    protected void startItemSelection(int position) {
        // The pressed photo starts out selected when selection mode begins.
        mSelectedImages.add(mUris.get(position));
        setSelectionMode(true);
    }

    protected void toggleItem(Uri item, boolean shouldToggle) {
        if (shouldToggle) {
            mSelectedImages.add(item);
        } else {
            mSelectedImages.remove(item);
        }
        // Redraws so checkbox states match the set.
        mAdapter.notifyDataSetChanged();
    }

    protected class ReviewGridAdapter extends ArrayAdapter<Uri> {

        public ReviewGridAdapter(Context context, List<Uri> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layoutToUse = convertView;
            if (layoutToUse == null) {
                layoutToUse = getActivity().getLayoutInflater().inflate(2130903088, mGrid, false);
            }

            Uri image = getItem(position);

            ImageView iv = (ImageView) layoutToUse.findViewById(2131296658);
            CheckBox cb = (CheckBox) layoutToUse.findViewById(2131296659);
            cb.setTag(image);

            ImageLoader.getInstance().displayImage(image.toString(), iv);

            // Checkboxes show only in selection mode, checked for photos already in
            // mSelectedImages.
            if (selectionMode) {
                cb.setVisibility(View.VISIBLE);
                cb.setChecked(mSelectedImages.contains(image));
            } else {
                cb.setVisibility(View.GONE);
            }
            cb.setOnCheckedChangeListener(ClaimsReviewFragment.this);

            return layoutToUse;
        }
    }

    private final class BackStackChangeListener implements FragmentManager.OnBackStackChangedListener {
        /**
         * Captured when the listener is created, before the gallery is pushed, so returning to
         * this count means the gallery has been popped.
         */
        private int initialCount = getFragmentManager().getBackStackEntryCount();

        @Override
        public void onBackStackChanged() {
            // Runs once per gallery opening: after the gallery returns it either pops this
            // fragment when no photos remain or redraws the grid, then removes itself.
            if (getFragmentManager().getBackStackEntryCount() == initialCount) {
                if (mUris.isEmpty()) {
                    //pop out of back stack if we've deleted the last item
                    ClaimsReviewFragment.this.popFromBackStack(getFragmentManager());
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                getFragmentManager().removeOnBackStackChangedListener(this);
            }
        }
    }
}
