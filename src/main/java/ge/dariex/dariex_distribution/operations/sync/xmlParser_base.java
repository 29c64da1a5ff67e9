/*
 * Holds the shared steps the table parsers run in order: db_open, read_xml, then getExisted and
 * save for each row, with the subclass closing db afterwards. Per-row state lives in the public
 * fields _id_DX, _id and _Entries, which the subclass sets between calls.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;
import android.database.Cursor;

import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class xmlParser_base {
	
	public SQLite_Tools db;

	public long _id = 0;
	public long _id_DX  = 0;
	public String TableName;
	public String[][] _Entries;
	
	/**
	 * Returns the node's text, or an empty string when getElementsByTagName(...).item(0) found no
	 * element.
	 */
	public Object IsNull(Node Value)
	{
		return (Value != null ? Value.getTextContent() : "");
	}
	
	public void db_open(Context context)
	{
		db = new SQLite_Tools(context);
		db.open();
	}

	public NodeList read_xml(String xml, String TableTagName)  throws ParserConfigurationException, SAXException, IOException
	{
	    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
	    Document doc = dBuilder.parse(is);
	    // normalize merges adjacent text nodes so getTextContent returns each value whole.
	    doc.getDocumentElement().normalize();

	    NodeList nodeLst = doc.getElementsByTagName(TableTagName);

	    return nodeLst;
	}

	//Method by table name and _id_DX finds and returns _id of the record.
	public long getRecord_ID(String _table_name, String _record_ID)
	{
		String SQLCommand;

		long _return_value = 0;

		// The result stays 0 when the table does not exist or no row has that _id_DX.
		if (dx_tools.tableExists(db.db(), _table_name)) {
			SQLCommand = String.format("SELECT _id FROM [%1$s] WHERE [_id_DX] = %2$s ", _table_name, _record_ID);

			if (SQLCommand != null) {
				Cursor c_id = db.db().rawQuery(SQLCommand, null);

				if (c_id != null && c_id.moveToFirst()) {
					_return_value = (Long) dx_tools.IsNull(c_id.getLong(dx_tools.getColumnIndex(c_id, "_id")), 0);
				}
				if (c_id != null) {
					c_id.close();
				}
			}
		}
		return _return_value;
	}

	public void getExisted()
	{
		// Resets _id so that a row from the previous element is not updated when this lookup finds
		// nothing.
		_id = 0;
		String SQLCommand;

		if (_id_DX != 0)
		{
			// For _id_DX 42 and table Units this builds SELECT _id FROM [Units] WHERE [_id_DX] =
			// 42.
			SQLCommand = String.format("SELECT _id FROM [%1$s] WHERE [_id_DX] = %2$s ", TableName, _id_DX);
		}
		else 
		{
			// When _id_DX is 0, the first row of the table is taken, so a 0 ID updates that row
			// instead of inserting a new one.
			SQLCommand = String.format("SELECT _id FROM [%1$s] LIMIT 1", TableName);
		}
		
		if (SQLCommand != null)
		{
			
			Cursor c_id = db.db().rawQuery(SQLCommand, null);
			
			if (c_id != null && c_id.moveToFirst())
	        {  
				_id = (Long) dx_tools.IsNull(c_id.getLong(dx_tools.getColumnIndex(c_id, "_id")), 0);
	        }
			if (c_id != null)
			{
				c_id.close();
			}
		}
	}
	
	public void save()
	{
		// Relies on getExisted having run for this row. TableName is wrapped in brackets because
		// names such as Waybill parent info contain spaces.
		if (_id == 0)
		{
			db.insertEntry(String.format("[%1$s]", TableName), _Entries);
		}
		else
		{
			db.editEntryByID(String.format("[%1$s]", TableName), _id, _Entries);
		}
	}
	
	public long GetLong(Element Elmnt, String ColumnName)
	{
		// An empty or missing tag gives 0, and "15" gives 15, while non-numeric text throws
		// NumberFormatException.
		return IsNull(Elmnt.getElementsByTagName(ColumnName).item(0)).toString().equals("") ? 0 : Long.valueOf(IsNull(Elmnt.getElementsByTagName(ColumnName).item(0)).toString());
	}

	public double GetDouble(Element Elmnt, String ColumnName)
	{
		// Same rule for decimals: empty gives 0 and "2.5" gives 2.5.
		return IsNull(Elmnt.getElementsByTagName(ColumnName).item(0)).toString().equals("") ? 0 : Double.valueOf(IsNull(Elmnt.getElementsByTagName(ColumnName).item(0)).toString());
	}
}
