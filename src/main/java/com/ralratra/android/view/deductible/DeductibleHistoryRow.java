/*
 * Timeline row that shows one deductible event: the date, title, description, signed amount and a
 * coloured circle between connecting bars. build delegates to the subclass, which inflates the
 * layout and binds the view fields. buildWithEvent writes to those fields, so it must follow that
 * binding. The date and number formats are created once, in the constructor.
 */
package com.ralratra.android.view.deductible;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralratra.android.model.health.DeductibleCompositeModel;
import com.ralratra.android.model.health.DeductibleEventModel;
import com.ralratra.android.util.DateFormatter;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class DeductibleHistoryRow extends LinearLayout {

	protected View mCircle, mTopBar, mBottomBar;

	protected TextView mDate, mTitle, mDescription, mChange;

	private SimpleDateFormat dateFormat;
	private NumberFormat amountFormat;

	public static DeductibleHistoryRow build(Context context) {
		return DeductibleHistoryRow_.build(context);
	}

	public DeductibleHistoryRow(Context context) {
		super(context);
		initFormats();
	}

	private void initFormats() {
		dateFormat = DateFormatter.getFormat(getContext(), DateFormatter.FormatType.MONTH_DAY_YEAR);
		amountFormat = DeductibleCompositeModel.getNumberFormat();
	}

	public void buildWithEvent(DeductibleEventModel item, int position, boolean lastItem) {
		mDate.setText(dateFormat.format(item.getDate().getTime()));
		mTitle.setText(item.getTitle());
		mDescription.setText(item.getDescription());

		String amt = null;
		BigDecimal amount = item.getAmount();
		// BigDecimal.compareTo returns exactly -1, 0 or 1. Because it ignores scale, an amount of
		// 0.00 also takes the no-cost branch.
		switch (amount.compareTo(new BigDecimal(0))) {
		case -1: // subtract
			amt = getContext().getString(2131100691, amountFormat.format(amount));
			break;
		case 0: // no cost
			amt = amountFormat.format(0);
			break;
		default: // add
			amt = getContext().getString(2131100692, amountFormat.format(amount));
			break;
		}
		mChange.setText(amt);

		// Hiding the top bar on the first row and the bottom bar on the last row leaves the
		// timeline with open ends and connected rows in between.
		if (position == 0) {
			mTopBar.setVisibility(INVISIBLE);
		} else {
			mTopBar.setVisibility(VISIBLE);
		}

		if (lastItem) {
			mBottomBar.setVisibility(INVISIBLE);
		} else {
			mBottomBar.setVisibility(VISIBLE);
		}

		// Any type other than "transaction" keeps this default colour, which is the same colour
		// that "claim" selects.
		int changeColor = 2131624021;
		if (item.getType().equals("transaction")) {
			changeColor = 2131624013;
		} else if (item.getType().equals("claim")) {
			changeColor = 2131624021;
		}

		mChange.setTextColor(getResources().getColor(changeColor));

		GradientDrawable bgShape = (GradientDrawable) mCircle.getBackground();
		// mutate gives this row's background its own state, so changing its colour does not
		// recolour other rows that share the same drawable.
		bgShape.mutate();
		bgShape.setColor(getResources().getColor(changeColor));
	}
}
