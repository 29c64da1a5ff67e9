/*
 * Shows and edits the item lines of an inventory document held by the host O_Inventory activity in
 * bo_Inventory.InventoryItemsArrayList, and keeps the document total in step. onCreateView empties
 * that shared list and binds it to the list view. Buttons and row gestures then either open a
 * modal add/edit dialog (ItemInfoActivity) or start other activities, whose results return to
 * onActivityResult by request code: 100 item pick, 101 supplier, 102 export, 105 item group, 106
 * search, 108 check. Item and unit lookups read the local SQLite tables; supplier and check
 * queries go to the server through SynchronizationHelper, and the callbacks read the answer from
 * dx_current.LastResultObject. Each change is written back through Parent().Save_item or
 * Delete_item, and CalcSum then recomputes the total.
 */
package ge.dariex.dariex_distribution.operations.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dk.raldetor.types.AField;
import dk.raldetor.types.DataRow;
import dk.raldetor.types.DataTable;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.O_Inventory_Adapter;
import ge.dariex.dariex_distribution.adapters.act_ItemAdapter;
import ge.dariex.dariex_distribution.adapters.act_UnitAdapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;
import ge.dariex.dariex_distribution.excel.xl_Inventory;
import ge.dariex.dariex_distribution.interfaces.ItemObj;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.interfaces.UnitObj;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.menus.IconizedMenu.OnMenuItemClickListener;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.BarcodeGooglePlayServicesVision;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemGroups;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemGroups.ItemGroups_Apapter;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemPrices;
import ge.dariex.dariex_distribution.tools.dx_AH_Item_helper;
import ge.dariex.dariex_distribution.tools.dx_AH_Items;
import ge.dariex.dariex_distribution.tools.dx_AH_Units;
import ge.dariex.dariex_distribution.tools.dx_OnSwipeTouchListener;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_file_save_fragment;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.IOException;
import java.util.ArrayList;

import jxl.write.WriteException;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Holds two groups of state. The list screen's views are bound once in onCreateView. The add/edit
 * dialog's views and its working line (_Oper_ItemObj) are rebound each time ItemInfoActivity
 * builds a dialog. The dialog helpers (SelectItem, SearchBarcode, barcode_scanned, getBalance)
 * touch those dialog fields, so they work only after a dialog has been built at least once.
 */
