package ge.dariex.dariex_distribution.dbviewer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dk.raldetor.RecordEditor.types.TableField;
import dk.raldetor.types.AField;
import dk.raldetor.types.DataRow;
import dk.raldetor.types.DataTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The database the viewer reads. The path's last part names the file where Android keeps the
 * app's databases; open() opens it into _db, which a caller may also set to a connection it holds.
 */
public class Database {

	public static SQLiteDatabase _db;
	public boolean isDatabase;
	File file;

	public Database(File dataDirectory, String path, Context context) {
		file = context.getDatabasePath(new File(path).getName());
	}

	public void open() {
		_db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		isDatabase = true;
	}

	public List<String> getTables() {
		List<String> tables = new ArrayList<String>();
		Cursor c = _db.rawQuery("SELECT [name] FROM [sqlite_master] WHERE [type] = 'table' ORDER BY [name]", null);
		while (c.moveToNext())
			tables.add(c.getString(0));
		c.close();
		return tables;
	}

	/**
	 * The table's rows, each led by its rowid under the title "ID".
	 */
	public DataTable getTableData(String tableName) {
		Cursor c = _db.rawQuery("SELECT rowid AS [ID], * FROM [" + tableName + "]", null);
		DataTable table = new DataTable();
		table.setFieldTitles(c.getColumnNames());
		DataRow[] rows = new DataRow[c.getCount()];
		while (c.moveToNext()) {
			AField[] fields = new AField[c.getColumnCount()];
			for (int i = 0; i < fields.length; i++)
				fields[i] = new AField(c.getString(i));
			rows[c.getPosition()] = new DataRow();
			rows[c.getPosition()].setFields(fields);
		}
		c.close();
		table.setDataRow(rows);
		return table;
	}

	/**
	 * The fields of the row whose rowid is id, or none when there is no such row.
	 */
	public TableField[] getRecord(String tableName, long id) {
		Cursor c = _db.rawQuery("SELECT * FROM [" + tableName + "] WHERE rowid = ?", new String[] { String.valueOf(id) });
		TableField[] fields = new TableField[c.moveToFirst() ? c.getColumnCount() : 0];
		for (int i = 0; i < fields.length; i++)
			fields[i] = new TableField(c.getColumnName(i), c.getString(i));
		c.close();
		return fields;
	}
}
