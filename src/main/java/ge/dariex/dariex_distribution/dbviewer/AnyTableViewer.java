package ge.dariex.dariex_distribution.dbviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dk.raldetor.types.AField;
import dk.raldetor.types.DataRow;
import dk.raldetor.types.DataTable;

import ge.dariex.dariex_distribution.tools.dx_current;

/**
 * Shows the DataTable left in dx_current.LastResultObject (a server query result or a check
 * result) as a table, under the title given in the "Table" extra.
 * Headers are the display titles when the table has them, and a column whose display title is
 * null is then not shown; otherwise all columns are shown under their field titles.
 * Clicking a row returns RESULT_OK with "ID", the row's value in the column titled "ID" (the first
 * column when there is none), and, when the "ReturnColumn" extra names a column, that column's
 * value as "ReturnValue". Back returns RESULT_CANCELED. LastResultObject is left as it is.
 */
public class AnyTableViewer extends Activity {

	DataTable _data;
	String ReturnColumn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CharSequence Table = getIntent().getCharSequenceExtra("Table");
		ReturnColumn = getIntent().getStringExtra("ReturnColumn");
		if (Table != null)
			setTitle(Table);

		if (dx_current.LastResultObject instanceof DataTable)
			_data = (DataTable) dx_current.LastResultObject;

		int pad = (int) (6 * getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		DataRow[] rows = (_data == null || _data.DataRows == null) ? new DataRow[0] : _data.DataRows;

		TextView lblTitle = new TextView(this);
		lblTitle.setPadding(pad, pad, pad, pad);
		lblTitle.setTypeface(null, Typeface.BOLD);
		lblTitle.setText(String.format("%1$s (%2$s)", Table == null ? "" : Table, rows.length));
		layout.addView(lblTitle);

		TableLayout table = new TableLayout(this);

		// columns to show and their headers
		int columnCount = 0;
		if (_data != null && _data.getFieldTitles() != null)
			columnCount = _data.getFieldTitles().length;
		for (DataRow row : rows) {
			if (row != null && row.getFields() != null)
				columnCount = Math.max(columnCount, row.getFields().length);
		}
		String[] headers = new String[columnCount];
		boolean[] shown = new boolean[columnCount];
		String[] display = _data == null ? null : _data.getfieldTitlesDisplay();
		String[] titles = _data == null ? null : _data.getFieldTitles();
		for (int col = 0; col < columnCount; col++) {
			if (display != null) {
				headers[col] = col < display.length ? display[col] : null;
				shown[col] = headers[col] != null;
			} else {
				headers[col] = (titles != null && col < titles.length && titles[col] != null) ? titles[col] : "";
				shown[col] = true;
			}
		}

		TableRow headerRow = new TableRow(this);
		for (int col = 0; col < columnCount; col++) {
			if (!shown[col])
				continue;
			TextView cell = newCell(headers[col], pad);
			cell.setTypeface(null, Typeface.BOLD);
			headerRow.addView(cell);
		}
		table.addView(headerRow);

		for (final DataRow row : rows) {
			if (row == null)
				continue;
			AField[] fields = row.getFields() == null ? new AField[0] : row.getFields();
			TableRow tableRow = new TableRow(this);
			for (int col = 0; col < columnCount; col++) {
				if (!shown[col])
					continue;
				String value = (col < fields.length && fields[col] != null) ? fields[col].getFieldData() : null;
				tableRow.addView(newCell(value == null ? "" : value, pad));
			}
			tableRow.setClickable(true);
			tableRow.setBackgroundResource(android.R.drawable.list_selector_background);
			tableRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(row);
				}
			});
			table.addView(tableRow);
		}

		HorizontalScrollView hScroll = new HorizontalScrollView(this);
		hScroll.addView(table);
		ScrollView vScroll = new ScrollView(this);
		vScroll.addView(hScroll);
		layout.addView(vScroll, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(layout);
	}

	TextView newCell(String text, int pad) {
		TextView cell = new TextView(this);
		cell.setPadding(pad, pad, pad, pad);
		cell.setText(text);
		return cell;
	}

	void select(DataRow row) {
		Intent data = new Intent();

		int idColumn = columnIndex("ID");
		String id = value(row, idColumn < 0 ? 0 : idColumn);
		if (id != null)
			data.putExtra("ID", id);

		if (ReturnColumn != null) {
			int returnColumn = columnIndex(ReturnColumn);
			if (returnColumn >= 0)
				data.putExtra("ReturnValue", value(row, returnColumn));
		}

		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Index of the field titled Name (case ignored), or -1.
	 */
	int columnIndex(String Name) {
		String[] titles = _data == null ? null : _data.getFieldTitles();
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				if (titles[i] != null && titles[i].equalsIgnoreCase(Name))
					return i;
			}
		}
		return -1;
	}

	static String value(DataRow row, int col) {
		AField[] fields = row.getFields();
		if (fields == null || col < 0 || col >= fields.length || fields[col] == null)
			return null;
		return fields[col].getFieldData();
	}
}
