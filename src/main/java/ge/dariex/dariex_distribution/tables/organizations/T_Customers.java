/*
 * Shows organizations from the v_OrganizationsEx view as a list sorted by name, with a balance
 * total and a row count, and lets the user add, edit, delete, call, text or open a card for any
 * entry. onCreate reads the intent extras and, in selection mode, loads today's operations; it
 * then builds the adapter through refresh, which calls GetData. Later edits go through requery,
 * which re-runs the same cursor and recomputes the totals in CalcSums. The _id and
 * id_Organization_addresses fields carry the last clicked row into the popup actions and into the
 * result returned in selection mode.
 */
package ge.dariex.dariex_distribution.tables.organizations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.settings.S_Permissions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_Organizations;
import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_SMS;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_search_helper;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.ByteArrayInputStream;

public class T_Customers extends Activity 

{

		ListView listView;
		
		/**
		 * Set from the intent extra; when true, a permitted row tap returns the chosen
		 * organization to the caller, and today's operations are loaded for marking rows.
		 */
		boolean SELECTION_MODE;

		/**
		 * Opened only in selection mode and null otherwise, in which case bindView skips the
		 * operation strip entirely; it is closed in onDestroy.
		 */
		private Cursor cursor_current_day_operations; 

		/**
		 * Row id of the last tapped or long-pressed organization, first taken from the ID extra,
		 * where 0 means none; the popup actions, organization_card and the selection result all
		 * read it.
		 */
		private long _id;
		/**
		 * Address id of the clicked row, read through the adapter; it stays at its previous value,
		 * 0 at first, when there is no adapter.
		 */
		private long id_Organization_addresses = 0;

		
		private TextView View_Sum;
		private TextView lblCOUNT_LISTS;
		
		/**
		 * Shared database helper that GetData or get_current_day_operations opens; the list cursor
		 * is read through it, and onDestroy closes it.
		 */
		SQLite_Tools _SQLite_Tools;
	
		/**
		 * Built from the first selected options item and reused for every later selection.
		 */
		ActionBar_AddSearch _actionBar;  
		@Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{
				getMenuInflater().inflate(R.menu.action_bar_add_search, menu);

				// The search helper adds its own entries after the add/search menu is inflated,
				// which needs activity and listview to be set in onCreate beforehand.
				search_helper.onCreateMenu(menu);
				
				return true;
		} 	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			if (_actionBar == null) 
			{
				_actionBar = new ActionBar_AddSearch(item);
			}
			// action runs for every selected item before the switch picks out the add command;
			// true is then returned for all items.
			_actionBar.action();
			
			switch (item.getItemId()) 
			{
				case R.id.add_abAddSearch:
					AddNew();
				break;
				default:
				break;
			}
			return true;
		}	   

private dx_search_helper search_helper;


