/*
 * Shows the line items of the sale held in the host O_Sale activity's bo_sale.SaleItemsArrayList,
 * and keeps the sale's total and overall discount fields in step with those lines. Lines are added
 * and edited in a modal dialog that loads catalog items from local SQLite into two lists, one
 * ordered by name and one by code, which feed the autocomplete fields. Picking an item by code,
 * name, barcode, scanner or picker activity goes through SelectItem, which fills the shared
 * working line _Oper_ItemObj and prices it through getPrices. OK validates the line, runs
 * bo_sale.calcVAT_Excise, then appends or copies it back and calls CalcSum. The boolean Disable
 * flags wrap programmatic setText calls so the paired price and discount watchers do not react to
 * each other's writes.
 */
package ge.dariex.dariex_distribution.operations.sales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.O_Sale_Adapter;
import ge.dariex.dariex_distribution.adapters.act_ItemAdapter;
import ge.dariex.dariex_distribution.adapters.act_UnitAdapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.interfaces.ItemObj;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.interfaces.UnitObj;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.BarcodeGooglePlayServicesVision;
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

import static ge.dariex.dariex_distribution.tools.dx_tools.GetImage;
import static ge.dariex.dariex_distribution.tools.dx_tools.GetSettings;
import static ge.dariex.dariex_distribution.tools.dx_tools.IsNull;
import static ge.dariex.dariex_distribution.tools.dx_tools.SetSettings;
import static ge.dariex.dariex_distribution.tools.dx_tools.getColumnIndex;
import static ge.dariex.dariex_distribution.tools.dx_tools.getDouble;
import static ge.dariex.dariex_distribution.tools.dx_tools.getFormatedAmountStr;
import static ge.dariex.dariex_distribution.tools.dx_tools.getFormatedPriceStr;
import static ge.dariex.dariex_distribution.tools.dx_tools.getFormatedQuantityStr;
import static ge.dariex.dariex_distribution.tools.dx_tools.getRoundedAmount;
import static ge.dariex.dariex_distribution.tools.dx_tools.getRoundedPrice;
import static ge.dariex.dariex_distribution.tools.dx_tools.getUnFormattedQtyStr;
import static ge.dariex.dariex_distribution.tools.dx_tools.hide_keyboard;
import static ge.dariex.dariex_distribution.tools.dx_tools.selectAll;
import static ge.dariex.dariex_distribution.tools.dx_tools.setError;
import static ge.dariex.dariex_distribution.tools.dx_tools.setFocus;

/**
 * Every call goes through Parent(), which casts the host to O_Sale without a check, so this
 * fragment works only inside O_Sale and only while attached.
 */
public class O_Sale_p2_Items extends Fragment {

	// C O N T R O L S
	public ListView itemsListView;
    /**
     * Tapping empty space in the list area opens the add dialog, the same as the add button.
     */
    RelativeLayout layout_list;
	/**
	 * txtSum_OperItem can be edited: its watcher turns a typed total into a sale-wide discount.
	 * txtSumUnpaid_OperItem shows the unpaid total that CalcSum writes.
	 */
	public TextView txtSumUnpaid_OperItem, txtSum_OperItem;
    public TextView lblSum_OperItem_sale;
    /**
     * Percent discount for the whole sale. A typed value is spread over the lines by
     * SpreadDiscountToItems.
     */
    public EditText txtSumDiscount;
    /**
     * Item group spinner inside the add/edit dialog. It is found again each time a dialog opens,
     * so it always refers to the latest dialog.
     */
    public Spinner txtItemGroups;
    LinearLayout ItemGroup_sale;
    /**
     * Reprices every line when the parent has set RecalculateItemsFlag, then hides itself.
     */
    public ImageButton btn_recalcVAT;
    public LinearLayout ll_SumDiscount;
    ImageButton btn_scan_barcode;

    /**
     * Controls from here down belong to the item dialog and are looked up again each time it
     * opens.
     */
    EditText txtItem_barcode;
	AutoCompleteTextView txtItemCode, txtItemName, txtQty, txtUnit;
	TextView lblquantityOperDialog, txtUnitPrice, txtDiscount, txtItemBalance;
	CheckBox chk_unpaid_OperDialog;
    LinearLayout ll_DiscountOperDialog;

    // I M A G E
    RelativeLayout rl_ItemcodeOperDialog_image;
    /**
     * Shows the selected item's picture when GetImage finds one. Tapping it opens the picture in a
     * popup.
     */
    ImageView ItemImage;
    /**
     * Icon next to the sale discount whose picture reflects the sign of Total_Discount (see
     * SumPaintDiscount).
     */
    public ImageView Image_SumDiscount;
    /**
     * Icon next to the line discount whose picture reflects the sign of DiscountPercent (see
     * PaintDiscount).
     */
    ImageView Image_DiscountPercent;

	// A R R A Y - A D A P T E R S
	act_ItemAdapter ItemCodeAdapter, ItemNameAdapter;
	act_UnitAdapter UnitAdapter;

	// A R R A Y   L I S T s
	ArrayList<ItemObj> Items_CodesArrayList;
	/**
	 * Catalog items in name order. A null value tells GetItems to query the database again; the
	 * group spinner sets it to null when the group changes.
	 */
	ArrayList<ItemObj> ItemsArrayList;
	/**
	 * Units of the currently selected item, refilled by GetItemUnits on each SelectItem.
	 */
	ArrayList<UnitObj> UnitsArrayList;
	
	/**
	 * Ten preset quantity strings that GetItems fills each time it reloads.
	 */
	String[] QtyArray;
	
	// O B J E C T S
	Oper_ItemObj _Oper_ItemObj;

	/**
	 * Each flag is set to true around a programmatic setText so that the matching watcher skips
	 * that change. For example, CalcSum sets DisableSumTotal_price_textWatcher while it writes the
	 * total, so the total's watcher does not recompute and respread the discount.
	 */
	boolean DisableDiscount_textWatcher = false;
	boolean DisableUnit_price_textWatcher = false;
    boolean DisableSumDiscount_textWatcher = false;
    boolean DisableSumTotal_price_textWatcher = false;
    /**
     * True when the selected group is at level 0 in AH_ItemGroups. In that case GetItems adds no
     * group filter.
     */
    public boolean ItemGroupsAll = true;
	/**
	 * Context of the dialog builder, used to show the line discount list above the dialog.
	 */
	Context alert_context;
	Activity mActivity;
	/**
	 * OK and Close buttons of the current dialog. Long presses on the quantity controls call
	 * ok.performClick.
	 */
	Button ok, cancel;
	/**
	 * Last item code the code field resolved. The focus-loss handler looks the code up again only
	 * when the text differs from this, so an unchanged code does not reselect the item and reset
	 * its price.
	 */
	public String PrevCode = "";
    /**
     * Last barcode handled by SearchBarcode. The same barcode is not looked up twice.
     */
    public String PrevBarCode = "";
    LinearLayout Layout_barcode;
	
	/**
	 * Count of lines added since the add dialog opened. It appears in the toast as "(n)" and is
	 * compared by the long-press handler on OK.
	 */
	int NewItemCounter;
    /**
     * WHERE clause built by GetItems, also passed to the item picker activity as "Filter".
     */
    public String SQLCommandFilter;
    /**
     * Group id read from the tag of the selected spinner row.
     */
    public long ID_ItemGroups;
    public dx_AH_ItemGroups AH_ItemGroups;
    LinearLayout layoutItemBalance;
    CheckBox chk_show_only_items_with_balances_sale;
    /**
     * Prevents a second dialog from opening while one is up. Cleared in the dismiss listener.
     */
    boolean item_dialog_is_shown;

    /**
     * When true, the add dialog opens the barcode scanner at start and again after each line is
     * added.
     */
    public boolean barcode_select_mode;

    /**
     * Created on the first long press and reused afterwards. Only its click listener is replaced
     * on each press.
     */
    IconizedMenu _popup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();

        View rootView = inflater.inflate(R.layout.o_sale_p2_items, container, false);
		itemsListView = (ListView) rootView.findViewById(R.id.lvList_OperItem_sale);
        layout_list = (RelativeLayout) rootView.findViewById(R.id.sale_OperItem_layout_list);
		btn_add = (ImageButton) rootView.findViewById(R.id.btn_add_OperItem_sale);
        btn_scan_barcode = (ImageButton) rootView.findViewById(R.id.btn_scan_barcode_OperDialog_sale);
		txtSum_OperItem = (TextView)rootView.findViewById(R.id.txtSum_OperItem_sale);
		txtSumUnpaid_OperItem = (TextView)rootView.findViewById(R.id.txtSumUnpaid_OperItem_sale);

