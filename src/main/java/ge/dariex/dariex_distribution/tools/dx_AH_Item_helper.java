/*
 * Item balance checks that fill the query template sql_GetItemBalanceEx with the date, both item
 * ids, the operation id and 0. CheckBalance runs on a database the caller has already opened and
 * throws dxException with a formatted message when the balance is below the needed quantity.
 * CheckExistance throws on every call. ItemBalanceHelper opens its own database and stores the
 * last result in static fields that every caller shares.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.database.Cursor;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.dxException;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_Item_helper {

	// Throws when the item's balance on the given date is lower than the requested quantity
	public static boolean CheckBalance(long _id_OPERATION, String ItemName, String ItemCode, long ID_Items, long ID_Items_DX, double Quantity_Base, String Date, SQLite_Tools db, Context _context ) throws dxException {
		
		// Stays 0 when the query returns no row, so any positive quantity then fails the check.
		Double Balance = 0.0;
 		String SQLCommand;
 		
		SQLCommand = String.format(
						_context.getResources().getString(R.string.sql_GetItemBalanceEx,
						  Date, ID_Items, ID_Items_DX, _id_OPERATION, 0));
		
			// Uses the caller's db, which is neither opened nor closed here.
			Cursor c = db.db().rawQuery(SQLCommand, null);
			if(c != null && c.moveToFirst()){
				Balance = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex( c, "Quantity" )),0); 
				
			}
			if (c != null) c.close();
			// An equal balance passes; with balance 2 and Quantity_Base 5, the message gets -3, 2
			// and 5.
			if(Balance.compareTo(Quantity_Base) < 0) {
				String Result = String.format( _context.getResources().getString(R.string.error_insufficient_balance), 
						ItemName, ItemCode, dx_tools.getFormatedAmountStr(Balance - Quantity_Base), dx_tools.getFormatedAmountStr(Balance), dx_tools.getFormatedAmountStr(Quantity_Base));
				throw new dxException(Result, "");
			}
		return true;
	}
	
	/**
	 * Never returns; every call throws with the operation and item details formatted into the
	 * message.
	 */
	public static boolean CheckExistance(String OperationName, long OperationID, String ItemName, long ID_Item, Context _context) throws dxException {
		String Result = String.format( _context.getResources().getString(R.string.error_wrong_item_id), OperationName, OperationID, ItemName, ID_Item);
		throw new  dxException(Result, "");
	}
	
	public static class ItemBalanceHelper {
		/**
		 * Static and shared by all callers; when a query returns no row, the values from the
		 * previous call remain.
		 */
		public static Double 	Balance = 0.0;
		public static String	Unit;
		
		/**
		 * Returns true whether or not a row was found.
		 */
		public static boolean Get(long _id_OPERATION, long ID_Items, long ID_Items_DX, String Date, Context _context) {

			String SQLCommand;

			SQLCommand = String.format(
					_context.getResources().getString(R.string.sql_GetItemBalanceEx,
					Date, ID_Items, ID_Items_DX, _id_OPERATION, 0));

			SQLite_Tools db = new SQLite_Tools(_context);
			db.open();
			Cursor c = null;
			c = db.db().rawQuery(SQLCommand, null);
			if (c != null && c.moveToFirst()) {
				Balance = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Quantity")), 0);
				Unit = (String) dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Unit")), "");
			}
			if (c != null) c.close();
			db.close();

			return true;
		}
		/**
		 * Runs the same local query as Get and updates the same static fields.
		 */
		public static boolean GetFromServer(long _id_OPERATION, long ID_Items, long ID_Items_DX, String Date, Context _context) {

			String SQLCommand;

			SQLCommand = String.format(
					_context.getResources().getString(R.string.sql_GetItemBalanceEx,
					Date, ID_Items, ID_Items_DX, _id_OPERATION, 0));

			SQLite_Tools db = new SQLite_Tools(_context);
			db.open();
			Cursor c = null;
			c = db.db().rawQuery(SQLCommand, null);
			if (c != null && c.moveToFirst()) {
				Balance = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Quantity")), 0);
				Unit = (String) dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Unit")), "");
			}
			if (c != null) c.close();
			db.close();
			return true;
		}
	}
}
