/*
 * Shows a searchable list of unit names. ArrayFilter saves the full list in mOriginalValues on its
 * first run, then keeps the saved units whose text matches the search text, either at the start or
 * anywhere depending on mContextSearch. publishResults puts the matches into mObjects, which
 * getCount, getItem and getView read. setData clears the snapshot so that a later filter uses the
 * new list.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.interfaces.UnitObj;

import java.util.ArrayList;
import java.util.List;

public class act_UnitAdapter extends ArrayAdapter<UnitObj> implements Filterable {
    private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	/**
	 * List the rows are drawn from; each filter result replaces it.
	 */
	private List<UnitObj> mObjects;
	private int mDropDownResource;
	
	/**
	 * Unfiltered snapshot that filtering reads; null means the next filter copies mObjects again.
	 */
	private ArrayList<UnitObj> mOriginalValues;
    private ArrayFilter mFilter;
    /**
     * Guards mOriginalValues between the filter's worker thread and setData.
     */
    private final Object mLock = new Object();
    
    /**
     * True matches the search text anywhere in the unit; false matches it only at the start.
     */
    private boolean mContextSearch;
	
	public act_UnitAdapter(Context context,final int textViewResourceId, ArrayList<UnitObj> data, boolean ContextSearch)  {

		// The superclass gets the same list, but the count, items and views here come from
		// mObjects.
		super(context, textViewResourceId, data);
        
        mContext = context;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDropDownResource = textViewResourceId;
		mResource = textViewResourceId;
		mObjects = data;
        
        mContextSearch = ContextSearch;
		
	}
    
	/**
	 * Resets the snapshot for the next filter; the caller must still notify the list view.
	 */
	public void setData(ArrayList<UnitObj> data) {
        
		mObjects = data;
        synchronized (mLock) {
            mOriginalValues=null;
        }
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
    @Override
    public int getCount() {

        return mObjects.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	return createViewFromResource(position, convertView, parent, mResource);

	}
	
    @Override
    public UnitObj getItem(int position) {
        return mObjects.get(position);
    }
    
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

        View view;
        
            // A recycled row is reused, and only its text is rebound.
            if(convertView==null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = (View) convertView;
        }
        
        UnitObj item = getItem(position);
        
        if(item != null) {
            
        	TextView tvName = (TextView) view.findViewById(R.id.search_Unit);
        	
            if (tvName != null) tvName.setText(item.Unit);
        }
        
        return view;
    }
    
	@Override
    public Filter getFilter() {
        // The filter is created on first request and reused after that.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            
            ArrayList<UnitObj> original;
            synchronized (mLock) {
                // The snapshot is taken only on the first call or after setData.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<UnitObj>(mObjects);
                }
                original = mOriginalValues;
            }
            
            // No search text returns every saved unit.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<UnitObj> list;
                synchronized (mLock) {
                    list = new ArrayList<UnitObj>(original);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();
                
                ArrayList<UnitObj> values;
                synchronized (mLock) {
                    values = new ArrayList<UnitObj>(original);
                }

                final int count = values.size();
                final ArrayList<UnitObj> newValues = new ArrayList<UnitObj>();
                
                for (int i = 0; i < count; i++) {
                    
                    final UnitObj value = values.get(i);
                    String valueText;
                    
                    // With the text "kg", the unit "Kg" matches by prefix, and "1 kg box" matches
                    // only in context search.
                    valueText = value.Unit.toLowerCase();
                    
                    // Context search matches anywhere in the unit, otherwise it must start with the prefix
                    boolean statement;
                    
                    if (!mContextSearch) {
                        statement = valueText.startsWith(prefixString);
                    } else {
                        statement = valueText.contains(prefixString);
                    }
                    
                    if (statement ) {
                        newValues.add(value);
                    }
                }
                
                results.values = newValues;
                results.count = newValues.size();
            }
            
            return results;
        }
        
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; an empty result calls notifyDataSetInvalidated.
            mObjects = (List<UnitObj>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
	
}
