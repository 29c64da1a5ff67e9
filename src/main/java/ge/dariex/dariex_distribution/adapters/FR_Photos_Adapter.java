/*
 * Shows a list of in-memory photos, each with its comment, its size and the bitmap itself. The
 * adapter keeps the list it was given in the public items field. getView reads entries from that
 * field by position, reusing convertView when the list hands one back and inflating the item
 * layout otherwise.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.interfaces.Photo_ItemObj;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FR_Photos_Adapter extends ArrayAdapter<Photo_ItemObj> {

    private Context context;
    public ArrayList<Photo_ItemObj> items;

    public FR_Photos_Adapter(Context context, int Layout, ArrayList<Photo_ItemObj> data) {

        super(context, R.layout.fr_photos, data);
        this.context = context;
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.fr_photos_item, null);
        }

        Photo_ItemObj o = items.get(position);
        // A null entry leaves the view as inflated or recycled, still showing whatever it last
        // held.
        if (o != null) {
            TextView tvComment =(TextView) v.findViewById(R.id.tvComment_PhotoItem);
            if (tvComment != null){
                tvComment.setText(o.Comment);
            }

            TextView txtSize =(TextView) v.findViewById(R.id.txtSize_PhotoItem);
            if (txtSize != null){

                // The size shown is that of the PNG encoding, found by compressing the bitmap
                // again on every bind; PNG is lossless, so the quality argument of 0 has no
                // effect.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                o.Image.compress(Bitmap.CompressFormat.PNG, 0, stream);
                txtSize.setText(dx_tools.humanReadableByteCount(stream.toByteArray().length, true));
            }

            ImageView Image_ItemsItem =(ImageView) v.findViewById(R.id.Image_ItemsItem);
            Image_ItemsItem.setImageBitmap(o.Image);
        }

        return v;
    }
}
