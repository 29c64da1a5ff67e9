/*
 * Shows the Bases rows that dx_AH_Bases_Spinner's adapter supplies and sends every change through
 * a new dx_AH_Bases. Edits and additions rebuild the list when their OK event fires, and deletions
 * rebuild it right away when they succeed.
 */
package ge.dariex.dariex_distribution.log_in;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_AH_Bases;
import ge.dariex.dariex_distribution.tools.dx_AH_Bases_Spinner;

/**
 * The list of local databases (the Bases table of SQLite_Bases). Add makes a new one. With
 * SELECTION_MODE a tap returns the row's "ID", otherwise it edits the row; a long press deletes it.
 */
public class T_Bases extends Activity {

	boolean SELECTION_MODE;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_bases);
		// The flag defaults to false when the caller passes no extra.
		SELECTION_MODE = getIntent().getBooleanExtra("SELECTION_MODE", false);

		listView = (ListView) findViewById(R.id.lvList_tBases);
		requery();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (SELECTION_MODE) {
					// The adapter's row id goes back as text, so row id 3 returns "3".
					setResult(RESULT_OK, new Intent().putExtra("ID", String.valueOf(id)));
					finish();
				} else
					listen(new dx_AH_Bases(T_Bases.this)).Update(id);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is rebuilt only when Delete returns true.
				if (new dx_AH_Bases(T_Bases.this).Delete(id))
					requery();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		findViewById(R.id.btnAdd_tBases).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listen(new dx_AH_Bases(T_Bases.this)).Add();
			}
		});
	}

	/**
	 * Hooks the list refresh to the OK event and returns the same object, so Add or Update can be
	 * chained onto it.
	 */
	dx_AH_Bases listen(dx_AH_Bases bases) {
		bases.setOKClieckedEventListener(new dx_AH_Bases.OnOKClickedEventListener() {
			@Override
			public void onEvent() {
				requery();
			}
		});
		return bases;
	}

	void requery() {
		// Each call builds a new dx_AH_Bases_Spinner and shows its Bases_Apapter in place of the
		// old adapter.
		listView.setAdapter(new dx_AH_Bases_Spinner(this).Bases_Apapter);
	}
}
