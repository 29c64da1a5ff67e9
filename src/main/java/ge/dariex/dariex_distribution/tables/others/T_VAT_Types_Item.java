/*
 * Fragment that inflates the VAT type item layout and, once the host activity exists, finds a type
 * text view, a code and a percent text view, and an exempted check box. The lookups search the
 * activity's hierarchy rather than the returned view, so they depend on those ids being there by
 * onActivityCreated.
 */
package ge.dariex.dariex_distribution.tables.others;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;

public class T_VAT_Types_Item extends Fragment   {
	/*        Declarations        */
	
	//Check Boxes
	private CheckBox cbExempted;
	
	//TexdView
	private TextView
		VATType,
		tvCode,
		tvPercent;
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The view is not attached here; the framework adds it to container.
			View view = inflater.inflate(R.layout.t_vat_types_item, container, false);
			
			return view;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			VATType = (TextView) getActivity().findViewById(R.id.tvVATType_tVATTypesItem);
			tvCode = (TextView) getActivity().findViewById(R.id.tvCode_tVATTypesItem);
			tvPercent = (TextView) getActivity().findViewById(R.id.tvPercent_tVATTypesItem);
			cbExempted = (CheckBox) getActivity().findViewById(R.id.cbExempted_tVATTypesItem);
			
		}
}
