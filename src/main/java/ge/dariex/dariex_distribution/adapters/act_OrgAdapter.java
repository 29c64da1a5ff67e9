/*
 * Shows a searchable list of organisations, each row with a code and a name. ArrayFilter saves the
 * full list in mOriginalValues on its first run, then matches the search text against either the
 * names or the codes of that saved copy. publishResults puts the matching rows into mObjects,
 * which getCount, getItem and getView read. Call setData when the data changes, so that the next
 * filter takes a new snapshot.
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
import ge.dariex.dariex_distribution.interfaces.OrgObj;

import java.util.ArrayList;
import java.util.List;

public class act_OrgAdapter extends ArrayAdapter<OrgObj> implements Filterable {
    private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	/**
	 * List the rows are drawn from; each filter result replaces it.
	 */
	private List<OrgObj> mObjects;
	private int mDropDownResource;
	
	/**
	 * Unfiltered snapshot used as the filter source; null means the next filter copies mObjects
	 * again.
	 */
	private ArrayList<OrgObj> mOriginalValues;
    private ArrayFilter mFilter;
    /**
     * Guards mOriginalValues between the filter's worker thread and setData.
     */
    private final Object mLock = new Object();
    
    /**
     * True matches the search text anywhere in the name and recolours the row text; false matches
     * it only at the start of the code.
     */
    private boolean mContextSearch;
	
	public act_OrgAdapter(Context context,final int textViewResourceId, ArrayList<OrgObj> data, boolean ContextSearch)  {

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
	 * Clears the snapshot so that the next filter starts from the new list; the caller still has
	 * to notify the list view.
	 */
	public void setData(ArrayList<OrgObj> data) {
        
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
    public OrgObj getItem(int position) {
        return mObjects.get(position);
    }
    
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

        View view;
        
            // A recycled row is reused, and only the text is rebound.
            if(convertView==null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = (View) convertView;
        }
        
        OrgObj item = getItem(position);
        
        if(item != null) {
            
        	TextView tvCode = (TextView) view.findViewById(R.id.search_indCode);
        	TextView tvName = (TextView) view.findViewById(R.id.search_orgName);
        	if (tvCode != null) tvCode.setText(item.Code);
        	if (tvName != null) tvName.setText(item.Name);
            
            // The colours are set only in context search mode; in the other mode the row keeps the
            // colours from its layout.
            if (mContextSearch) {
                tvCode.setTextColor(mContext.getResources().getColor(R.color.grey_0900));
                tvName.setTextColor(mContext.getResources().getColor(R.color.cyan_a700));
            }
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
            
            ArrayList<OrgObj> original;
            synchronized (mLock) {
                // The snapshot is taken only on the first call or after setData, so each search
                // starts again from the full list.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<OrgObj>(mObjects);
                }
                original = mOriginalValues;
            }
            
            // No search text means every saved organisation is returned.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<OrgObj> list;
                synchronized (mLock) {
                    list = new ArrayList<OrgObj>(original);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();
                
                ArrayList<OrgObj> values;
                synchronized (mLock) {
                    values = new ArrayList<OrgObj>(original);
                }

                final int count = values.size();
                final ArrayList<OrgObj> newValues = new ArrayList<OrgObj>();
                
                // Both the text and the field are lowercased, so with the text "ge" a code "GE01"
                // matches by prefix, and in context search a name "Tiger" matches.
                for (int i = 0; i < count; i++) {
                    
                    final OrgObj value = values.get(i);
                    String valueText;
                    
                    if (mContextSearch) {
                        valueText = value.Name.toLowerCase();
                    } else {
                        valueText = value.Code.toLowerCase();
                    }
                    
                    // Context search matches anywhere in the name, otherwise the code must start with the prefix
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
            mObjects = (List<OrgObj>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
	
}