@Override
protected void onCreate(Bundle savedInstanceState) 
{
	SELECTION_MODE = getIntent().getBooleanExtra("SELECTION_MODE", false); 
	// If dx_tools.IsNull yields an empty string, _id becomes 0; any other value is parsed with
	// Long.valueOf, e.g. "42" gives 42, and a non-numeric string throws NumberFormatException.
	_id = dx_tools.IsNull(getIntent().getStringExtra("ID"), "").equals("") ? 0 :Long.valueOf(getIntent().getStringExtra("ID")) ;

		
    super.onCreate(savedInstanceState);
    setContentView(R.layout.t_customers);		
		listView = (ListView)findViewById(R.id.lvList_tCustomers);		
	    View_Sum = (TextView) findViewById(R.id.txtSum_customers);
	    lblCOUNT_LISTS = (TextView) findViewById(R.id.lblCOUNT_LISTS);

		search_helper = new dx_search_helper();
		search_helper.activity = this;
		search_helper.listview = listView;
		
		// Must come before refresh: in selection mode it opens _SQLite_Tools, which GetData then
		// reuses, and it fills the cursor that bindView reads for each row.
		get_current_day_operations();

		refresh();
		// When an ID was passed in, the list scrolls to the position dx_tools.getPosition finds
		// for it in the adapter's cursor; any exception is ignored and the list keeps its start
		// position.
		if(_id != 0)
			try 
			{
				T_Customer_Adapter adapter = (T_Customer_Adapter) listView.getAdapter();
				if (adapter != null) 
				{
					Cursor cursor = adapter.getCursor();
					listView.setSelection(dx_tools.getPosition(cursor, _id, "_id"));
				}
			} catch (Exception e) {}

		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		  	public void onItemClick(AdapterView<?> parent, View viewClicked,int position, long id) 
		  	{
		  		_id = id;
		  		// A tap does something only when viewing is allowed and the screen was opened for
		  		// selection; the row id and its address id are then returned as string extras and
		  		// the activity finishes.
		  		if (S_Permissions.Items_ViewingAllowed && SELECTION_MODE) 
		  		{
					Intent output = new Intent();
		  	        
					T_Customer_Adapter adapter = (T_Customer_Adapter) listView.getAdapter();
					if (adapter != null) 
					{
						id_Organization_addresses = adapter.get_id_Organization_addresses(position);
					}		  	        
		  	        
					output.putExtra("ID", String.valueOf(_id));
					output.putExtra("ID-Organization addresses", String.valueOf(id_Organization_addresses));
					
					setResult(RESULT_OK, output);
					finish();
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
		    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
		    {
		    	// For a cursor adapter the id passed in is the row's _id column, so it matches the
		    	// Organizations row id used in the lookups below.
		    	_id = id;
		    	
				T_Customer_Adapter adapter = (T_Customer_Adapter) listView.getAdapter();
				if (adapter != null) 
				{
					id_Organization_addresses = adapter.get_id_Organization_addresses(position);
				}
				
		    	final String Mobile, Telephone;
		    	// Both numbers are read from the Organizations table by row id and kept final so
		    	// the menu listener below can use them.
		    	Mobile = (String) dx_tools.getValue(T_Customers.this, "Organizations", "Mobile", String.format("_id = %1$s", String.valueOf(id)), String.class); 
		    	Telephone = (String) dx_tools.getValue(T_Customers.this, "Organizations", "Telephone", String.format("_id = %1$s", String.valueOf(id)), String.class);
		    	
	    		_popup = null;
				// A new popup anchored to the pressed row is built on each long press.
				_popup = new IconizedMenu(T_Customers.this, view);
				_popup.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());
				_popup.getMenu().add(0, R.id.pm_organization_card, 0, getResources().getString(R.string.organization_card)).setIcon( R.drawable.ic_dx_debt_small );
				// Dial and SMS entries for the mobile number appear only when it is non-null and
				// non-empty; the landline gets only a dial entry, under the same rule.
				if(Mobile != null && !Mobile.equals(""))
				{
					_popup.getMenu().add(0, R.id.pm_mobile_phone, 0, getResources().getString(R.string.dial) + " (" + Mobile + ")" ).setIcon( R.drawable.mobile2 );
					_popup.getMenu().add(0, R.id.pm_send_sms, 0, getResources().getString(R.string.sendSMS) + " (" + Mobile + ")" ).setIcon( R.drawable.sms );
				}

				if(Telephone != null && !Telephone.equals(""))
				{
					_popup.getMenu().add(0, R.id.pm_tele_phone, 0, getResources().getString(R.string.dial) + " (" + Telephone + ")" ).setIcon( R.drawable.phone );
				}
				
				_popup.getMenu().add(0, R.id.pm_get_detailed_data, 0, getResources().getString(R.string.get_detailed_data)).setIcon( R.drawable.empty );
				_popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() 
				{
					public boolean onMenuItemClick(MenuItem item) 
					{
						switch (item.getItemId()) 
						{
							case R.id.add_pmAddEditDelte:
								AddNew();
							break;
							case R.id.edit_pmAddEditDelte:
								Update(_id);
							break;
							case R.id.delete_pmAddEditDelte:
								delete(_id);
							break;
							case R.id.pm_organization_card:
								organization_card();
							break;
							case R.id.pm_mobile_phone:
									organization_call(Mobile);
							break;
							case R.id.pm_tele_phone:
								organization_call(Telephone);
							break;
							case R.id.pm_send_sms:
								organization_sendSMS(Mobile);
							break;
							case R.id.pm_get_detailed_data:
								get_detailed_data(_id);
							break;
						}	
						// Returns false for every item, after running the matching action.
						return false;
					}
				});
				_popup.show();
				return true;
			}
		});
		
	}  
	
	private void get_detailed_data(long _id) 
	{
		dx_AH_anyDataViewer.Show(T_Customers.this, _id, "Organizations");
	}
	@Override
	protected void onDestroy()
	{
		// Closes the day-operations cursor and the shared helper the list cursor was read through.
		if (cursor_current_day_operations != null) cursor_current_day_operations.close();
		if (_SQLite_Tools != null) _SQLite_Tools.close();
		super.onDestroy();
	}
	private void organization_sendSMS(String Number) 
	{

		dx_SMS _SMS = new dx_SMS();
		 _SMS.sendSMS(Number, "message text");

	}
	private void organization_call(String Number) 
	{
		dx_main_services.phoneCall(this, Number);
	}

	private void organization_card() 
	{
		// The card screen is started by action string with the same two extras as the selection
		// result, both from the last clicked row.
		Intent intent = new Intent("ge.dariex.dariex_distribution.analytics.A_OrganizationCard");
		intent.putExtra("ID", String.valueOf(_id));
		intent.putExtra("ID-Organization addresses", String.valueOf(id_Organization_addresses));
		
		startActivity(intent);
				
	}

	
	public void AddNew() 
	{
		dx_AH_Organizations tHandlerOrganizations = new dx_AH_Organizations(this);
		// The list is re-queried only from the OK callback registered next, so cancelling the
		// handler leaves the list unchanged.
		tHandlerOrganizations.Add("");

		tHandlerOrganizations.setOKClieckedEventListener (new dx_AH_Organizations.OnOKClickedEventListener()
		{
		  public void onEvent()
		  {
			  requery();
		  }
		});
	}	
	
	public void Update(long _id) 
	{
		dx_AH_Organizations tHandlerOrganizations = new dx_AH_Organizations(this);
		tHandlerOrganizations.Update(_id);
		
		
		tHandlerOrganizations.setOKClieckedEventListener (new dx_AH_Organizations.OnOKClickedEventListener()
		{
		  public void onEvent()
		  {
			  requery();
		  }
		});	
	}
	/**
	 * Re-runs whatever cursor the adapter holds, including a filtered one, then recomputes sum and
	 * count; any exception, for example when no adapter is set yet, is swallowed and the list
	 * stays as it was.
	 */
	public void requery()
	{
		try
		{ 
			Cursor cursor = ((SimpleCursorAdapter)listView.getAdapter()).getCursor();

			if (!cursor.isClosed())cursor.requery();
			CalcSums();

		}
		catch(Exception e){}
	}	
	/**
	 * WHERE_Clause is pasted verbatim before ORDER BY, so it must be empty or a complete clause
	 * starting with WHERE. The SQLite_Tools in the field is opened once and reused.
	 */
	public Cursor GetData(String WHERE_Clause)
	{
		
		if (_SQLite_Tools == null)
		{
			_SQLite_Tools = new SQLite_Tools(this);
			_SQLite_Tools.open();
		}

		String ORDER_BY_Clause = " ORDER BY Name ";

        // Writes the current date-time into row 1 of tmp_viewParameters before each query,
        // replacing the earlier value.
        _SQLite_Tools.db().execSQL(String.format("INSERT OR REPLACE INTO tmp_viewParameters ([_id], p1) VALUES (1, '%1$s')", dx_current.DateTimeSQL()));		

		// Bracketed column names get plain aliases that the adapter and CalcSums look up by name;
		// e.g. GetData("WHERE Name LIKE '%ab%'") yields ...FROM [v_OrganizationsEx] WHERE Name
		// LIKE '%ab%' ORDER BY Name.
		String SQLCommand = "SELECT _id, _id_DX, Name, [Identification code] AS Identification_code, [Short name] AS Short_name, [Actual Address] AS Actual_Address, Balance, [ID-ANDROID:Organization addresses] AS ID_ANDROID_Organization_addresses, [_id-Organization addresses] AS _id_Organization_addresses FROM [v_OrganizationsEx] " + WHERE_Clause + ORDER_BY_Clause; 
		Cursor c =  _SQLite_Tools.db().rawQuery(SQLCommand, null);

		return(c);	
	}	  
	
	private void get_current_day_operations() 
	{
		// Fills the query template from the string resources with the start and end of the current
		// day and keeps the resulting cursor for bindView.
		if(SELECTION_MODE)
		{
			String SQLCommand = this.getResources().getString(R.string.sql_get_organizations_sale_sale_quote_on_date);
			_SQLite_Tools = new SQLite_Tools(this);
			_SQLite_Tools.open();
			SQLCommand = String.format(SQLCommand	,dx_current.GetCurrentDateTimeAbsoluteStart_SQL()
													,dx_current.GetCurrentDateTimeAbsoluteEnd_SQL()
													);
			cursor_current_day_operations = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		}		
	}

	public void refresh()
	{
		// An empty WHERE clause loads every organization.
		Cursor c = GetData("");
		if(c != null)
		{
		
			T_Customer_Adapter sca = 
					new T_Customer_Adapter(T_Customers.this, 
										R.layout.t_customers_item, 
										c, 
										new String[] {"Name", "Balance", "Identification_code", "Actual_Address"}, 
										new int[] {R.id.tvName_tCustomersItem, R.id.tvBalance_tCustomersItem, R.id.tvCode_tCustomersItem,R.id.tvActualAddress_tCustomersItem});
										
			listView.setAdapter(sca);
			// Must follow setAdapter, because CalcSums reads the cursor from the adapter.
			CalcSums();

			listView.setTextFilterEnabled(true);
			sca.setFilterQueryProvider(new FilterQueryProvider() 
			{ 
				public Cursor runQuery(CharSequence constraint) 
				{ 
					// quotes are doubled so the filter text stays inside the SQL literal
					String partialValue = constraint.toString().replace("'", "''");
					// Example: typing O'Ne gives WHERE Name LIKE '%O''Ne%', a substring match
					// anywhere in the name.
					String WHERE_Clause = "WHERE Name LIKE '%" + partialValue + "%'";

					Cursor c = GetData(WHERE_Clause);
					if(c != null) 	c.moveToFirst();
					return c; 
				} 
			});
		}
	}	
    public void delete(long id)
    {
    	// The id is stored in the field because the dialog callback reads _id when the user
    	// answers.
    	this._id = id;
    	final AlertDialogs alert = new AlertDialogs(this);
    	alert.MessageEx(
    					this.getBaseContext().getResources().getString(R.string.Delete_record),
    					this.getBaseContext().getResources().getString(R.string.Are_you_sure)
    					);
    	alert.setClickedEventListener (new AlertDialogs.OnClickedEventListener()
		{
		  public void onEvent()
		  {
			  // Only a Dialogresult of 1 deletes, and the list is re-queried only when Delete
			  // returns true.
			  if (alert.Dialogresult == 1)
			  {
					dx_AH_Organizations tHandlerOrganizations = new dx_AH_Organizations(T_Customers.this);
					if(tHandlerOrganizations.Delete(_id))requery();
			  }
		  }
		});

    }

