/*
 * Items tab of the organization card. It lists the items returned by
 * sql_GetOrganizationCard_ITEMS, formatted with the host's organization id and address id, and
 * binds Name and Code through AN_OrganizationCard_Items_Adapter. It expects to be hosted by
 * A_OrganizationCard, reports its own creation there, and keeps one database helper open from its
 * first refresh until onDestroy.
 */
package ge.dariex.dariex_distribution.analytics;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_OrganizationCard_Items_Adapter;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class A_OrganizationCard_ITEMS extends Fragment {

	ListView lvItems;
	SQLite_Tools _SQLite_Tools;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.an_organization_card_items, container, false);

		lvItems = (ListView) rootView.findViewById(R.id.lvItems_organization_card);

		// The list is filled before the host is notified.
		refresh();

		// Notify to activity
		try {
			((A_OrganizationCard) getActivity()).onFragmentCreated(this);
		} catch (ClassCastException cce) {

		}

		lvItems.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				// Returning false leaves the long press unconsumed, so it does nothing here.
				return false;
			}

		});

		return rootView;

	}

	/**
	 * Casts the host activity to A_OrganizationCard; any other host throws ClassCastException.
	 */
	private A_OrganizationCard Parent() {

		FragmentActivity Parent;

		Parent = getActivity();

		A_OrganizationCard View = (A_OrganizationCard) Parent;

		return View;

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// Request code 1 with RESULT_OK reruns the current query instead of rebuilding the
			// adapter.
			if (resultCode == getActivity().RESULT_OK)
				requery();
			break;

		default:
			break;
		}
	}
	
	public void requery() {
		if (lvItems != null) {
			SimpleCursorAdapter a = (SimpleCursorAdapter) lvItems.getAdapter();
			if (a != null) {
				Cursor cursor = a.getCursor();
				if (cursor != null)
					cursor.requery();
			}
		}
	}

	public void refresh() {

		// Created only once, so later refresh calls reuse the same open helper.
		if (_SQLite_Tools == null) {
			_SQLite_Tools = new SQLite_Tools(getActivity());
			_SQLite_Tools.open();
		}
		String SQLCommand = getResources().getString(R.string.sql_GetOrganizationCard_ITEMS);
		// The first placeholder receives the organization id and the second the address id, both
		// read from the host's static fields.
		SQLCommand = String.format(SQLCommand, Parent().id, Parent().id_Organization_addresses);
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

		if (c != null) {
			// Perform a managed query. The Activity will handle closing and requerying the cursor
			// when needed.
			getActivity().startManagingCursor(c);

			// Create an array to specify the fields we want to display in the list
			final String[] from = new String[] { "Name", "Code" };

			// and an array of the views we want to bind those fields to
			final int[] to = new int[] { R.id.txtName_item_card, R.id.txtcode_item_card };

			AN_OrganizationCard_Items_Adapter sca = new AN_OrganizationCard_Items_Adapter(getActivity(),
					R.layout.an_item_turns_item, c, from, to);

			lvItems.setAdapter(sca);
		}

	}

	@Override
	public void onDestroy() {
		if (_SQLite_Tools != null) {
			// Closes the helper opened in refresh; the cursor was handed to the activity through
			// startManagingCursor.
			_SQLite_Tools.close();
		}
		super.onDestroy();
	}
}
