/*
 * Supplies the lifecycle wiring for ShareFragment. onCreateView inflates the share layout when the
 * parent returns no view. onViewCreated then binds every widget field and click handler through
 * the local findViewById and runs the parent's setup steps. The image file name and path are
 * written in onSaveInstanceState and read back in onCreate before the parent's onCreate, so they
 * survive recreation. The failure dialog is posted to a Handler, and both image-upload overloads
 * run on BackgroundExecutor, so none of them blocks its caller, and runtime exceptions inside
 * those runnables are logged rather than thrown.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.ralratra.android.R;

public final class ShareFragment_
    extends ShareFragment
{

    /**
     * Created when the field is initialised, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private android.os.Handler handler = new android.os.Handler();
    /**
     * Assigned only in onCreateView. Until then findViewById returns null, which is why each
     * listener below is attached only after a null check.
     */
    private View rootView;

    private void restoreState(Bundle savedInstanceState) {
        restoreImageState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring before super.onCreate means the parent's onCreate already sees the saved
        // mImageFileName and mImageFilePath.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    // Binds the views and click listeners once the fragment's view exists.
    private void initViews() {
        // Fields are cast without a null check, so an id absent from the layout leaves its field
        // null instead of failing here.
        mShareText = ((EditText) findViewById(R.id.share_text));
        mPactToggle = ((ToggleButton) findViewById(R.id.share_pact_toggle));
        mProfilePicture = ((ImageView) findViewById(R.id.profile_picture));
        mTitleView = ((TextView) findViewById(R.id.title));
        mShareImage = ((ImageView) findViewById(R.id.share_image));
        mShareImageButton = findViewById(R.id.share_image_button);
        mShareCharacterCounter = ((TextView) findViewById(R.id.txtShareCharacterCounter));
        mShareImageCloseButton = findViewById(R.id.share_image_close_imagebutton);
        mTwitterToggle = ((ToggleButton) findViewById(R.id.toggle_twitter));
        mFragmentBackground = findViewById(R.id.fragment_background_space);
        mShareLink = ((TextView) findViewById(R.id.share_link));
        mFacebookToggle = ((ToggleButton) findViewById(R.id.toggle_facebook));
        // Each click target is looked up again and checked for null, so a layout without that id
        // simply gets no listener.
        View view = findViewById(R.id.share_box);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFragment_.this.boxClicked();
                    }

                }
            );
        }
        view = findViewById(R.id.share_image);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFragment_.this.selectImage();
                    }

                }
            );
        }
        view = findViewById(R.id.profile_share_button);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFragment_.this.shareClicked();
                    }

                }
            );
        }
        view = findViewById(R.id.share_pact_toggle);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFragment_.this.pactToggled();
                    }

                }
            );
        }
        view = findViewById(R.id.share_image_close_imagebutton);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFragment_.this.removeImage();
                    }

                }
            );
        }
        view = findViewById(R.id.toggle_twitter);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFragment_.this.twitterToggled();
                    }

                }
            );
        }
        view = findViewById(R.id.toggle_facebook);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFragment_.this.facebookToggled();
                    }

                }
            );
        }
        view = findViewById(R.id.fragment_background_space);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFragment_.this.backgroundClicked();
                    }

                }
            );
        }
        view = findViewById(R.id.fragment_background_space);
        if (view!= null) {
            view.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ShareFragment_.this.backgroundClicked();
                    }

                }
            );
        }
        // These run only after every field above is assigned, so the parent's setup methods find
        // the widgets already bound.
        setUpShare();
        addOnTextChangedListener();
        loadPactToggle();
        setUpLink();
        loadToggles();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent takes precedence. Otherwise the share layout is inflated
        // with attachToRoot false, because the fragment manager adds the returned view to the
        // container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_share, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews needs rootView, which onCreateView has already set by the time onViewCreated
        // runs.
        initViews();
    }

    /**
     * Lookups are confined to this fragment's own root view rather than the activity. The method
     * returns null before onCreateView has run.
     */
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void showImageUploadFailedDialog() {
        // Posting defers the parent's dialog to the handler's thread, so this call returns at
        // once, even when it is made from the background upload.
        handler.post(new java.lang.Runnable() {


            @Override
            public void run() {
                try {
                    // A RuntimeException is caught and logged under the class tag, so a failure
                    // while showing the dialog does not propagate out of the posted runnable.
                    ShareFragment_.super.showImageUploadFailedDialog();
                } catch (java.lang.RuntimeException e) {
                    android.util.Log.e("ShareFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        })
        ;
    }

    @Override
    public void saveImageToAWS(final java.io.File file) {
        // The parent's upload runs on a BackgroundExecutor thread, so control returns to the
        // caller before the file is saved.
        BackgroundExecutor.execute(new java.lang.Runnable() {


            @Override
            public void run() {
                try {
                    ShareFragment_.super.saveImageToAWS(file);
                } catch (java.lang.RuntimeException e) {
                    android.util.Log.e("ShareFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Same dispatch as the File overload, but for an in-memory bitmap captured by the runnable.
     */
    @Override
    public void saveImageToAWS(final android.graphics.Bitmap bitmap) {
        BackgroundExecutor.execute(new java.lang.Runnable() {


            @Override
            public void run() {
                try {
                    ShareFragment_.super.saveImageToAWS(bitmap);
                } catch (java.lang.RuntimeException e) {
                    android.util.Log.e("ShareFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Parent state is saved first, then the two image keys. These key strings must match the
        // ones read in restoreImageState.
        super.onSaveInstanceState(outState);
        outState.putString("mImageFileName", mImageFileName);
        outState.putString("mImageFilePath", mImageFilePath);
    }

    private void restoreImageState(Bundle savedInstanceState) {
        // A null bundle means a fresh start and leaves both fields untouched. A bundle missing a
        // key yields null from getString, which clears that field.
        if (savedInstanceState!= null) {
            mImageFileName = ((String) savedInstanceState.getString("mImageFileName"));
            mImageFilePath = ((String) savedInstanceState.getString("mImageFilePath"));
        }
    }

}
