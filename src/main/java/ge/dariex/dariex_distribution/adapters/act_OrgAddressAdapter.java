/*
 * Shows a searchable list of organisation addresses, each row with the actual address and its
 * name, and the main address drawn in bold. ArrayFilter saves the full list in mOriginalValues on
 * its first run and matches the search text against the actual address of each saved entry.
 * publishResults replaces mObjects, which every view method reads. setData clears the snapshot so
 * that the next filter works on the new data.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.interfaces.OrgAddressObj;

import java.util.ArrayList;
import java.util.List;

public class act_OrgAddressAdapter extends ArrayAdapter<OrgAddressObj> implements Filterable {
    private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	/**
	 * List the rows are drawn from; each filter result replaces it.
	 */
	private List<OrgAddressObj> mObjects;
	private int mDropDownResource;
	
	/**
	 * Unfiltered snapshot that filtering reads; null means the next filter copies mObjects again.
	 */
	private ArrayList<OrgAddressObj> mOriginalValues;
    private ArrayFilter mFilter;
    /**
     * Guards mOriginalValues between the filter's worker thread and setData.
     */
    private final Object mLock = new Object();
    
    /**
     * True matches the search text anywhere in the address; false matches it only at the start of
     * the address.
     */
    private boolean mContextSearch;
	
	public act_OrgAddressAdapter(Context context,final int textViewResourceId, ArrayList<OrgAddressObj> data, boolean ContextSearch)  {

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
	 * Drops the snapshot so that filtering uses the new list; it does not notify the list view.
	 */
	public void setData(ArrayList<OrgAddressObj> data) {
        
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
    public OrgAddressObj getItem(int position) {
        return mObjects.get(position);
    }
    
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

        View view;
        
            // A recycled row is reused, so the text and typeface are set again for each item.
            if(convertView==null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = (View) convertView;
        }
        
        OrgAddressObj item = getItem(position);
        
        if(item != null) {
            
        	TextView tvAddress = (TextView) view.findViewById(R.id.search_OrgAddress);
        	TextView tvName = (TextView) view.findViewById(R.id.search_OrgAddressName);
        	
            if (tvAddress != null) tvAddress.setText(item.Actual_Address);
        	if (tvName != null) tvName.setText(item.Name);
        	
            // Both branches set the typeface, so a recycled row that showed the main address does
            // not stay bold for an ordinary one.
            if (item.isMainAddress) {
                tvAddress.setTypeface(null, Typeface.BOLD);
                tvName.setTypeface(null, Typeface.BOLD);
            } else {
                tvAddress.setTypeface(null, Typeface.NORMAL);
                tvName.setTypeface(null, Typeface.NORMAL);
            }
        }
        
        return view;
    }
    
	@Override
    public Filter getFilter() {
        // The filter is created once and then reused.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            
            ArrayList<OrgAddressObj> original;
            synchronized (mLock) {
                // The snapshot is taken only on the first call or after setData has cleared it.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<OrgAddressObj>(mObjects);
                }
                original = mOriginalValues;
            }
            
            // No search text returns every saved address.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<OrgAddressObj> list;
                synchronized (mLock) {
                    list = new ArrayList<OrgAddressObj>(original);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();
                
                ArrayList<OrgAddressObj> values;
                synchronized (mLock) {
                    values = new ArrayList<OrgAddressObj>(original);
                }

                final int count = values.size();
                final ArrayList<OrgAddressObj> newValues = new ArrayList<OrgAddressObj>();
                
                for (int i = 0; i < count; i++) {
                    
                    final OrgAddressObj value = values.get(i);
                    String valueText;
                    
                    // Only the address is searched, never the name; with the text "main", "Main St
                    // 5" matches by prefix, and "12 Main St" matches only in context search.
                    valueText = value.Actual_Address.toLowerCase();
                    
                    // Context search matches anywhere in the address, otherwise it must start with the prefix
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
            // Runs on the UI thread; an empty result calls notifyDataSetInvalidated instead of
            // notifyDataSetChanged.
            mObjects = (List<OrgAddressObj>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
	
}
