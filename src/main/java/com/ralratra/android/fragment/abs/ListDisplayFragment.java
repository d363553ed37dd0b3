/*
 * Shows a fixed list of rows whose look comes entirely from resource ids. setUpList asks the
 * subclass for ListDisplayObjects and binds them to mItemList through an adapter that sets each
 * row's background, title and text colours. Item clicks are left to subclasses through
 * OnItemClickListener.
 */
package com.ralratra.android.fragment.abs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public abstract class ListDisplayFragment extends BasePactFragment implements AdapterView.OnItemClickListener {

	protected ListView mItemList;
	
	/**
	 * mItemList must be assigned before this is called, or setAdapter throws.
	 */
	protected void setUpList() {
        List<ListDisplayObject> displayObjects = getListValueObjects();
        // Rows are inflated from layout 2130903154; android.R.id.text1 is the text field that
        // ArrayAdapter fills.
        ArrayAdapter<ListDisplayObject> adapter = new ListDisplayAdapter(getActivity(),
                2130903154, android.R.id.text1,
                displayObjects);
        mItemList.setAdapter(adapter);
	}
	
	protected abstract List<ListDisplayObject> getListValueObjects();
	
	@Override
	protected void backgroundClicked() {
	}
	
	
	private class ListDisplayAdapter extends ArrayAdapter<ListDisplayObject>
	{
		public ListDisplayAdapter(Context context, int layoutResource, int textViewResourceId, List<ListDisplayObject> objects)
		{
			super(context, layoutResource, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// ArrayAdapter returns the inflated root view, so the cast works only if the row
			// layout's root is itself a TextView.
			TextView v = (TextView)super.getView(position, convertView, parent);
			ListDisplayObject obj = getItem(position);
			
			v.setBackgroundResource(obj.getRowBackgroundDrawableRes());
			// Setting text from the resource id replaces the toString() text that ArrayAdapter
			// placed there.
			v.setText(obj.getRowTitleRes());
			v.setTextColor(getResources().getColorStateList(obj.getRowTextColorStateListRes()));
			return v;
		}
	}
	
	
	public static interface ListDisplayObject
	{
		/**
		 * @return The resource for the background drawable, NOT the drawable itself
		 */
		public int getRowBackgroundDrawableRes();
		
		public int getRowTitleRes();
		
		public int getRowTextColorStateListRes();
	}

}
