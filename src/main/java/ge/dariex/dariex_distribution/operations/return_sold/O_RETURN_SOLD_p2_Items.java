/*
 * Shows and edits the item lines of a return-of-sold-goods document that the hosting O_RETURN_SOLD
 * activity keeps in bo_ReturnSold.ItemsArrayList. Adding or editing a line opens one dialog. The
 * dialog loads the item catalogue from SQLite through GetItems. SelectItem copies the chosen item
 * into the working object _Oper_ItemObj, and getPrices prices it for the chosen unit. OK validates
 * the line, runs the parent's VAT/excise calculation, then appends the line or copies it back, and
 * CalcSum refreshes the paid and unpaid totals. The dialog widgets, PrevCode and _Oper_ItemObj are
 * fields shared by every handler, so only one dialog may be open at a time, which
 * item_dialog_is_shown enforces.
 */
package ge.dariex.dariex_distribution.operations.return_sold;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.O_Return_Sold_Adapter;
import ge.dariex.dariex_distribution.adapters.act_ItemAdapter;
import ge.dariex.dariex_distribution.adapters.act_UnitAdapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.interfaces.ItemObj;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.interfaces.UnitObj;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemGroups;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemPrices;
import ge.dariex.dariex_distribution.tools.dx_AH_Item_helper;
import ge.dariex.dariex_distribution.tools.dx_AH_Units;
import ge.dariex.dariex_distribution.tools.dx_OnSwipeTouchListener;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_tools;
import ge.dariex.dariex_distribution.tools.dx_vatCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Fragment page of the return operation; every Parent() call assumes the host activity is
 * O_RETURN_SOLD.
 */
public class O_RETURN_SOLD_p2_Items extends Fragment {
	
	/**
	 * Its click only acts while the parent's RecalculateItemsFlag is true, and the button hides
	 * itself after a recalculation run.
	 */
	public ImageButton btn_recalcVAT;
	ImageButton btn_add;
	/**
	 * Built once on the first long-press, anchored to the row view pressed then, and reused for
	 * later long-presses.
	 */
	IconizedMenu _popup;

	public ListView itemsListView;
	RelativeLayout layout_list;
	act_UnitAdapter UnitAdapter;
	
	public TextView txtSumUnpaid_OperItem;
	public TextView txtSum_OperItem;
	
	AutoCompleteTextView txtQty;
	TextView lblquantityOperDialog;
	AutoCompleteTextView txtUnit;
	TextView txtUnitPrice;
	AutoCompleteTextView txtItemCode;
	act_ItemAdapter ItemCodeAdapter;
	AutoCompleteTextView txtItemName;
	act_ItemAdapter ItemNameAdapter;
	TextView txtDiscount;
	LinearLayout ll_DiscountOperDialog;
	CheckBox chk_unpaid_OperDialog;
	CheckBox chk_show_only_items_with_balances_sale;
	
	LinearLayout layoutItemBalance;
	TextView txtItemBalance;
	/**
	 * Context of the item dialog's builder, kept so the balance popup can be shown inside the
	 * dialog's window.
	 */
	Context alert_context;
	
	String[] QtyArray;

	RelativeLayout rl_ItemcodeOperDialog_image;
	ImageView ItemImage;
	
	LinearLayout ItemGroup_sale; 
	public dx_AH_ItemGroups AH_ItemGroups;
	
	public Spinner txtItemGroups;
	/**
	 * Group chosen in the dialog's spinner; GetItems filters on it only when ItemGroupsAll is
	 * false.
	 */
	public long ID_ItemGroups;
	/**
	 * True when the selected group is at level 0, which GetItems treats as "no group filter".
	 */
	public boolean ItemGroupsAll = true;
		
	Button ok;
	Button cancel;
	
	/**
	 * Item catalogue in Name order as read by GetItems; null means it must be reloaded on the next
	 * GetItems call.
	 */
	ArrayList<ItemObj> ItemsArrayList;
	/**
	 * Shallow copy of ItemsArrayList (same ItemObj instances) re-sorted by Code for the code
	 * autocomplete.
	 */
	ArrayList<ItemObj> Items_CodesArrayList;
	/**
	 * Units the currently selected item can be sold in, filled by GetItemUnits.
	 */
	ArrayList<UnitObj> UnitsArrayList;
	
	Activity mActivity; 

	/**
	 * Code of the last item resolved in the dialog, so losing focus on an unchanged code field
	 * does not look the item up again.
	 */
	public String PrevCode = "";
	/**
	 * Working copy of the line being entered. It is added to the list or copied into it on OK,
	 * nulled when the dialog closes, and replaced after each added line.
	 */
	Oper_ItemObj _Oper_ItemObj;
	
	/**
	 * Number of lines added during the current add dialog; it feeds the toast count and tells the
	 * OK long-press whether the click succeeded.
	 */
	int NewItemCounter;
	
	/**
	 * WHERE clause built by GetItems; it is also passed to the item selection activity so that
	 * list matches the dialog's filter.
	 */
	public String SQLCommandFilter;
	
	/**
	 * Set when the dialog is shown and cleared by its dismiss listener; ItemInfoActivity refuses
	 * to open a second dialog while it is true.
	 */
	boolean item_dialog_is_shown;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because the dialog and listener code use it long after onCreateView
		// returns.
		mActivity = getActivity();
		
		View rootView = inflater.inflate(R.layout.o_return_sold_p2_items, container, false);
		
		itemsListView = (ListView) rootView.findViewById(R.id.lvList_OperItem_return_sold);		
		btn_add = (ImageButton) rootView.findViewById(R.id.btn_add_OperItem_return_sold);
		txtSum_OperItem = (TextView) rootView.findViewById(R.id.txtSum_OperItem_return_sold);
		txtSumUnpaid_OperItem = (TextView) rootView.findViewById(R.id.txtSumUnpaid_OperItem_return_sold);
		btn_recalcVAT = (ImageButton) rootView.findViewById(R.id.btn_recalcVAT_OperItem_return_sold);
		layout_list = (RelativeLayout) rootView.findViewById(R.id.return_sold_OperItem_layout_list);
		
		// The parent's line list is emptied every time this view is created, and the adapter is
		// bound to that same list instance, so later add/remove calls only need invalidateViews to
		// show.
		Parent().bo_ReturnSold.ItemsArrayList.clear();
		itemsListView.setAdapter(new O_Return_Sold_Adapter(mActivity, R.layout.t_oper_item, Parent().bo_ReturnSold.ItemsArrayList));

		// Lets the host know this page exists; a host of another type is silently ignored here.
		try {
			((O_RETURN_SOLD) mActivity).onFragmentCreated(this);
		}		 
		catch (ClassCastException e) { }
				
		btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_item();				
			}
		});

		// Reprices every line, rebuilds totals and clears the flag, so a second tap does nothing
		// until the parent sets the flag again.
		btn_recalcVAT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Parent().RecalculateItemsFlag == true) {
					RecalculateItems();
					CalcSum();
					Parent().RecalculateItemsFlag = false;
					btn_recalcVAT.setVisibility(View.GONE);
				}
			}
		});

		// Tapping the list's surrounding layout also opens the add dialog.
		layout_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_item();
			}
		});
		
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
				// The row position is passed as the index into bo_ReturnSold.ItemsArrayList, which
				// the adapter shows in the same order.
				int index = position;
				edit_item(index);	
		    }
		});

		itemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured as final so the menu listener below edits or deletes the row that was
				// long-pressed.
				final int index = position;
				if (_popup == null) {
					_popup = new IconizedMenu(mActivity, view);
					_popup.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());
				}
								
				// The listener is replaced on every long-press so it always refers to the latest
				// row index.
				_popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
					                         
					public boolean onMenuItemClick(MenuItem item) {
						 
						switch (item.getItemId()) {
						case R.id.add_pmAddEditDelte: {
								add_item();							
								break;
						}	
						case R.id.edit_pmAddEditDelte: {
								edit_item(index);	
								break;
						}							
						case R.id.delete_pmAddEditDelte:
								delete_item(index);	
								break;
						}

						return false;						
					}
				});
				_popup.show();
								
		      	// Returning true consumes the long-press so the row's normal click (edit) does not
		      	// also fire.
		      	return true;
		    }		
		});

		return rootView;
	}
	
    /**
     * Receives the item picked in the T_ITEMS selection activity started with request code 100.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		long _id;
		ItemObj Item;

		switch (requestCode) {
	    case (100): {
			if (resultCode == Activity.RESULT_OK) {
		    	// The ID arrives as a string extra and is parsed to a long; the item is then
		    	// looked up in the dialog's current catalogue list.
		    	_id = Long.valueOf(data.getStringExtra("ID"));			    	
		    	Item = GetItem(Long.valueOf(_id));
		    	// An ID not present in ItemsArrayList (for example, filtered out by group) leaves
		    	// the dialog unchanged.
		    	if (Item != null) {
		    		PrevCode = Item.Code;
					// Uses the adapters of the dialog that is still open, since the selection
					// activity was started from it.
					SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
					dx_tools.setFocus(txtQty, true); 
		    	}
			} 
			break;
	    }
      } 
    }  

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    /**
     * Casts the host activity on every call; a host of another type throws ClassCastException
     * here.
     */
    private O_RETURN_SOLD Parent() {
        android.support.v4.app.FragmentActivity Parent = getActivity();
        return (O_RETURN_SOLD) Parent;
    }
	
	private void add_item() {	
		// A customer must be chosen first; either of the two customer ids being non-zero is
		// enough.
		if ((Parent().bo_ReturnSold.id_Customer == 0) && (Parent().bo_ReturnSold.id_DX_Customer == 0)) {
			AlertDialogs.MessageAlert(mActivity, R.string.Warning_UnableToPerform_SelectOrganization);
			return;
		}		
		
		// VAT cannot be calculated without the customer's VAT type, so adding is blocked when it
		// is 0.
		if (Parent().bo_ReturnSold.id_VATTypesCustomer == 0) {
			AlertDialogs.MessageAlert(mActivity, R.string.organizationVatTypeNotDefined);
			return;
		}			
		
		// Action 1 adds a line; the index argument is ignored for adding.
		ItemInfoActivity(1, 0);
	}
	
	/**
	 * Action 2 edits the line at this position of the parent's list.
	 */
	private void edit_item(int index) {
		ItemInfoActivity(2, index);
	}

	/**
	 * Removes by position, redraws the list and recomputes totals so the labels match the list.
	 */
	private void delete_item(int index) {		
    	Parent().bo_ReturnSold.ItemsArrayList.remove(index);
		itemsListView.invalidateViews();
		CalcSum();
	    dxToast.show(mActivity, R.string.record_is_deleted, Toast.LENGTH_SHORT);	
	}

	/**
	 * Linear search for an exact, case-sensitive Code match in the loaded catalogue; the first
	 * match wins and null means not found. GetItems must have run so ItemsArrayList is not null.
	 */
	private ItemObj GetItem(String ItemCode) {		
		ItemObj Item = null;
		for (ItemObj o : ItemsArrayList) {
			if (o.Code.equals(ItemCode)) {
				Item = o;
				break;
			}
		}
		return Item;		
	}
	
	/**
	 * Same search keyed on the local _id instead of the code, used when the code text has not
	 * changed from the stored line.
	 */
	private ItemObj GetItem(Long ID) {		
		ItemObj Item = null;
		for (ItemObj o : ItemsArrayList) {
			if (o._id == ID) {
				Item = o;
				break;
			}		
		}
		return Item;		
	}
	
	/**
	 * Builds and shows the add/edit dialog and wires all its handlers; every widget field is
	 * reassigned here, so the handlers always act on the newest dialog.
	 */
	private void ItemInfoActivity(final int Action, final int index) {	//1 - ინსერთი, 2 - აფდეითი							

		// Prevents a second dialog from overwriting the shared widget fields and _Oper_ItemObj
		// while one is open.
		if (item_dialog_is_shown) return;
		
		LayoutInflater li = LayoutInflater.from(mActivity);
		View promptsView = li.inflate(R.layout.t_oper_itemcode_qty_dialog, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);			
		alert.setView(promptsView);
				
		alert_context = alert.getContext();
		
		
		chk_show_only_items_with_balances_sale = (CheckBox) promptsView.findViewById(R.id.chk_show_only_items_with_balances_sale);
		// Restores the user's last "only items with balances" choice; GetItems reads this checkbox
		// when building its filter, so it must be set before GetItems runs.
		chk_show_only_items_with_balances_sale.setChecked(Boolean.valueOf(dx_tools.GetSettings(getActivity(), "Operations", "return_sold.show_only_items_with_balances", "false")));		
		
		txtItemCode = (AutoCompleteTextView) promptsView.findViewById(R.id.txtItemcodeOperDialog);	 
		txtItemName = (AutoCompleteTextView) promptsView.findViewById(R.id.txtItemNameOperDialog);
		txtQty = (AutoCompleteTextView) promptsView.findViewById(R.id.txtQuantityOperDialog);
		lblquantityOperDialog = (TextView) promptsView.findViewById(R.id.lblquantityOperDialog);				 
		txtUnit = (AutoCompleteTextView) promptsView.findViewById(R.id.txtUnitOperDialog);		
		txtUnitPrice = (TextView) promptsView.findViewById(R.id.txtUnitPriceOperDialog);		
		txtDiscount = (TextView) promptsView.findViewById(R.id.txtDiscountOperDialog);
		ll_DiscountOperDialog = (LinearLayout) promptsView.findViewById(R.id.ll_DiscountOperDialog);	
		chk_unpaid_OperDialog = (CheckBox) promptsView.findViewById(R.id.chk_unpaid_OperDialog);
		// The unpaid checkbox is always shown on this page; its state decides which total a line
		// counts towards in CalcSum.
		chk_unpaid_OperDialog.setVisibility(View.VISIBLE);
		txtItemGroups = (Spinner) promptsView.findViewById(R.id.txtItemGroup_sale);
		ItemGroup_sale = (LinearLayout) promptsView.findViewById(R.id.layoutItemGroup_sale);
		rl_ItemcodeOperDialog_image = (RelativeLayout) promptsView.findViewById(R.id.rl_ItemcodeOperDialog_image);
		ItemImage = (ImageView) promptsView.findViewById(R.id.Image_ItemcodeOperDialog_image);
		
    	// The group spinner is hidden unless the ReturnSold.ShowItemGroupsInSelectItem setting is
    	// "true".
    	if (!Boolean.valueOf(dx_tools.GetSettings(mActivity, "Operations", "ReturnSold.ShowItemGroupsInSelectItem", "false"))) {
    		ItemGroup_sale.setVisibility(View.GONE);
    	}

    	// The group helper gets the balance-filter state so its group list can match the item
    	// filter.
    	AH_ItemGroups = new dx_AH_ItemGroups(mActivity, chk_show_only_items_with_balances_sale.isChecked());
		txtItemGroups.setAdapter(AH_ItemGroups.ItemGroups_Apapter);		
		
		layoutItemBalance = (LinearLayout) promptsView.findViewById(R.id.item_dialog_layoutItemBalance);
		txtItemBalance = (TextView) promptsView.findViewById(R.id.item_dialog_txtItemBalance);
		layoutItemBalance.setVisibility(View.VISIBLE);
		
		ImageButton btnItemSelect = (ImageButton) promptsView.findViewById(R.id.btnItemcodeOperDialog);
		ImageButton btnDropdownCode = (ImageButton) promptsView.findViewById(R.id.btnSearchItemCodeOperDialog);
		ImageButton btnDropdownName = (ImageButton) promptsView.findViewById(R.id.btnSearchItemNameOperDialog);
		ImageButton btnDropdownUnit = (ImageButton) promptsView.findViewById(R.id.btnSearchOperUnit);
		ImageButton btn_plus;
		ImageButton btn_minus;
		
		ImageButton button = (ImageButton) promptsView.findViewById(R.id.btnSearchOperQty);
		
		TextView lblItemcodeOperDialog = (TextView) promptsView.findViewById(R.id.lblItemcodeOperDialog);
		
		// Loads the catalogue only if ItemsArrayList is null, so later dialogs reuse the list
		// loaded earlier.
		GetItems();
				
		// With the disable_discount_sale permission the price field is read-only and the looked-up
		// price is used as is.
		if (dx_current.permissions.disable_discount_sale) {
			txtUnitPrice.setEnabled(false);
		} else {
			txtUnitPrice.setEnabled(true);
		}

		// Discount entry is not used for returns, so both its field and its row are hidden.
		txtDiscount.setVisibility(View.GONE);
		ll_DiscountOperDialog.setVisibility(View.GONE);
				
    	// When the parent says codes are numeric only, the code field brings up a numeric
    	// keyboard.
    	if (Parent().itemCodeContainsOnlyNimbers)
    		txtItemCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);		

		// A fresh working object; in edit mode it receives a copy, so the list line is untouched
		// until OK succeeds.
		_Oper_ItemObj = new Oper_ItemObj();
		
		switch (Action) {
			case 1:
				NewItemCounter = 0;
				alert.setTitle(R.string.add);
				
				PrevCode = "";

				// A new line starts at quantity 1 and counted as paid.
				txtQty.setText("1");
				chk_unpaid_OperDialog.setChecked(false);
				break;
	
			case 2:
				// Copies the chosen line so that Close discards any edits made in the dialog.
				_Oper_ItemObj.Copy(Parent().bo_ReturnSold.ItemsArrayList.get(index));

				// Matches PrevCode to the loaded code so leaving the code field without changes
				// does not reselect the item and reset its price.
				PrevCode = _Oper_ItemObj.Code;
				
				txtItemCode.setText(_Oper_ItemObj.Code);
				txtItemName.setText(_Oper_ItemObj.Name);
				txtQty.setText(dx_tools.getUnFormattedQtyStr(_Oper_ItemObj.Quantity));
				chk_unpaid_OperDialog.setChecked(_Oper_ItemObj.Unpaid);
				txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
				txtUnit.setText(_Oper_ItemObj.Unit);
								
				// Focus goes to quantity with all text selected, so typing replaces the old
				// quantity.
				dx_tools.setFocus(txtQty);
				txtQty.setSelection(0, txtQty.length());
								
				getBalance();

				// The image row is shown only when an image exists for the item's DX id.
				if (dx_tools.GetImage(getActivity(), "Items", _Oper_ItemObj._id_ItemsDX, ItemImage))
					rl_ItemcodeOperDialog_image.setVisibility(View.VISIBLE);
				
				break;
	
			case 3:
				break;
		}
		 
		
		// The code autocomplete uses the code-sorted list and the name autocomplete uses the
		// name-sorted list; both hold the same ItemObj instances.
		ItemCodeAdapter = new act_ItemAdapter(mActivity, R.layout.t_items_item, Items_CodesArrayList, false);
		ItemNameAdapter = new act_ItemAdapter(mActivity, R.layout.t_items_item, ItemsArrayList, true);
		UnitAdapter = new act_UnitAdapter(mActivity, R.layout.act_unit, UnitsArrayList, true);
		
		// Suggestions start after 2 typed characters for code, 3 for name and 1 for unit.
		txtItemCode.setThreshold(2);
		txtItemCode.setAdapter(ItemCodeAdapter);
						
		txtItemName.setThreshold(3);
		txtItemName.setAdapter(ItemNameAdapter);		

		txtUnit.setThreshold(1);
		txtUnit.setAdapter(UnitAdapter);			

		btn_plus = (ImageButton) promptsView.findViewById(R.id.btnqty_plusOperDialog);
		btn_minus= (ImageButton) promptsView.findViewById(R.id.btnqty_minusOperDialog);		
		
		// The dialog can only be closed by its buttons; a back press or outside touch does
		// nothing.
		alert.setCancelable(false);
		
		// Placeholder listeners only make the buttons exist. The real handlers are set on the
		// buttons after show(), so the dialog does not close automatically when validation fails.
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) { }
		});
		
		alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) { }
		});

		final AlertDialog dialog;
		dialog = alert.create();
		
		// Resizes the dialog for the keyboard and keeps the keyboard hidden when the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		dialog.show();		
		
		item_dialog_is_shown = true;
		
		// getButton only returns the buttons after show(), which is why this wiring comes after
		// dialog.show().
		ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		ok.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_accept_green), null, null, null);
		ok.setTypeface(null, Typeface.BOLD);
		
		cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);				
		cancel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);				
		// Close refreshes the list and totals, because lines added in add mode are already in the
		// list, and then drops the working object.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
            	itemsListView.invalidateViews();
				CalcSum();	
				_Oper_ItemObj = null;
				dialog.dismiss();
			}
		});
		
		// Runs however the dialog closes, so the guard flag is always released.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface arg0) {
				item_dialog_is_shown = false;
			}
		});
		
		// Long press on OK runs the normal OK and then closes the dialog, but only when a line was
		// actually added. In add mode this adds one last line and exits.
		ok.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				// In edit mode a successful OK already dismisses the dialog and does not change
				// the counter, so the extra close only happens in add mode.
				int counterBefore = NewItemCounter;
				ok.performClick();
				if (NewItemCounter != counterBefore)
					cancel.performClick();
				
				return false;
			}
		});
		
		// Validates quantity and item, resolves the item, prices the line, runs VAT/excise, then
		// either appends it (add) or writes it back (edit).
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean QtyOK = false;
				Boolean ItemCodeOK = false;
				ItemObj Item = null;
												
				String Qty = txtQty.getText().toString();
								
				String ItemCode = txtItemCode.getText().toString();
				Boolean Unpaid = chk_unpaid_OperDialog.isChecked();
		
				Boolean QtyInvalid;
				try {
					// A blank, non-numeric or zero quantity is rejected; for example "0.0" parses
					// to 0 and "abc" throws, and both mark the field. Negative numbers pass this
					// check.
					QtyInvalid = Qty.trim().equals("") || Double.valueOf(Qty) == 0;
				} catch (NumberFormatException e) {
					QtyInvalid = true;
				}
				if (QtyInvalid) {
					dx_tools.setError(txtQty, getResources().getString(R.string.required));
				} else {
					QtyOK = true;
				}
				
				if (ItemCode.trim().equals("")) {
					dx_tools.setError(txtItemCode, getResources().getString(R.string.required));
				} else {					
		    		
					// The working object already has a code once an item is selected or a line is
					// being edited. If the typed code differs, the item is looked up by the new
					// text; otherwise it is looked up by the stored _id_Items.
					if (_Oper_ItemObj.Code != null) { 
						if ((!_Oper_ItemObj.Code.equals(txtItemCode.getText().toString()))) {
							Item = GetItem(txtItemCode.getText().toString());
						} else {
							Item = GetItem(Long.valueOf(_Oper_ItemObj._id_Items));							
						}
						
					} else
		    			Item = GetItem(ItemCode.trim());
					
		    		// Both lookups return null when the item is not in the current (possibly
		    		// filtered) catalogue.
		    		if (Item == null) { 
		    			dx_tools.setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
		    		} else {
						// SelectItem runs only for a different item, because it reprices the line
						// and would overwrite a price or unit the user has just changed.
						if (Item._id != _Oper_ItemObj._id_Items)
							SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
		    		
		    			ItemCodeOK = true;
		    		}
				}		    		
					
				// CHECK ALL REQUIRED FIELDS ARE FILLED
				if (ItemCodeOK && QtyOK) {
					
					Double dQty = Double.valueOf(Qty);
					// The price is read back from the text field, so a manually edited price
					// replaces the looked-up one.
					Double dUnitPrice  = Double.valueOf(txtUnitPrice.getText().toString());
					
					_Oper_ItemObj.Unit_Price = dUnitPrice ;								
					// For example, quantity 3 at 2.50 gives 7.50; it is not rounded here, unlike
					// in RecalculateItems.
					Double dLineToTal = (dQty * _Oper_ItemObj.Unit_Price);
					
					_Oper_ItemObj.Unpaid = Unpaid;

					_Oper_ItemObj.Quantity = dQty;
					_Oper_ItemObj.Line_Total = dLineToTal;					
					
			        // VAT and excise are derived from quantity, taking the tax-invoice checkbox
			        // into account. On failure the error is shown on the code field and nothing is
			        // saved.
			        if (!Parent().bo_ReturnSold.calcVAT_Excise(mActivity, _Oper_ItemObj, Parent().chk_hastaxinvoice.isChecked(),  dx_vatCalculator.CalculationTypeEnum.FromQuantity)) { 
						dx_tools.setError(txtItemCode, getResources().getString(R.string.vatTypeCalculationError));
					} else {
						
						Oper_ItemObj c_Oper_ItemObj;
						
						switch (Action) {
							case 1:
								// The working object itself goes into the list, which is why a new
								// one is created after adding.
								Parent().bo_ReturnSold.ItemsArrayList.add(_Oper_ItemObj);
								break;
							
							case 2:
								// Copying into the existing element keeps the object the adapter
								// already references.
								c_Oper_ItemObj = Parent().bo_ReturnSold.ItemsArrayList.get(index);
								c_Oper_ItemObj.Copy(_Oper_ItemObj);
								break;
						}						    
						
						switch (Action) {
							case 1:
								// Lines added in this dialog are counted, and the count is shown
								// in the toast, e.g. "(3)" after the third line.
								NewItemCounter = NewItemCounter + 1;
								
						        dxToast.show(mActivity, getResources().getString(R.string.record_added), String.format("(%1$s)", Integer.toString(NewItemCounter)), Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
						        
						        // Add mode keeps the dialog open and clears the fields for the
						        // next line; PrevCode is reset so the next code is always
						        // resolved.
						        txtItemCode.setText("");
								txtItemName.setText("");
								txtUnit.setText("");
								txtUnitPrice.setText("");
								txtItemBalance.setText("");
								txtItemBalance.setVisibility(View.GONE);
								PrevCode = "";
								CalcSum();
									
								ClearImage();
								
								dx_tools.setFocus(txtItemCode);
								
								_Oper_ItemObj = new Oper_ItemObj();
								// The adapter is detached before setting text so the text change
								// does not open a suggestion list.
								txtQty.setAdapter(null);
								txtQty.setText("1");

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
			}  
		});
		
		// Tapping the code label resolves the typed code on demand and then shows the item's
		// available balance from the main services.
		lblItemcodeOperDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ItemObj Item;
				
				String ItemCode = txtItemCode.getText().toString();
				txtItemCode.setError(null);				
				
	    		// Resolves only when no item is selected yet or some code is typed; an empty field
	    		// on an edited line keeps its item.
	    		if (_Oper_ItemObj._id_Items == 0 || !ItemCode.equals("")) {
	    			Item = GetItem(ItemCode);
			    		
	    			if (Item == null) { 
	    				dx_tools.setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
	    			} else {
			    			
	    				SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
						dx_tools.setFocus(txtQty, true);
	    			}
	    		}		   

		    	if (_Oper_ItemObj._id_Items != 0) {		    		
					try {
						dx_main_services main_services = new dx_main_services(mActivity.getBaseContext());
						// Balance is requested by the item's DX id for the current location; only
						// Available_quantity_for_customer_quote is shown.
						dx_main_services.ItemBalance_RETURN itemBalance = main_services.GetItemBalance(mActivity, _Oper_ItemObj._id_ItemsDX,  dx_current.ID_Locations, null, false);
						if (itemBalance != null) {
							double Balance = itemBalance.Available_quantity_for_customer_quote;
							
							String msg = String.format("%1$s:", mActivity.getResources().getString(R.string.available_balance)); 
							
							dxToast.show(mActivity, msg, String.valueOf(Balance), Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						AlertDialogs.MessageError(mActivity, String.valueOf(e.getMessage()));
					}			
		    	}
			}  
		});
		
		// Long-pressing the balance row shows this customer's sold, returned and remaining
		// quantities of the item, with the item's unit, from the organization item card query.
		layoutItemBalance.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				double sold_quantity = 0d;
				double return_sold_quantity = 0d;
				double remained_quantity = 0d;
				
				String Unit = (String) dx_tools.getValue(getActivity(), "v_Items", "Unit", String.format(" _id = %1$s", _Oper_ItemObj._id_Items), String.class);

				SQLite_Tools db = new SQLite_Tools(getActivity());
				db.open();
		    	// The query is a string resource filled with the item id, customer id and customer
		    	// address id of the document.
		    	String SQLCommand = String.format(getActivity().getResources().getString(R.string.sql_GetOrganizationItemCard, _Oper_ItemObj._id_Items, Parent().bo_ReturnSold.id_Customer, Parent().bo_ReturnSold.id_CustomerAddress));
		    	Cursor c = db.db().rawQuery(SQLCommand, null);				
				if (c != null) {
					// With no matching row, all three quantities stay 0.
					if (c.moveToFirst()) {
						sold_quantity = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Sold_quantity")), 0);
						return_sold_quantity = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Return_sold_quantity")), 0);
						remained_quantity = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Remained_quantity")), 0);
					}
					c.close();
				}
				
				db.close();
				
				// Anchored in the dialog's context so the popup appears over the dialog.
				QuickAction quickAction = new QuickAction(alert_context, 1);
				
				ActionItem soldItem = new ActionItem(1, getActivity().getResources().getString(R.string.sold_quantity) + "..." + " " + dx_tools.getFormatedAmountStr(sold_quantity) + " " + Unit );
				quickAction.addActionItem(soldItem);
				
				ActionItem returnItem = new ActionItem(2, getActivity().getResources().getString(R.string.return_sold_quantity) + "..." + " " + dx_tools.getFormatedAmountStr(return_sold_quantity) + " " + Unit );
				quickAction.addActionItem(returnItem);
				
				ActionItem remainedItem = new ActionItem(3, getActivity().getResources().getString(R.string.remained_quantity) + "..." + " " + dx_tools.getFormatedAmountStr(remained_quantity) + " " + Unit );
				quickAction.addActionItem(remainedItem);
				
				quickAction.show(txtItemBalance);
				
				return false;
			}
		});	

		chk_show_only_items_with_balances_sale.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
					dxToast.show(mActivity, getActivity().getResources().getString(R.string.show_only_items_groups_with_balances));
					return false;
			}
		});	

		// Saves the choice and rebuilds the group list; the item lists are only rebuilt when the
		// group spinner reports a selection, which clears the cached lists.
		chk_show_only_items_with_balances_sale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dx_tools.SetSettings(getActivity(), "Operations", "return_sold.show_only_items_with_balances", String.valueOf(isChecked));
				
				AH_ItemGroups.show_only_items_with_balances_sale = chk_show_only_items_with_balances_sale.isChecked();
				AH_ItemGroups.refresh();
			}
		});
		
		// Swiping the quantity label left or right acts as the minus or plus button.
		lblquantityOperDialog.setOnTouchListener(new dx_OnSwipeTouchListener(mActivity) {
			public void onSwipeLeft() {
				btn_minus.performClick();
			}
			public void onSwipeRight() {
				btn_plus.performClick();
			}
		});
		
		// An empty field counts as 0, so plus gives 1; text that does not parse is ignored.
		btn_plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				txtQty.setError(null);

				try {													
					
			        String sQty = txtQty.getText().toString();
			        if (sQty.toString().equals("")) sQty = "0";
			        
			        Double Qty = Double.valueOf(sQty);
			        Qty++;
					
			        txtQty.setAdapter(null);
			        txtQty.setText(dx_tools.getUnFormattedQtyStr(Qty));
					txtQty.setSelection(0, txtQty.length());
				} catch (NumberFormatException e) {
		    	}
			}
		});
		
		// Decrements only while the value is above 1: 3 becomes 2, 1 stays 1, and 1.5 becomes 0.5.
		btn_minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtQty.setError(null);

				try {
			        String sQty = txtQty.getText().toString();
			        if (sQty.toString().equals("")) sQty = "0";
			        
			        Double Qty = Double.valueOf(sQty);
					if (Qty > 1) {
				        Qty--;
				        txtQty.setAdapter(null);
						txtQty.setText(dx_tools.getUnFormattedQtyStr(Qty));
	                    txtQty.setSelection(0, txtQty.length());
                  	}
				} catch (NumberFormatException e) {
		    	}
			}
		});
		
		
		// On leaving the code field, a code that differs from PrevCode is resolved; PrevCode is
		// updated even when the code was not found, so the same error is not raised again on the
		// next focus loss.
		txtItemCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					txtItemCode.setError(null);
					
		    		String ItemCode = txtItemCode.getText().toString();
		    		if (!ItemCode.equals(PrevCode)) {
		    			ItemObj Item = GetItem(ItemCode);
		    			
			    		if (Item == null) { 
			    			dx_tools.setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
			    		} else {
			    			
			    			SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
							dx_tools.setFocus(txtQty, true);
			    		}
			    		
						PrevCode = txtItemCode.getText().toString();
		    		}
				}				
			}
	    });
		
		
		
		// Picking a code suggestion selects that item directly and moves focus to quantity.
		txtItemCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
				  txtItemCode.setError(null);				  
				  
				  ItemObj Item = (ItemObj) parent.getItemAtPosition(pos);	
				  if (Item != null) {
					PrevCode = Item.Code;
					
					SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
					dx_tools.setFocus(txtQty, true); 
				  } else {
					  dx_tools.setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
				  }
			  }
		 });

		// Name suggestions follow the same path as code suggestions, including marking errors on
		// the code field.
		txtItemName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
				  txtItemCode.setError(null);				  
				  
				  ItemObj Item = (ItemObj) parent.getItemAtPosition(pos);	
				  if (Item != null) {
					PrevCode = Item.Code;
					
					SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
					dx_tools.setFocus(txtQty, true); 
				  } else {
					  dx_tools.setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
				  }
			  }
		 });

		// Choosing a unit reprices the line for that unit, because getItemPrice divides by the
		// item's unit relationship.
		txtUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
					
				  UnitObj Unit = (UnitObj) parent.getItemAtPosition(pos);	
				  if (Unit != null) {
					  _Oper_ItemObj._ID_Unit = Unit.ID;
					  _Oper_ItemObj.Unit = Unit.Unit;
					  
					  getPrices();
						  
					  // The adapter is detached while the text is set and reattached afterwards,
					  // so the new text does not trigger a suggestion list.
					  txtUnit.setAdapter(null);
					  txtUnit.setText(Unit.Unit);
					  txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
					  
					  dx_tools.setFocus(txtQty, true);
					  
					  txtUnit.setAdapter(UnitAdapter);
			  	}
			  }
		 });
		

		
		// Gives the code adapter the document's current lines and restores its full code-sorted
		// data before showing the dropdown.
		btnDropdownCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	ItemCodeAdapter._ItemsArrayList = Parent().bo_ReturnSold.ItemsArrayList;

		    	if (!txtItemCode.getText().toString().equals("")) {
	    	        ItemCodeAdapter.setData(Items_CodesArrayList);
	    	        ItemCodeAdapter.notifyDataSetChanged();
		    	}
				
				
				// Focuses the field if needed, otherwise selects its text, so typing replaces the
				// current code.
				if (!txtItemCode.hasFocus()) {
					dx_tools.setFocus(txtItemCode, true);
				} else 
					dx_tools.selectAll(txtItemCode);
				

				txtItemCode.showDropDown();
			}  
		});

		btnDropdownName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// Same as the code dropdown, but for the name-sorted list.
		    	ItemNameAdapter._ItemsArrayList = Parent().bo_ReturnSold.ItemsArrayList;

		    	if (!txtItemName.getText().toString().equals("")) {
	    	        ItemNameAdapter.setData(ItemsArrayList);
	    	        ItemNameAdapter.notifyDataSetChanged();
		    	}
				
				
				if (!txtItemName.hasFocus()) {
					dx_tools.setFocus(txtItemName, true);
				} else
					dx_tools.selectAll(txtItemName);
				

				txtItemName.showDropDown();
			}  
		});

		// Shows all units of the selected item; the list is empty until an item has been selected.
		btnDropdownUnit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	if (!txtUnit.getText().toString().equals("")) {
	    	        UnitAdapter.setData(UnitsArrayList);
	    	        UnitAdapter.notifyDataSetChanged();
		    	}
								
				if (!txtUnit.hasFocus()) {
					dx_tools.setFocus(txtUnit, true);
				} else 
					dx_tools.selectAll(txtUnit);				

				txtUnit.showDropDown();
			}  
		});

		// The selected row's tag holds the group id. The cached lists are nulled so GetItems
		// reloads with the new filter, and a level-0 group means no group filter.
		txtItemGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				View textView = view.findViewById(R.id.act_item_group_name);
				
				ItemsArrayList = null;
				Items_CodesArrayList = null;
				
				ID_ItemGroups = Long.valueOf(textView.getTag().toString());
				
		    	ItemGroupsAll = (AH_ItemGroups.GetLevel(ID_ItemGroups) == 0); 
		    	
		    	// Reloads the catalogue and pushes both lists into the existing adapters, so open
		    	// autocompletes use the new data.
		    	GetItems();
		    	
		    	ItemCodeAdapter.setData(Items_CodesArrayList);
		        ItemCodeAdapter.notifyDataSetChanged();
		        
		        ItemNameAdapter.setData(ItemsArrayList);		
		        ItemNameAdapter.notifyDataSetChanged();
			}

			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// Opens the item list activity in selection mode with the same filter and balance option
		// as the dialog. The document's lines are passed through the global dx_current field, and
		// the result comes back with request code 100.
		btnItemSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEMS");
				
				intent.putExtra("SELECTION_MODE", true);
				intent.putExtra("Filter", SQLCommandFilter);
				intent.putExtra("show_only_items_with_balances_sale", chk_show_only_items_with_balances_sale.isChecked());				

				dx_current._ItemsArrayList = Parent().bo_ReturnSold.ItemsArrayList;
				intent.putExtra("USE_GLOBAL_ItemsArrayList", true);

				startActivityForResult(intent, 100);
			}  
		});
	
		// Tapping the thumbnail shows the same image larger in a popup.
		ItemImage.setOnClickListener(new View.OnClickListener() {        
		    public void onClick(View v) {		
	    		QuickAction quickAction = new QuickAction(getActivity(), 1);
	    		
	    		ActionItem ai = new ActionItem(1, "");    		
	    		ai.setIcon(ItemImage.getDrawable());
	    		quickAction.addActionItem(ai);
	    		
	    		quickAction.show(v);        		
		    }
		});
	}

	/**
	 * Hides the image row and releases the bitmap so the previous item's picture is not shown.
	 */
	private void ClearImage() {
		rl_ItemcodeOperDialog_image.setVisibility(View.GONE);
		ItemImage.setImageBitmap(null);				
	}
	
	/**
	 * Copies the catalogue item into the working line, prices it, loads its units and refreshes
	 * every dialog field. The adapter parameters shadow the fields and are the ones reattached
	 * afterwards.
	 */
	private void SelectItem(ItemObj Item, act_UnitAdapter UnitAdapter, act_ItemAdapter ItemCodeAdapter, act_ItemAdapter ItemNameAdapter) {
		
		ClearImage();
		
		_Oper_ItemObj._id_Items = Item._id;
		_Oper_ItemObj._id_ItemsDX = Item._id_DX;
		_Oper_ItemObj.Code = Item.Code;
		_Oper_ItemObj.Name = Item.Name;
		_Oper_ItemObj.Unit = Item.Unit;
		_Oper_ItemObj.ID_Unit = Item.ID_Unit;
		// The unpaid flag starts from the item's default and can then be changed with the
		// checkbox.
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

		// Both unit fields get the item's base unit; pricing uses _ID_Unit, while the excise
		// fallback in getPrices uses ID_Unit.
		_Oper_ItemObj._ID_Unit = Item.ID_Unit;
		
		_Oper_ItemObj.Amount_round_grade = Item.Amount_round_grade;
		
		// Must run after the unit and excise fields are set, since the price and excise depend on
		// them.
		getPrices();
		
		_Oper_ItemObj.ID_VATTypes = Item.ID_VATTypes;
		  				
		// Loads the units for the item's DX id, and the unit adapter is then given that list.
		GetItemUnits(_Oper_ItemObj._id_ItemsDX);
		
		UnitAdapter.setData(UnitsArrayList);
		
		// Adapters are detached while the texts are set so no suggestion lists pop up, then
		// reattached.
		txtItemCode.setAdapter(null);
		txtItemName.setAdapter(null);
		txtUnit.setAdapter(null);
		
		txtItemCode.setText(_Oper_ItemObj.Code);				
		txtItemName.setText(_Oper_ItemObj.Name);
		txtUnit.setText(_Oper_ItemObj.Unit);
		txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
		chk_unpaid_OperDialog.setChecked(_Oper_ItemObj.Unpaid);
		
		txtItemCode.setAdapter(ItemCodeAdapter);
		txtItemName.setAdapter(ItemNameAdapter);		
	 	txtUnit.setAdapter(UnitAdapter); 
		
		getBalance();
		
		boolean has_image;
		has_image = dx_tools.GetImage(getActivity(), "Items", _Oper_ItemObj._id_ItemsDX, ItemImage);
		
		if (has_image)
			rl_ItemcodeOperDialog_image.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks the balance helper for the item at the document date, then shows the helper's Balance
	 * and Unit fields under the item.
	 */
	private void getBalance() {		
		dx_AH_Item_helper.ItemBalanceHelper.Get(0, _Oper_ItemObj._id_Items, _Oper_ItemObj._id_ItemsDX, Parent().bo_ReturnSold.Date, mActivity);
		
		txtItemBalance.setVisibility(View.VISIBLE);
		txtItemBalance.setText(String.format("%1$s %2$s", dx_tools.getFormatedQuantityStr(dx_AH_Item_helper.ItemBalanceHelper.Balance), dx_AH_Item_helper.ItemBalanceHelper.Unit));
	}
	
	/**
	 * Sets the unit price from the price list for the current unit. An unset excise unit falls
	 * back to the item's unit. For a foreign customer the excise is taken out of the price: a
	 * price of 10 with excise 1.2 becomes 8.8, and the excise is recorded as 0.
	 */
	public void getPrices() {
		_Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj);		
		_Oper_ItemObj.Unit_Price_Before_Discount = _Oper_ItemObj.Unit_Price;
		
		if (_Oper_ItemObj.id_Units_Excise == 0) _Oper_ItemObj.id_Units_Excise = _Oper_ItemObj.ID_Unit;
		
		if (_Oper_ItemObj.id_Units_Excise != 0) {
			if (Parent().chk_Foreigner.isChecked()) {					
				_Oper_ItemObj.Unit_Price = _Oper_ItemObj.Unit_Price - getItemExcisePrice(_Oper_ItemObj);
				_Oper_ItemObj.Unit_Excise_Price = 0d;						
			} else {
				_Oper_ItemObj.Unit_Excise_Price = getItemExcisePrice(_Oper_ItemObj);		        
			}
		}			
	}

	/**
	 * Looks up the item's price for the document's price type, with null treated as 0, and divides
	 * it by the unit relationship; for example, 24 with a relationship of 2 gives 12.
	 */
	public Double getItemPrice(Oper_ItemObj oItem) {
        
  		createHelpers();   
  		  		
  		String price = dx_tools.IsNull(Double.valueOf(Parent().AH_ItemPrices.Get(oItem._id_Items, oItem._id_ItemsDX, Parent().bo_ReturnSold.id_ItemPriceTypes)), (Integer) 0).toString();
  	    
  		return Double.valueOf(price) / dx_main_services.UNITS_GetRelationship(mActivity, oItem._id_ItemsDX, oItem._ID_Unit);
	}
	
	public Double getItemExcisePrice(Oper_ItemObj oItem) {
		
		createHelpers();
		
		// The excise is taken from the document's VAT helper for the item, its current unit, the
		// excise unit and the item's excise price.
		Double excisePrice = Parent().bo_ReturnSold.VATHelper.GetExcisePrice(mActivity, oItem._id_ItemsDX, oItem._ID_Unit, oItem.id_Units_Excise, oItem.Excise_Price);  
	    
  	    return excisePrice;
	}	
	
	/**
	 * Creates the parent's price and unit helpers on first use; they are kept on the parent and
	 * shared afterwards.
	 */
	private void createHelpers() {
		if (Parent().AH_ItemPrices == null)
			Parent().AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
		
		if (Parent().AH_Units == null)
			Parent().AH_Units = new dx_AH_Units(mActivity);
	}
	
	/**
	 * Reprices every line of the document in place. _Oper_ItemObj is pointed at each line in turn,
	 * so it refers to the last line when the loop ends.
	 */
	public void RecalculateItems(){
		for (Oper_ItemObj obj : Parent().bo_ReturnSold.ItemsArrayList) {
			_Oper_ItemObj = obj;
			
			_Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj);		
			_Oper_ItemObj.Unit_Price_Before_Discount = _Oper_ItemObj.Unit_Price;
			
			// Unlike getPrices, there is no fallback to the item unit here, so a line with excise
			// unit 0 keeps its excise value unchanged.
			if (_Oper_ItemObj.id_Units_Excise != 0) {
				if (Parent().chk_Foreigner.isChecked()) {					
					_Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj) - getItemExcisePrice(_Oper_ItemObj);
					_Oper_ItemObj.Unit_Excise_Price = 0d;						
				} else {
					_Oper_ItemObj.Unit_Excise_Price = getItemExcisePrice(_Oper_ItemObj);		        
				}
			}					
					
			// Here the line total is rounded, unlike on OK; for example, 3 × 0.333 gives 0.999
			// before rounding.
			_Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity * _Oper_ItemObj.Unit_Price);
			
			// VAT here is recalculated from the customer rather than from quantity. A failing line
			// shows an error, but the loop still goes on with the other lines.
			if (!Parent().bo_ReturnSold.calcVAT_Excise(mActivity, _Oper_ItemObj, Parent().chk_hastaxinvoice.isChecked(), dx_vatCalculator.CalculationTypeEnum.FromCustomer)) { 
				AlertDialogs.MessageError(mActivity, R.string.vatTypeCalculationError);
			}						
		}
				
		CalcSum();			    			    				    			
		
	}
	
	/**
	 * Loads the catalogue only when ItemsArrayList is null. The filter combines group and balance,
	 * e.g. group 5 with the balance option gives " WHERE [_id_ItemGroups] = 5 AND Quantity != 0".
	 */
	private void GetItems() {
		
		if (ItemsArrayList == null) {
            ItemsArrayList = new ArrayList<ItemObj>();
            Items_CodesArrayList = new ArrayList<ItemObj>();
            
			SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
	    	_SQLite_Tools.open();
	    	
	    	SQLCommandFilter = "";
	    	
	    	if (!ItemGroupsAll) {
	    		SQLCommandFilter = String.format(" WHERE [_id_ItemGroups] = %1$s", ID_ItemGroups);
	    	}
	    	
	    	if (chk_show_only_items_with_balances_sale.isChecked()) {
	    		SQLCommandFilter = SQLCommandFilter == "" ? "WHERE Quantity != 0" : SQLCommandFilter.concat(" AND Quantity != 0"); 
	    	}
	    	
	    	String SQLCommandSort = " ORDER BY Name";

	    	String SQLCommand = "SELECT [_id],[_id_DX],[Code],[Barcode],[Name],[Unit],[_id_Units],[Unpaid],[Is uploadable in eInvoice],[_id_VATTypes],[Cost flow method],[Excise ID],[Excise price],[_id_Units Excise],[Net weight],[Gross weight],[Volume],[Item kind ID], [Sales price] AS Sales_price, Quantity FROM [v_ItemsEx]"
	    			.concat(SQLCommandFilter).concat(SQLCommandSort);
	    	
	    	Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
	
	    	if (c != null) {
	            if (c.moveToFirst()) {
	    	        do {
	    	        	// Null text columns become "" and null numbers become 0 before ItemObj is
	    	        	// built, so Code is never null when it is compared or sorted.
	    	        	ItemsArrayList.add(new ItemObj(c.getLong(dx_tools.getColumnIndex(c, "_id")),
	        							  c.getLong(dx_tools.getColumnIndex(c, "_id_DX")),
	        							  dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Code")), "").toString(), 
	    	        					  dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Barcode")), "").toString(), 
	    	        					  dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")), "").toString(),
	    	        					  dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Unit")), "").toString(),    	        					  
	    	        					  Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_Units")), (int) 0).toString()), 
	    	        					  Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Unpaid")), false).toString()),	    	        					  
	    	        					  Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Is uploadable in eInvoice")), false).toString()),	    	        					  
	   	        						  Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_VATTypes")), (int) 0).toString()),
	   	        						  Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "Cost flow method")), (int) 0).toString()),
	   	        						  Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "Excise ID")), (int) 0).toString()),
	   	        						  Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Excise price")), (int) 0).toString()),
	   	        						  Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_Units Excise")), (int) 0).toString()),
	   	        						  Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Net weight")), (int) 0).toString()),
	   	        						  Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Gross weight")), (int) 0).toString()),
	   	        						  Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Volume")), (int) 0).toString()),
	   	        						  Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "Item kind ID")), (int) 0).toString()),
	   	        						  Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Quantity")), (int) 0).toString()),
	   	        						  Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Sales_price")), (int) 0).toString())
	    	        				));
	
	    	        } while (c.moveToNext());
	    	    }
	    	    
	            c.close();
	            
	            // Shallow copy, so both lists share the same ItemObj instances but are in
	            // different orders.
	            Items_CodesArrayList = (ArrayList<ItemObj>) ItemsArrayList.clone();
	            Collections.sort(Items_CodesArrayList, new ItemsComparator());             	            
	    	}
	    	
			_SQLite_Tools.close();
			
			// The unit list is reset only when the catalogue is reloaded; GetItemUnits fills it
			// per item.
			UnitsArrayList = new ArrayList<UnitObj>();
		}	
	}
	
    /**
     * Replaces the unit list with the units related to the given DX item id.
     */
    private void GetItemUnits(long ID_Item) {
    	// GetUnitRelationsShips;
    	
		if (UnitsArrayList == null) UnitsArrayList = new ArrayList<UnitObj>();
		
		// Cleared in place, so the same list object is kept instead of a new one being created.
		UnitsArrayList.clear();					
			
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
    	_SQLite_Tools.open();
    	
		String SQLCommand = String.format("SELECT [ID-Units], [Unit] FROM [v_UnitsRelations] WHERE [ID-Items] = %1$s", ID_Item);
    	Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
    	if (c != null) {
    	        
            int id_Units_index = dx_tools.getColumnIndex(c, "ID-Units");
            int Unit_index = dx_tools.getColumnIndex(c, "Unit");
    		
            if (c.moveToFirst()) {
    	        do {
    	        	UnitsArrayList.add(new UnitObj(Long.valueOf(c.getLong(id_Units_index)), 
    	        			dx_tools.IsNull(c.getString(Unit_index), "").toString()));    		    	        			    		    	        	
    	        } while (c.moveToNext());
    	    }
    	    
            c.close();
            
    	}
    	_SQLite_Tools.close();
	}
	
    /**
     * Rebuilds both document totals from scratch, sorting each line by its Unpaid flag. For
     * example, a paid line of 10 and an unpaid line of 4 give Total_price 10 and Total_unpaid 4.
     */
    public void CalcSum() {

		Parent().bo_ReturnSold.Total_price = 0d;		
    	Parent().bo_ReturnSold.Total_unpaid = 0d;		

    	for (Oper_ItemObj d : Parent().bo_ReturnSold.ItemsArrayList) { 
    		if (d.Unpaid)
    			Parent().bo_ReturnSold.Total_unpaid += d.Line_Total;
    		else 
    			Parent().bo_ReturnSold.Total_price += d.Line_Total;
    	}

    	txtSum_OperItem.setText(dx_tools.getFormatedAmountStr(Parent().bo_ReturnSold.Total_price));
    	txtSumUnpaid_OperItem.setText(dx_tools.getFormatedAmountStr(Parent().bo_ReturnSold.Total_unpaid));
	}
    
	/**
	 * Orders items by Code with String.compareTo, which is case-sensitive and
	 * character-by-character, so "10" sorts before "9".
	 */
	public class ItemsComparator implements Comparator<ItemObj> {

	    @Override
	    public int compare(ItemObj left, ItemObj right) {
	        return left.Code.compareTo(right.Code);
	    }
	}
}