public class O_Inventory_p2_Items extends Fragment implements
		dx_file_save_fragment.Callbacks {

	/**
	 * Public list view bound in onCreateView to an O_Inventory_Adapter over the host's inventory
	 * line list; handlers refresh it with invalidateViews after each change to that list.
	 */
	public ListView itemsListView;

	Activity mActivity;
	ImageButton btn_add, btn_AddItemsBySupplier_OperItem_inventory, btn_AddItemsByGroup_OperItem_inventory, btn_search, btn_check, btn_export_excel;
	public ImageButton btn_recalcVAT;
	RelativeLayout layout_list;
	public TextView txtSum_OperItem, txtSumUnpaid_OperItem;

	/**
	 * Popup for row long presses, built once on the first long press and reused after that, so it
	 * stays anchored to the row view that was long-pressed first.
	 */
	IconizedMenu _popup;
	MenuItem MenuItem_checked;

	/**
	 * When true, the add dialog opens the barcode scanner as soon as it appears and again after
	 * each saved line, so lines can be scanned one after another.
	 */
	public boolean barcode_select_mode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		final View rootView = inflater.inflate(
				R.layout.o_inventory_p2_items, container, false);

		itemsListView = (ListView) rootView
				.findViewById(R.id.lvList_OperItem_inventory);
		layout_list = (RelativeLayout) rootView
				.findViewById(R.id.inventory_OperItem_layout_list);
		btn_add = (ImageButton) rootView.findViewById(R.id.btn_add_OperItem_inventory);
		btn_AddItemsBySupplier_OperItem_inventory = (ImageButton) rootView.findViewById(R.id.btn_AddItemsBySupplier_OperItem_inventory);
		btn_AddItemsByGroup_OperItem_inventory = (ImageButton) rootView.findViewById(R.id.btn_AddItemsByGroup_OperItem_inventory);
		txtSum_OperItem = (TextView) rootView.findViewById(R.id.txtSum_OperItem_inventory);
		btn_recalcVAT = (ImageButton) rootView
				.findViewById(R.id.btn_recalcVAT_OperItem_inventory);
		
		btn_search = (ImageButton) rootView.findViewById(R.id.btn_Search);
		btn_check = (ImageButton) rootView.findViewById(R.id.btn_check);
		btn_export_excel = (ImageButton) rootView.findViewById(R.id.btn_export_excel_OperItem_inventory);

		// Single choice plus a coloured selector lets the row chosen by the search result (case
		// 106) stay highlighted.
		itemsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		itemsListView.setSelector(android.R.color.holo_orange_dark);

		// The list is cleared in place rather than replaced, so the same list object stays shared
		// between the host and the adapter built on the next line.
		Parent().bo_Inventory.InventoryItemsArrayList.clear();

		itemsListView.setAdapter(new O_Inventory_Adapter(mActivity,
				R.layout.t_oper_item_inventory,
				Parent().bo_Inventory.InventoryItemsArrayList));

		// Registers this fragment with the host. A host of another type is ignored here, but
		// Parent() elsewhere casts the host to O_Inventory without a check.
		try {
			((O_Inventory) getActivity()).onFragmentCreated(this);
		} catch (ClassCastException e) {
		}

		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_item();
			}
		});
		
		btn_AddItemsBySupplier_OperItem_inventory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddItemsBySupplier();
			}
		});
		btn_AddItemsByGroup_OperItem_inventory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddItemsByGroup();
			}
		});
		
		btn_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Asks the server for the IDs of all items in v_Items. The callback then collects
				// the inventory lines whose item DX id is absent from that answer.
				SynchronizationHelper task = new SynchronizationHelper(getActivity(), "EXECUTESQLEX", "0");

				task.SQLCommand = String.format("SELECT i.ID FROM v_Items i ");

				task.WaitDialogSubTitle ="";

				task.execute();

				task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {

					@Override
					public void onEvent() {

						// Example: the server returns IDs 5 and 7, and the inventory has lines
						// with _id_ItemsDX 5 and 9. Only the line for 9 becomes a result row, with
						// fields Name, Code, _id_DX and _id in that order.
						if(dx_current.LastResultObject != null)
						{
							DataTable _data = (DataTable) dx_current.LastResultObject;
							int rowSize = _data.DataRows.length;
							// An empty server answer ends the check with no message and no viewer.
							if (_data.DataRows.length == 0) {
								return;
							}  										

							DataTable result_data = new DataTable();
							ArrayList<String> fieldTitles = new ArrayList<String>();							
							fieldTitles.add("Name");
							fieldTitles.add("Code");
							fieldTitles.add("_id_DX");
							fieldTitles.add("_id");
							String[] ft = fieldTitles.toArray(new String[fieldTitles.size()]);
							result_data.setFieldTitles(ft);

							ArrayList<DataRow> DataRows = new ArrayList<DataRow>();

							DataRow dr;
							int counter = -1;
							for (Oper_ItemObj io : Parent().bo_Inventory.InventoryItemsArrayList) {
								String _id_DX = String.valueOf(io._id_ItemsDX);
								boolean found = false;
								if (_id_DX != null) {

									for (int i = 0; i < rowSize; i++) {
										// Compares as strings: the first field of each server row
										// against the line's DX id turned to text, so the values
										// must match exactly, e.g. "9" equals "9".
										String Id = _data.DataRows[i].getFields()[0].getFieldData();

										if (_id_DX.equals(Id)) {
											found = true;
											break;
										}
									}
									if (!found) {				
										counter++;

										AField[] fields = {
												new AField(io.Name),
												new AField(io.Code),
												new AField(_id_DX),
												new AField(String.valueOf(io._id_Items)),
										};

										dr = new DataRow();
										dr.setFields(fields);
										DataRows.add(dr);

									}
								}

							}

							DataRow[] DataRowsArray = new DataRow[DataRows.size()];
							DataRow[] DataRowsArray1 = DataRows.toArray(DataRowsArray);

							result_data.setDataRow(DataRowsArray1);
							// Replaces the shared result object, so that AnyTableViewer shows this
							// filtered table and case 108 later reads the same table back.
							dx_current.LastResultObject= result_data;						


							// When every inventory line exists on the server, the user gets a "not
							// found" message instead of an empty viewer.
							if (result_data.DataRows.length == 0) {
								AlertDialogs.MessageAlert(getActivity(), R.string.record_not_found);
								return;
							}

							// The viewer's result comes back as request code 108. There, field
							// index 3 (_id) of each row finds the inventory line to delete.
							Intent i = new Intent(getActivity(),AnyTableViewer.class);
							i.putExtra("Table", (CharSequence) getActivity().getResources().getString(R.string.check));
							startActivityForResult(i, 108); 
						}
					}
				});
				task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {

					@Override
					public void onEvent() {
					}
				});

				
			}
		});
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Starts the search screen through an implicit action string. On RESULT_OK it
		        // returns the extras SearchedField and SearchedValue, which case 106 handles.
		        Intent i = new Intent("ge.dariex.dariex_distribution.alerts.dx_search");
		        startActivityForResult(i, 106);
			}
		});
		
		btn_export_excel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	            // The export helper returns a folder and a file name. Case 102 joins them and
	            // writes the inventory lines to an Excel file there.
	            Intent intent = new Intent("ge.dariex.dariex_distribution.tools.dx_AH_ExportHelper");
				startActivityForResult(intent, 102);
			}
		});		

		btn_recalcVAT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recalculation runs only while the host's flag is raised; afterwards the flag is
				// lowered and the button hidden until something raises it again. RecalculateItems
				// already calls CalcSum, so the next call only sets the same total again.
				if (Parent().RecalculateItemsFlag) {
					RecalculateItems();
					CalcSum();
					Parent().RecalculateItemsFlag = false;
					btn_recalcVAT.setVisibility(View.GONE);
				}
			}
		});

		// Tapping the area around the list opens the add dialog, the same as the add button.
		layout_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_item();
			}
		});

		// A tap on a row opens the edit dialog for that row's position in the shared list.
		itemsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked, int position,
					long id) {
				final int index = position;
				edit_item(index);
			}
		});

		itemsListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos,
					long id) {

				final int index = pos;
				// The menu is inflated from the add/edit/delete resource only once. The "checked"
				// entry is appended further down, also only once.
				if (_popup == null) {
					_popup = new IconizedMenu(mActivity, view);
					_popup.getMenuInflater().inflate(
							R.menu.popup_menu_add_edit_delete,
							_popup.getMenu());
				}
				ItemObj i = Parent().bo_Inventory.InventoryItemsArrayList
						.get(index);
				if (i != null) {
					if (MenuItem_checked == null) {
						MenuItem_checked = _popup.getMenu().add(0,
								R.id.pm_checked, 0,
								getResources().getString(R.string.checked));
					}
					// The icon shows the state the line would get: an unchecked line shows the
					// "check on" icon, a checked line the "check off" icon.
					MenuItem_checked
							.setIcon(!i.checked ? R.drawable.black_orange_btn_check_on_holo_dark
									: R.drawable.black_orange_btn_check_off_holo_dark);
				}

				_popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						switch (item.getItemId()) {
						case R.id.add_pmAddEditDelte:
							add_item();
							break;
						case R.id.edit_pmAddEditDelte:
							edit_item(index);
							break;
						case R.id.delete_pmAddEditDelte:
							delete_item(index);
							break;
						case R.id.pm_checked:
							// The new object is replaced at once by the list element itself.
							// Toggling checked therefore changes the stored line directly;
							// Save_item then persists it and the field is cleared again.
							_Oper_ItemObj = new Oper_ItemObj();
							_Oper_ItemObj = Parent().bo_Inventory.InventoryItemsArrayList
									.get(index);

							_Oper_ItemObj.checked = !_Oper_ItemObj.checked;

							Parent().Save_item(index);

							itemsListView.invalidateViews();
							_Oper_ItemObj = null;
							break;
						}
						// Returning false leaves the popup free to handle the click in its own way
						// after the action has run.
						return false;
					}
				});

				_popup.show();

				return true;
			}
		});

		return rootView;
	}

	public dx_AH_ItemGroups AH_ItemGroups;
	public Spinner txtItemGroups;
	LinearLayout ItemGroup_inventory;

	ImageView ItemImage;
	public long ID_ItemGroups;

	public boolean ItemGroupsAll = true;
	ImageButton btn_scan_barcode;

	TextView lblquantityOperDialog;
	RelativeLayout rl_ItemcodeOperDialog_image;

	EditText txtItem_barcode;
	AutoCompleteTextView txtItemCode;
	AutoCompleteTextView txtItemName;
	AutoCompleteTextView txtQty;
	AutoCompleteTextView txtUnit;
	TextView txtUnitPrice;
	EditText txtItem_Description;
	LinearLayout AlreadyExists_inventory;
	TextView txtExistedQuantity;
	LinearLayout layoutItemBalance;
	TextView txtItemBalance;

	int NewItemCounter;

	Oper_ItemObj _Oper_ItemObj;

	ArrayList<ItemObj> ItemsArrayList;
	ArrayList<UnitObj> UnitsArrayList;

	act_ItemAdapter ItemCodeAdapter;
	act_ItemAdapter ItemNameAdapter;
	act_UnitAdapter UnitAdapter;
	String[] QtyArray;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		DataTable _data_i;

		String SearchedField;
		String SearchedValue;

		switch (requestCode) {

		case 106: { // get search result
			// -1 is Activity.RESULT_OK; a cancelled search leaves the list unchanged.
			if (resultCode == -1) {
				boolean found = false;

				SearchedField = data.getStringExtra("SearchedField");
				SearchedValue = data.getStringExtra("SearchedValue");
				
				// Finds the first line, in list order, whose chosen field contains the value as a
				// case-sensitive substring. Example: field "code" with value "12" matches Code
				// "A120". The list then scrolls to that row.
				for (ItemObj d : Parent().bo_Inventory.InventoryItemsArrayList) {
					
					if (SearchedField.equals("code") && d.Code.contains(SearchedValue)) 
						found = true;
					if (SearchedField.equals("barcode") && d.Barcode.contains(SearchedValue)) 
						found = true;
					if (SearchedField.equals("name") && d.Name.contains(SearchedValue)) 
						found = true;
					
					if (found) {
						int pos = Parent().bo_Inventory.InventoryItemsArrayList.indexOf(d);
						itemsListView.setSelection(pos);
						break;
					}
					// found is reset after each miss, so only the line just tested decides whether
					// the loop stops.
					found = false;
				}
				if (!found) {
					dxToast.show(getActivity(), getActivity().getResources().getString(R.string.record_not_found));
				}
			}
			break;
		}		
		case 100: { // get item
			ItemObj Item;
			if (resultCode == -1) {
				// The item picker returns the local _id as text, which is looked up in
				// ItemsArrayList. The picker is started only from the dialog's select button, and
				// the dialog loads that list through GetItems.
				Item = GetItem(Long.valueOf(Long.valueOf(data
						.getStringExtra("ID"))));
				if (Item != null) {
					// PrevCode is set before SelectItem fills the code field, so leaving the code
					// field later does not look up the same code again.
					PrevCode = Item.Code;

					SelectItem(Item, UnitAdapter, ItemCodeAdapter,ItemNameAdapter);

					dx_tools.setFocus(txtQty, true);

				}
			}
			break;
		}
		case 105: { // get items by group
			if (resultCode == -1) {
				// Adds one line for each item of the chosen group that is not already in the
				// inventory. The SQL maps the local group _id to its DX id, and items are matched
				// by _id_ItemGroups against that DX id.
				long _id = Long.valueOf(data.getStringExtra("ID"));
				int ItemsAdded = 0;
				// GetItems loads ItemsArrayList only when it is null. A group filter set earlier
				// in the dialog therefore still applies, and items missing from that list produce
				// no line.
				GetItems();
				SQLite_Tools _SQLite_Tools = new SQLite_Tools(getActivity());
				_SQLite_Tools.open();
				String SQLCommand = String.format(
						"SELECT _id, _id_DX FROM Items WHERE _id_ItemGroups =  (SELECT _id_DX FROM ItemGroups WHERE _id =  %1$s)", String.valueOf(_id));

				Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							long ID_Items = c.getLong(dx_tools.getColumnIndex(c,"_id_DX"));

							Oper_ItemObj _Oper_ItemObj = ExistsBy_ID_Items_DX(ID_Items);		

							// Items already present are skipped (ExistsBy_ID_Items_DX), so running
							// the same group twice adds nothing the second time and the count
							// stays 0.
							if (_Oper_ItemObj == null) {
								_Oper_ItemObj = new Oper_ItemObj();
								for (ItemObj d : ItemsArrayList) {
									if (d._id_DX == ID_Items) {
										_Oper_ItemObj._id_Items = d._id;
										_Oper_ItemObj._id_ItemsDX = ID_Items;
										_Oper_ItemObj._ID_Unit = d.ID_Unit;
										_Oper_ItemObj.Code = d.Code;
										_Oper_ItemObj.Barcode = d.Barcode;
										_Oper_ItemObj.Name = d.Name;
										_Oper_ItemObj.Unit = d.Unit;
										_Oper_ItemObj.ID_Unit = d.ID_Unit;
										_Oper_ItemObj.Net_weight = d.Net_weight;
										_Oper_ItemObj.Gross_weight = d.Gross_weight;
										_Oper_ItemObj.Volume = d.Volume;
										_Oper_ItemObj.Item_kind_ID = d.Item_kind_ID;
										
										// ItemBalanceHelper keeps its answer in static fields: Get
										// computes the stock balance on the inventory date, and
										// Balance is read right after. The expected quantity
										// (Calculated_balance) starts equal to the counted
										// quantity.
										dx_AH_Item_helper.ItemBalanceHelper.Get(0, _Oper_ItemObj._id_Items, _Oper_ItemObj._id_ItemsDX, Parent().bo_Inventory.Date, mActivity); 
										_Oper_ItemObj.Quantity = dx_AH_Item_helper.ItemBalanceHelper.Balance;
										_Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj);
										_Oper_ItemObj.Calculated_balance = _Oper_ItemObj.Quantity;
										_Oper_ItemObj.checked = false;
										// Line total is quantity times unit price, rounded, e.g. 3
										// × 2.5 gives 7.5.
										_Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity* _Oper_ItemObj.Unit_Price);
										Parent().bo_Inventory.InventoryItemsArrayList.add(_Oper_ItemObj);
										// Save_item takes a position. indexOf right after add
										// gives the new line's index, which is the last one.
										Parent().Save_item(Parent().bo_Inventory.InventoryItemsArrayList.indexOf(_Oper_ItemObj));
										ItemsAdded++;
									}
								}
							}  							
						} while (c.moveToNext());
					}
					c.close();
				}				
				itemsListView.invalidateViews();
				CalcSum();

				dxToast.show(mActivity, getResources().getString(R.string.record_added),
						String.format("(%1$s)", Integer .toString(ItemsAdded)), Toast.LENGTH_SHORT, Gravity.BOTTOM| Gravity.CENTER);
			}
			break;
		}
		case 101: { // get items by select supplier
			if (resultCode == -1) {
				long _id = Long.valueOf(data.getStringExtra("ID"));
		        SynchronizationHelper task = new SynchronizationHelper(getActivity(), "EXECUTESQLEX", "0");

		        // Runs the server procedure that returns the purchase items of the supplier chosen
		        // in the vendor viewer. The callback adds lines the same way as the group case.
		        task.SQLCommand = String.format("EXEC [s_DX_Get::AllPurchaseItems] %1$s", _id);

		        task.WaitDialogSubTitle ="";

		        task.execute();

		        task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {

		           @Override
		           public void onEvent() {

					int ItemsAdded = 0;
		        	// When the result object is null, the toast below still shows with a count of
		        	// 0. An empty row set returns before the toast.
		        	if(dx_current.LastResultObject != null)
		        	{
			            DataTable _data = (DataTable) dx_current.LastResultObject;
			            int rowSize = _data.DataRows.length;
			            if (_data.DataRows.length == 0) {
			            	return;
			            }  										

			            // Finds the column titled "ID-items" by name. If it is missing, the index
			            // stays -1 and no line is added.
			            int id_items_index = -1;
						for (int i = 0; i < _data.DataRows[0].getFields().length; i++) {
							if (_data.getFieldTitles()[i].toString().equals("ID-items")) {
								id_items_index = i;
								break;
							}
						}
						
			            GetItems();
			            // Each server row holds the item's DX id as text; it is parsed and matched
			            // against the local items' _id_DX.
			            if (_data.DataRows.length != 0 && id_items_index > -1) {
				            for (int i = 0; i < rowSize; i++) {
				            	String ID_Items = _data.DataRows[i].getFields()[id_items_index].getFieldData();

				        		Oper_ItemObj _Oper_ItemObj = ExistsBy_ID_Items_DX(Long.valueOf(ID_Items));		

				        		if (_Oper_ItemObj == null) {
		        					_Oper_ItemObj = new Oper_ItemObj();
				            	for (ItemObj d : ItemsArrayList) {
									if (d._id_DX == Integer.parseInt(ID_Items)) {
				        				
										_Oper_ItemObj._id_Items = d._id;
										_Oper_ItemObj._id_ItemsDX = Integer.parseInt(ID_Items);
										_Oper_ItemObj._ID_Unit = d.ID_Unit;
				        				_Oper_ItemObj.Code = d.Code;
				        				_Oper_ItemObj.Barcode = d.Barcode;
				        				_Oper_ItemObj.Name = d.Name;
				        				_Oper_ItemObj.Unit = d.Unit;
				        				_Oper_ItemObj.ID_Unit = d.ID_Unit;
				        				_Oper_ItemObj.Net_weight = d.Net_weight;
				        				_Oper_ItemObj.Gross_weight = d.Gross_weight;
				        				_Oper_ItemObj.Volume = d.Volume;
				        				_Oper_ItemObj.Item_kind_ID = d.Item_kind_ID;
				        				
				    						dx_AH_Item_helper.ItemBalanceHelper.Get(0, _Oper_ItemObj._id_Items, _Oper_ItemObj._id_ItemsDX, Parent().bo_Inventory.Date, mActivity); 
				    						_Oper_ItemObj.Quantity = dx_AH_Item_helper.ItemBalanceHelper.Balance;
				    						_Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj);
				    						_Oper_ItemObj.Calculated_balance = _Oper_ItemObj.Quantity;
				    						_Oper_ItemObj.checked = false;
				    						_Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity* _Oper_ItemObj.Unit_Price);
				    						Parent().bo_Inventory.InventoryItemsArrayList.add(_Oper_ItemObj);
				    						Parent().Save_item(Parent().bo_Inventory.InventoryItemsArrayList.indexOf(_Oper_ItemObj));
				    						ItemsAdded++;
				        			}
								}
				        		}
				            }
		            }
		            itemsListView.invalidateViews();
		            CalcSum();
	        		}
		            dxToast.show(mActivity, getResources().getString(R.string.record_added),
							String.format("(%1$s)", Integer .toString(ItemsAdded)), Toast.LENGTH_SHORT, Gravity.BOTTOM| Gravity.CENTER);
		           }
		        });

		        task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {

		           @Override
		           public void onEvent() {
		           }
		        });
			}
			
			break;
		}
		case 102: { // export result
			if (resultCode == -1) {
				// Path and name are joined with "/"; xl_Inventory then writes the current
				// inventory lines to that file.
				String export_file_path = data.getStringExtra("export_file_path");
				String export_file_name = data.getStringExtra("export_file_name");
				String str_path = String.format("%1$s/%2$s", export_file_path, export_file_name);
				// Write and I/O failures are caught below, so a failed export leaves the inventory
				// untouched.
				xl_Inventory xlInventory = new xl_Inventory();
				xlInventory.setOutputFile(str_path);	
				try {
				
					// Write errors are printed and shown to the user in a toast.
					xlInventory.write(Parent().bo_Inventory.InventoryItemsArrayList);
				} catch (WriteException e) {
					e.printStackTrace();
					dxToast.show(mActivity, e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					dxToast.show(mActivity, e.toString());
				}
			}
			break;
		}
		case 108: { // check
			// Reads the table that the check handler stored in dx_current.LastResultObject,
			// whatever result code the viewer returned. A null or empty table ends here.
			_data_i = (DataTable) dx_current.LastResultObject;
			if (_data_i == null || _data_i.DataRows.length == 0) {
				break;
			}

			final DataTable _data = (DataTable) dx_current.LastResultObject;	

			final AlertDialogs alert = new AlertDialogs(getActivity());
			// Asks whether to delete the lines listed by the check. A yes deletes them; any other
			// answer hands the table to the list adapter as _data_not_existed.
			alert.MessageEx(getActivity().getResources().getString(R.string.Delete_searched_records), getActivity().getResources().getString(R.string.Are_you_sure));

			alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
				@Override
				public void onEvent() {

					// Dialogresult 1 stands for a yes answer.
					if (alert.Dialogresult == 1) {
						try {

							int rowSize = _data.DataRows.length;
							for (int i = 0; i < rowSize; i++) {

								String _id = _data.DataRows[i].getFields()[3].getFieldData();

								// The position is counted by hand, and the loop stops right after
								// delete_item. The list is changed during the for-each, so going
								// on iterating would throw ConcurrentModificationException.
								// Positions are recounted for each row, because each removal
								// shifts the later lines.
								int index = 0;
								for (Oper_ItemObj io : Parent().bo_Inventory.InventoryItemsArrayList) {

									if (String.valueOf(io._id_Items).equals(_id)) {
										delete_item(index);
										break;
									}
									index++;
								}
							}
						} catch (Exception ex) {
							// Any failure in the delete loop goes to the thread's default
							// uncaught-exception handler instead of being dropped.
							Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);;
						}
					}
					else
					{
						// The table is handed to the adapter unchanged.
						O_Inventory_Adapter adapter = (O_Inventory_Adapter) itemsListView.getAdapter();
						adapter._data_not_existed = _data;
					}
				}   
			});


			break;
		}		
		}
	}
	
	/**
	 * Returns the first inventory line whose DX item id matches, or null when there is none. The
	 * bulk adds use it to skip items already counted.
	 */
	private Oper_ItemObj ExistsBy_ID_Items_DX(long _Oper_ItemObj_ID_ItemsDX) {
		for (Oper_ItemObj io : Parent().bo_Inventory.InventoryItemsArrayList) {
			if (io._id_ItemsDX == _Oper_ItemObj_ID_ItemsDX)
				return io;
		}
		return null;
	}

	/**
	 * Item filter built by GetItems: empty for all groups, otherwise a WHERE clause on
	 * _id_ItemGroups. It is passed to the item picker as the "Filter" extra.
	 */
	public String SQLCommandFilter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Casts the host on each call. This needs the fragment to be attached to an O_Inventory;
	 * detached, getActivity() gives null and any member access on the result throws.
	 */
	private O_Inventory Parent() {
		FragmentActivity Parent = getActivity();
		return ((O_Inventory) Parent);
	}
	
	private void AddItemsByGroup() {
		
        // Opens the item group list in selection mode. The chosen group's ID comes back as request
        // code 105.
        Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_GROUPS");
        i.putExtra("SELECTION_MODE", true);
        startActivityForResult(i, 105);
	}

	private void AddItemsBySupplier() {

        SynchronizationHelper task = new SynchronizationHelper(getActivity(),"EXECUTESQLEX", "0");

        // Asks the server for all vendor organizations (IsVendor not 0) ordered by ID. The
        // callback shows them in AnyTableViewer; the chosen ID comes back as request code 101.
        task.SQLCommand = "SELECT ID, Name, [Identification code], [Actual Address] FROM Organizations WHERE ISNULL([IsVendor],0) != 0 ORDER BY ID";

        task.WaitDialogSubTitle ="";

        task.execute();

        task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {

           @Override
           public void onEvent() {

        	if(dx_current.LastResultObject != null)
        	{
                DataTable _Data = (DataTable) dx_current.LastResultObject;
                // Display titles are given only to columns 1 to 3. Column 0 (ID) keeps a null
                // display title.
                String[] fieldTitlesDisplay = new String[_Data.getFieldTitles().length];
                fieldTitlesDisplay[1] = getActivity().getResources().getString(R.string.name);
                fieldTitlesDisplay[2] = getActivity().getResources().getString(R.string.identification_code);
                fieldTitlesDisplay[3] = getActivity().getResources().getString(R.string.actual_address);
                _Data.setfieldTitlesDisplay(fieldTitlesDisplay);

                Intent i = new Intent(getActivity(),AnyTableViewer.class);
                i.putExtra("Table", (CharSequence) getActivity().getResources().getString(R.string.app_name_Vendors));
                startActivityForResult(i, 101);        		
        	}
           }
        });

        task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {

           @Override
           public void onEvent() {
           }
        });
}

	/**
	 * Action 1 means add and 2 means edit. In add mode the index is passed as 0 and never read.
	 */
	private void add_item() {
		ItemInfoActivity(1, 0);
	}

	private void edit_item(int index) {
		ItemInfoActivity(2, index);
	}	
	
	/**
	 * The host's Delete_item gets the index while the line is still in the list. Removing it first
	 * would shift the positions and give the host the wrong line.
	 */
	private void delete_item(int index) {
		Parent().Delete_item(index);
		Parent().bo_Inventory.InventoryItemsArrayList.remove(index);
		itemsListView.invalidateViews();
		CalcSum();
		dxToast.show(mActivity, R.string.record_is_deleted, Toast.LENGTH_SHORT);

	}

	/**
	 * Linear search of ItemsArrayList by local _id. It returns null when no item matches, and
	 * needs GetItems to have loaded the list.
	 */
	private ItemObj GetItem(Long ID) {

		for (ItemObj d : ItemsArrayList) {
			if (d._id == ID)
				return d;
		}
		return null;
	}

	/**
	 * First item whose Code equals the text exactly; case and surrounding spaces count.
	 */
	private ItemObj GetItem(String ItemCode) {

		for (ItemObj d : ItemsArrayList) {
			if (d.Code.equals(ItemCode))
				return d;
		}
		return null;
	}

	/**
	 * First item whose Barcode equals the text exactly. With duplicate barcodes the earlier item
	 * wins.
	 */
	private ItemObj GetItemByBarcode(String ItemBarcode) {

		for (ItemObj d : ItemsArrayList) {
			if (d.Barcode.equals(ItemBarcode))
				return d;
		}
		return null;
	}

	/**
	 * Blocks a second dialog while one is open; the dismiss listener clears it.
	 */
	boolean	item_dialog_is_shown;
	Context alert_context;
	/**
	 * Builds and shows the add/edit dialog. The working line _Oper_ItemObj collects the choices
	 * and is committed to the shared list only by OK. In add mode OK keeps the dialog open for
	 * further lines; in edit mode OK commits and closes. Views go into fields so the helper
	 * methods below and barcode_scanned can reach them.
	 */
	private void ItemInfoActivity(int Action, final int index) {

		ImageButton btnDropdownCode, btnDropdownName, btnDropdownUnit, btnSearchOperQty, btnScan_barcode_balanceOperDialog, btnItemSelect;

		if (!item_dialog_is_shown) {
			LayoutInflater li = LayoutInflater.from(mActivity);
			View promptsView = li.inflate(
					R.layout.t_oper_itemcode_qty_dialog_inventory, null);
	
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
	
			alert.setView(promptsView);		
			
			alert_context = alert.getContext();
	
			txtItemCode = (AutoCompleteTextView) promptsView
					.findViewById(R.id.txtItemcodeOperDialog_inventory);
			txtItem_barcode = (EditText) promptsView
					.findViewById(R.id.txtItem_barcodeOperDialog_inventory);
			txtItemName = (AutoCompleteTextView) promptsView
					.findViewById(R.id.txtItemNameOperDialog_inventory);
			txtQty = (AutoCompleteTextView) promptsView
					.findViewById(R.id.txtQuantityOperDialog_inventory);
			lblquantityOperDialog = (TextView) promptsView
					.findViewById(R.id.lblquantityOperDialog_inventory);
			txtUnit = (AutoCompleteTextView) promptsView
					.findViewById(R.id.txtUnitOperDialog_inventory);
	
			txtUnitPrice = (TextView) promptsView
					.findViewById(R.id.txtUnitPriceOperDialog_inventory);
			txtItem_Description = (EditText) promptsView
					.findViewById(R.id.txtDescriptionOperDialog_inventory);
	
			txtItemGroups = (Spinner) promptsView
					.findViewById(R.id.txtItemGroup_inventory);
			ItemGroup_inventory = (LinearLayout) promptsView
					.findViewById(R.id.layoutItemGroup_inventory);
			AlreadyExists_inventory = (LinearLayout) promptsView
					.findViewById(R.id.item_dialog_layoutAlreadyExists_inventory);
			txtExistedQuantity = (TextView) promptsView
					.findViewById(R.id.item_dialog_txtExistedQuantity_inventory);
	
			// The group spinner shows only when the Operations setting
			// Inventory.ShowItemGroupsInSelectItem is "true"; the default is "false".
			if (!Boolean.valueOf(dx_tools.GetSettings(mActivity,"Operations","Inventory.ShowItemGroupsInSelectItem","false"))) {
				ItemGroup_inventory.setVisibility(View.GONE);
			}
	
			AH_ItemGroups = new dx_AH_ItemGroups(mActivity, false);
			ItemGroups_Apapter ItemGroups_Apapter = AH_ItemGroups.ItemGroups_Apapter;
			txtItemGroups.setAdapter(ItemGroups_Apapter);
			
			rl_ItemcodeOperDialog_image = (RelativeLayout) promptsView.findViewById(R.id.rl_ItemcodeOperDialog_inventory_image);
			ItemImage = (ImageView) promptsView.findViewById(R.id.Image_ItemcodeOperDialog_inventory_image);
	
			txtUnitPrice.setEnabled(true);
	
			layoutItemBalance = (LinearLayout) promptsView
					.findViewById(R.id.item_dialog_layoutItemBalance_inventory);
			txtItemBalance = (TextView) promptsView
					.findViewById(R.id.item_dialog_txtItemBalance_inventory);
	
			layoutItemBalance.setVisibility(LinearLayout.VISIBLE);
			
			btnItemSelect = (ImageButton) promptsView.findViewById(R.id.btnItemcodeOperDialog_inventory);
			btnDropdownCode = (ImageButton) promptsView.findViewById(R.id.btnSearchItemCodeOperDialog_inventory);
			btnDropdownName = (ImageButton) promptsView.findViewById(R.id.btnSearchItemNameOperDialog_inventory);
			btnDropdownUnit = (ImageButton) promptsView.findViewById(R.id.btnSearchOperUnit_inventory);
			btnSearchOperQty = (ImageButton) promptsView.findViewById(R.id.btnSearchOperQty_inventory);
	
			btnScan_barcode_balanceOperDialog = (ImageButton) promptsView.findViewById(R.id.btn_scan_barcode_OperDialog_inventory);
	
			// Must run before the adapters are built further down, because they read
			// ItemsArrayList, UnitsArrayList and QtyArray, which GetItems fills.
			GetItems();
	
			// Host option: item codes are typed on a numeric keyboard.
			if(Parent().itemCodeContainsOnlyNimbers )
				{
					txtItemCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );	
				}
			
			// Fresh working line for both modes. Edit mode fills it from a copy of the chosen row.
			_Oper_ItemObj = new Oper_ItemObj();
	
			switch (Action) {
			case 1: // add mode
				NewItemCounter = 0;
				alert.setTitle(R.string.add);
				PrevCode = "";
				PrevBarCode = "";
				txtQty.setText("1");
	
				txtItem_barcode.requestFocus();
				break;
			case 2: // edit mode
				alert.setTitle(R.string.edit);
				// Copying into a separate object keeps the row unchanged until OK, so Close drops
				// any edits.
				_Oper_ItemObj.Copy(Parent().bo_Inventory.InventoryItemsArrayList.get(index));
	
				// Prev values equal the current ones, so the focus listeners do not re-select the
				// same item and reset its unit or price when a field loses focus.
				PrevCode = _Oper_ItemObj.Code;
				PrevBarCode = _Oper_ItemObj.Barcode;
				txtItem_barcode.setText(_Oper_ItemObj .Barcode);
				txtItemCode.setText(_Oper_ItemObj.Code);
				txtItemName.setText(_Oper_ItemObj.Name);
				txtQty.setText(dx_tools.getUnFormattedQtyStr(_Oper_ItemObj .Quantity));
				txtUnitPrice.setText(dx_tools.getFormatedPriceStr((_Oper_ItemObj.Unit_Price)));
				txtUnit.setText(_Oper_ItemObj.Unit);
				txtItem_Description.setText(_Oper_ItemObj.Description);
	
				dx_tools.setFocus(txtQty);
				txtQty.setSelection(0, txtQty.length());
				getBalance();
				boolean has_image = dx_tools.GetImage(getActivity(), "Items", _Oper_ItemObj._id_ItemsDX, ItemImage);
		        if (has_image) {
					rl_ItemcodeOperDialog_image.setVisibility(View.VISIBLE);
		        }
				txtQty.requestFocus();
	
				break;
	
			}
	
			// The same item list backs two adapters, one matching on code and one on name (last
			// argument).
			ItemCodeAdapter = new act_ItemAdapter(mActivity,R.layout.t_items_item, ItemsArrayList, false);
			ItemNameAdapter = new act_ItemAdapter(mActivity,R.layout.t_items_item, ItemsArrayList, true);
			UnitAdapter = new act_UnitAdapter(mActivity, R.layout.act_unit,UnitsArrayList, true);
			final ArrayAdapter<String> QtyAdapter = new ArrayAdapter<String>(
					mActivity, R.layout.act_std_line1, R.id.act_text1, QtyArray);
	
			// Suggestions start after 2 typed characters for code, 3 for name and 1 for unit and
			// quantity.
			txtItemCode.setThreshold(2);
			txtItemCode.setAdapter(ItemCodeAdapter);
			txtItemName.setThreshold(3);
			txtItemName.setAdapter(ItemNameAdapter);
			txtUnit.setThreshold(1);
			txtUnit.setAdapter(UnitAdapter);
			txtQty.setThreshold(1);
			txtQty.setAdapter(QtyAdapter);		
	
			ImageButton btn_plus = (ImageButton) promptsView
					.findViewById(R.id.btnqty_plusOperDialog_inventory);
			ImageButton btn_minus = (ImageButton) promptsView
					.findViewById(R.id.btnqty_minusOperDialog_inventory);
					
			// The builder gets empty handlers only to create the two buttons. Real handlers are
			// set on the Button objects after show, which replaces the default click handling, so
			// OK does not close the dialog by itself. That lets OK validate input and lets add
			// mode save several lines in one dialog.
			alert.setCancelable(false).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {}
					}).setNegativeButton(R.string.close,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
			final AlertDialog dialog = alert.create();
			
			// The soft keyboard stays hidden when the dialog opens, which suits barcode-first
			// entry.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			dialog.show();
	
			item_dialog_is_shown = true;
			
			// getButton returns the buttons only after show(), so this must follow dialog.show().
			ok = dialog.getButton(Dialog.BUTTON_POSITIVE);
			ok.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_accept_green),null, null, null);
	        ok.setTypeface(null, Typeface.BOLD);
			cancel = dialog.getButton(Dialog.BUTTON_NEGATIVE);
			cancel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);
			
			// Clears the open flag however the dialog ends, so the next add or edit can open a new
			// dialog.
			dialog.setOnDismissListener(new OnDismissListener() {
		        @Override
		        public void onDismiss(DialogInterface arg0) {
		        	item_dialog_is_shown = false;
		        }
		    });
			
	        cancel.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Add mode saves lines while the dialog stays open, so closing refreshes the
	                // list and total before the working line is dropped.
	                itemsListView.invalidateViews();
	                CalcSum();
	    			_Oper_ItemObj = null;
	            	dialog.dismiss();
	            }
	        });
	        
	        layoutItemBalance.setOnLongClickListener(new OnLongClickListener() {
			    @Override
			    public boolean onLongClick(View v) {
	
					// A long press on the balance offers one action, which copies the expected
					// balance (Calculated_balance) of the working line into the quantity field.
					final QuickAction quickAction = new QuickAction(alert_context, 1);
			        ActionItem ai = new ActionItem(0, getActivity().getResources().getString(R.string.fill_actual_quantity_with_current_balance));
			        ai.setIcon(getActivity().getResources().getDrawable(R.drawable.arrow_down_strait));
	
			        quickAction.addActionItem(ai);
			        quickAction.show(txtItemBalance);
	
			        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			        	@Override 
			            public void onItemClick(QuickAction source, int pos, int actionId) {
			            	quickAction.getActionItem(pos);  
			                txtQty.setText(String.valueOf(_Oper_ItemObj.Calculated_balance));
			            }
			        });	        
	
			        return false;
			    }
			});
	        // A long press on OK saves first. It then closes the dialog only if an entry was
	        // actually added.
	        ok.setOnLongClickListener(new OnLongClickListener() {
			    @Override
			    public boolean onLongClick(View v) {
			    	// In edit mode a valid OK closes the dialog itself and leaves NewItemCounter
			    	// as it was, so only the add path reaches the cancel click.
			    	int counterBefore = NewItemCounter;
			    	ok.performClick();
			    	if (NewItemCounter != counterBefore) {
				    	cancel.performClick();
			    	}
			        return false;
			    }
			});	        
	
	        // Validates and commits the entry. The item is found by code first, then by barcode;
	        // otherwise the working line stands in for it. Then quantity and price are parsed, and
	        // the line is merged, appended or written back according to the mode.
	        ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	
					Boolean QtyOK;
					ItemObj Item = null;
					Double dQty;
					Double dUnitPrice;
					Boolean ItemCodeOK = false;
					QtyOK = false;
	
					String Qty = txtQty.getText().toString();
					String UnitPrice = txtUnitPrice.getText().toString();
					String 	ItemName = txtItemName.getText().toString();
					String	ItemCode = txtItemCode.getText().toString();
					String ItemBarcode = txtItem_barcode.getText().toString();
					String Description = txtItem_Description.getText().toString();
									
					// Quantity is checked only by the parse further down.
					QtyOK = true;
	
					// With name, barcode and code all blank, only an error is set on the name
					// field. ItemCodeOK stays false and nothing is saved.
					if (ItemName.trim().equals("") && ItemBarcode.trim().equals("") && ItemCode.trim().equals("")) {
						dx_tools.setError(txtItemName, getResources().getString(R.string.required));
					} else {
						// If the code still equals the working line's code, the item is fetched by
						// its stored _id_Items; otherwise by the typed code.
						if (!ItemCode.trim().equals("")) {
							if (_Oper_ItemObj.Code != null) {
								if (!_Oper_ItemObj.Code.equals(txtItemCode.getText().toString())) {
									Item = GetItem(txtItemCode.getText().toString());
								} else {
									Item = GetItem(Long .valueOf(_Oper_ItemObj ._id_Items)); 
								}
							} else {
								Item = GetItem(ItemCode.trim());
							}
	
							if (Item == null) {
								dx_tools.setError(txtItemCode,getResources().getString(R.string.itemcode_notfound));
							} else {
								// SelectItem runs only for a different item, so the unit and price
								// already chosen for the same item are kept.
								if (Item._id != _Oper_ItemObj ._id_Items) {
									SelectItem(Item, UnitAdapter, ItemCodeAdapter,ItemNameAdapter);
								}
								ItemCodeOK = true;
							}
						} else if (!ItemBarcode.trim().equals("")) {
							Item = GetItemByBarcode(ItemBarcode);
	
							if (Item == null) {
								dx_tools.setError(txtItem_barcode,getResources().getString(R.string.itembarcode_notfound));
							} else {
								if (Item._id != _Oper_ItemObj ._id_Items) {
									SelectItem(Item, UnitAdapter, ItemCodeAdapter,ItemNameAdapter);
								}
								ItemCodeOK = true;
							}
						}
	
						// If neither code nor barcode led to an item, the current working object
						// is used as the item; in add mode only when neither was entered. In edit
						// mode an error set on a field above therefore does not stop the save below.
						if (ItemCodeOK == false && (Action != 1 || (ItemCode.trim().equals("") && ItemBarcode.trim().equals("")))) {
							Item = _Oper_ItemObj;
							ItemCodeOK = true;
						}
					}
	
					// From here on Item holds the resolved item, or the working line itself in the
					// fallback case.
					if (ItemCodeOK && QtyOK) {
	
						try {
							// Plain Double parsing: "2.5" is accepted, while "" or "2,5" sets an
							// error and leaves the dialog open.
							dQty = Double.valueOf(Qty);
						} catch (NumberFormatException e) {
							dx_tools.setError(txtQty, getResources().getString(R.string.required));
							return;
						}
						try {
							dUnitPrice = Double.valueOf(UnitPrice);
						} catch (NumberFormatException e) {
							txtUnitPrice.setError(getResources().getString(R.string.required));
							return;
						}
	
						switch (Action) {
						case 1: // add mode
							// Adding an item that already has a line merges into that line instead
							// of creating a second one. Example: a line with 3 at 2.0 (total 6.0),
							// and the user enters 2 at 2.5. The line becomes price 2.5, quantity
							// 5, total 6.0 + 5.0 = 11.0.
							Oper_ItemObj Oper_ItemObj_existed = SearchSimilar(Item, true);
							if (Oper_ItemObj_existed != null ) {
								_Oper_ItemObj.Copy(Oper_ItemObj_existed);
							}
							_Oper_ItemObj.Description = Description;
							_Oper_ItemObj.Unit_Price = dUnitPrice;
	
							// The added share uses the price typed in the dialog, not the stored
							// line's price.
							Double dLineToTal = dQty * _Oper_ItemObj.Unit_Price;
							if (Oper_ItemObj_existed != null) {	
								_Oper_ItemObj.Quantity+= dQty;
								_Oper_ItemObj.Line_Total+= dLineToTal;
								Oper_ItemObj_existed.Copy(_Oper_ItemObj);
								Parent().Save_item(Parent().bo_Inventory.InventoryItemsArrayList.indexOf(Oper_ItemObj_existed));
							}
							else 
							{			
								_Oper_ItemObj.Quantity = dQty;
								_Oper_ItemObj.Line_Total = dLineToTal;
		
								// New item: appended and saved at its new last index.
								Parent().bo_Inventory.InventoryItemsArrayList.add(_Oper_ItemObj);
								Parent().Save_item(Parent().bo_Inventory.InventoryItemsArrayList.indexOf(_Oper_ItemObj));
							}
							break;
						case 2:
							_Oper_ItemObj.Description = Description;
							_Oper_ItemObj.Quantity = dQty;
							_Oper_ItemObj.Unit_Price = dUnitPrice;
							
							dLineToTal = dQty * _Oper_ItemObj.Unit_Price;
							_Oper_ItemObj.Line_Total = dLineToTal;
							
							// Copies the edited values into the existing row object instead of
							// replacing it. Any other reference to that row therefore sees the
							// change.
							Oper_ItemObj c_Oper_ItemObj = Parent().bo_Inventory.InventoryItemsArrayList .get(index);
							c_Oper_ItemObj.Copy(_Oper_ItemObj);
							Parent().Save_item(index);
	
							break;
						}
						switch (Action) {
						case 1: // add mode
							// Counts lines saved in this dialog. The toast shows the running
							// count, and the OK long-press handler compares it to decide whether
							// to close.
							NewItemCounter += 1;
							dxToast.show(mActivity, getResources().getString(R.string.record_added),
									String.format("(%1$s)", Integer .toString(NewItemCounter)), Toast.LENGTH_SHORT, Gravity.BOTTOM| Gravity.CENTER);
	
							txtItem_barcode.setText("");
							txtItemCode.setText("");
							txtItemName.setText("");
							txtUnit.setText("");
							txtUnitPrice.setText("");
							txtItemBalance.setText("");
							txtExistedQuantity.setText("");
							txtItem_Description.setText("");
	
							// Cleared so that entering the same code or barcode again for the next
							// line runs the lookup again.
							PrevCode = "";
							PrevBarCode = "";						
							AlreadyExists_inventory.setVisibility(View.GONE);
							CalcSum();
	
							ClearImage();
							dx_tools.setFocus(txtItem_barcode);
							_Oper_ItemObj = new Oper_ItemObj();
	
							// The adapter is detached while the text is set, so the preset "1"
							// does not open the suggestion dropdown.
							txtQty.setAdapter(null);
							txtQty.setText("1");
							txtQty.setAdapter(QtyAdapter);
	
							// In barcode mode the next scan starts right after a line is saved.
							if(barcode_select_mode)
							{
								btnScan_barcode_balanceOperDialog.performClick();
							}
	
							break;
						case 2:
							itemsListView.invalidateViews();
							CalcSum();
		        			_Oper_ItemObj = null;
		                	dialog.dismiss();
							
							break;
						}
	
					}
	
				}
			});    		
	
	        // Swiping left on the label or quantity field presses minus, swiping right presses
	        // plus.
	        lblquantityOperDialog.setOnTouchListener(new dx_OnSwipeTouchListener(mActivity) {
	            public void onSwipeLeft() {
	            	btn_minus.performClick();
	            }
	            public void onSwipeRight() {
	            	btn_plus.performClick();
	            }
	        });
			txtQty.setOnTouchListener(new dx_OnSwipeTouchListener(mActivity) {
	            public void onSwipeLeft() {
	            	btn_minus.performClick();
	            }
	            public void onSwipeRight() {
	            	btn_plus.performClick();
	            }
	        });	    
			
			// Choosing a group drops the cached item list and reloads it with the group filter. A
			// group at level 0 is treated as "all groups" and loads every item. Both item adapters
			// are then pointed at the new list.
			txtItemGroups.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
	
					View tv = view.findViewById(R.id.act_item_group_name);
					ItemsArrayList = null;
					// Each spinner row's name view carries its group id as the tag.
					ID_ItemGroups = Long.valueOf(tv.getTag().toString());
					ItemGroupsAll = AH_ItemGroups.GetLevel(ID_ItemGroups) == 0;
	
					GetItems();
	
					ItemCodeAdapter.setData(ItemsArrayList);
					ItemCodeAdapter.notifyDataSetChanged();
	
					ItemNameAdapter.setData(ItemsArrayList);
					ItemNameAdapter.notifyDataSetChanged();		
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
			
			btnItemSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the item list in selection mode with the current group filter. The
					// inventory lines are handed over through the global
					// dx_current._ItemsArrayList, and the chosen item comes back as request code
					// 100.
					Intent intent = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEMS");
	                intent.putExtra("SELECTION_MODE", true);
	                intent.putExtra("Filter", SQLCommandFilter);
	                dx_current._ItemsArrayList  = Parent().bo_Inventory.InventoryItemsArrayList;
	                intent.putExtra("USE_GLOBAL_ItemsArrayList", true);
	                startActivityForResult(intent, 100);
					
				}
			});
	        
	        ItemImage.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	    			final QuickAction quickAction = new QuickAction(getActivity(), 1);
	                ActionItem ai = new ActionItem(1, "");
	                Drawable drawable = ItemImage.getDrawable();
	                ai.setIcon(drawable);
	                quickAction.addActionItem(ai);
	                quickAction.show(v);	                
	            }
	        });
	
	        btnScan_barcode_balanceOperDialog.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isCameraAvailable()) {
				        // Started on the host activity, so the scan result reaches the activity's
				        // onActivityResult and not this fragment's, which has no case for request
				        // code 0. barcode_scanned is the public entry for feeding a scanned code
				        // into the dialog.
				        Intent intent = new Intent(dialog.getContext(), BarcodeGooglePlayServicesVision.class);
				        getActivity().startActivityForResult(intent, 0);
				    } else {
				    	dxToast.show(mActivity, "Rear Facing Camera Unavailable");
				    }
				}
	             
				public boolean isCameraAvailable() {
				    PackageManager pm = getActivity().getPackageManager();
				    return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
				}
			});
	        // In barcode mode a new add dialog goes straight to the scanner.
	        if(Action == 1 && barcode_select_mode)
	        {
	        	btnScan_barcode_balanceOperDialog.performClick();
	        }
	
	        // Adds 1 to the quantity; a blank field counts as 0, so it becomes 1. Non-numeric text
	        // is left unchanged. The new value is selected so typing replaces it.
	        btn_plus.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	txtQty.setError(null);
	                Double Qty;
	
	                try {
		                String sQty = txtQty.getText().toString();
	
		                // A blank field is treated as "0" so the parse below succeeds.
		                if (sQty.toString().equals("")) {
		                	sQty = "0";
		                }
		                
		                Qty = Double.valueOf(sQty);            	
	
					   Qty +=1;
					   txtQty.setAdapter(null);
					   txtQty.setText(dx_tools.getUnFormattedQtyStr(Qty));
					   txtQty.setSelection(0, txtQty.length());
					   txtQty.setAdapter(QtyAdapter);
					} catch (NumberFormatException e) {}
	            }
	        });
	        btn_minus.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	txtQty.setError(null);
	                Double Qty;
	
	                try {
		                String sQty = txtQty.getText().toString();
	
		                if (sQty.toString().equals("")) {
		                	sQty = "0";
		                }
		                
		                Qty = Double.valueOf(sQty);
		
					   // Subtracts 1 only while the value is above 0, so 0 stays 0.
					   if (Qty > 0) {
						   Qty -=1;
						   txtQty.setAdapter(null);
						   txtQty.setText(dx_tools.getUnFormattedQtyStr(Qty));
						   txtQty.setSelection(0, txtQty.length());
						   txtQty.setAdapter(QtyAdapter);
					   }
	                } catch (NumberFormatException e) {}
	            }
	        });
	
	        btnSearchOperQty.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	
					txtQty.setError(null);
					// The first press focuses the field; later presses select its text. Either way
					// the quick-quantity list opens.
					if(!(txtQty.hasFocus())){
						dx_tools.setFocus(txtQty, true);
					}
					else
					{
						dx_tools.selectAll(txtQty);
					}
					txtQty.showDropDown();
				}
			});
	
	        // Leaving the barcode field runs SearchBarcode. That method skips the lookup when the
	        // barcode has not changed since the last one.
	        txtItem_barcode.setOnFocusChangeListener(new OnFocusChangeListener(){
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			    	if(!hasFocus)	{
						txtItem_barcode.setError(null);
						SearchBarcode();
			        }
			    }	
			});
	
			txtItemCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			    	if(!hasFocus)	{
						txtItemCode.setError(null);
	
						String ItemCode= txtItemCode.getText().toString();
						// Looks up only when the code differs from the last one handled. PrevCode
						// is updated on a miss too, so leaving the field again with the same
						// unknown code does not repeat the error.
						if (! ItemCode.equals(PrevCode)) {
							ItemObj Item = GetItem(ItemCode);
	
							if (Item == null) {
								dx_tools.setError(txtItemCode,getResources().getString(R.string.itemcode_notfound));
							} else {
								SelectItem(Item, UnitAdapter, ItemCodeAdapter,ItemNameAdapter);
								dx_tools.setFocus(txtQty, true);
							}
							PrevCode = txtItemCode.getText().toString();
						}		
			        }
			    }
			});
	        txtItemCode.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int pos,
						long id) {
	
					txtItemCode.setError(null);
					// Suggestions are ItemObj rows from the code adapter. PrevCode is set first so
					// the focus listener does not reselect the same item.
					ItemObj Item = (ItemObj) parent.getItemAtPosition(pos);
	
					if (Item != null) {
						PrevCode = Item.Code;
						SelectItem(Item,UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
						dx_tools.setFocus(txtQty, true);
					} else {
						dx_tools.setError(txtItemCode,getResources().getString(R.string.itemcode_notfound));
					}
				}
			});
	
	        txtItemName.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int pos,
						long id) {
	
					// A name pick that fails is reported on the code field, like the code pick.
					txtItemCode.setError(null);
					ItemObj Item = (ItemObj) parent.getItemAtPosition(pos);
	
					if (Item != null) {
						PrevCode = Item.Code;
						SelectItem(Item,UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
						dx_tools.setFocus(txtQty, true);
					} else {
						dx_tools.setError(txtItemCode,getResources().getString(R.string.itemcode_notfound));
					}
				}
			});
	
	        txtUnit.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int pos,
						long id) {
	
					// Choosing another unit changes the working line's unit and reprices it for
					// that unit through getItemPrice.
					UnitObj Unit = (UnitObj) parent.getItemAtPosition(pos);
					if (Unit != null) {
	
						_Oper_ItemObj._ID_Unit = Unit.ID;
						_Oper_ItemObj.Unit = Unit.Unit;
	
						getPrices();
	
						// The adapter is detached while the unit name is set, so the text does not
						// trigger a new suggestion list.
						txtUnit.setAdapter(null);
						txtUnit.setText(Unit.Unit);
					
						txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
	
						dx_tools.setFocus(txtQty, true);
	
						txtUnit.setAdapter(UnitAdapter);
					}
				}
			});
	
	        btnDropdownCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ItemCodeAdapter._ItemsArrayList = Parent().bo_Inventory.InventoryItemsArrayList;
					// When the field already holds text, the adapter is reset to the full item
					// list, so the dropdown lists all items and not only the earlier matches.
					if(!(txtItemCode.getText().toString().equals("")))
					{
						ItemCodeAdapter.setData(ItemsArrayList);
						ItemCodeAdapter.notifyDataSetChanged();
					}
					if(!(txtItemCode.hasFocus())){
						dx_tools.setFocus(txtItemCode, true);
					}
					else
					{
						dx_tools.selectAll(txtItemCode);
					}
					txtItemCode.showDropDown();
				}
			});
	
	        btnDropdownName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	
					ItemNameAdapter._ItemsArrayList = Parent().bo_Inventory.InventoryItemsArrayList;
					if(!(txtItemName.getText().toString().equals("")))
					{
						ItemNameAdapter.setData(ItemsArrayList);
						ItemNameAdapter.notifyDataSetChanged();
					}
					if(!(txtItemName.hasFocus())){
										dx_tools.setFocus(txtItemName, true);
									}
									else
									{
										dx_tools.selectAll(txtItemName);
									}
					txtItemName.showDropDown();
	
				}
			});
	
	        btnDropdownUnit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same pattern for units: with text present, the adapter gets the current
					// item's unit list back before the dropdown opens.
					if(!(txtUnit.getText().toString().equals("")))
					{
						UnitAdapter.setData(UnitsArrayList);
						UnitAdapter.notifyDataSetChanged();
					}
					if(!(txtUnit.hasFocus())){
										dx_tools.setFocus(txtUnit, true);
									}
									else
									{
										dx_tools.selectAll(txtUnit);
									}
					txtUnit.showDropDown();
				}
			});
	
		}
	}

	Button ok;
	Button cancel;

	/**
	 * Puts a scanned barcode into the open dialog and tries a direct match. If there is none,
	 * SearchBarcode runs, which offers to create an item with that barcode. It needs a dialog
	 * built by ItemInfoActivity.
	 */
	public void barcode_scanned(String barcode) {

		txtItem_barcode.setText(barcode);
		// On a miss the direct lookup has already set an error on the barcode field. SearchBarcode
		// still runs only when the code differs from PrevBarCode.
		if(!GetItemByBarcode())
		{
			SearchBarcode();
		}
	}

	/**
	 * Hides the image panel and drops its bitmap, so the previous item's picture never shows for
	 * the next one.
	 */
	private void ClearImage(){
		
		rl_ItemcodeOperDialog_image.setVisibility(View.GONE);
		ItemImage.setImageBitmap(null);
		
	}
	
	/**
	 * Loads an item's master data into the working line and refreshes every dialog field from it.
	 * The order matters. _ID_Unit must be set before getPrices, which divides by that unit's
	 * relationship. _id_ItemsDX must be set before GetItemUnits, getBalance and the image lookup,
	 * which all key on it. The adapter parameters hide the fields of the same names.
	 */
	private void SelectItem(ItemObj Item, act_UnitAdapter UnitAdapter, act_ItemAdapter ItemCodeAdapter,act_ItemAdapter ItemNameAdapter) {

		ClearImage();
		_Oper_ItemObj._id_Items = Item._id;
		_Oper_ItemObj._id_ItemsDX = Item._id_DX;
		
		_Oper_ItemObj.Code = Item.Code;
		_Oper_ItemObj.Barcode = Item.Barcode;
		_Oper_ItemObj.Name = Item.Name;
		_Oper_ItemObj.Unit = Item.Unit;
		_Oper_ItemObj.ID_Unit = Item.ID_Unit;

		_Oper_ItemObj.Unpaid = Item.Unpaid;
		_Oper_ItemObj.Is_uploadable_in_eInvoice = Item.Is_uploadable_in_eInvoice;
		_Oper_ItemObj.Cost_flow_method = Item.Cost_flow_method;
		_Oper_ItemObj.Excise_ID = Item.Excise_ID;
		_Oper_ItemObj.Excise_Price = Item.Excise_Price;
		_Oper_ItemObj.id_Units_Excise = Item.id_Units_Excise;
		_Oper_ItemObj.Net_weight = Item.Net_weight;
		_Oper_ItemObj.Gross_weight = Item.Gross_weight;
		_Oper_ItemObj.Volume = Item.Volume;
		_Oper_ItemObj.Item_kind_ID = Item.Item_kind_ID;

		// The base unit goes in before pricing, so the first price is always for the item's base
		// unit.
		_Oper_ItemObj._ID_Unit = Item.ID_Unit;
		getPrices();
		_Oper_ItemObj.ID_VATTypes  = Item.ID_VATTypes;

		// Reloads the unit list for this item and hands it to the unit adapter.
		GetItemUnits(_Oper_ItemObj._id_ItemsDX);
		UnitAdapter.setData(UnitsArrayList);

		// The adapters are detached while the four fields are filled, so setting text
		// programmatically opens no dropdowns; they are reattached below.
		txtItemCode.setAdapter(null);
		txtItemName.setAdapter(null);
		txtUnit.setAdapter(null);

		txtItem_barcode.setText(_Oper_ItemObj.Barcode);
		txtItemCode.setText(_Oper_ItemObj.Code);
		txtItemName.setText(_Oper_ItemObj.Name);
		txtUnit.setText(_Oper_ItemObj.Unit);
		
		txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj. Unit_Price));
		
		txtItemCode.setAdapter(ItemCodeAdapter);
		txtItemName.setAdapter(ItemNameAdapter);
		txtUnit.setAdapter(UnitAdapter);
	
		getBalance();
		boolean has_image = dx_tools.GetImage(getActivity(), "Items", _Oper_ItemObj._id_ItemsDX, ItemImage);
        if (has_image) {		
			rl_ItemcodeOperDialog_image.setVisibility(View.VISIBLE);
        }
        
		txtItem_Description.setText(_Oper_ItemObj.Description);
		// Shows the "already in the inventory" panel when this item already has a line.
		SearchSimilar(Item, false);
	}

	/**
	 * Returns the first inventory line for the same local item id, or null. When not silent, it
	 * also shows that line's quantity and unit in the panel. The OK handler calls it silently to
	 * find the line to merge into.
	 */
	public Oper_ItemObj SearchSimilar(ItemObj Item, boolean silent) {
		// Hidden first, so the panel never stays from the item shown before.
		AlreadyExists_inventory.setVisibility(View.GONE);
	
		if (Item != null) {
			for (Oper_ItemObj io : Parent().bo_Inventory.InventoryItemsArrayList) {
				if (io._id_Items == Item._id) {
					if (!silent) {
						txtExistedQuantity.setText(String.format("%1$s %2$s",
								dx_tools.getFormatedQuantityStr(io.Quantity),
								io.Unit));
						AlreadyExists_inventory.setVisibility(View.VISIBLE);
					}
					return io;
				}
			}
		}
		return null;
	} 

	/**
	 * Last code and barcode already resolved in the dialog. The focus listeners compare against
	 * them to skip repeated lookups.
	 */
	public String PrevCode = "";
	public String PrevBarCode = "";

	/**
	 * Resolves the barcode field when leaving it. A blank field does nothing; an unchanged barcode
	 * only refreshes the Prev values. A known barcode selects its item. An unknown one sets an
	 * error and opens the item helper's add form pre-filled with that barcode.
	 */
	public void SearchBarcode() {

		ItemObj Item;
		String ItemBarcode = txtItem_barcode.getText().toString();

		if(!(ItemBarcode.equals("")))
		{
			// Example: scanning the same barcode twice in a row selects the item once; the second
			// pass makes no lookup.
			if (! ItemBarcode.equals(PrevBarCode)) {
				Item= GetItemByBarcode(ItemBarcode);

				if (Item == null) {
					dx_tools.setError(txtItem_barcode,getResources().getString(R.string.itembarcode_notfound));
					
					
					// The add form runs outside this dialog. Only its OK callback feeds the new
					// item back in here.
					final dx_AH_Items itemsHelper = new dx_AH_Items(mActivity);
					itemsHelper.Add(txtItem_barcode.getText().toString());

					itemsHelper.setOKClieckedEventListener(new dx_AH_Items.OnOKClickedEventListener() {

						@Override
						public void onEvent() {
							// The new item goes into the cached list with "true" for the eInvoice
							// flag and zero for the ten fields from cost flow method to sales
							// price, in the order GetItems uses. GetItemByBarcode then finds and
							// selects it.
							ItemsArrayList.add(new ItemObj(itemsHelper._id, itemsHelper._id_DX, itemsHelper.Code, itemsHelper.Barcode, itemsHelper.Name, itemsHelper.Unit, itemsHelper.ID_Unit, itemsHelper.Unpaid,true, itemsHelper._id_VATTypes, Long.valueOf(0), Long.valueOf(0), Double.valueOf(0), Long.valueOf(0), Double.valueOf(0), Double.valueOf(0), Double.valueOf(0),Long.valueOf(0), Double.valueOf(0), Double.valueOf(0)));
							GetItemByBarcode();
						}
					});
					
				} else {
					SelectItem(Item, UnitAdapter, ItemCodeAdapter,ItemNameAdapter);
					dx_tools.setFocus(txtQty, true);
				}
			}
			// Both Prev values follow the fields, including the code SelectItem just filled in, so
			// the code field's focus listener does not look up again.
			PrevCode = txtItemCode.getText().toString();
			PrevBarCode = txtItem_barcode.getText().toString();
		}
	}

	/**
	 * Selects the item whose barcode equals the field and returns true, or sets an error and
	 * returns false. An item that is already the working line's item is left as it is, keeping its
	 * entered unit and price.
	 */
	public boolean GetItemByBarcode() {

		ItemObj Item;
		Boolean ItemOK = false;
		String barcode = txtItem_barcode.getText().toString();

		txtItem_barcode.setError(null);

		Item = GetItemByBarcode(barcode);

		if (Item == null) {
			dx_tools.setError(txtItem_barcode,
					getResources().getString(R.string.itembarcode_notfound));
		} else {
			ItemOK = true;
			// For the same item nothing is reselected, so a repeated scan keeps the current
			// quantity and unit.
			if (Item._id != _Oper_ItemObj._id_Items) {
				SelectItem(Item, UnitAdapter, ItemCodeAdapter,ItemNameAdapter);
				txtQty.requestFocus();
				
			}
		}
		return ItemOK;
	}

	/**
	 * Reads the stock balance for the working line's item on the inventory date, using the static
	 * fields of ItemBalanceHelper, and shows it with its unit.
	 */
	private void getBalance() {
		dx_AH_Item_helper.ItemBalanceHelper.Get(0, 
				_Oper_ItemObj._id_Items, 
				_Oper_ItemObj._id_ItemsDX, 
				Parent().bo_Inventory.Date, mActivity);

		txtItemBalance.setText(String.format("%1$s %2$s", dx_tools.getFormatedQuantityStr(dx_AH_Item_helper.ItemBalanceHelper.Balance), dx_AH_Item_helper.ItemBalanceHelper.Unit));
		// Stored as the expected quantity; the balance quick action copies it into the quantity
		// field, and it is saved with the line.
		_Oper_ItemObj.Calculated_balance = dx_AH_Item_helper.ItemBalanceHelper.Balance;
		
		// A zero or negative balance gets a red background, e.g. 0 or -2 shows red and 0.5 white.
		if (dx_AH_Item_helper.ItemBalanceHelper.Balance <= 0) {
			txtItemBalance.setBackgroundResource(R.drawable.roundcorner_red_bg);   		
		} else { 
			txtItemBalance.setBackgroundResource(R.drawable.roundcorner_white_bg);     		
		}
	}
	
	public void getPrices() {
		_Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj);
	}
	
	/**
	 * The price for the inventory's price type comes from the host's AH_ItemPrices; a null price
	 * counts as 0. It is divided by the relationship of the chosen unit to the item, e.g. a price
	 * of 12.0 with a relationship of 6 gives 2.0.
	 */
	public Double getItemPrice(Oper_ItemObj oItem) {
		createHelpers();
		return Double.valueOf(dx_tools.IsNull(Double.valueOf(Parent().AH_ItemPrices.Get(oItem._id_Items, oItem._id_ItemsDX, Parent().bo_Inventory.id_ItemPriceTypes )),Integer.valueOf(0)).toString()) / dx_main_services.UNITS_GetRelationship(mActivity, oItem._id_ItemsDX, oItem._ID_Unit);
	}

	/**
	 * Helpers are created lazily and kept on the host, so all pricing calls share one instance.
	 */
	private void createHelpers(){
		if(Parent().AH_ItemPrices  == null){
			Parent().AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
		}
		if(Parent().AH_Units == null){
			Parent().AH_Units = new dx_AH_Units(mActivity);
		}
	}
	
	public void RecalculateItems() { // recalculate prices and line totals of the inventory items

		for (Oper_ItemObj loop_Oper_ItemObj : Parent().bo_Inventory.InventoryItemsArrayList) {

			// The shared working-line field serves as the loop variable, because getItemPrice and
			// the line below read it. Afterwards it points at the last inventory line, or stays
			// unchanged when the list is empty.
			_Oper_ItemObj = loop_Oper_ItemObj; 

			_Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj);

			// Excise
			if (_Oper_ItemObj.id_Units_Excise != 0) {
				_Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj);
				_Oper_ItemObj.Unit_Excise_Price= 0.0;
			}

			// Same rounded quantity × price rule as in the bulk adds.
			_Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity * _Oper_ItemObj.Unit_Price);
		}
		CalcSum();
	}
	
	/**
	 * Loads the item list only when it is null. A group change sets it to null to force a reload
	 * with the new filter. The unit list and quantity suggestions are reset only on such a reload.
	 */
	private void GetItems() {
		if (ItemsArrayList == null) {
			ItemsArrayList = new ArrayList<ItemObj>();

			SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
			_SQLite_Tools.open();
			// The filter is rebuilt on every reload and kept in a field so the item picker can use
			// it too.
			SQLCommandFilter = "";
			if (!ItemGroupsAll) {
				SQLCommandFilter = String.format(" WHERE [_id_ItemGroups] = %1$s",ID_ItemGroups);
			}
			String SQLCommand = 
				 "SELECT [_id],[_id_DX],[Code],[Barcode],[Name],[Unit],[_id_Units],[Unpaid]," +
				 		"[Is uploadable in eInvoice],[_id_VATTypes],[Cost flow method]," +
				 		"[Excise ID],[Excise price],[_id_Units Excise],[Net weight],[Gross weight]," +
				 		"[Volume],[Item kind ID], [Sales price] AS Sales_price, Quantity " +
				 		"FROM [v_ItemsEx]"  + SQLCommandFilter;			

			Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
	
			if (c != null) {
	
				if (c.moveToFirst()) {
					do {
	
						// IsNull turns null text into "" and null numbers into 0. The arguments
						// follow the SELECT list, except that Quantity is passed before
						// Sales_price.
						ItemsArrayList.add(new ItemObj(c.getLong(dx_tools.getColumnIndex(c,"_id")), 
													c.getLong(dx_tools.getColumnIndex(c, "_id_DX")),
													dx_tools.IsNull(
														c.getString(dx_tools.getColumnIndex(c,"Code")), "").toString(),
														dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Barcode")), "").toString(), 
														dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Name")), "").toString(), 
														dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Unit")), "").toString(), 
														Long.valueOf(dx_tools.IsNull(
																Long.valueOf(c.getLong(dx_tools.getColumnIndex(c,"_id_Units"))), Integer.valueOf(0)).toString()), 
														Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Unpaid")), Boolean.valueOf(false)).toString()), 
														Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Is uploadable in eInvoice")), Boolean.valueOf(false)).toString()), 
														Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c,"_id_VATTypes"))),Integer.valueOf(0)).toString()), 
														Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c,"Cost flow method"))),Integer.valueOf(0)).toString()), 
														Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c,"Excise ID"))), Integer.valueOf(0)).toString()), 
														Double.valueOf(dx_tools.IsNull(Double.valueOf(c.getDouble(dx_tools.getColumnIndex(c,"Excise price"))), Integer.valueOf(0)).toString()), 
														Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c,"_id_Units Excise"))), Integer.valueOf(0)).toString()), 
														Double.valueOf(dx_tools.IsNull(Double.valueOf(c.getDouble(dx_tools.getColumnIndex(c,"Net weight"))), Integer.valueOf(0)).toString()), 
														Double.valueOf(dx_tools.IsNull(Double.valueOf(c.getDouble(dx_tools.getColumnIndex(c,"Gross weight"))), Integer.valueOf(0)).toString()), 
														Double.valueOf(dx_tools.IsNull(Double.valueOf(c.getDouble(dx_tools.getColumnIndex(c,"Volume"))), Integer.valueOf(0)).toString()), 
														Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c,"Item kind ID"))), Integer.valueOf(0)).toString()),
														Double.valueOf(dx_tools.IsNull(Double.valueOf(c.getDouble(dx_tools.getColumnIndex(c,"Quantity"))), Integer.valueOf(0)).toString()),
														Double.valueOf(dx_tools.IsNull(Double.valueOf(c.getDouble(dx_tools.getColumnIndex(c,"Sales_price"))), Integer.valueOf(0)).toString())));
					} while (c.moveToNext());
				}
				c.close();
			}

			// Stays empty until SelectItem loads the units of a chosen item.
			UnitsArrayList = new ArrayList<UnitObj>();
	
			// Fixed quick-pick values for the quantity dropdown.
			QtyArray = new String[11];
			QtyArray[0] = "0";
			QtyArray[1] = "1";
			QtyArray[2] = "2";
			QtyArray[3] = "3";
			QtyArray[4] = "4";
			QtyArray[5] = "5";
			QtyArray[6] = "6";
			QtyArray[7] = "8";
			QtyArray[8] = "10";
			QtyArray[9] = "15";
			QtyArray[10] = "20";
		}
	}

	/**
	 * Rebuilds the unit list in place for the item's DX id, from v_UnitsRelations. An item with no
	 * relations leaves it empty.
	 */
	private void GetItemUnits(long ID_Item_DX) {
		if (UnitsArrayList == null) {
			UnitsArrayList = new ArrayList<UnitObj>();
		}
		// Cleared, so units of the previously selected item never remain.
		UnitsArrayList.clear();

		SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
		_SQLite_Tools.open();
		String SQLCommand = String
				.format("SELECT [ID-Units], [Unit] FROM [v_UnitsRelations] WHERE [ID-Items] = %1$s",
						ID_Item_DX);
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

		if (c != null) {
			int id_Units_index = dx_tools.getColumnIndex(c, "ID-Units");
			int Unit_index = dx_tools.getColumnIndex(c, "Unit");

			if (c.moveToFirst()) {
				do {
					UnitsArrayList.add(new UnitObj(Long.valueOf(c
							.getLong(id_Units_index)), dx_tools.IsNull(c
							.getString(Unit_index), "").toString()));
				} while (c.moveToNext());
			}
			c.close();
		}
	}

	/**
	 * Sets the document total to the sum of all line totals; an empty list gives 0. Example: lines
	 * of 7.5 and 11.0 give 18.5, written to bo_Inventory.Total_price and shown in the sum field.
	 */
	public void CalcSum() {

		Parent().bo_Inventory.Total_price = 0.0;
		for (Oper_ItemObj d : Parent().bo_Inventory.InventoryItemsArrayList) {
			Parent().bo_Inventory.Total_price += d.Line_Total;
		}
		
		txtSum_OperItem.setText(dx_tools.getFormatedAmountStr(Parent().bo_Inventory.Total_price));
	}

	/**
	 * Returns false for any path and name. Excel export takes its path from request code 102
	 * instead.
	 */
	@Override
	public boolean onCanSave(String absolutePath, String fileName) {
		return false;
	}

	@Override
	public void onConfirmSave(String absolutePath, String fileName) {

	}
}
