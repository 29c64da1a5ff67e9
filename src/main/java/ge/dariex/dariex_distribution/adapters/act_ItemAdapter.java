/*
 * Shows a searchable list of items, one row per item with its code, name, unit, balance and sales
 * price. Each row also shows the matching line from _ItemsArrayList when the item is already in
 * the operation, and the item's picture, which it loads from the Images table in SQLite. Filtering
 * runs through ArrayFilter: the first filter call saves the full list in mOriginalValues, and
 * every later call matches against that saved copy. The view methods read mObjects, and
 * publishResults swaps that field for the filtered list. Call setData to reset the saved copy when
 * the underlying list changes.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.interfaces.ItemObj;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class act_ItemAdapter extends ArrayAdapter<ItemObj> implements Filterable {

    /**
     * Operation lines set from outside the adapter; each row looks here for a line with the same
     * item id, and when the field is null no operation panel is shown.
     */
    public ArrayList<Oper_ItemObj> _ItemsArrayList;
    
    private Context mContext;
    private int mResource;
    private LayoutInflater mInflater;
    /**
     * List the rows are drawn from; it starts as the constructor's data and publishResults
     * replaces it with each filter result.
     */
    private List<ItemObj> mObjects;
    private int mDropDownResource;
    /**
     * Full, unfiltered list used as the source for filtering; null means the next filter call
     * takes a fresh copy of mObjects.
     */
    private ArrayList<ItemObj> mOriginalValues;
    private ArrayFilter mFilter;
    /**
     * Guards mOriginalValues, which performFiltering reads on the Filter's worker thread while
     * setData can clear it from the caller's thread.
     */
    private final Object mLock = new Object();
    
    /**
     * True matches the search text anywhere in the item name; false matches it only at the start
     * of the item code.
     */
    private boolean mContextSearch;

    SQLite_Tools _SQLite_Tools;
    
    /**
     * Colour values are read once in the constructor so that binding a row does not have to look
     * them up again.
     */
    int blue_0900;
    int blue_0500;
    int green_0900;
    int green_0500;

    
    public act_ItemAdapter(Context context,final int textViewResourceId, ArrayList<ItemObj> data, boolean ContextSearch)  {

        // The superclass gets the same list, but getCount, getItem and getView here all work from
        // mObjects instead.
        super(context, textViewResourceId, data);
        
        mContext = context;
        
        blue_0900 = mContext.getResources().getColor(R.color.blue_0900);
        blue_0500 = mContext.getResources().getColor(R.color.blue_0500);
        green_0900 = mContext.getResources().getColor(R.color.green_0900);
        green_0500 = mContext.getResources().getColor(R.color.green_0500);
        
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDropDownResource = textViewResourceId;
        mResource = textViewResourceId;
        
        mObjects = data;
        
        mContextSearch = ContextSearch;

    }
    
    /**
     * Replaces the shown list and drops the saved copy, so the next filter uses the new data; it
     * does not notify the list itself, so the caller must call notifyDataSetChanged.
     */
    public void setData(ArrayList<ItemObj> data) {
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
    public ItemObj getItem(int position) {
        return mObjects.get(position);
    }
    
    private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

        View view;

        // A recycled row is reused as it is, so every field and visibility that depends on the
        // item must be set again below.
        if(convertView==null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = (View) convertView;
        }
        
        ItemObj item = getItem(position);

        if(item != null) {
            
            TextView tvCode = (TextView) view.findViewById(R.id.tvCode_tItemsItem);
            TextView tvName = (TextView)view.findViewById(R.id.tvName_tItemsItem);
            if (tvCode != null) tvCode.setText(item.Code);
            if (tvName != null) tvName.setText(item.Name);
            
            TextView txtUnit = (TextView)view.findViewById(R.id.tvUnit_tItemsItem);
            String Unit = (String) dx_tools.IsNull(item.Unit,"");
            txtUnit.setText(Unit);
            
            TextView txtBalance = (TextView)view.findViewById(R.id.tvBalance_tItemsItem);
            TextView txtSalesPrice = (TextView)view.findViewById(R.id.tvSalesPrice_tItemsItem);
            
            // Zero and non-zero amounts use different colours, for example a balance of 0 is drawn
            // in blue_0900 and a balance of 5 in blue_0500.
            Double d = (Double) dx_tools.IsNull(item.balance,0);
            txtBalance.setText(dx_tools.getFormatedAmountStr(d));
            if (d == 0) {txtBalance.setTextColor(blue_0900);} else {txtBalance.setTextColor(blue_0500);}
            
            Double d1 = (Double) dx_tools.IsNull(item.sales_price,0);
            txtSalesPrice.setText(dx_tools.getFormatedAmountStr(d1));
            if (d1 == 0) {txtSalesPrice.setTextColor(green_0900);} else {txtSalesPrice.setTextColor(mContext.getResources().getColor(R.color.green_0500));}
            
            LinearLayout ll_operation_tItemsItem = (LinearLayout) view.findViewById(R.id.ll_operation_tItemsItem);
            // Hidden first so that a recycled row does not keep the previous item's operation
            // panel when this item has no matching line.
            ll_operation_tItemsItem.setVisibility(View.GONE);
            
            // Show the operation line details when this item is already part of the operation
            String _id = String.valueOf(item._id);
            if (_ItemsArrayList !=null) {
                // The ids are compared as strings and the loop does not stop at a match, so when
                // several lines share the item id the last one's values are the ones left on
                // screen.
                for (Oper_ItemObj io : _ItemsArrayList) {
                    
                    if (String.valueOf(io._id_Items).equals(_id)) {
                        
                        ll_operation_tItemsItem.setVisibility(View.VISIBLE);
                        
                        TextView txtOperationQuantity_tItemsItem = (TextView)view.findViewById(R.id.txtOperationQuantity_tItemsItem);
                        txtOperationQuantity_tItemsItem.setText(dx_tools.getFormatedAmountStr(io.Quantity));

                        TextView txtOperationUnit_tItemsItem = (TextView)view.findViewById(R.id.txtOperationUnit_tItemsItem);
                        txtOperationUnit_tItemsItem.setText(String.valueOf(io.Unit));

                        TextView txtOperationUnitPrice_tItemsItem = (TextView)view.findViewById(R.id.txtOperationUnitPrice_tItemsItem);
                        txtOperationUnitPrice_tItemsItem.setText(dx_tools.getFormatedAmountStr(io.Unit_Price));

                        TextView txtOperationAmount_tItemsItem = (TextView)view.findViewById(R.id.txtOperationAmount_tItemsItem);
                        txtOperationAmount_tItemsItem.setText(dx_tools.getFormatedAmountStr(io.Line_Total));

                    }

                }
            }

            long _id_DX;

            _id_DX = item._id_DX;
            
            ImageView _Image = (ImageView) view.findViewById(R.id.Image_ItemsItem);
            RelativeLayout rl_image_item = (RelativeLayout) view.findViewById(R.id.rl_image_item);

            // The database is opened and closed for each row bound, around a single query for this
            // item's picture.
            _SQLite_Tools = new SQLite_Tools(mContext);
            _SQLite_Tools.open();

            // The record id is put straight into the SQL text, for example an _id_DX of 42 gives
            // "[Record ID] = 42 LIMIT 1".
            String SQLCommand = String.format("SELECT [image] FROM [Images] WHERE [Table name] = 'Items' AND [Record ID]  = %1$s LIMIT 1 "
                    ,_id_DX
            );

            Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand,null);
            if (c != null) {
                // With no stored picture the image container is hidden, which also clears a
                // picture left over from a recycled row.
                if  (c.getCount()==0) {
                    rl_image_item.setVisibility(View.GONE);
                } else {
                    // LIMIT 1 means this loop runs at most once; the blob is decoded into a bitmap
                    // and shown in the image view.
                    while(c.moveToNext()){
                        byte[] photo = c.getBlob(0);

                        ByteArrayInputStream imageStream = new ByteArrayInputStream(photo);
                        Bitmap theImage = BitmapFactory.decodeByteArray(photo, 0, photo.length);

                        rl_image_item.setVisibility(View.VISIBLE);

                        _Image.setImageBitmap(theImage);
                    }
                }
            }
            c.close();
            _SQLite_Tools.close();
            
        }
        
        return view;
    }
    
    @Override
    public Filter getFilter() {
        // A single filter is created the first time it is asked for and reused after that.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }
    
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            
            ArrayList<ItemObj> original;
            synchronized (mLock) {
                // The snapshot is taken only on the first call, or after setData cleared it, so
                // filtering never narrows an earlier result.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<ItemObj>(mObjects);
                }
                original = mOriginalValues;
            }
            
            // An empty or null search text returns a copy of every saved item.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<ItemObj> list;
                synchronized (mLock) {
                    list = new ArrayList<ItemObj>(original);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();
                
                ArrayList<ItemObj> values;
                synchronized (mLock) {
                    values = new ArrayList<ItemObj>(original);
                }

                final int count = values.size();
                final ArrayList<ItemObj> newValues = new ArrayList<ItemObj>();
                
                // With the text "ab", a code "AB-100" matches by prefix, and in context search a
                // name "Slab" matches because it contains "ab".
                for (int i = 0; i < count; i++) {
                    
                    final ItemObj value = values.get(i);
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
            // Runs on the UI thread and swaps in the result list; an empty result calls
            // notifyDataSetInvalidated instead of notifyDataSetChanged.
            mObjects = (List<ItemObj>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
    
}
