/*
 * Fragment that inflates an item layout and then, once the host activity exists, finds an image
 * view and three text views for a country entry. The lookups search the activity's view hierarchy
 * rather than the view returned from onCreateView, so they only find views whose ids are in that
 * hierarchy by the time onActivityCreated runs.
 */
package ge.dariex.dariex_distribution.tables.others;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;

public class T_Countries_Item extends Fragment   {
	/*        Declarations        */
	
	//ImageViews
	private ImageView ivImage;
	
	//TextViews
	private TextView
		tvName,
		tvCode,
		tvComment;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Passing false keeps the inflater from attaching the view to container; the framework
			// adds the returned view itself.
			View view = inflater.inflate(R.layout.t_units_item, container, false);
			
			return view;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			ivImage = (ImageView) getActivity().findViewById(R.id.ivImage_tCountriesItem);
			tvName = (TextView) getActivity().findViewById(R.id.tvName_tCountriesItem);
			tvCode = (TextView) getActivity().findViewById(R.id.tvCode_tCountriesItem);
			tvComment = (TextView) getActivity().findViewById(R.id.tvComment_tCountriesItem);
		}
}
