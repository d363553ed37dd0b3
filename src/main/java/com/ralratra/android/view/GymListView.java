/*
 * List of gyms driven by a State field. setState acts on each change: it clears the adapter,
 * starts an animated footer text, or prunes gyms. It then notifies the adapter and calls
 * refreshFooter, which reshapes the two footer rows for the new state. handleFooterClick,
 * depending on the state, asks the ActionListener to reload the location or add a gym. The same
 * listener also receives item clicks.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.model.GymModel;

import java.util.ArrayList;
import java.util.List;

public class GymListView extends BaseListView<GymModel> {

    public enum State {NEW, LOADING_LOCATION, LOADING_GYMS, GYMS_LOADED, GYM_SELECTED, WORKING_OUT}

    /**
     * Static, so every GymListView shares these arrays and each init overwrites them. Entry 0 is
     * the bare text and entries 1 to 3 add the three loading suffixes; these four texts are handed
     * to TextAnimator.
     */
    private static final String[] locationTexts = new String[4];
    private static final String[] gymTexts = new String[4];
    private GymModel selectedGym;
    private State state = State.NEW;
    /**
     * loadingFooter is the row whose text and icon (footerText, footerIcon) change with the state;
     * emptyFooter is a fixed row built in init.
     */
    private View loadingFooter;
    private View emptyFooter;
    private TextView footerText;
    private ImageView footerIcon;
    private GymAdapter adapter;

    private ActionListener actionListener;

    public GymListView(Context context) {
        super(context);
        init(context);
    }

    public GymListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GymListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        // The empty footer is added first, so it sits above the loading footer. Both footers use
        // the same item layout as the gym rows.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.list_item_with_icon, this, false);
        TextView emptyText = (TextView) emptyView.findViewById(android.R.id.text1);
        ImageView emptyIcon = (ImageView) emptyView.findViewById(android.R.id.icon);
        emptyText.setText(2131100094);
        emptyIcon.setImageResource(2130837749);
        emptyIcon.setContentDescription(context.getString(2131100094));
        addFooterView(emptyView);
        emptyFooter = emptyView;

        View loadingView = LayoutInflater.from(context).inflate(R.layout.list_item_with_icon, this, false);
        TextView loadingTextView = (TextView) loadingView.findViewById(android.R.id.text1);
        ImageView loadingIcon = (ImageView) loadingView.findViewById(android.R.id.icon);
        addFooterView(loadingView);

        // Footers are added before setAdapter, because older platform versions only accept
        // ListView footers added before the adapter is set.
        adapter = new GymAdapter(context, new ArrayList<GymModel>());
        setAdapter(adapter);

        loadingFooter = loadingView;
        footerText = loadingTextView;
        footerIcon = loadingIcon;
        footerIcon.setContentDescription(getContext().getString(2131100088));

        String locatingText = context.getString(R.string.gym_locating_gyms);
        locationTexts[0] = locatingText;
        locationTexts[1] = locatingText + context.getString(R.string.loading_text_append_one);
        locationTexts[2] = locatingText + context.getString(R.string.loading_text_append_two);
        locationTexts[3] = locatingText + context.getString(R.string.loading_text_append_three);

        String loadingText = context.getString(R.string.gym_loading_nearby_gyms);

        gymTexts[0] = loadingText;
        gymTexts[1] = loadingText + context.getString(R.string.loading_text_append_one);
        gymTexts[2] = loadingText + context.getString(R.string.loading_text_append_two);
        gymTexts[3] = loadingText + context.getString(R.string.loading_text_append_three);

        refreshFooter();
    }

    public GymModel getSelectedGym() {
        return selectedGym;
    }

    public void setSelectedGym(GymModel selectedGym) {
        this.selectedGym = selectedGym;
    	// A null gym clears the selection but leaves the state unchanged; refresh redraws the rows
    	// so the highlight follows.
    	if (selectedGym != null) {
    		this.state = State.GYM_SELECTED;
    	}
        refresh();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        if (adapter != null) {
            if (this.state == State.NEW) {
                resetAdapter();
            } else if (this.state == State.LOADING_LOCATION) {
                // Posted with a 1 ms delay. The validator returns true only while the state is
                // still LOADING_LOCATION, so any later setState makes it return false.
                postDelayed(new TextAnimator(footerText, locationTexts, new TextAnimator.TextAnimatorValidator() {
                    @Override
                    public boolean isValidToRun(TextAnimator animator) {
                        return GymListView.this.state == State.LOADING_LOCATION;
                    }
                }), 1);
            } else if (this.state == State.LOADING_GYMS) {
                postDelayed(new TextAnimator(footerText, gymTexts, new TextAnimator.TextAnimatorValidator() {
                    @Override
                    public boolean isValidToRun(TextAnimator animator) {
                        return GymListView.this.state == State.LOADING_GYMS;
                    }
                }), 1);
            } else if (this.state == State.WORKING_OUT) {
                // Each pass removes the gym at index i if it is non-null and not selectedGym, and
                // otherwise moves i forward; count drops by one on every pass. After
                // loadWorkoutWithGym the adapter holds only the chosen gym, so count is 1 and the
                // loop body does not run.
                int count = adapter.getCount();
                int i = 0;
                while (count > 0 && i < count - 1) {
                    GymModel gym = adapter.getItem(i);
                    if (gym != null && !gym.equals(selectedGym)) {
                        adapter.remove(gym);
                    } else {
                        i++;
                    }
                    count--;
                }
            }
            adapter.notifyDataSetChanged();
            refreshFooter();
        }
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
        // The same listener gets item clicks, so it has to handle row taps as well as the two
        // footer actions.
        this.setOnItemClickListener(listener);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The order matters. setSelectedGym sets GYM_SELECTED, resetAdapter empties the list, and the
     * gym is added back. setState(WORKING_OUT) then removes both footers.
     */
    public void loadWorkoutWithGym(GymModel gym) {
        setSelectedGym(gym);
        resetAdapter();
        addItemToAdapter(gym);
        setState(State.WORKING_OUT);
    }

    public void refreshFooter() {
        switch (state) {
            case NEW:
                // With no footers left, as after WORKING_OUT, the loading footer is added back and
                // a new empty adapter is set. The footer has to be in place before setAdapter, and
                // the old list contents are dropped.
                if (getFooterViewsCount() == 0) {
                    addFooterView(loadingFooter);
                    setAdapter(null);
                    adapter = new GymAdapter(getContext(), new ArrayList<GymModel>());
                    setAdapter(adapter);
                }
                removeFooterView(emptyFooter);
                footerText.setText(R.string.gym_locate_gyms);
                footerIcon.setImageResource(android.R.color.transparent);
                break;
            case LOADING_LOCATION:
                removeFooterView(emptyFooter);
                footerText.setText(R.string.gym_locating_gyms);
                footerIcon.setImageResource(android.R.color.transparent);
                break;
            case LOADING_GYMS:
                removeFooterView(emptyFooter);
                footerText.setText(R.string.gym_loading_nearby_gyms);
                footerIcon.setImageResource(android.R.color.transparent);
                break;
            case GYMS_LOADED:
            // Both footers are removed and added again, so they always end in the same order,
            // empty footer above loading footer, whatever was shown before.
            case GYM_SELECTED:
                removeFooterView(emptyFooter);
                removeFooterView(loadingFooter);
                addFooterView(emptyFooter);
                addFooterView(loadingFooter);
                footerText.setText(R.string.gym_add_gym);
                footerIcon.setImageResource(R.drawable.ic_plus);
                break;
            case WORKING_OUT:
                removeFooterView(emptyFooter);
                removeFooterView(loadingFooter);
                break;
        }
    }

    public void handleFooterClick() {
        if (actionListener != null) {
            // Only NEW, GYMS_LOADED and GYM_SELECTED respond; taps in the loading or workout
            // states do nothing.
            if (state == State.NEW) {
                actionListener.reloadLocation();
            } else if (state == State.GYMS_LOADED || state == State.GYM_SELECTED) {
                // The state moves to GYMS_LOADED before the selection is cleared.
                // setSelectedGym(null) leaves the state alone, so the list ends in GYMS_LOADED
                // with no highlighted row.
                if (state == State.GYM_SELECTED) {
                    state = State.GYMS_LOADED;
                    setSelectedGym(null);
                }
                actionListener.addGym();
            }
        }
    }

    @Override
    public void addItemsToAdapter(ArrayList<GymModel> items) {
        // The state is set first, so setState's notify and footer refresh run while the adapter
        // still holds the old items.
        setState(State.GYMS_LOADED);
        super.addItemsToAdapter(items);
    }

    @Override
    public void addItemToAdapter(GymModel item, boolean refreshFooter) {
        super.addItemToAdapter(item, refreshFooter);
        if (refreshFooter) {
            refreshFooter();
        }
    }

    public interface ActionListener extends AdapterView.OnItemClickListener {
        public void addGym();

        public void reloadLocation();
    }

    protected class GymAdapter extends ArrayAdapter<GymModel> {

        public GymAdapter(Context context, List<GymModel> gyms) {
            super(context, R.layout.list_item_with_icon, android.R.id.text1, gyms);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter has already put the item's toString into text1; it is overwritten here
            // with the gym name.
            View v = super.getView(position, convertView, parent);
            GymModel gym = getItem(position);
            TextView txt = (TextView) v.findViewById(android.R.id.text1);
            if (txt != null) {
                txt.setText(gym.getName());
            }

            View background = v.findViewById(R.id.background);
            // The selected gym's row shows its background, tinted pact_blue. mutate gives this row
            // its own drawable state, so the colour change does not spread to other views that
            // share the background. Other rows hide the background, which also resets recycled
            // views.
            if (gym.equals(selectedGym)) {
                background.setVisibility(View.VISIBLE);
                GradientDrawable gradientDrawable = (GradientDrawable) background.getBackground();
                gradientDrawable.mutate();
                gradientDrawable.setColor(getResources().getColor(R.color.pact_blue));
            } else {
                background.setVisibility(View.GONE);
            }
            return v;
        }
    }
}