        Image_SumDiscount = (ImageView) rootView.findViewById(R.id.Image_SumDiscount);
        ll_SumDiscount = (LinearLayout) rootView.findViewById(R.id.ll_SumDiscount);
        txtSumDiscount = (EditText)rootView.findViewById(R.id.txtSumDiscount);
        btn_recalcVAT = (ImageButton)rootView.findViewById(R.id.btn_recalcVAT_OperItem_sale);
        lblSum_OperItem_sale = (TextView) rootView.findViewById(R.id.lblSum_OperItem_sale);

        // DISCOUNT permissions
        if (dx_current.permissions.disable_discount_sale) {
            txtSum_OperItem.setEnabled(false);
            txtSumDiscount.setEnabled(false);
            ll_SumDiscount.setEnabled(false);
        } else {
            txtSum_OperItem.setEnabled(true);
            txtSumDiscount.setEnabled(true);
            ll_SumDiscount.setEnabled(true);
        }
        // E N D      DISCOUNT permissions

        Parent().bo_sale.SaleItemsArrayList.clear();
        itemsListView.setAdapter(new O_Sale_Adapter(mActivity, R.layout.t_oper_item, Parent().bo_sale.SaleItemsArrayList));

        // Tells the host that this page exists so it can call the public methods here. A host that
        // is not an O_Sale is ignored.
        try {
            ((O_Sale)getActivity()).onFragmentCreated(O_Sale_p2_Items.this);
        } catch (ClassCastException e) {
        }

