/*
 * Shows a fixed list of two feed item actions, flag as inappropriate and flag as cheating, and
 * passes the tapped one, together with this fragment, to an ActionChosenListener. The rows come
 * from FeedItemAction, which gives each row its title, text colour and background.
 */
package com.ralratra.android.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.ralratra.android.R;
import com.ralratra.android.fragment.abs.ListDisplayFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedItemActionFragment extends ListDisplayFragment {

    private ActionChosenListener actionListener;

    private List<ListDisplayObject> actionItems;

    public static FeedItemActionFragment newInstance(ActionChosenListener actionChosenListener) {
	FeedItemActionFragment actionIt = new FeedItemActionFragment_();
	// The listener is set only here, so a recreated instance has none and ignores taps.
	actionIt.actionListener = actionChosenListener;
	return actionIt;
    }

    protected void setListener() {
	// The fragment itself handles row taps in onItemClick.
	mItemList.setOnItemClickListener(this);
    }

    @Override
    protected List<ListDisplayObject> getListValueObjects() {
	// Built once and cached; the rows follow the enum's declaration order.
	if (actionItems == null) {
	    actionItems = new ArrayList<ListDisplayFragment.ListDisplayObject>(Arrays.asList(FeedItemAction.values()));
	}
	return actionItems;
    }

    public static enum FeedItemAction implements ListDisplayObject {
	FLAG_INAPPROPRIATE(R.string.feed_item_action_flag_inappropriate),
	FLAG_CHEATING(R.string.feed_item_action_flag_cheating);

	private int titleRes;

	FeedItemAction(int titleRes) {
	    this.titleRes = titleRes;
	}

	@Override
	public int getRowTitleRes() {
	    return titleRes;
	}

	@Override
	public int getRowTextColorStateListRes() {
	    return R.color.feed_item_action_textcolor;
	}

	@Override
	public int getRowBackgroundDrawableRes() {
	    return R.drawable.exercise_confirm_background;
	}

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// The cast to FeedItemAction holds because the list contains only enum constants.
	ListDisplayObject obj = (ListDisplayObject)parent.getItemAtPosition(position);
	
	if (actionListener != null) {
	    actionListener.onActionChosen(this, (FeedItemAction)obj);
	}
    }

    public interface ActionChosenListener {
	public void onActionChosen(FeedItemActionFragment actionFragment, FeedItemAction action);
    }

}