/**
 * Adds up the Balance column of the adapter's cursor and shows the formatted sum and the cursor's
 * row count; null balances count as 0, so "10.5", null and "4" give 14.5 with count 3. Any
 * exception leaves both labels as they were.
 */
private void CalcSums() 
{	
	try 
	{
		T_Customer_Adapter adapter = (T_Customer_Adapter) listView.getAdapter();
		Cursor c = adapter.getCursor();
		
	    double _sum = 0;
        int _ci;
		_ci = dx_tools.getColumnIndex(c, "Balance");
	    // moveToNext continues from the cursor's current position, so every row is summed only
	    // when the cursor sits before the first row, as it does after a fresh query or requery.
	    while (c.moveToNext())
	    {
	    	_sum += Double.parseDouble((String) dx_tools.IsNull(c.getString(_ci),"0"));
	    }
	    this.View_Sum.setText(dx_tools.getFormatedAmountStr(_sum));
	    lblCOUNT_LISTS.setText(String.valueOf(c.getCount())); 
	} catch (Exception e) {}
}

	private IconizedMenu _popup;
	
	/**
	 * Row binder for the list: on top of the column mapping it formats and colours the balance,
	 * sizes the name by address link, marks today's operations and loads the organization picture.
	 */
	public class T_Customer_Adapter extends SimpleCursorAdapter
	{

		private final LayoutInflater inflater;
		private int _layout;
		public T_Customer_Adapter(Context context, 
				int layout, 
				Cursor c, 
				String[] from, 
				int[] to) 
		{
			super(context, layout, c, from, to);
			_layout = layout;
			inflater = LayoutInflater.from(context);
		} 
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) 
		{
			return(inflater.inflate(_layout, null));
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			// The base class fills the mapped columns first; the balance text is then replaced
			// with the formatted amount.
			super.bindView(view,context,cursor);
		        
		        TextView txtBalance;
		        txtBalance = (TextView) view.findViewById(R.id.tvBalance_tCustomersItem);
		        Double d = (Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Balance")),0);
		        txtBalance.setText(dx_tools.getFormatedAmountStr(d));
		         
				// A zero balance uses green_0900 and any other value uses green_0300.
				if(d == 0)
   	        		txtBalance.setTextColor(context.getResources().getColor(R.color.green_0900));
				else
   	        		txtBalance.setTextColor(context.getResources().getColor(R.color.green_0300));
        		

				String _id = cursor.getString(dx_tools.getColumnIndex(cursor, "_id"));
				String _id_organization_addresses = 
						(String) dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "ID_ANDROID_Organization_addresses")), "0");

		        TextView tvName_tCustomersItem;
		        tvName_tCustomersItem = (TextView) view.findViewById(R.id.tvName_tCustomersItem);
				ImageView img_actual_address_tCustomersItem;
				img_actual_address_tCustomersItem = (ImageView)view.findViewById(R.id.img_actual_address_tCustomersItem);

				// Rows with no address link, where null is read as "0", hide the address icon and
				// use text_size_nano_ex for the name; linked rows show the icon and use
				// text_size_nano.
				if (_id_organization_addresses.equals("0"))	
				{
					img_actual_address_tCustomersItem.setVisibility(View.INVISIBLE);
					tvName_tCustomersItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_nano_ex));
				}	
				else
				{
					img_actual_address_tCustomersItem.setVisibility(View.VISIBLE);
					tvName_tCustomersItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_nano));
				}
				
				// For each row the whole day-operations cursor is scanned; the strip is hidden
				// first and shown when both organization id and address id match, with that
				// entry's date and total price. If several entries match, the last one's values
				// stay visible.
				if( cursor_current_day_operations != null)
				if(cursor_current_day_operations.moveToFirst())
				{
					LinearLayout ll_operation_tCustomersItem;
					ll_operation_tCustomersItem = (LinearLayout) view.findViewById(R.id.ll_operation_tCustomersItem);
					ll_operation_tCustomersItem.setVisibility(View.GONE);
					if(cursor_current_day_operations.getCount() > 0) 
					do
					{
						String _id_organizations =cursor_current_day_operations.getString(dx_tools.getColumnIndex(cursor_current_day_operations, "ID-ANDROID:Organizations"));
						String _id_organization_addresses_cur_day =cursor_current_day_operations.getString(dx_tools.getColumnIndex(cursor_current_day_operations, "ID-ANDROID:Organization addresses"));
						if(String.valueOf(_id_organizations).equals(_id) 
							&& String.valueOf(_id_organization_addresses_cur_day).equals(_id_organization_addresses)
							)
						{
							ll_operation_tCustomersItem.setVisibility(View.VISIBLE);
							TextView txtOperationDate_tCustomersItem;
					        txtOperationDate_tCustomersItem= (TextView) view.findViewById(R.id.txtOperationDate_tCustomersItem);
					        txtOperationDate_tCustomersItem.setText(String.valueOf(cursor_current_day_operations.getString(dx_tools.getColumnIndex(cursor_current_day_operations, "Date"))));
							
							TextView txtOperationAmount_tCustomersItem;
					        txtOperationAmount_tCustomersItem= (TextView) view.findViewById(R.id.txtOperationAmount_tCustomersItem);
					        Double d_total_price = (Double) dx_tools.IsNull(cursor_current_day_operations.getDouble(dx_tools.getColumnIndex(cursor_current_day_operations, "Total price")),0);
					        txtOperationAmount_tCustomersItem.setText(dx_tools.getFormatedAmountStr(d_total_price));
								
						}
					} while(cursor_current_day_operations.moveToNext());
				}
				
			   String id = cursor.getString(dx_tools.getColumnIndex(cursor, "_id_DX"));
				ImageView _Image;
				_Image = (ImageView)view.findViewById(R.id.Image_customersItem);
				
				RelativeLayout rl_image_item;
				rl_image_item = (RelativeLayout)view.findViewById(R.id.rl_image_customers);
				
			    // Opens its own SQLite_Tools for each bound row to fetch the picture stored for
			    // this row's _id_DX in Images, and closes it before returning.
			    SQLite_Tools _SQLite_Tools = new SQLite_Tools(context);
				_SQLite_Tools.open();
				
				String SQLCommand =
						String.format("SELECT [image] FROM [Images] WHERE [Table name] = 'Organizations' AND [Record ID]  = %1$s LIMIT 1 ",
						id);
				Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);  
				if(c != null) 
				{
					// With no stored image the picture frame is removed; LIMIT 1 means at most one
					// bitmap is decoded.
					if (c.getCount() != 0)
					{
						while (c.moveToNext()) 
						{
							byte[] photo = c.getBlob(0);
							ByteArrayInputStream imageStream = new ByteArrayInputStream(photo);
							Bitmap theImage = BitmapFactory.decodeByteArray(photo, 0, photo.length);							
							rl_image_item.setVisibility(View.VISIBLE);
							
					    	_Image.setImageBitmap(theImage);
						}
					}
					else
						rl_image_item.setVisibility(View.GONE);
				}
				c.close();
				_SQLite_Tools.close();				    
				
		}

		/**
		 * Moves the adapter's cursor to the position and reads ID_ANDROID_Organization_addresses;
		 * a null value, a null cursor or any exception gives 0.
		 */
		public long get_id_Organization_addresses(long position) 
		{
			try 
			{
				Cursor c =  this.getCursor();
				if (c != null) 
				{
					c.moveToPosition((int) position);
					return (Long) dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID_ANDROID_Organization_addresses")), 0);
				}
			} catch (Exception e) {}
			
			return 0;
		}
	}	
	
	
	

}