		btn_add.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            add_item();
        }});

        btn_recalcVAT.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // Works only when the parent has flagged a recalculation. Clearing the flag and hiding
            // the button makes a second tap do nothing until the parent sets the flag again.
            if (Parent().RecalculateItemsFlag) {
                RecalculateItems();
                CalcSum();
                Parent().RecalculateItemsFlag = false;
                btn_recalcVAT.setVisibility(View.GONE);
            }

        }});

        layout_list.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            add_item();
        }});

        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

                edit_item(position);
            }
        });

        // A long press offers add, edit and delete for the pressed row through the popup menu.
        itemsListView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Copied into a final local so the menu listener below can use the pressed row's
                // position.
                final int index = position;

                if (_popup == null) {
                    _popup = new IconizedMenu(mActivity, view);
                    MenuInflater inflater = _popup.getMenuInflater();
                    inflater.inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());
                }

                // The listener is replaced on every long press so that edit and delete act on the
                // row that was just pressed.
                _popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem item) {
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
                        }
                        return false;
                    }
                });

                _popup.show();

                // Returning true consumes the long press, so the row's item click (edit) does not
                // also fire.
                return true;
            }
        });
		
		// The chosen value is written into txtSumDiscount, and its watcher then spreads it over
		// the lines.
		ll_SumDiscount.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            dx_tools.ShowDiscountList(getActivity(), txtSumDiscount);
        }});

        // A long press on the sum label shows a popup with the line count, VAT and amount,
        // totalled here from the lines rather than read from bo_sale.
        lblSum_OperItem_sale.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Double Total_price = Double.valueOf(0);
                Double Total_price_before_discount = Double.valueOf(0);
                Double Total_unpaid = Double.valueOf(0);
                Double RecordCount = Double.valueOf(0);
                Double VAT_Amount = Double.valueOf(0);
                Double Line_Total = Double.valueOf(0);

                for (Oper_ItemObj d : Parent().bo_sale.SaleItemsArrayList) {
                    RecordCount = RecordCount + 1;
                    // Unpaid lines count only toward Total_unpaid. VAT and amount come from paid
                    // lines only, but RecordCount counts every line.
                    if (d.Unpaid) {
                        Total_unpaid = Total_unpaid + d.Line_Total;
                    } else {
                        // Amount is recomputed per line as quantity times unit price, then
                        // rounded. For example, 3 × 2.5 adds 7.5.
                        Total_price = Total_price + getRoundedAmount(d.Quantity * d.Unit_Price);
                        Total_price_before_discount = Total_price_before_discount + getRoundedPrice(d.Quantity * d.Unit_Price_Before_Discount);
                        VAT_Amount = VAT_Amount + d.VAT_Amount;
                        Line_Total = Line_Total + d.Line_Total;
                    }
                }

                // RecordCount is a Double, so two lines display as "2.0".
                QuickAction quickAction = new QuickAction(mActivity, QuickAction.VERTICAL);

                ActionItem ai = new ActionItem(1, mActivity.getResources().getString(R.string.record_count) + "... " + RecordCount);
                quickAction.addActionItem(ai);

                ai = new ActionItem(2, mActivity.getResources().getString(R.string.vat) + "... " + VAT_Amount);
                quickAction.addActionItem(ai);

                ai = new ActionItem(3, mActivity.getResources().getString(R.string.amount) + "... " + Total_price);
                quickAction.addActionItem(ai);


                quickAction.show(lblSum_OperItem_sale);

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Reacts when the user types a sale total: bo_sale derives Total_Discount from it, and the
        // discount field is updated while its own watcher is muted.
        TextWatcher SumUnitPrice_textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DisableSumTotal_price_textWatcher) {
                    String SumUnitPrice = txtSum_OperItem.getText().toString();
                    Parent().bo_sale.Total_price = dx_tools.getDouble(SumUnitPrice);
                    // The typed value is used as both the rounded and the unrounded total, because
                    // it has no hidden precision.
                    Parent().bo_sale.Total_price_UNROUNDED = Parent().bo_sale.Total_price;
                    DisableSumDiscount_textWatcher = true;
                    // Uses the FromQuantity calculation type, the same type OK uses for a single
                    // line.
                    Parent().bo_sale.SumCalcDiscount(mActivity, Parent().chk_hastaxinvoice.isChecked(), dx_vatCalculator.CalculationTypeEnum.FromQuantity);
                    txtSumDiscount.setText(getFormatedPriceStr(Parent().bo_sale.Total_Discount));
                    DisableSumDiscount_textWatcher = false;
                    SumPaintDiscount();
                    itemsListView.invalidateViews();
                }
            }
        };

        // Reacts when the user types a sale discount percent: it is spread over the lines, totals
        // are recalculated, and the total field is updated while its watcher is muted.
        TextWatcher SumDiscount_textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!DisableSumDiscount_textWatcher) {
                    String SumDiscountString = txtSumDiscount.getText().toString();
                    Parent().bo_sale.Total_Discount = getDouble(SumDiscountString);
                    // Nothing is spread until bo_sale has a before-discount total. The typed
                    // percent is still stored in Total_Discount.
                    if (Parent().bo_sale.Total_price_before_discount != null) {
                        // The spread uses the FromExcisePrice calculation type, unlike the
                        // FromQuantity type used when the total is typed.
                        Parent().bo_sale.SpreadDiscountToItems(mActivity, Parent().chk_hastaxinvoice.isChecked(), dx_vatCalculator.CalculationTypeEnum.FromExcisePrice);
                        Parent().bo_sale.CalcTotals();
                        DisableSumTotal_price_textWatcher = true;
                        txtSum_OperItem.setText(getFormatedPriceStr(Parent().bo_sale.Total_price));
                        DisableSumTotal_price_textWatcher = false;
                        SumPaintDiscount();
                        itemsListView.invalidateViews();
                    }
                }
            }
        };

        // The watchers are attached after all setup, so only later edits reach them.
        txtSum_OperItem.addTextChangedListener(SumUnitPrice_textWatcher);
        txtSumDiscount.addTextChangedListener(SumDiscount_textWatcher);
		
		return rootView;
	}
	
	/**
	 * Opens the add dialog, the same as tapping the empty list area.
	 */
	ImageButton btn_add;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	        case 100:
	            if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the id as a string. A missing or non-numeric extra makes
                    // Long.valueOf throw.
                    long _id = Long.valueOf(data.getStringExtra("ID"));
                    // The id is matched only against the currently loaded ItemsArrayList. If no
                    // item matches, nothing changes.
                    ItemObj Item = GetItem(Long.valueOf(_id));
                    if (Item != null) {
                        PrevCode = Item.Code;
                        SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                        setFocus(txtQty, true);
                    }
	            }
	            break;
	    }
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
  }
	
	/**
	 * getActivity() returns null once the fragment is detached, and then every Parent() caller
	 * fails with a NullPointerException.
	 */
	private O_Sale Parent() {
		FragmentActivity Parent = getActivity();
		return (O_Sale)Parent;
	}

    /**
     * Opens the add dialog only after the sale has a customer (either id) and that customer has a
     * VAT type, because pricing and VAT need both.
     */
    private void add_item() {
        if ((Parent().bo_sale.id_Customer == 0) && (Parent().bo_sale.id_DX_Customer == 0)) {
            AlertDialogs.MessageAlert(mActivity, R.string.Warning_UnableToPerform_SelectOrganization);
        } else if (Parent().bo_sale.id_VATTypesCustomer == 0) {
            AlertDialogs.MessageAlert(mActivity, R.string.organizationVatTypeNotDefined);
        } else {
            ItemInfoActivity(1, 0);
        }
    }

    /**
     * Action 2 opens the dialog on a copy of the line at this position.
     */
    private void edit_item(int index) {
        ItemInfoActivity(2, index);
    }

    /**
     * Removes the line at once, with no confirmation, then refreshes the list and totals.
     */
    private void delete_item(int index) {
        Parent().bo_sale.SaleItemsArrayList.remove(index);
        itemsListView.invalidateViews();
        CalcSum();
        dxToast.show(mActivity, R.string.record_is_deleted, Toast.LENGTH_SHORT);
    }

	/**
	 * Returns the first item whose Code exactly equals the text, case-sensitive, or null.
	 */
	private ItemObj GetItem(String ItemCode) {
		for (ItemObj d : ItemsArrayList) {
		    if (d.Code.equals(ItemCode)) return d;
		}
		return null;
	}

    private ItemObj GetItem(Long ID) {
        for (ItemObj d : ItemsArrayList) {
            if (d._id == ID) return d;
        }
        return null;
    }
	
	/**
	 * Returns the first item with this barcode. GetItems stores missing barcodes as "", so an
	 * empty barcode would match such an item.
	 */
	private ItemObj GetItemByBarcode(String ItemBarcode) {
		for (ItemObj d : ItemsArrayList) {
            if (d.Barcode.equals(ItemBarcode)) return d;
		}
		return null;
	}

    /**
     * Plain String ordering, so codes sort character by character. For example, "10" sorts before
     * "9".
     */
    public class ItemsComparator implements Comparator<ItemObj> {
        @Override
        public int compare(ItemObj left, ItemObj right) {
            return left.Code.compareTo(right.Code);
        }
    }

    /**
     * Builds and shows the add (Action 1) or edit (Action 2, at index) dialog and wires all its
     * controls. Real OK and Close handlers are set after show() so that a click does not close the
     * dialog automatically.
     */
    private void ItemInfoActivity(final int Action, final int index) {

        // A second call while a dialog is showing does nothing.
        if (!item_dialog_is_shown) {

            LayoutInflater li = LayoutInflater.from(mActivity);
            View promptsView = li.inflate(R.layout.t_oper_itemcode_qty_dialog, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setView(promptsView);
            alert_context = alert.getContext();

            chk_show_only_items_with_balances_sale = (CheckBox)promptsView.findViewById(R.id.chk_show_only_items_with_balances_sale);
            // The setting is stored as text. Boolean.valueOf turns anything other than "true" (any
            // case) into false, and the default is "false".
            chk_show_only_items_with_balances_sale.setChecked(Boolean.valueOf(GetSettings(getActivity(),"Operations","sale.show_only_items_with_balances","false")));

            txtItemCode = (AutoCompleteTextView) promptsView.findViewById(R.id.txtItemcodeOperDialog);
            txtItem_barcode = (EditText) promptsView.findViewById(R.id.txtItem_barcodeOperDialog_sale);
            txtItemName = (AutoCompleteTextView) promptsView.findViewById(R.id.txtItemNameOperDialog);
            txtQty = (AutoCompleteTextView) promptsView.findViewById(R.id.txtQuantityOperDialog);
            lblquantityOperDialog = (TextView) promptsView.findViewById(R.id.lblquantityOperDialog);
            txtUnit = (AutoCompleteTextView) promptsView.findViewById(R.id.txtUnitOperDialog);
            txtUnitPrice = (TextView) promptsView.findViewById(R.id.txtUnitPriceOperDialog);
            txtDiscount = (TextView) promptsView.findViewById(R.id.txtDiscountOperDialog);
            Image_DiscountPercent = (ImageView)promptsView.findViewById(R.id.Image_DiscountPercent_OperDialog);

            ll_DiscountOperDialog = (LinearLayout)promptsView.findViewById(R.id.ll_DiscountOperDialog);
            chk_unpaid_OperDialog = (CheckBox) promptsView.findViewById(R.id.chk_unpaid_OperDialog);
            chk_unpaid_OperDialog.setVisibility(View.VISIBLE);

            Layout_barcode = (LinearLayout) promptsView.findViewById(R.id.layoutItem_barcodeOperDialog_sale);

            txtItemGroups = (Spinner)promptsView.findViewById(R.id.txtItemGroup_sale);
            ItemGroup_sale = (LinearLayout) promptsView.findViewById(R.id.layoutItemGroup_sale);

            // I M A G E
            rl_ItemcodeOperDialog_image = (RelativeLayout)promptsView.findViewById(R.id.rl_ItemcodeOperDialog_image);
            ItemImage = (ImageView)promptsView.findViewById(R.id.Image_ItemcodeOperDialog_image);

            // The group spinner is hidden unless the sale setting enables it. The barcode row is
            // shown only when its own setting is on.
            if(!Boolean.valueOf(GetSettings(mActivity, "Operations", "Sale.ShowItemGroupsInSelectItem","false"))) {
                ItemGroup_sale.setVisibility(View.GONE);
            }

            if(Boolean.valueOf(GetSettings(mActivity, "Operations", "Sale.ShowItemBarcodeInSelectItem","false"))) {
                Layout_barcode.setVisibility(View.VISIBLE);
            }

            // DISCOUNT permissions
            if (dx_current.permissions.disable_discount_sale) {
                txtUnitPrice.setEnabled(false);
                txtDiscount.setEnabled(false);
                ll_DiscountOperDialog.setEnabled(false);
            } else {
                txtUnitPrice.setEnabled(true);
                txtDiscount.setEnabled(true);
                ll_DiscountOperDialog.setEnabled(true);
            }

            // The group helper starts from the checkbox state, so groups are filtered to those
            // with balances when the box is ticked.
            AH_ItemGroups = new dx_AH_ItemGroups(mActivity, chk_show_only_items_with_balances_sale.isChecked());
            dx_AH_ItemGroups.ItemGroups_Apapter ItemGroups_Apapter = AH_ItemGroups.ItemGroups_Apapter;
            txtItemGroups.setAdapter(ItemGroups_Apapter);

            layoutItemBalance = (LinearLayout) promptsView.findViewById(R.id.item_dialog_layoutItemBalance);
            txtItemBalance = (TextView) promptsView.findViewById(R.id.item_dialog_txtItemBalance);
            layoutItemBalance.setVisibility(View.VISIBLE);

            ImageButton btnItemSelect = (ImageButton) promptsView.findViewById(R.id.btnItemcodeOperDialog);
            ImageButton btnDropdownCode = (ImageButton) promptsView.findViewById(R.id.btnSearchItemCodeOperDialog);
            ImageButton btnDropdownName = (ImageButton) promptsView.findViewById(R.id.btnSearchItemNameOperDialog);
            ImageButton btnDropdownUnit = (ImageButton) promptsView.findViewById(R.id.btnSearchOperUnit);
            ImageButton button = (ImageButton) promptsView.findViewById(R.id.btnSearchOperQty);
            TextView lblItemcodeOperDialog = (TextView) promptsView.findViewById(R.id.lblItemcodeOperDialog);
            final ImageButton btnScan_barcode_balanceOperDialog = (ImageButton) promptsView.findViewById(R.id.btn_scan_barcode_OperDialog_sale);

            // Queries only when ItemsArrayList is null, so later dialogs reuse the lists loaded
            // before unless the group spinner has cleared them.
            GetItems();
            // Numeric keypad for codes when the parent reports codes as numeric only.
            if (Parent().itemCodeContainsOnlyNimbers) {
                txtItemCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            _Oper_ItemObj = new Oper_ItemObj();

            switch (Action) {
                // Add mode starts with quantity "1" and the paid state. The code and name fields
                // are left empty.
                case 1: // Add
                    NewItemCounter = 0;
                    alert.setTitle(R.string.add);
                    PrevCode = "";
                    PrevBarCode = "";
                    txtQty.setText("1");
                    chk_unpaid_OperDialog.setChecked(false);
                    break;
                case 2: // Edit
                    // Edit mode works on a copy, so Close leaves the list entry as it was. OK
                    // copies the values back.
                    _Oper_ItemObj.Copy(Parent().bo_sale.SaleItemsArrayList.get(index));

                    PrevCode = _Oper_ItemObj.Code;
                    txtItemCode.setText(_Oper_ItemObj.Code);
                    PrevBarCode =_Oper_ItemObj.Barcode;
                    txtItem_barcode.setText(_Oper_ItemObj.Barcode);
                    txtItemName.setText(_Oper_ItemObj.Name);
                    txtQty.setText(getUnFormattedQtyStr(_Oper_ItemObj.Quantity));
                    chk_unpaid_OperDialog.setChecked(_Oper_ItemObj.Unpaid ? true : false);
                    txtUnitPrice.setText(getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
                    DisableDiscount_textWatcher = true;
                    txtDiscount.setText(String.valueOf(getFormatedPriceStr(_Oper_ItemObj.GetDiscount())));
                    DisableDiscount_textWatcher = false;
                    PaintDiscount();
                    txtUnit.setText(_Oper_ItemObj.Unit);
                    // Focus goes to quantity with its text fully selected, so typing replaces it.
                    setFocus(txtQty);
                    txtQty.setSelection(0, txtQty.length());

                    // Get item balance
                    getBalance();

                    //load image
                    boolean has_image = GetImage(getActivity(), "Items", _Oper_ItemObj._id_ItemsDX, ItemImage);
                    if (has_image) rl_ItemcodeOperDialog_image.setVisibility(View.VISIBLE);
                    // In edit mode the item can change only by code or name, because scanning and
                    // the barcode field are disabled.
                    btnScan_barcode_balanceOperDialog.setEnabled(false);
                    txtItem_barcode.setEnabled(false);
                    break;
            }

            // The code adapter works on the code-sorted list and the name adapter on the
            // name-ordered list. The units list starts empty until an item is selected.
            ItemCodeAdapter = new act_ItemAdapter(mActivity, R.layout.t_items_item, Items_CodesArrayList, false);
            ItemNameAdapter = new act_ItemAdapter(mActivity, R.layout.t_items_item, ItemsArrayList, true);
            UnitAdapter = new act_UnitAdapter(mActivity, R.layout.act_unit, UnitsArrayList, true);

            // Suggestions appear after 2 characters of code, 3 of name and 1 of unit.
            txtItemCode.setThreshold(2);
            txtItemCode.setAdapter(ItemCodeAdapter);
            txtItemName.setThreshold(3);
            txtItemName.setAdapter(ItemNameAdapter);
            txtUnit.setThreshold(1);
            txtUnit.setAdapter(UnitAdapter);

            final ImageButton btn_plus = (ImageButton) promptsView.findViewById(R.id.btnqty_plusOperDialog);
            final ImageButton btn_minus = (ImageButton) promptsView.findViewById(R.id.btnqty_minusOperDialog);

            // Back and taps outside do not close the dialog, so it closes only through Close, or
            // through OK in edit mode.
            alert.setCancelable(false);
            // Placeholders so that the buttons exist. Their handlers are replaced after show(),
            // which keeps the dialog open on click.
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            final AlertDialog dialog = alert.create();
            // The keyboard starts hidden, and the window resizes when it appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            item_dialog_is_shown = true;

            // AlertDialog returns its buttons only after show(), which is why styling and handlers
            // come after it.
            ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_accept_green), null, null, null);
            ok.setTypeface(null, Typeface.BOLD);

            cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);
            // Close refreshes the list and totals, then drops the working line. Lines already
            // added stay in the list.
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    itemsListView.invalidateViews();
                    CalcSum();
                    _Oper_ItemObj = null;
                    dialog.dismiss();
                }
            });

            // Every way of closing clears the open flag and hides the keyboard.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    item_dialog_is_shown = false;
                    hide_keyboard(mActivity);
                }
            });

            // A long press on OK saves the entry and then closes the dialog, but only when a new
            // entry was actually added.
            ok.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    // performClick runs the OK handler synchronously, so the counter can be
                    // compared right after it. In edit mode OK closes the dialog itself and the
                    // counter stays the same.
                    int counterBefore = NewItemCounter;
                    ok.performClick();
                    if (NewItemCounter != counterBefore) {
                        cancel.performClick();
                    }

                    return false;
                }
            });

            // Validates the quantity and the item, then stores the line. In add mode the dialog
            // stays open for the next line, and in edit mode it closes.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Boolean QtyOK = false;
                    Boolean ItemCodeOK = false;
                    ItemObj Item;
                    String Qty = txtQty.getText().toString();
                    String ItemCode = txtItemCode.getText().toString();
                    String ItemBarcode = txtItem_barcode.getText().toString();
                    Boolean Unpaid = chk_unpaid_OperDialog.isChecked();

                    // Empty, zero or unparseable text is rejected. For example, "abc", "0" and
                    // "0.0" fail, while "-2" passes.
                    Boolean QtyInvalid;
                    try {
                        QtyInvalid = Qty.trim().equals("") || (Double.valueOf(Qty) == 0);
                    } catch (NumberFormatException e) {
                        QtyInvalid = true;
                    }
                    if (QtyInvalid) {
                        setError(txtQty, getResources().getString(R.string.required));
                    } else {
                        QtyOK = true;
                    }

                    // An item needs either a code or a barcode. When both are empty, the error
                    // shows on the code field.
                    if (ItemBarcode.trim().equals("") && ItemCode.trim().equals("")) {
                        setError(txtItemCode, getResources().getString(R.string.required));
                    } else {

                        // The code wins over the barcode when both are filled.
                        if (!ItemCode.trim().equals("")) {
                            // trying to locate by ITEM CODE
                            if (_Oper_ItemObj.Code != null) {
                                if (!_Oper_ItemObj.Code.equals(txtItemCode.getText().toString())) {
                                    Item = GetItem(txtItemCode.getText().toString());
                                } else {
                                    Item = GetItem(Long.valueOf(_Oper_ItemObj._id_Items));
                                }
                            } else {
                                Item = GetItem(ItemCode.trim());
                            }
                            if (Item == null) {
                                setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
                            } else {
                                // SelectItem runs only when the item changed, so a price or
                                // discount edited by hand for the same item is kept.
                                if (Item._id != _Oper_ItemObj._id_Items) {
                                    SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                                }
                                ItemCodeOK = true;
                            }
                        } else if (!ItemBarcode.trim().equals("")) {
                            // trying to locate by barcode
                            Item = GetItemByBarcode(ItemBarcode);
                            if (Item == null) {
                                setError(txtItem_barcode, getResources().getString(R.string.itembarcode_notfound));
                            } else {
                                if (Item._id != _Oper_ItemObj._id_Items) {
                                    SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                                }
                                ItemCodeOK = true;
                            }
                        }

                    }

                    // Nothing is stored unless both checks passed. Any errors stay shown on the
                    // fields.
                    if (ItemCodeOK && QtyOK) {
                        Double dQty = Double.valueOf(Qty);
                        // The line total comes from the entered quantity and the current unit
                        // price. For example, quantity "2" at 3.5 gives 7.0 after
                        // getRoundedAmount.
                        Double dLineToTal = getRoundedAmount(dQty * _Oper_ItemObj.Unit_Price);

                        _Oper_ItemObj.Unpaid = Unpaid;
                        _Oper_ItemObj.Quantity = dQty;
                        _Oper_ItemObj.Line_Total = dLineToTal;
                        // calcVAT_Excise fills the line's VAT and excise fields. If it returns
                        // false, the line is not stored and an error appears on the code field.
                        if (Parent().bo_sale.calcVAT_Excise(mActivity, _Oper_ItemObj, Parent().chk_hastaxinvoice.isChecked(), dx_vatCalculator.CalculationTypeEnum.FromQuantity)) {
                            switch (Action) {
                                case 1:
                                    // Add Item
                                    Parent().bo_sale.SaleItemsArrayList.add(_Oper_ItemObj);
                                    break;

                                case 2:
                                    // Edit Item
                                    Oper_ItemObj c_Oper_ItemObj = Parent().bo_sale.SaleItemsArrayList.get(index);
                                    c_Oper_ItemObj.Copy(_Oper_ItemObj);
                                    break;
                            }
                        // In add mode the dialog is reset for another line: fields, discount
                        // colour, balance, image and Prev values are cleared, and focus goes to
                        // the barcode field if it is visible, otherwise to the code field.
                        switch (Action) {
                            case 1:
                                NewItemCounter++;
                                dxToast.show(mActivity, getResources().getString(R.string.record_added), String.format("(%1$s)", Integer.toString(NewItemCounter)), Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                _Oper_ItemObj = new Oper_ItemObj();
                                txtItem_barcode.setText("");
                                txtItemCode.setText("");
                                txtItemName.setText("");
                                txtUnit.setText("");
                                txtUnitPrice.setText("");
                                // The discount field is cleared while its watcher is muted, so the
                                // empty text is not parsed into the new line.
                                DisableDiscount_textWatcher = true;
                                _Oper_ItemObj.DiscountPercent = Double.valueOf(0);
                                txtDiscount.setText("");
                                DisableDiscount_textWatcher = false;
                                PaintDiscount();
                                txtItemBalance.setText("");
                                txtItemBalance.setVisibility(View.GONE);
                                PrevCode = "";
                                PrevBarCode = "";
                                CalcSum();
                                ClearImage();
                                if (Layout_barcode.getVisibility() == View.VISIBLE) {
                                    setFocus(txtItem_barcode);
                                } else {
                                    setFocus(txtItemCode);
                                }
                                txtQty.setText("1");
                                // In barcode mode the scanner reopens for the next item.
                                if (barcode_select_mode) btnScan_barcode_balanceOperDialog.performClick();
                                break;

                            case 2:
                                itemsListView.invalidateViews();
                                CalcSum();
                                _Oper_ItemObj = null;
                                hide_keyboard(mActivity);
                                dialog.dismiss();
                                break;
                            }
                        } else {
                            setError(txtItemCode, getResources().getString(R.string.vatTypeCalculationError));
                        }
                    }
                }
            });

        // A long press on the checkbox only shows a hint toast.
        chk_show_only_items_with_balances_sale.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dxToast.show(mActivity, getActivity().getResources().getString(R.string.show_only_items_groups_with_balances));
                return false;
            }
        });

        // Saves the choice to the settings and refreshes the group list with the balance filter.
        // The item lists are reloaded only when a group is selected.
        chk_show_only_items_with_balances_sale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SetSettings(getActivity(), "Operations", "sale.show_only_items_with_balances", String.valueOf(isChecked));
                AH_ItemGroups.show_only_items_with_balances_sale = chk_show_only_items_with_balances_sale.isChecked();
                AH_ItemGroups.refresh();
            }
        });

        // Swiping right on the quantity label adds 1, and swiping left subtracts 1, through the
        // plus and minus buttons.
        lblquantityOperDialog.setOnTouchListener(new dx_OnSwipeTouchListener(mActivity) {
            public void onSwipeRight() {
                btn_plus.performClick();
            }

            public void onSwipeLeft() {
                btn_minus.performClick();
            }
        });


        // Choosing a group drops both item lists so that GetItems queries again with the new
        // filter, then feeds the new lists to both adapters. A level-0 group means all items.
        txtItemGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                View Text1 = view.findViewById(R.id.act_item_group_name);
                ItemsArrayList = null;
                Items_CodesArrayList = null;
                // The row's tag holds the group id as text.
                ID_ItemGroups = Long.valueOf(Text1.getTag().toString());
                ItemGroupsAll = (AH_ItemGroups.GetLevel(ID_ItemGroups) == 0);

                GetItems();

                ItemCodeAdapter.setData(Items_CodesArrayList);
                ItemCodeAdapter.notifyDataSetChanged();
                ItemNameAdapter.setData(ItemsArrayList);
                ItemNameAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // E N D S       AH ITEMS GROUPS

        // C O N T R O L S   L I S T E N E R S

        lblItemcodeOperDialog.setOnClickListener(new View.OnClickListener() {
            // Tapping the code label resolves the typed code, when there is one, and then shows
            // the item's available balance for the current location from the services helper.
            @Override public void onClick(View v) {
                ItemObj Item;
                String ItemCode = txtItemCode.getText().toString();
                txtItemCode.setError(null);

                // Looks up the code when no item is chosen yet or when code text is present. An
                // empty field with an item already chosen skips straight to the balance.
                if ((_Oper_ItemObj._id_Items == 0) || (!ItemCode.equals(""))) {
                    Item = GetItem(ItemCode);
                    if (Item == null) {
                        setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
                    } else {
                        SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                        setFocus(txtQty, true);
                    }
                }

                // getting available quantity
                if (_Oper_ItemObj._id_Items != 0) {
                    try {
                        dx_main_services dx_main_services = new dx_main_services(mActivity.getBaseContext());
                        dx_main_services.ItemBalance_RETURN ItemBalance_RETURN = dx_main_services.GetItemBalance(mActivity, _Oper_ItemObj._id_ItemsDX, dx_current.ID_Locations, null , false);

                        if (ItemBalance_RETURN != null) {
                            // Shows Available_quantity_for_customer_quote. A null result from the
                            // service shows nothing.
                            double Balance = ItemBalance_RETURN.Available_quantity_for_customer_quote;
                            String msg = String.format("%1$s:", mActivity.getResources().getString(R.string.available_balance));
                            dxToast.show(mActivity, msg, String.valueOf(Balance), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        // Any failure is shown as an error dialog, using the exception text when
                        // there is no message.
                        AlertDialogs.MessageError(mActivity, e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                }
            }
        });

            // The scanner is started through the activity with request code 0, so its result goes
            // to the host activity rather than to onActivityResult here. barcode_scanned is the
            // public way to pass a code in.
            btnScan_barcode_balanceOperDialog.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (isCameraAvailable()) {
                        Intent intent = new Intent(dialog.getContext(), BarcodeGooglePlayServicesVision.class);
                        getActivity().startActivityForResult(intent, 0);
                    } else {
                        dxToast.show(mActivity, "Rear Facing Camera Unavailable");
                    }
                }

                // Checks the rear-camera system feature before starting the scanner.
                public boolean isCameraAvailable() {
                    PackageManager pm = getActivity().getPackageManager();
                    return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
                }
            });
            // Runs after the scanner listener is set, so the add dialog can open straight into
            // scanning.
            if (Action == 1 && barcode_select_mode) btnScan_barcode_balanceOperDialog.performClick();

        // Adds 1 and treats empty text as 0. For example, "2.5" becomes "3.5". Text that cannot be
        // parsed is left unchanged.
        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtQty.setError(null);

                try {
                    String sQty = txtQty.getText().toString();
                    if (sQty.toString().equals("")) {
                        sQty = "0";
                    }
                    Double Qty = Double.valueOf(sQty);
                    Qty += 1;
                    txtQty.setText(getUnFormattedQtyStr(Qty));
                    txtQty.setSelection(0, txtQty.length());
                } catch (NumberFormatException nfe) {
                }
            }
        });

        // Subtracts 1 only when the value is above 1. For example, 3 becomes 2, 1 stays 1, and 1.5
        // becomes 0.5.
        btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtQty.setError(null);

                try {
                    String sQty = txtQty.getText().toString();
                    if (sQty.toString().equals("")) {
                        sQty = "0";
                    }
                    Double Qty = Double.valueOf(sQty);
                    if ((Qty) > 1) {
                        Qty -= 1;
                        txtQty.setText(getUnFormattedQtyStr(Qty));
                        txtQty.setSelection(0, txtQty.length());
                    }
                } catch (NumberFormatException nfe) {
                }
            }
        });

        // The chosen value is written into txtDiscount, and its watcher reprices the line.
        ll_DiscountOperDialog.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            dx_tools.ShowDiscountList(alert_context, txtDiscount);
        }});

            // A long press on minus, plus or the quantity field works like OK, so a line can be
            // confirmed without reaching the button.
            btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ok.performClick();
                    return false;
                }
            });

            btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ok.performClick();
                    return false;
                }
            });

            txtQty.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ok.performClick();
                    return false;
                }
            });

            // When the barcode field loses focus, the barcode is resolved. SearchBarcode skips the
            // lookup if the text equals PrevBarCode.
            txtItem_barcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View arg0, boolean hasFocus) {
                    if (!hasFocus) {
                        txtItem_barcode.setError(null);
                        SearchBarcode();
                    }
                }
            });

            // When the code field loses focus, the code is resolved only if the text changed.
            // PrevCode is updated even when the code is not found, so the same wrong code is not
            // reported again.
            txtItemCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override public void onFocusChange(View arg0, boolean hasFocus) {
                    if (!hasFocus) {
                        ItemObj Item;
                        txtItemCode.setError(null);

                        String ItemCode = txtItemCode.getText().toString();

                        if (!ItemCode.equals(PrevCode)) {
                            Item = GetItem(ItemCode);
                            if (Item == null) {
                                setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
                            } else {
                                SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                                setFocus(txtQty, true);
                            }
                            PrevCode = txtItemCode.getText().toString();
                        }
                    }
                }
            });


        // Picking a suggestion sets PrevCode first, so the later focus loss does not look the same
        // code up again.
        txtItemCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                txtItemCode.setError(null);
                ItemObj Item = (ItemObj) parent.getItemAtPosition(pos);
                if (Item != null) {
                    PrevCode = Item.Code;
                    SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                    setFocus(txtQty, true);
                } else {
                    setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
                }
            }

        });

            // The name dropdown selects the same way as the code dropdown. Errors show on the code
            // field.
            txtItemName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                    txtItemCode.setError(null);
                    ItemObj Item = (ItemObj) parent.getItemAtPosition(pos);
                    if (Item != null) {
                        PrevCode = Item.Code;
                        SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                        setFocus(txtQty, true);
                    } else {
                        setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
                    }
                }
            });

            // Choosing a unit reprices the line for that unit. The adapter is detached while the
            // text is set, so writing the text does not reopen the suggestions.
            txtUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                    UnitObj Unit = (UnitObj) parent.getItemAtPosition(pos);
                    if (Unit != null) {
                        _Oper_ItemObj._ID_Unit = Unit.ID;
                        _Oper_ItemObj.Unit = Unit.Unit;
                        getPrices();
                        txtUnit.setAdapter(null);
                        txtUnit.setText(Unit.Unit);
                        // This write is not muted, so the unit price watcher parses it back into
                        // Unit_Price and refreshes the discount field.
                        txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
                        setFocus(txtQty, true);
                        txtUnit.setAdapter(UnitAdapter);
                    }
                }
            });

        // Opens the item picker with the current filter and balance option. The sale's line list
        // is shared through dx_current._ItemsArrayList with the USE_GLOBAL flag. The result comes
        // back as request 100.
        btnItemSelect.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEMS");
                intent.putExtra("SELECTION_MODE", true);
                intent.putExtra("Filter", SQLCommandFilter);
                intent.putExtra("show_only_items_with_balances_sale", chk_show_only_items_with_balances_sale.isChecked());
                dx_current._ItemsArrayList = Parent().bo_sale.SaleItemsArrayList;
                intent.putExtra("USE_GLOBAL_ItemsArrayList", true);
                startActivityForResult(intent, 100);
            }
        });

            // Shows the item's current picture in a popup.
            ItemImage.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    QuickAction quickAction = new QuickAction(getActivity(), QuickAction.VERTICAL);

                    ActionItem ai = new ActionItem(1, "");
                    ai.setIcon(ItemImage.getDrawable());
                    quickAction.addActionItem(ai);

                    quickAction.show(v);
                }
            });

            // Gives the adapter the sale's lines and, if the field has text, resets the adapter to
            // the full code list before showing the dropdown. Focus goes to the field, or its text
            // is selected if it already has focus.
            btnDropdownCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemCodeAdapter._ItemsArrayList = Parent().bo_sale.SaleItemsArrayList; // setting items ArrayList
                    if (!txtItemCode.getText().toString().equals("")) {
                        ItemCodeAdapter.setData(Items_CodesArrayList);
                        ItemCodeAdapter.notifyDataSetChanged();
                    }
                    if (!txtItemCode.hasFocus()) {
                        setFocus(txtItemCode, true);
                    } else {
                        selectAll(txtItemCode);
                    }
                    txtItemCode.showDropDown();
                }
            });

            // Works the same as the code dropdown, using the name-ordered list.
            btnDropdownName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemNameAdapter._ItemsArrayList = Parent().bo_sale.SaleItemsArrayList; // setting items ArrayList
                    if (!txtItemName.getText().toString().equals("")) {
                        ItemNameAdapter.setData(ItemsArrayList);
                        ItemNameAdapter.notifyDataSetChanged();
                    }
                    if (!txtItemName.hasFocus()) {
                        setFocus(txtItemName, true);
                    } else {
                        selectAll(txtItemName);
                    }
                    txtItemName.showDropDown();

                }
            });

            // Shows the selected item's units. Before an item is chosen the list is empty.
            btnDropdownUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!txtUnit.getText().toString().equals("")) {
                        UnitAdapter.setData(UnitsArrayList);
                        UnitAdapter.notifyDataSetChanged();
                    }
                    if (!txtUnit.hasFocus()) {
                        setFocus(txtUnit, true);
                    } else {
                        selectAll(txtUnit);
                    }
                    txtUnit.showDropDown();
                }
            });

            // A typed unit price is rounded into Unit_Price, and the discount field is rewritten
            // from GetDiscount while its own watcher is muted.
            TextWatcher UnitPrice_textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!DisableUnit_price_textWatcher) {
                        String UnitPrice = txtUnitPrice.getText().toString();
                        _Oper_ItemObj.Unit_Price = getRoundedPrice(getDouble(UnitPrice));
                        DisableDiscount_textWatcher = true;
                        txtDiscount.setText(getFormatedPriceStr(_Oper_ItemObj.GetDiscount()));
                        DisableDiscount_textWatcher = false;
                        PaintDiscount();
                    }
                }
            };

            // A typed percent reprices the line from its before-discount price. For example, 20
            // with 10 gives 20 − 2 = 18. Both fields are then rewritten with their watchers muted.
            TextWatcher Discount_textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!DisableDiscount_textWatcher) {
                        String DiscountString = txtDiscount.getText().toString();
                        // Does nothing until an item has been priced, because
                        // Unit_Price_Before_Discount is set only by getPrices.
                        if (_Oper_ItemObj.Unit_Price_Before_Discount != null) {
                            _Oper_ItemObj.DiscountPercent = getDouble(DiscountString);
                            _Oper_ItemObj.Unit_Price = getRoundedPrice(_Oper_ItemObj.Unit_Price_Before_Discount - (_Oper_ItemObj.Unit_Price_Before_Discount * _Oper_ItemObj.DiscountPercent / 100));
                            DisableUnit_price_textWatcher = true;
                            txtUnitPrice.setText(getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
                            DisableUnit_price_textWatcher = false;
                            DisableDiscount_textWatcher = true;
                            txtDiscount.setText(getFormatedPriceStr(_Oper_ItemObj.GetDiscount()));
                            DisableDiscount_textWatcher = false;
                            PaintDiscount();
                        }
                    }
                }
            };

            // Attached last, so the setText calls in the edit setup above do not trigger them.
            txtUnitPrice.addTextChangedListener(UnitPrice_textWatcher);
            txtDiscount.addTextChangedListener(Discount_textWatcher);
        }
    }

    /**
     * Negative percents (markups) get the up icon and colour, positive ones get the down icon and
     * colour, and zero gets the empty icon with white text.
     */
    private void PaintDiscount() {
        if (_Oper_ItemObj.DiscountPercent < 0) {
            Image_DiscountPercent.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.discount_up));
            txtDiscount.setTextColor(getActivity().getResources().getColor(R.color.discount_up));
        } else {
            if (_Oper_ItemObj.DiscountPercent > 0) {
                Image_DiscountPercent.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.discount_down));
                txtDiscount.setTextColor(getActivity().getResources().getColor(R.color.discount_down));
            } else {
                Image_DiscountPercent.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.empty));
                txtDiscount.setTextColor(getActivity().getResources().getColor(R.color.white_1000));
            }
        }
    }

    /**
     * Hides the picture area and removes the bitmap, so the previous item's picture does not stay
     * on screen.
     */
    private void ClearImage() {
        rl_ItemcodeOperDialog_image.setVisibility(View.GONE);
        ItemImage.setImageBitmap(null);
    }
	
	/**
	 * Copies the catalog item into the working line, prices it for its base unit, loads its units
	 * and fills the dialog fields. It then shows the balance and the picture. The adapter
	 * parameters hide the fields of the same name.
	 */
	private void SelectItem(ItemObj Item, act_UnitAdapter UnitAdapter, act_ItemAdapter ItemCodeAdapter, act_ItemAdapter ItemNameAdapter) {
        ClearImage();

		_Oper_ItemObj._id_Items = Item._id;
        _Oper_ItemObj._id_ItemsDX = Item._id_DX;
		_Oper_ItemObj.Code = Item.Code;
		_Oper_ItemObj.Barcode = Item.Barcode;
		_Oper_ItemObj.Name = Item.Name;
		_Oper_ItemObj.Unit = Item.Unit;
		_Oper_ItemObj.ID_Unit = Item.ID_Unit;
		// The line's unpaid flag starts from the item's default, and the checkbox below is set to
		// match it.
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


        // The selected unit starts as the item's base unit. getItemPrice converts the price into
        // _ID_Unit.
        _Oper_ItemObj._ID_Unit = Item.ID_Unit;
		_Oper_ItemObj.Amount_round_grade = Item.Amount_round_grade;
		getPrices();

        _Oper_ItemObj.ID_VATTypes = Item.ID_VATTypes;
		
		GetItemUnits(_Oper_ItemObj._id_ItemsDX);	
		
		UnitAdapter.setData(UnitsArrayList);
		// Adapters are detached while the fields are written, so setText does not filter and pop
		// up suggestions.
		txtItemCode.setAdapter(null);
		txtItemName.setAdapter(null);
		txtUnit.setAdapter(null);
		
		txtItem_barcode.setText(_Oper_ItemObj.Barcode);
        txtItemCode.setText(_Oper_ItemObj.Code);
		txtItemName.setText(_Oper_ItemObj.Name);
		txtUnit.setText(_Oper_ItemObj.Unit);
        // The price is written with its watcher muted so that the rounded list price is kept as it
        // is.
        DisableUnit_price_textWatcher = true;
		txtUnitPrice.setText(getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
        DisableUnit_price_textWatcher = false;
        // The discount is written unmuted. Once the discount watcher is attached, it re-derives
        // Unit_Price from Unit_Price_Before_Discount and this percent.
        txtDiscount.setText(getFormatedPriceStr(_Oper_ItemObj.GetDiscount()));
		chk_unpaid_OperDialog.setChecked(_Oper_ItemObj.Unpaid ? true : false);
		txtItemCode.setAdapter(ItemCodeAdapter);
		txtItemName.setAdapter(ItemNameAdapter);
		txtUnit.setAdapter(UnitAdapter);

        // Get item balance
        getBalance();

        //load image
        boolean has_image = GetImage(getActivity(), "Items", _Oper_ItemObj._id_ItemsDX, ItemImage);
        if (has_image) rl_ItemcodeOperDialog_image.setVisibility(View.VISIBLE);

	}

    /**
     * Entry point for a scanned code. If the direct lookup fails, SearchBarcode runs as a second
     * pass, which also records PrevCode and PrevBarCode.
     */
    public void barcode_scanned(String barcode) {
        txtItem_barcode.setText(barcode);
        if (!GetItemByBarcode())
            SearchBarcode();
    }

    /**
     * Empty text does nothing. A barcode equal to PrevBarCode is not looked up again. In both of
     * the other cases the current code and barcode become the new Prev values.
     */
    public void SearchBarcode() {
        ItemObj Item;
        String ItemBarcode = txtItem_barcode.getText().toString();

        if (!ItemBarcode.equals("")) {
            if (!ItemBarcode.equals(PrevBarCode)) {
                Item = GetItemByBarcode(ItemBarcode);
                if (Item == null) {
                    setError(txtItem_barcode, getResources().getString(R.string.itembarcode_notfound));
                } else {
                    SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                    setFocus(txtQty, true);
                }
            }
            PrevCode = txtItemCode.getText().toString();
            PrevBarCode = txtItem_barcode.getText().toString();
        }
    }

    /**
     * Resolves the barcode field and reports whether an item matched. SelectItem runs only when
     * the match differs from the current line, so edits to the same item stay.
     */
    public boolean GetItemByBarcode() {
        String barcode = txtItem_barcode.getText().toString();

        txtItem_barcode.setError(null);
        ItemObj Item = GetItemByBarcode(barcode);

        if (Item == null) {
            setError(txtItem_barcode, getResources().getString(R.string.itembarcode_notfound));
            return false;
        } else {
            if (Item._id != _Oper_ItemObj._id_Items) {
                SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                txtQty.requestFocus();
            }
            return true;
        }
    }
	
	/**
	 * ItemBalanceHelper.Get stores its result in the helper's static Balance and Unit, which are
	 * read right after. A balance of 0 or below shows on a red background.
	 */
	private void getBalance() {
		dx_AH_Item_helper.ItemBalanceHelper.Get(0, _Oper_ItemObj._id_Items, _Oper_ItemObj._id_ItemsDX, Parent().bo_sale.Date, mActivity);
		txtItemBalance.setVisibility(View.VISIBLE);
		txtItemBalance.setText(String.format("%1$s %2$s", getFormatedQuantityStr(dx_AH_Item_helper.ItemBalanceHelper.Balance), dx_AH_Item_helper.ItemBalanceHelper.Unit));
		if (dx_AH_Item_helper.ItemBalanceHelper.Balance <= 0)
			txtItemBalance.setBackgroundResource(R.drawable.roundcorner_red_bg);
		else
            txtItemBalance.setBackgroundResource(R.drawable.roundcorner_white_bg);
	}

    /**
     * Sets both prices to the list price for the chosen unit. The excise unit falls back to the
     * base unit. For foreign customers the excise is taken out of the price and the excise field
     * is 0; for example, 10 with excise 1.5 gives 8.5. Otherwise the excise is kept separately.
     */
    public void getPrices() {
        _Oper_ItemObj.Unit_Price = getRoundedPrice(getItemPrice(_Oper_ItemObj));
        _Oper_ItemObj.Unit_Price_Before_Discount = getRoundedPrice(_Oper_ItemObj.Unit_Price);
        if (_Oper_ItemObj.id_Units_Excise == 0) {
            _Oper_ItemObj.id_Units_Excise = _Oper_ItemObj.ID_Unit;
        }
        if (_Oper_ItemObj.id_Units_Excise != 0) {
            if (Parent().chk_Foreigner.isChecked()) {
                _Oper_ItemObj.Unit_Price -= getItemExcisePrice(_Oper_ItemObj);
                _Oper_ItemObj.Unit_Excise_Price = 0.0;
            } else {
                _Oper_ItemObj.Unit_Excise_Price = getItemExcisePrice(_Oper_ItemObj);
            }
        }
	}

	
	/**
	 * Looks up the base price for the item and the sale's price type, with null treated as 0, and
	 * divides it by the unit relationship. For example, 24 with relationship 12 gives 2. A
	 * relationship of 0 gives Infinity, or NaN when the price is also 0.
	 */
	public Double getItemPrice(Oper_ItemObj oItem) {
        createHelpers();
        Double BasePrice = Double.valueOf(IsNull(Parent().AH_ItemPrices.Get(oItem._id_Items, oItem._id_ItemsDX, Parent().bo_sale.id_ItemPriceTypes), Integer.valueOf(0)).toString());
        Double UnitRelationship = dx_main_services.UNITS_GetRelationship(mActivity, oItem._id_ItemsDX, oItem._ID_Unit);
        return BasePrice / UnitRelationship;
	}

    /**
     * Excise is derived from the item, its selected unit, its excise unit and its stored excise
     * price, through the sale's VAT helper.
     */
    public Double getItemExcisePrice(Oper_ItemObj oItem) {
        createHelpers();
        return Parent().bo_sale.VATHelper.GetExcisePrice(mActivity, oItem._id_ItemsDX, oItem._ID_Unit, oItem.id_Units_Excise, oItem.Excise_Price);
    }

    /**
     * Creates the parent's shared price and unit helpers on first use. Later calls reuse them.
     */
    private void createHelpers() {
        if (Parent().AH_ItemPrices == null)
            Parent().AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
        if (Parent().AH_Units == null)
            Parent().AH_Units = new dx_AH_Units(mActivity);
    }

    /**
     * Points the field _Oper_ItemObj at each sale line in turn and leaves it on the last one.
     * Unit_Price_Before_Discount starts again from the list price, and VAT uses the FromCustomer
     * calculation type.
     * An empty list only refreshes the totals.
     */
    public void RecalculateItems() {
        for (Oper_ItemObj loop_Oper_ItemObj : Parent().bo_sale.SaleItemsArrayList) {
            _Oper_ItemObj = loop_Oper_ItemObj;
            // Each line is repriced from the list and keeps its quantity and unpaid flag. Any
            // earlier discount is lost, because the before-discount price becomes the new price.
            _Oper_ItemObj.Unit_Price = getRoundedPrice(getItemPrice(_Oper_ItemObj));
            _Oper_ItemObj.Unit_Price_Before_Discount = _Oper_ItemObj.Unit_Price;
            if (_Oper_ItemObj.id_Units_Excise != 0) {
                if (Parent().chk_Foreigner.isChecked()) {
                    // For foreign customers the price is recomputed as the list price minus
                    // excise, and then rounded.
                    _Oper_ItemObj.Unit_Price = getRoundedPrice(getItemPrice(_Oper_ItemObj) - getItemExcisePrice(_Oper_ItemObj));
                    _Oper_ItemObj.Unit_Excise_Price = 0.0;
                } else {
                    _Oper_ItemObj.Unit_Excise_Price = getItemExcisePrice(_Oper_ItemObj);
                }
            }
            _Oper_ItemObj.Line_Total = getRoundedAmount(_Oper_ItemObj.Quantity * _Oper_ItemObj.Unit_Price);
            // A failed VAT calculation shows an error, but the loop goes on with the other lines.
            // Totals are refreshed once at the end.
            if (!Parent().bo_sale.calcVAT_Excise(mActivity, _Oper_ItemObj, Parent().chk_hastaxinvoice.isChecked(), dx_vatCalculator.CalculationTypeEnum.FromCustomer)) {
                AlertDialogs.MessageError(mActivity, R.string.vatTypeCalculationError);
            }
        }
        CalcSum();
    }

	/**
	 * Loads the catalog only when ItemsArrayList is null, using the group and balance filters.
	 * Fills the name list from the query, and the code list as a sorted copy.
	 */
	private void GetItems() {
        if (ItemsArrayList == null) {
            ItemsArrayList = new ArrayList<ItemObj>();
            Items_CodesArrayList = new ArrayList<ItemObj>();

            Long _id, _id_DX, id_Units, Cost_flow_method, Excise_ID, id_Units_Excise, Item_kind_ID;
            String Code, Barcode, Name, Unit;
            Boolean Unpaid, Is_uploadable_in_eInvoice;
            Long ID_VATTypes;
            Double Excise_Price, Net_weight, Gross_weight, Volume;
            Double Quantity, Sales_price;

            SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
            _SQLite_Tools.open();

            // U S E  FILTERS FOR SALE
            SQLCommandFilter = "";

            // For example, group 7 gives "WHERE [_id_ItemGroups] = 7". With the balance box ticked
            // as well, this becomes "WHERE [_id_ItemGroups] = 7 AND Quantity != 0".
            if (!ItemGroupsAll) {
                SQLCommandFilter = String.format("WHERE [_id_ItemGroups] = %1$s", ID_ItemGroups);
            }

            if (chk_show_only_items_with_balances_sale.isChecked()) {
                SQLCommandFilter = SQLCommandFilter == "" ? "WHERE Quantity != 0" : SQLCommandFilter + " AND Quantity != 0";
            }

            // S O R T I N G  O R D E R
            String SQLCommandSort = " ORDER BY Name";

            // Reads from the v_ItemsEx view. Bracketed names allow the column names that contain
            // spaces.
            String SQLCommand = "SELECT [_id], [_id_DX],[Code],[Barcode],[Name],[Unit],[_id_Units],[Unpaid],[Is uploadable in eInvoice],[_id_VATTypes],[Cost flow method],[Excise ID],[Excise price],[_id_Units Excise],[Net weight],[Gross weight],[Volume],[Item kind ID], [Sales price] AS Sales_price, Quantity  FROM [v_ItemsEx] " + SQLCommandFilter + SQLCommandSort;
            Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        _id = c.getLong(getColumnIndex( c, "_id"));
                        _id_DX = c.getLong(getColumnIndex( c, "_id_DX"));
                        // Null text columns become "".
                        Code = IsNull(c.getString(getColumnIndex( c, "Code")),"").toString();
                        Barcode = IsNull(c.getString(getColumnIndex( c, "Barcode")),"").toString();
                        Name = IsNull(c.getString(getColumnIndex( c, "Name")),"").toString();
                        Unit = IsNull(c.getString(getColumnIndex( c, "Unit")),"").toString();
                        // Numeric columns go through IsNull with default 0 and are then parsed
                        // back from their string form.
                        id_Units = Long.valueOf(IsNull(Long.valueOf(c.getLong(getColumnIndex(c,  "_id_Units"))), 0).toString());
                        // Flags are stored as text. Only "true" (any case) becomes true, so a
                        // stored "1" reads as false.
                        Unpaid = Boolean.valueOf(IsNull(c.getString(getColumnIndex( c, "Unpaid")), false).toString());
                        Is_uploadable_in_eInvoice = Boolean.valueOf(IsNull(c.getString(getColumnIndex( c, "Is uploadable in eInvoice")), false).toString());
                        ID_VATTypes = Long.valueOf(IsNull(Long.valueOf(c.getLong(getColumnIndex( c, "_id_VATTypes"))), 0).toString());
                        Cost_flow_method = Long.valueOf(IsNull(Long.valueOf(c.getLong(getColumnIndex( c, "Cost flow method"))), 0).toString());
                        Excise_ID = Long.valueOf(IsNull(Long.valueOf(c.getLong(getColumnIndex( c, "Excise ID"))), 0).toString());
                        Excise_Price = Double.valueOf(IsNull(Double.valueOf(c.getDouble(getColumnIndex( c, "Excise price"))), 0).toString());
                        id_Units_Excise = Long.valueOf(IsNull(Long.valueOf(c.getLong(getColumnIndex( c, "_id_Units Excise"))), 0).toString());
                        Net_weight = Double.valueOf(IsNull(Double.valueOf(c.getDouble(getColumnIndex( c, "Net weight"))), 0).toString());
                        Gross_weight = Double.valueOf(IsNull(Double.valueOf(c.getDouble(getColumnIndex( c, "Gross weight"))), 0).toString());
                        Volume = Double.valueOf(IsNull(Double.valueOf(c.getDouble(getColumnIndex( c, "Volume"))), 0).toString());
                        Item_kind_ID = Long.valueOf( IsNull(Long.valueOf(c.getLong(getColumnIndex( c, "Item kind ID"))), 0).toString());

                        Quantity = Double.valueOf(IsNull(Double.valueOf(c.getDouble(getColumnIndex( c, "Quantity"))), 0).toString());
                        Sales_price = Double.valueOf(IsNull(Double.valueOf(c.getDouble(getColumnIndex(c, "Sales_price"))), 0).toString());
                        ItemsArrayList.add(new ItemObj(_id, _id_DX, Code, Barcode, Name, Unit, id_Units, Unpaid, Is_uploadable_in_eInvoice, ID_VATTypes, Cost_flow_method, Excise_ID, Excise_Price, id_Units_Excise, Net_weight, Gross_weight, Volume, Item_kind_ID, Quantity, Sales_price));
                    } while (c.moveToNext());
                }
                c.close();
                    // The clone is shallow, so both lists hold the same ItemObj instances, only in
                    // a different order.
                    Items_CodesArrayList = (ArrayList)ItemsArrayList.clone();
                    Collections.sort(Items_CodesArrayList, new ItemsComparator());
                }

            // A reload also empties the units list. SelectItem fills it again.
            UnitsArrayList = new ArrayList<UnitObj>();
            QtyArray = new String[10];
            QtyArray[0] = "1";
            QtyArray[1] = "2";
            QtyArray[2] = "3";
            QtyArray[3] = "4";
            QtyArray[4] = "5";
            QtyArray[5] = "6";
            QtyArray[6] = "8";
            QtyArray[7] = "10";
            QtyArray[8] = "15";
            QtyArray[9] = "20";
        }
	}
	
	/**
	 * Replaces the units list with the units related to the given item in v_UnitsRelations. Column
	 * positions are resolved once, before the loop.
	 */
	private void GetItemUnits (long ID_Item_DX) {

        if (UnitsArrayList == null)
            UnitsArrayList = new ArrayList<UnitObj>();

        UnitsArrayList.clear();
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
        _SQLite_Tools.open();

        String SQLCommand = String.format("SELECT [ID-Units], [Unit] FROM [v_UnitsRelations] WHERE [ID-Items] = %1$s", ID_Item_DX);
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        if (c != null) {
            int id_Units_index = getColumnIndex( c, "ID-Units");
            int Unit_index = getColumnIndex( c, "Unit");
            if (c.moveToFirst()) {
                do {
                    UnitsArrayList.add(new UnitObj(Long.valueOf(c.getLong(id_Units_index)), IsNull(c.getString(Unit_index),"").toString()));
                } while (c.moveToNext());
            }
            c.close();
        }
	}

    /**
     * Same colouring rule as PaintDiscount, applied to the sale's Total_Discount.
     */
    public void SumPaintDiscount() {
        if (Parent().bo_sale.Total_Discount < 0) {
            Image_SumDiscount.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.discount_up));
            txtSumDiscount.setTextColor(getActivity().getResources().getColor(R.color.discount_up));
        } else {
            if (Parent().bo_sale.Total_Discount > 0) {
                Image_SumDiscount.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.discount_down));
                txtSumDiscount.setTextColor(getActivity().getResources().getColor(R.color.discount_down));
            } else {
                Image_SumDiscount.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.empty));
                txtSumDiscount.setTextColor(getActivity().getResources().getColor(R.color.white_1000));
            }
        }
    }

	/**
	 * Recalculates the sale totals and writes them out with the sum watchers muted. The discount
	 * percent is derived from the totals: 100 − unrounded × 100 / before-discount. For example,
	 * 180 of 200 gives 10.
	 */
	public void CalcSum() {
        Parent().bo_sale.CalcTotals();
        DisableSumTotal_price_textWatcher = true;
        txtSum_OperItem.setText(getFormatedAmountStr(Parent().bo_sale.Total_price));
        DisableSumTotal_price_textWatcher = false;
        txtSumUnpaid_OperItem.setText(getFormatedAmountStr(Parent().bo_sale.Total_unpaid));
        try {
            Parent().bo_sale.Total_Discount = 100 - Double.valueOf(Parent().bo_sale.Total_price_UNROUNDED * 100 / Parent().bo_sale.Total_price_before_discount);
            // A zero total or a zero before-discount total forces the discount to 0.
            // Floating-point division by zero does not throw, so this check replaces the resulting
            // Infinity or NaN.
            if ((Parent().bo_sale.Total_price == 0) || (Parent().bo_sale.Total_price_before_discount == 0)) {
                Parent().bo_sale.Total_Discount = 0.0;
            }
            DisableSumDiscount_textWatcher = true;
            txtSumDiscount.setText(getFormatedAmountStr(Parent().bo_sale.Total_Discount));
            DisableSumDiscount_textWatcher = false;
        } catch (Exception e) {

        }

        SumPaintDiscount();
    }

}
