package ge.dariex.dariex_distribution.dbviewer;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.raldetor.RecordEditor.types.TableField;

/**
 * Lays out a record's fields, one row each: the field name, then its value. A null value shows as
 * "null" unless empty fields are treated as null, when it shows empty.
 */
public class RecordEditorBuilder {

	TableField[] fields;
	Context _context;
	int fieldNameWidth = 200;
	boolean treatEmptyFieldsAsNull;

	public RecordEditorBuilder(TableField[] Fields, boolean UpdateMode, Context context, Database Database) {
		fields = Fields;
		_context = context;
	}

	public void setFieldNameWidth(int Width) {
		fieldNameWidth = Width;
	}

	public void setTreatEmptyFieldsAsNull(boolean TreatEmptyFieldsAsNull) {
		treatEmptyFieldsAsNull = TreatEmptyFieldsAsNull;
	}

	public ScrollView getScrollView() {
		LinearLayout list = new LinearLayout(_context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (TableField field : fields) {
			LinearLayout row = new LinearLayout(_context);
			TextView name = new TextView(_context);
			name.setWidth(fieldNameWidth);
			name.setText(field.getName());
			TextView value = new TextView(_context);
			value.setText(field.getValue() != null ? field.getValue() : treatEmptyFieldsAsNull ? "" : "null");
			row.addView(name);
			row.addView(value);
			list.addView(row);
		}
		ScrollView sv = new ScrollView(_context);
		sv.addView(list);
		return sv;
	}
}
