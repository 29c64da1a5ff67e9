/*
 * Lists drivers by PIN and full name and filters them as the user types. The adapter keeps its own
 * list mObjects, which getCount, getItem and getView read, and the filter replaces it with each
 * result. On its first run the filter copies the full list into mOriginalValues, so later filters
 * narrow or widen from that copy rather than from the last result. The ContextSearch flag, fixed
 * at construction, picks between substring search on the full name and prefix search on the PIN,
 * and also recolours the row text.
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
import ge.dariex.dariex_distribution.interfaces.DriverObj;

import java.util.ArrayList;
import java.util.List;

public class act_DriverAdapter extends ArrayAdapter<DriverObj> implements Filterable {
    /**
     * Guards mOriginalValues, which performFiltering reads and fills on the filter's worker thread
     * while setData may clear it from the caller's thread.
     */
    private final Object mLock = new Object();

    private List<DriverObj> mObjects;
    private boolean mContextSearch;

    /**
     * Stays null until the first filter runs. It then holds the unfiltered list that every later
     * query starts from.
     */
    private ArrayList<DriverObj> mOriginalValues;
    private act_DriverAdapter.ArrayFilter mFilter;

    private Context mContext;
    private LayoutInflater mInflater;
    private int mDropDownResource;
    private int mResource;

    public act_DriverAdapter(Context context, int textViewResourceId,  ArrayList<DriverObj> objects, boolean ContextSearch ) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDropDownResource = textViewResourceId;
        this.mResource = textViewResourceId;
        this.mObjects = objects;
        this.mContextSearch = ContextSearch;
    }
    /**
     * Replaces the shown list and drops the snapshot, so the next filter copies the new data
     * rather than the old. It does not notify, so the caller has to call notifyDataSetChanged for
     * the list to redraw.
     */
    public void setData(ArrayList<DriverObj> data) {
        mObjects = data;
        synchronized (mLock) {
            mOriginalValues = null;
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Counts the current, possibly filtered, list. A null list counts as empty rather than
     * throwing.
     */
    public int getCount() {
        return mObjects!=null? mObjects.size() : 0;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }
    public DriverObj getItem(int position) {
        return mObjects.get(position);
    }
    /**
     * The row is inflated against the parent without being attached to it. The same
     * constructor-given resource is used for every row.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        DriverObj item = getItem(position);
        if (item != null) {
            TextView tvPIN = (TextView) view.findViewById(R.id.search_DriverPIN);
            TextView tvFull_name = (TextView) view.findViewById(R.id.search_DriverFull_name);

            if (tvPIN != null)       tvPIN.setText(item.PIN);
            if (tvFull_name != null) tvFull_name.setText(item.Full_name);

            // The colours are set only in name-search mode. Otherwise the layout's own colours
            // apply, unless a recycled row still holds these.
            if (mContextSearch) {
               tvPIN.setTextColor(mContext.getResources().getColor(R.color.grey_0900));
               tvFull_name.setTextColor(mContext.getResources().getColor(R.color.cyan_a700));
            }
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            ArrayList<DriverObj> original;
            // The snapshot is taken once under the lock. Later calls reuse it, so typing "ab" and
            // then deleting back to "a" still searches the full list.
            synchronized (mLock) {
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<DriverObj>(mObjects);
                }
                original = mOriginalValues;
            }

            // An empty or null query returns a copy of the whole snapshot, which restores the
            // unfiltered list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<DriverObj> list;
                synchronized (mLock) {
                    list = new ArrayList<DriverObj>(original);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Both the query and the compared field are lowercased, so a PIN "AB12" matches
                // "ab". In name mode, a full name containing "ab" anywhere also matches.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<DriverObj> values;
                synchronized (mLock) {
                    values = new ArrayList<DriverObj>(original);
                }

                final int count = values.size();
                final ArrayList<DriverObj> newValues = new ArrayList<DriverObj>();

                for (int i = 0; i < count; i++) {
                    final DriverObj value = values.get(i);
                    final String valueText;
                    if (mContextSearch)
                        valueText =value.Full_name.toLowerCase();
                    else
                        valueText = value.PIN.toLowerCase();

                    // Name search matches anywhere, PIN search matches the start only
                    boolean matched = false;
                    if (!mContextSearch)
                        matched = valueText.startsWith(prefixString);
                    else
                        matched = valueText.contains(prefixString);

                    if (matched)
                        newValues.add(value);
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs after filtering and swaps in the result list. A non-empty result redraws the
            // list, while an empty one invalidates it.
            mObjects = (List<DriverObj>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
