/*
 * Lists vehicles by their Number and filters them as the user types, matching case-insensitively
 * by prefix or, in context search mode, anywhere in the number. mObjects is the list that
 * getCount, getItem and getView read, so when ArrayFilter swaps it the list view shows the
 * filtered rows. mOriginalValues holds a snapshot of the full list, guarded by mLock, which the
 * filter takes on its first pass. setData replaces the shown list and drops that snapshot so the
 * next filter pass starts from the new data.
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
import ge.dariex.dariex_distribution.interfaces.VehicleObj;

import java.util.ArrayList;
import java.util.List;

public class act_VehicleAdapter extends ArrayAdapter<VehicleObj> implements Filterable {
    private int mResource;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<VehicleObj> mObjects;
    /**
     * Full unfiltered list, copied from mObjects on the first filtering pass; null means no
     * snapshot has been taken yet.
     */
    private ArrayList<VehicleObj> mOriginalValues;
    private act_VehicleAdapter.ArrayFilter mFilter;
    private final Object mLock = new Object();
    /**
     * When true, the filter matches anywhere in the number and rows are drawn in cyan; when false,
     * only prefix matches count.
     */
    private boolean mContextSearch;


    public act_VehicleAdapter(Context context, int textViewResourceId, ArrayList<VehicleObj> data,  boolean ContextSearch ) {
        super(context, textViewResourceId, data);
        mContext=context;
        mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource=textViewResourceId;
        mObjects=data;
        mContextSearch=ContextSearch;

    }

    /**
     * Clearing the snapshot under the lock makes the next filter pass copy this new list rather
     * than keep filtering the old one. It does not call notifyDataSetChanged itself.
     */
    public void setData(ArrayList<VehicleObj> data)
    {
        mObjects=data;
        synchronized (mLock) {
            mOriginalValues=null;
        }
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount()
    {
        // A null list counts as zero rows.
        return mObjects!=null ? mObjects.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every row inflates from the resource id given to the constructor.
        return createViewFromResource(position,convertView,parent,mResource);
    }


    @Override
    public VehicleObj getItem(int position) {
        return mObjects.get(position);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        // A recycled row view is reused when offered; a new one is inflated without attaching to
        // the parent, since the list view attaches it.
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }


        VehicleObj item = getItem(position);
        if(item != null) {
            TextView tvNumber = (TextView) view.findViewById(R.id.search_VehicleNumber);

            if (tvNumber != null) {
                tvNumber.setText(item.Number);
            }

            // The flag is fixed per adapter, so every row, recycled or new, gets the same cyan
            // color in context search mode.
            if (mContextSearch) {
                tvNumber.setTextColor(mContext.getResources().getColor(R.color.cyan_a700));

            }
        }

        return view;
    }

    /**
     * <p>An array filter constrains the content of the array adapter with
     * a prefix. Items whose number does not start with the supplied prefix
     * (or, in context search, does not contain it) are removed from the list.</p>
     */
    private class ArrayFilter extends Filter {
        /**
         * Android runs performFiltering on a worker thread, so the snapshot is read and copied
         * under mLock to avoid interleaving with setData.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            ArrayList<VehicleObj> original;
            synchronized (mLock) {
                // Only the first pass copies mObjects; later passes reuse that copy, so widening
                // the query after narrowing it brings back rows the earlier filter removed.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<VehicleObj>(mObjects);
                }
                original = mOriginalValues;
            }

            // A null or empty query returns a copy of the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<VehicleObj> list = null;

                synchronized (mLock) {
                    list = new ArrayList<VehicleObj>(original);
                }

                results.values = list;
                results.count = list.size();
            } else {
                // Both sides are lower-cased: query "ab" matches number "AB123" in prefix mode,
                // and also "12AB3" in context search mode.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<VehicleObj> values = null;

                synchronized (mLock) {
                    values = new ArrayList<VehicleObj>(original);
                }

                final int count = values.size();
                final ArrayList<VehicleObj> newValues = new ArrayList<VehicleObj>();

                for (int i = 0; i < count; i++) {
                    final VehicleObj value = values.get(i);
                    String valueText = value.Number.toLowerCase();


                    boolean isValid;
                    if (!mContextSearch) {
                        isValid = valueText.startsWith(prefixString);
                    }
                    else {
                        isValid = valueText.contains(prefixString);
                    }
                    if (isValid) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list becomes the shown list; a nonzero count redraws the rows, and zero
            // results invalidate the data set.
            mObjects = (List<VehicleObj>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused for every later call.
        if (mFilter == null) { mFilter = new act_VehicleAdapter.ArrayFilter(); }
        return mFilter;
    }
}
