/*
 * Runs the item-lines page of an order screen: a fragment that lists the order's lines, lets the
 * user add, edit and delete them through a dialog, and keeps the footer total and overall discount
 * in step. The lines themselves live in the parent O_Order's bo_saleQuote, which this fragment
 * reads and writes on almost every action. Opening the dialog loads the item catalogue from SQLite
 * into two in-memory lists, one ordered by name and one by code, which the lookups by code,
 * barcode, id and picker result search. Choosing an item fills a working Oper_ItemObj with its
 * price, units and excise, and starts a background stock-balance lookup. Pressing OK checks the
 * quantity and item, computes the line total and VAT, then appends the line or copies it back over
 * the edited one. Paired text watchers with disable flags let price and discount, and total and
 * overall discount, each be derived from the other without re-triggering one another.
 */
package ge.dariex.dariex_distribution.operations.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.O_Order_Adapter;
import ge.dariex.dariex_distribution.adapters.act_ItemAdapter;
import ge.dariex.dariex_distribution.adapters.act_UnitAdapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.bo.IBHelper;
import ge.dariex.dariex_distribution.interfaces.ItemObj;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.interfaces.UnitObj;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.BarcodeGooglePlayServicesVision;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemGroups;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemPrices;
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
 * Must be hosted by an O_Order: Parent() casts getActivity() on each call, and nearly every method
 * reads or writes that activity's bo_saleQuote, chk_hastaxinvoice, chk_Foreigner or its cached
 * price and unit helpers.
 */
public class O_Order_p2_Items extends Fragment {

    public dx_AH_ItemGroups AH_ItemGroups;
    public ListView itemsListView;
    EditText txtItem_barcode;
    public Spinner txtItemGroups;
    AutoCompleteTextView txtQty;
    AutoCompleteTextView txtItemCode;
    AutoCompleteTextView txtItemName;
    AutoCompleteTextView txtUnit;
    TextView txtUnitPrice;
    ImageButton btn_add;
    ImageButton btn_scan_barcode;
    ProgressBar progressBar_item_balance_OperDialog;
    TextView lblItemBalance;
    TextView txtItemBalance;
    LinearLayout layoutItemBalance;
    LinearLayout Layout_barcode;
    LinearLayout ItemGroup_sale;
    public EditText txtSum_OperItem;
    public TextView txtSumUnpaid_OperItem;
    public EditText txtSumDiscount;
    public ImageButton btn_recalcVAT;
    public act_ItemAdapter ItemCodeAdapter;
    public act_ItemAdapter ItemNameAdapter;
    /**
     * Built on the first long press and then reused; its menu listener is replaced on every long
     * press so the captured row index matches the row just pressed.
     */
    IconizedMenu _popup;
    /**
     * The stock-balance lookup that is currently running, or null; the lookup's listeners compare
     * themselves against this field to decide whether they may still touch the views.
     */
    public IBHelper IBHelper;
    ImageView Image_DiscountPercent;
    public ImageView Image_SumDiscount;
    /**
     * Each flag is set true around a setText done by code, so the watcher on that field skips the
     * change; without them the price and discount watchers, and the total and discount watchers,
     * would keep rewriting each other.
     */
    boolean DisableDiscount_textWatcher = false;
    boolean DisableUnit_price_textWatcher = false;
    boolean DisableSumDiscount_textWatcher = false;
    boolean DisableSumTotal_price_textWatcher = false;
    LinearLayout ll_DiscountOperDialog;
    public LinearLayout ll_SumDiscount;
    public CheckBox chk_Reserve;
    /**
     * Working copy of the line being added or edited; the dialog's widgets read from and write
     * into it, it is replaced by a new object after each add, and it is set to null when the
     * dialog closes through Close or a finished edit.
     */
    Oper_ItemObj _Oper_ItemObj;
    String[] QtyArray;
    ArrayList<ItemObj> ItemsArrayList;
    ArrayList<ItemObj> Items_CodesArrayList;
    ArrayList<UnitObj> UnitsArrayList;
    public act_UnitAdapter UnitAdapter;
    public long ID_ItemGroups;
    /**
     * True when the selected item group sits at level 0, which GetItems treats as "no group
     * filter".
     */
    public boolean ItemGroupsAll = true;
    /**
     * Last item code and barcode already resolved; the focus-loss and barcode search handlers skip
     * the lookup when the text still equals these, so the same value is not looked up or reported
     * twice.
     */
    public String PrevCode = "";
    public String PrevBarCode = "";
    /**
     * WHERE clause built by GetItems for the catalogue query; the same text is passed to the item
     * picker so it can apply the same filter.
     */
    public String SQLCommandFilter;
    RelativeLayout layout_list;
    TextView txtDiscount;
    /**
     * Lines added since the dialog was opened in add mode; shown in brackets in the toast after
     * each add.
     */
    int NewItemCounter;
    RelativeLayout rl_ItemcodeOperDialog_image;
    ImageView ItemImage;
    CheckBox chk_show_only_items_with_balances_sale;
    TextView lblquantityOperDialog;
    CheckBox chk_unpaid_OperDialog;
    /**
     * Stops a second item dialog from opening while one is on screen; set right after show() and
     * cleared by the dismiss listener.
     */
    boolean item_dialog_is_shown;
    /**
     * When true, the add dialog opens the barcode scanner immediately and again after every line
     * it stores.
     */
    public boolean barcode_select_mode;
    Button ok;
    Button cancel;
    Activity mActivity;
    /**
     * Context of the dialog builder, used for discount lists opened from inside the dialog so they
     * are built on the dialog's context rather than the activity.
     */
    Context alert_context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached once per view creation; the listeners and helpers below use this instead of
        // calling getActivity() each time.
        mActivity = (Activity) getActivity();
        View rootView = inflater.inflate(
                R.layout.o_order_p2_items, container, false);

        itemsListView = (ListView) rootView.findViewById(R.id.lvList_OperItem_order);
        btn_add = (ImageButton) rootView.findViewById(R.id.btn_add_OperItem_order);
        btn_scan_barcode = (ImageButton) rootView.findViewById(R.id.btn_scan_barcode_OperDialog_sale);
        txtSum_OperItem = (EditText) rootView.findViewById(R.id.txtSum_OperItem_order);
        txtSumUnpaid_OperItem = (TextView) rootView.findViewById(R.id.txtSumUnpaid_OperItem_order);
        txtSumDiscount = (EditText) rootView.findViewById(R.id.txtSumDiscount);
        Image_SumDiscount = (ImageView) rootView.findViewById(R.id.Image_SumDiscount);
        ll_SumDiscount = (LinearLayout) rootView.findViewById(R.id.ll_SumDiscount);
        chk_Reserve = (CheckBox) rootView.findViewById(R.id.chk_Reserve_order);
        btn_recalcVAT = (ImageButton) rootView.findViewById(R.id.btn_recalcVAT_OperItem_order);
        layout_list = (RelativeLayout) rootView.findViewById(R.id.order_OperItem_layout_list);

        //check permission
        if (dx_current.permissions.disable_discount_sale) {
            // With discounts disabled the footer total and overall discount cannot be typed into,
            // since editing either one rewrites the other and the line prices through the watchers
            // below.
            txtSum_OperItem.setEnabled(false);
            txtSumDiscount.setEnabled(false);
            ll_SumDiscount.setEnabled(false);
        } else {
            txtSum_OperItem.setEnabled(true);
            txtSumDiscount.setEnabled(true);
            ll_SumDiscount.setEnabled(true);
        }

        //default value for reserve
        Parent().bo_saleQuote.ReserveDefaultValue = Parent().ReserveItemsInOrders;
        // The parent's reserve setting is stored on the quote first, so the checkbox starts in the
        // same state as the value the quote keeps.
        chk_Reserve.setChecked(Parent().bo_saleQuote.ReserveDefaultValue);

        // The line list is emptied each time the view is created, and the adapter is bound to this
        // same list object, so later adds and deletes appear after invalidateViews without
        // rebinding.
        Parent().bo_saleQuote.SaleQuoteItemsArrayList.clear();
        itemsListView.setAdapter(new O_Order_Adapter(mActivity, R.layout.t_oper_item, Parent().bo_saleQuote.SaleQuoteItemsArrayList));
        txtSum_OperItem.setEnabled(!dx_current.permissions.disable_discount_sale);
        txtSumDiscount.setEnabled(!dx_current.permissions.disable_discount_sale);

        //listeners
        try {
            ((O_Order) getActivity()).onFragmentCreated((O_Order_p2_Items) this);
        } catch (ClassCastException e) {
        }

        // The add button and a tap on the list background both go through add_item, which checks
        // the customer and VAT type before the dialog may open.
        btn_add.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                add_item();
            }
        });

        btn_recalcVAT.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The button only acts while the parent's RecalculateItemsFlag is set; it then
                // reprices every line, refreshes the footer, clears the flag and hides itself
                // until the parent raises the flag again.
                if (Parent().RecalculateItemsFlag) {
                    RecalculateItems();
                    CalcSum();
                    Parent().RecalculateItemsFlag = false;
                    btn_recalcVAT.setVisibility(View.GONE);
                }
            }
        });

        layout_list.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                add_item();
            }
        });

        itemsListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View viewClicked,
                                    int position, long id) {
                // The row position is used directly as the index into SaleQuoteItemsArrayList,
                // which holds because that list is the adapter's data.
                int index = position;
                edit_item(index);
            }

        });

        itemsListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int index = position;
                // The popup is inflated only once; returning true below consumes the long press,
                // so the ordinary tap-to-edit does not also run on release.
                if (_popup == null) {
                    _popup = new IconizedMenu(mActivity, view);
                    _popup.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());
                }
                _popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {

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
                        }
                        return false;
                    }
                });
                _popup.show();
                return true;
            }
        });

        ll_SumDiscount.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the discount choices for the footer discount field, built on the
                // activity's context; this listener is replaced once an item dialog has been
                // opened.
                dx_tools.ShowDiscountList(getActivity(), txtSumDiscount);
            }
        });

        TextWatcher SumUnitPrice_textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A typed total becomes both the rounded and unrounded total, SumCalcDiscount
                // derives the overall discount from it, and the discount is written back with its
                // own watcher off so that writing does not spread the discount into the lines
                // again.
                if (!DisableSumTotal_price_textWatcher) {
                    String SumUnitPrice = txtSum_OperItem.getText().toString();
                    Parent().bo_saleQuote.Total_price = dx_tools.getDouble(SumUnitPrice);
                    Parent().bo_saleQuote.Total_price_UNROUNDED = Parent().bo_saleQuote.Total_price;
                    DisableSumDiscount_textWatcher = true;
                    // FromQuantity is the calculation type passed for this path; the
                    // discount-field path below passes FromExcisePrice instead.
                    Parent().bo_saleQuote.SumCalcDiscount(mActivity, Parent().chk_hastaxinvoice.isChecked(), dx_vatCalculator.CalculationTypeEnum.FromQuantity);
                    txtSumDiscount.setText(dx_tools.getFormatedPriceStr(Parent().bo_saleQuote.Total_Discount));
                    DisableSumDiscount_textWatcher = false;
                    SumPaintDiscount();
                    // Redraws the rows so they show line values as they stand after the
                    // calculation.
                    itemsListView.invalidateViews();
                }
            }
        };

        TextWatcher SumDiscount_textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only once Total_price_before_discount has been set by a totals calculation;
                // before that, a typed discount is stored in Total_Discount but not spread to any
                // line.
                if (!DisableSumDiscount_textWatcher) {
                    String SumDiscountString = txtSumDiscount.getText().toString();
                    Parent().bo_saleQuote.Total_Discount = dx_tools.getDouble(SumDiscountString);
                    if (Parent().bo_saleQuote.Total_price_before_discount != null) {
                        // The overall discount is spread across the lines, totals are
                        // recalculated, and the new total is written with the total watcher off so
                        // it does not feed back into a second discount calculation.
                        Parent().bo_saleQuote.SpreadDiscountToItems(mActivity, Parent().chk_hastaxinvoice.isChecked(), dx_vatCalculator.CalculationTypeEnum.FromExcisePrice);
                        Parent().bo_saleQuote.CalcTotals();
                        DisableSumTotal_price_textWatcher = true;
                        txtSum_OperItem.setText(dx_tools.getFormatedPriceStr(Parent().bo_saleQuote.Total_price));
                        DisableSumTotal_price_textWatcher = false;
                        SumPaintDiscount();
                        itemsListView.invalidateViews();
                    }
                }
            }
        };

        // Attached once per view, after every field above has its starting state, so none of the
        // initial setup triggers a recalculation.
        txtSum_OperItem.addTextChangedListener(SumUnitPrice_textWatcher);
        txtSumDiscount.addTextChangedListener(SumDiscount_textWatcher);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 100 is the item picker started from the dialog's select button; the picker
            // returns the item id as a string extra, which is parsed and looked up in the loaded
            // catalogue, so an id outside the current filtered list is ignored.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    Long _id = Long.valueOf(data.getStringExtra("ID"));
                    ItemObj Item = GetItem(_id);
                    if (Item != null) {
                        // PrevCode is set before SelectItem so the item code field's focus-loss
                        // handler sees the code as already resolved and does not look it up again.
                        PrevCode = Item.Code;
                        SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                        dx_tools.setFocus(txtQty, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Casts the hosting activity on each call; while the fragment is detached getActivity() gives
     * null and so does this.
     */
    private O_Order Parent() {
        Activity Parent = getActivity();
        return ((O_Order) Parent);
    }

    /**
     * Lines may only be added once the quote has a customer, by either id, and that customer's VAT
     * type is known; with id_Customer 0 and id_DX_Customer 5 the first check passes, while both 0
     * stops with a message and no dialog.
     */
    private void add_item() {

        //verify that we are legit to add items
        if (Parent().bo_saleQuote.id_Customer == 0 && Parent().bo_saleQuote.id_DX_Customer == 0) {
            AlertDialogs.MessageAlert(mActivity, R.string.Warning_UnableToPerform_SelectOrganization);
            return;
        } else if (Parent().bo_saleQuote.id_VATTypesCustomer == 0) {
            AlertDialogs.MessageAlert(mActivity, R.string.organizationVatTypeNotDefined);
            return;
        }

        ItemInfoActivity(1, 0);
    }

    private void edit_item(int index) {
        // Opens the same dialog in edit mode for the line at this position.
        ItemInfoActivity(2, index);
    }

    private void delete_item(int index) {
        // Removes by position, redraws the rows and recomputes the footer so the totals no longer
        // include the deleted line.
        Parent().bo_saleQuote.SaleQuoteItemsArrayList.remove(index);
        itemsListView.invalidateViews();
        CalcSum();
        dxToast.show(mActivity, R.string.record_is_deleted, Toast.LENGTH_SHORT);
    }

    /**
     * Linear scan of the loaded catalogue with an exact, case-sensitive match; the first hit in
     * name order wins, and null means no item has that code. ItemsArrayList must already be loaded
     * by GetItems.
     */
    private ItemObj GetItem(String ItemCode) {
        ItemObj Item = null;
        for (ItemObj c_Item : ItemsArrayList) {
            if (c_Item.Code.equals(ItemCode)) {
                Item = c_Item;
                break;
            }
        }
        return Item;
    }

    /**
     * Same scan, matching on the local item id; used for picker results and for the edited line
     * whose code is unchanged.
     */
    private ItemObj GetItem(Long ID) {
        ItemObj Item = null;
        for (ItemObj c_Item : ItemsArrayList) {
            if (c_Item._id == ID) {
                Item = c_Item;
                break;
            }
        }
        return Item;
    }

    /**
     * Same scan on barcode; when several items share a barcode the first one in name order is
     * returned.
     */
    private ItemObj GetItemByBarcode(String ItemBarcode) {
        ItemObj Item = null;
        for (ItemObj c_Item : ItemsArrayList) {
            if (c_Item.Barcode.equals(ItemBarcode)) {
                Item = c_Item;
                break;
            }
        }
        return Item;
    }

    /**
     * Action 1 adds a line and Action 2 edits the line at index. The dialog is built afresh each
     * time and every view field is rebound to the new dialog's widgets, so SelectItem, getBalance,
     * PaintDiscount and the barcode methods act on the most recently opened dialog.
     */
    private void ItemInfoActivity(final int Action, final int index) {
        if (!item_dialog_is_shown) {
            LayoutInflater li = LayoutInflater.from(mActivity);
            View promptsView = li.inflate(R.layout.t_oper_itemcode_qty_dialog, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setView(promptsView); //set previously defined dialog view
            alert_context = alert.getContext();

            //helpers
            chk_show_only_items_with_balances_sale = (CheckBox) promptsView.findViewById(R.id.chk_show_only_items_with_balances_sale);
            // The "only items with balances" choice is restored from saved settings;
            // Boolean.valueOf gives true only for the text "true", ignoring case, so any other
            // stored value unchecks it.
            chk_show_only_items_with_balances_sale.setChecked(Boolean.valueOf(dx_tools.GetSettings(getActivity(), "Operations", "sale_quote.show_only_items_with_balances", "false")));
            txtItemCode = (AutoCompleteTextView) promptsView.findViewById(R.id.txtItemcodeOperDialog);
            txtItem_barcode = (EditText) promptsView.findViewById(R.id.txtItem_barcodeOperDialog_sale);
            txtItemName = (AutoCompleteTextView) promptsView.findViewById(R.id.txtItemNameOperDialog);
            txtQty = (AutoCompleteTextView) promptsView.findViewById(R.id.txtQuantityOperDialog);
            lblquantityOperDialog = (TextView) promptsView.findViewById(R.id.lblquantityOperDialog);
            txtUnit = (AutoCompleteTextView) promptsView.findViewById(R.id.txtUnitOperDialog);
            txtUnitPrice = (TextView) promptsView.findViewById(R.id.txtUnitPriceOperDialog);
            txtDiscount = (TextView) promptsView.findViewById(R.id.txtDiscountOperDialog);
            Image_DiscountPercent = (ImageView) promptsView.findViewById(R.id.Image_DiscountPercent_OperDialog);
            ll_DiscountOperDialog = (LinearLayout) promptsView.findViewById(R.id.ll_DiscountOperDialog);
            chk_unpaid_OperDialog = (CheckBox) promptsView.findViewById(R.id.chk_unpaid_OperDialog);
            chk_unpaid_OperDialog.setVisibility(View.VISIBLE);
            layoutItemBalance = (LinearLayout) promptsView.findViewById(R.id.item_dialog_layoutItemBalance);
            txtItemBalance = (TextView) promptsView.findViewById(R.id.item_dialog_txtItemBalance);
            lblItemBalance = (TextView) promptsView.findViewById(R.id.item_dialog_lblItemBalance);
            progressBar_item_balance_OperDialog = (ProgressBar) promptsView.findViewById(R.id.progressBar_item_balance_OperDialog);
            Layout_barcode = (LinearLayout) promptsView.findViewById(R.id.layoutItem_barcodeOperDialog_sale);
            txtItemGroups = (Spinner) promptsView.findViewById(R.id.txtItemGroup_sale);
            ItemGroup_sale = (LinearLayout) promptsView.findViewById(R.id.layoutItemGroup_sale);
            rl_ItemcodeOperDialog_image = (RelativeLayout) promptsView.findViewById(R.id.rl_ItemcodeOperDialog_image);
            ItemImage = (ImageView) promptsView.findViewById(R.id.Image_ItemcodeOperDialog_image);

            //show groups
            Boolean ShowItemGroups = Boolean.valueOf(dx_tools.GetSettings(mActivity, "Operations", "Order.ShowItemGroupsInSelectItem", "false"));
            // Boolean.valueOf never returns null, so this check always passes; the group selector
            // is hidden unless the setting reads "true".
            if (ShowItemGroups != null) {
                if (!ShowItemGroups) {
                    ItemGroup_sale.setVisibility(View.GONE);
                }
            }

            // The barcode row is shown only when this setting, stored under the "Sale." prefix,
            // reads "true"; otherwise it keeps its visibility from the layout.
            Boolean ShowItemBarcode = Boolean.valueOf(dx_tools.GetSettings(mActivity, "Operations", "Sale.ShowItemBarcodeInSelectItem", "false"));
            if (ShowItemBarcode != null) {
                if (ShowItemBarcode) {
                    Layout_barcode.setVisibility(View.VISIBLE);
                }
            }

            //check permission
            if (dx_current.permissions.disable_discount_sale) {
                // The same discount permission as the footer governs the per-line price and
                // discount fields.
                txtUnitPrice.setEnabled(false);
                txtDiscount.setEnabled(false);
                ll_DiscountOperDialog.setEnabled(false);
            } else {
                txtUnitPrice.setEnabled(true);
                txtDiscount.setEnabled(true);
                ll_DiscountOperDialog.setEnabled(true);
            }

            // The group helper is created with the current balances choice so its spinner lists
            // only groups matching that filter when it is set.
            AH_ItemGroups = new dx_AH_ItemGroups(mActivity, chk_show_only_items_with_balances_sale.isChecked());
            dx_AH_ItemGroups.ItemGroups_Apapter ItemGroups_Apapter = (dx_AH_ItemGroups.ItemGroups_Apapter) AH_ItemGroups.ItemGroups_Apapter;
            txtItemGroups.setAdapter(ItemGroups_Apapter);

            ImageButton btnItemSelect = (ImageButton) promptsView.findViewById(R.id.btnItemcodeOperDialog);
            ImageButton btnDropdownCode = (ImageButton) promptsView.findViewById(R.id.btnSearchItemCodeOperDialog);
            ImageButton btnDropdownName = (ImageButton) promptsView.findViewById(R.id.btnSearchItemNameOperDialog);
            ImageButton btnDropdownUnit = (ImageButton) promptsView.findViewById(R.id.btnSearchOperUnit);
            TextView lblItemcodeOperDialog = (TextView) promptsView.findViewById(R.id.lblItemcodeOperDialog);
            final ImageButton btnScan_barcode_balanceOperDialog = (ImageButton) promptsView.findViewById(R.id.btn_scan_barcode_OperDialog_sale);

            // Loads the catalogue only when ItemsArrayList is null, so the same lists are reused
            // across dialog openings until a group change clears them; it must run before the
            // adapters below wrap the lists.
            GetItems();

            //numeric input for item codes
            if (Parent().itemCodeContainsOnlyNimbers) {
                // A numeric keyboard is used for item codes when the parent reports that codes
                // contain only digits.
                txtItemCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            // A fresh working object for each opening; for an edit it receives a copy of the line,
            // so changes stay off the list until OK copies them back.
            _Oper_ItemObj = new Oper_ItemObj();
            switch (Action) {
                case 1:
                    // Clearing the counter and previous code and barcode means the first code
                    // typed is always looked up; quantity starts at 1.
                    NewItemCounter = 0;
                    alert.setTitle(R.string.add);
                    PrevCode = "";
                    PrevBarCode = "";
                    txtQty.setText("1");
                    chk_unpaid_OperDialog.setChecked(false);
                    break;
                case 2:
                    alert.setTitle(R.string.edit);
                    // The stored line is copied, not referenced, so Close leaves it untouched.
                    Oper_ItemObj c_Oper_ItemObj = Parent().bo_saleQuote.SaleQuoteItemsArrayList.get(index);
                    _Oper_ItemObj.Copy(c_Oper_ItemObj);
                    PrevCode = _Oper_ItemObj.Code;
                    txtItemCode.setText(_Oper_ItemObj.Code);
                    PrevBarCode = _Oper_ItemObj.Barcode;
                    txtItem_barcode.setText(_Oper_ItemObj.Barcode);
                    txtItemName.setText(_Oper_ItemObj.Name);
                    txtQty.setText(dx_tools.getUnFormattedQtyStr(_Oper_ItemObj.Quantity));
                    chk_unpaid_OperDialog.setChecked(_Oper_ItemObj.Unpaid);
                    txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
                    // The price and discount watchers are only attached at the end of this method,
                    // so these setText calls in edit mode cannot trigger them yet.
                    DisableDiscount_textWatcher = true;
                    txtDiscount.setText(String.valueOf(dx_tools.getFormatedPriceStr(_Oper_ItemObj.GetDiscount())));
                    DisableDiscount_textWatcher = false;
                    PaintDiscount();
                    txtUnit.setText(_Oper_ItemObj.Unit);
                    dx_tools.setFocus(txtQty);
                    // Selects the whole quantity so typing replaces it instead of appending to it.
                    txtQty.setSelection(0, txtQty.length());
                    getBalance();
                    boolean has_image = dx_tools.GetImage(getActivity(), "Items", _Oper_ItemObj._id_ItemsDX, ItemImage);
                    if (has_image) {
                        rl_ItemcodeOperDialog_image.setVisibility(View.VISIBLE);
                    }
                    // In edit mode the barcode field and scanner are disabled; the item can still
                    // be changed through the code or name fields.
                    btnScan_barcode_balanceOperDialog.setEnabled(false);
                    txtItem_barcode.setEnabled(false);
                    break;

            }

            // The code field suggests from the list sorted by code and the name field from the
            // list ordered by name; the thresholds below require 2 characters for codes, 3 for
            // names and 1 for units before suggestions appear.
            ItemCodeAdapter = new act_ItemAdapter(mActivity, R.layout.t_items_item, Items_CodesArrayList, false);
            ItemNameAdapter = new act_ItemAdapter(mActivity, R.layout.t_items_item, ItemsArrayList, true);

            UnitAdapter = new act_UnitAdapter(mActivity, R.layout.act_unit, UnitsArrayList, true);

            txtItemCode.setThreshold(2);
            txtItemCode.setAdapter(ItemCodeAdapter);
            txtItemName.setThreshold(3);
            txtItemName.setAdapter(ItemNameAdapter);

            txtUnit.setThreshold(1);
            txtUnit.setAdapter(UnitAdapter);

            final ImageButton btn_plus = (ImageButton) promptsView.findViewById(R.id.btnqty_plusOperDialog);
            final ImageButton btn_minus = (ImageButton) promptsView.findViewById(R.id.btnqty_minusOperDialog);

            // set dialog message
            alert
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // An empty positive listener is still needed so the dialog creates the OK
                        // button; its real handler is set on the button after show().
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

            // create alert dialog
            final AlertDialog dialog = alert.create();

            // The keyboard stays hidden when the dialog opens, and the dialog resizes rather than
            // being covered once the keyboard is shown.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            // Set only after show() succeeds, so a failure while building the dialog leaves new
            // dialogs allowed.
            item_dialog_is_shown = true;

            // set button icon
            ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_action_accept_green), null, null, null);
            ok.setTypeface(null, Typeface.BOLD);
            // set button icon
            cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);

            // Replacing the Close button's view listener refreshes the rows and footer before
            // dismissing and drops the working object.
            cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    itemsListView.invalidateViews();
                    CalcSum();
                    _Oper_ItemObj = null;
                    dialog.dismiss();
                }
            });

            // Runs on every way the dialog closes, so the guard flag is always cleared and the
            // keyboard hidden.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    item_dialog_is_shown = false;
                    dx_tools.hide_keyboard(mActivity);
                }
            });

            // A long press on OK saves, then closes the dialog when a new line was stored; a
            // successful edit closes it by itself.
            ok.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    int countBefore = Parent().bo_saleQuote.SaleQuoteItemsArrayList.size();
                    ok.performClick();
                    if (Parent().bo_saleQuote.SaleQuoteItemsArrayList.size() > countBefore) {
                        cancel.performClick();
                    }
                    return false;
                }
            });

            // Setting the OK button's view listener after show() replaces AlertDialog's own
            // handler, which would dismiss on every press; the dialog therefore stays open after
            // each added line and whenever validation fails.
            ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Boolean QtyOK = false;
                    Boolean ItemCodeOK = false;
                    ItemObj Item;
                    String Qty = txtQty.getText().toString();
                    String UnitPriceStr = txtUnitPrice.getText().toString();
                    String ItemCode = txtItemCode.getText().toString();
                    String ItemBarcode = txtItem_barcode.getText().toString();
                    Boolean Unpaid = chk_unpaid_OperDialog.isChecked();

                    Boolean QtyInvalid;
                    try {
                        // Empty, unparsable and zero quantities are refused; for example "0.0" is
                        // refused while "3" and "-2" are accepted.
                        QtyInvalid = (Qty.trim().equals("")) || (Double.valueOf(Qty) == 0);
                    } catch (NumberFormatException e) {
                        QtyInvalid = true;
                    }
                    if (QtyInvalid) {
                        dx_tools.setError(txtQty, getResources().getString(R.string.required));
                        ;
                    } else {
                        QtyOK = true;
                    }

                    // Either a code or a barcode is required; when both are filled, the code is
                    // used and the barcode is not checked.
                    if ((ItemBarcode.trim().equals("")) && (ItemCode.trim().equals(""))) {
                        dx_tools.setError(txtItemCode, getResources().getString(R.string.required));
                        ;
                    } else {
                        if (!ItemCode.trim().equals("")) {
                            // While editing, a code equal to the working line's code is resolved
                            // by its stored item id instead of by text; a changed code is looked
                            // up by the text typed.
                            if ((_Oper_ItemObj.Code != null)) {
                                if (!_Oper_ItemObj.Code.equals(txtItemCode.getText().toString())) {
                                    Item = GetItem(txtItemCode.getText().toString());
                                } else {
                                    Item = GetItem(_Oper_ItemObj._id_Items);
                                }
                            } else {
                                Item = GetItem(ItemCode.trim());
                            }

                            if (Item == null) {
                                dx_tools.setError(txtItemCode, getResources().getString(R.string.itemcode_notfound));
                            } else {
                                // SelectItem runs only when the resolved item differs from the one
                                // already loaded, because it reloads price and unit and would
                                // overwrite any price or discount the user changed for the same
                                // item.
                                if (Item._id != _Oper_ItemObj._id_Items) {
                                    SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                                }
                                ItemCodeOK = true;
                            }
                        } else {
                            if (!ItemBarcode.trim().equals("")) {
                                Item = GetItemByBarcode(ItemBarcode);
                                if (Item == null) {
                                    dx_tools.setError(txtItem_barcode, getResources().getString(R.string.itembarcode_notfound));
                                } else {
                                    if (Item._id != _Oper_ItemObj._id_Items) {
                                        SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                                    }
                                    ItemCodeOK = true;
                                }
                            }
                        }
                    }

                    if (ItemCodeOK && (QtyOK)) {
                        // Safe to parse here because QtyOK is true only after the same text parsed
                        // without error above.
                        Double dQty = Double.valueOf(Qty);

                        //populate
                        _Oper_ItemObj.Unpaid = Unpaid;
                        _Oper_ItemObj.Quantity = dQty;
                        // Line total is quantity times unit price, left unrounded here; for
                        // example 3 × 2.5 gives 7.5.
                        Double dLineToTal = dQty * _Oper_ItemObj.Unit_Price;
                        _Oper_ItemObj.Line_Total = dLineToTal;

                        //recalculate VAT and Excise
                        if (!Parent().bo_saleQuote.calcVAT_Excise(mActivity, _Oper_ItemObj, Parent().chk_hastaxinvoice.isChecked(), dx_vatCalculator.CalculationTypeEnum.FromQuantity)) {
                            dx_tools.setError(txtItemCode, getResources().getString(R.string.vatTypeCalculationError));
                        } else {

                            //store the item in the list
                            switch (Action) {
                                case 1:
                                    // The working object itself is appended, which is why a new
                                    // one is created right after each add so the next line does
                                    // not share it.
                                    Parent().bo_saleQuote.SaleQuoteItemsArrayList.add(_Oper_ItemObj);
                                    break;
                                case 2:
                                    Oper_ItemObj c_Oper_ItemObj = Parent().bo_saleQuote.SaleQuoteItemsArrayList.get(index);
                                    // Copying into the existing element keeps that line's identity
                                    // and position in the list.
                                    c_Oper_ItemObj.Copy(_Oper_ItemObj);
                                    break;
                            }

                            switch (Action) {

                                //add
                                case 1:
                                    // For example, the third line stored in one session shows the
                                    // toast with "(3)".
                                    NewItemCounter++;
                                    dxToast.show(mActivity, getResources().getString(R.string.record_added), String.format("(%1$s)", Integer.toString(NewItemCounter)), Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                                    // Fields are reset for the next line; the discount percent is
                                    // zeroed and its text cleared with the discount watcher off so
                                    // no price recalculation runs on the empty working object.
                                    _Oper_ItemObj = new Oper_ItemObj();
                                    txtItem_barcode.setText("");
                                    txtItemCode.setText("");
                                    txtItemName.setText("");
                                    txtUnit.setText("");
                                    txtUnitPrice.setText("");
                                    DisableDiscount_textWatcher = true;
                                    _Oper_ItemObj.DiscountPercent = 0.0;
                                    txtDiscount.setText("");
                                    DisableDiscount_textWatcher = false;
                                    PaintDiscount();
                                    txtItemBalance.setText("");
                                    txtItemBalance.setVisibility(View.GONE);
                                    PrevCode = "";
                                    ClearImage();
                                    txtItemBalance.setText("");
                                    PrevBarCode = "";
                                    // The footer is refreshed after every add so the totals follow
                                    // along while the dialog stays open.
                                    CalcSum();
                                    if (Layout_barcode.getVisibility() == View.VISIBLE) {
                                        dx_tools.setFocus(txtItem_barcode);
                                    } else {
                                        dx_tools.setFocus(txtItemCode);
                                    }
                                    // Hides the balance row and cancels any lookup still running
                                    // for the line just stored.
                                    hideBalance();
                                    dx_tools.setFocus(txtItemCode);
                                    // The suggestion adapter is removed before writing "1" so the
                                    // programmatic text does not pop up suggestions.
                                    txtQty.setAdapter(null);
                                    txtQty.setText("1");
                                    // In barcode mode the scanner opens again straight away for
                                    // the next line.
                                    if (barcode_select_mode) {
                                        btnScan_barcode_balanceOperDialog.performClick();
                                    }
                                    break;

                                //edit
                                case 2:
                                    // A finished edit refreshes the rows and footer, drops the
                                    // working object and closes the dialog.
                                    itemsListView.invalidateViews();
                                    CalcSum();
                                    _Oper_ItemObj = null;
                                    dx_tools.hide_keyboard(mActivity);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }
                }
            });

            // A long press on minus, plus or the quantity field works as a shortcut for OK.
            btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    ok.performClick();
                    return false;
                }
            });

            btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    ok.performClick();
                    return false;
                }
            });

            ll_DiscountOperDialog.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Per-line discount choices are built on the dialog's context.
                    dx_tools.ShowDiscountList(alert_context, txtDiscount);
                }
            });

            txtQty.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    ok.performClick();
                    return false;
                }
            });

            // Tapping the code label resolves the typed code when no item is loaded yet or the
            // field has text, then, once an item is loaded, fetches its balance through
            // dx_main_services on this thread and shows the quantity available for a customer
            // quote in a toast.
            lblItemcodeOperDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ItemObj Item;
                    String ItemCode = txtItemCode.getText().toString();
                    txtItemCode.setError(null);
                    if ((_Oper_ItemObj._id == 0) || (!ItemCode.equals(""))) {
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
                            dx_main_services mainServices = new dx_main_services(mActivity.getBaseContext());
                            // This lookup uses the current location from dx_current, whereas
                            // getBalance uses the quote's own location.
                            dx_main_services.ItemBalance_RETURN itemBalanceReturn = mainServices.GetItemBalance(mActivity, _Oper_ItemObj._id_ItemsDX, dx_current.ID_Locations, null, false);
                            if (itemBalanceReturn != null) {
                                double Balance = itemBalanceReturn.Available_quantity_for_customer_quote;
                                String msg = String.format("%1$s:", mActivity.getResources().getString(R.string.available_balance));
                                dxToast.show(mActivity, msg, String.valueOf(Balance), Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            // Shows the exception message, or the exception's own text when it has
                            // no message.
                            AlertDialogs.MessageError(mActivity, e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    }
                }
            });

            btnScan_barcode_balanceOperDialog.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Check if device has a camera
                    if (isCameraAvailable()) {
                        Intent intent = new Intent(dialog.getContext(), BarcodeGooglePlayServicesVision.class);
                        getActivity().startActivityForResult(intent, 0);
                    } else {
                        dxToast.show(mActivity, "Rear Facing Camera Unavailable");
                    }
                }

                public boolean isCameraAvailable() {
                    PackageManager pm = getActivity().getPackageManager();
                    // FEATURE_CAMERA reports whether the device has a rear-facing camera.
                    return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
                }
            });
            // In add mode with barcode mode on, the scanner opens as soon as the dialog does.
            if (Action == 1 && barcode_select_mode) {
                btnScan_barcode_balanceOperDialog.performClick();
            }

            // Replaces the footer discount listener set in onCreateView, so from the first dialog
            // on that list is built on the dialog's context, even after the dialog has closed.
            ll_SumDiscount.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dx_tools.ShowDiscountList(alert_context, txtSumDiscount);
                }
            });

            chk_show_only_items_with_balances_sale.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press explains the checkbox in a toast; returning false lets the
                    // press go on as usual.
                    dxToast.show(mActivity, getActivity().getResources().getString(R.string.show_only_items_groups_with_balances));
                    return false;

                }
            });

            chk_show_only_items_with_balances_sale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The choice is saved under the same settings key it was read from, and the
                    // group list is refreshed with the new filter; this handler does not reload
                    // the item lists itself.
                    dx_tools.SetSettings(getActivity(), "Operations", "sale_quote.show_only_items_with_balances", String.valueOf(isChecked));
                    AH_ItemGroups.show_only_items_with_balances_sale = chk_show_only_items_with_balances_sale.isChecked();
                    AH_ItemGroups.refresh();
                }
            });

            // Swiping left or right on the quantity label presses minus or plus.
            lblquantityOperDialog.setOnTouchListener(new dx_OnSwipeTouchListener(mActivity) {
                public void onSwipeLeft() {
                    btn_minus.performClick();
                }

                public void onSwipeRight() {
                    btn_plus.performClick();
                }

            });


            // An empty field counts as 0, so the first press gives 1; for example "2.5" becomes
            // 3.5. Unparsable text is left as it is, and the adapter is removed so the new text
            // does not open suggestions.
            btn_plus.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    txtQty.setError(null);
                    try {
                        String sQty = txtQty.getText().toString();
                        if (sQty.toString().equals("")) {
                            sQty = "0";
                        }
                        Double Qty = Double.valueOf(sQty);
                        Qty++;
                        txtQty.setAdapter(null);
                        txtQty.setText(dx_tools.getUnFormattedQtyStr(Qty));
                        txtQty.setSelection(0, txtQty.length());
                    } catch (NumberFormatException e) {

                    }

                }
            });

            // Decrements only while the quantity is above 1; for example 3 becomes 2 and 1 stays
            // 1.
            btn_minus.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    txtQty.setError(null);
                    try {
                        String sQty = txtQty.getText().toString();
                        if (sQty.toString().equals("")) {
                            sQty = "0";
                        }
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

            // When focus leaves the code field with text that differs from PrevCode, the code is
            // looked up; PrevCode is updated whether or not it was found, so an unknown code is
            // reported only once until the text changes.
            txtItemCode.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        ItemObj Item;
                        txtItemCode.setError(null);
                        String ItemCode = txtItemCode.getText().toString();
                        if (!ItemCode.equals(PrevCode)) {
                            Item = GetItem(ItemCode);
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


            // A suggestion picked from the code list is already an ItemObj, so no lookup by text
            // is needed.
            txtItemCode.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                        long id) {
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

            txtItemName.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                        long id) {
                    // Errors from the name field are shown on the code field, the same field OK
                    // and the label tap report on.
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

            txtUnit.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                        long id) {
                    // Choosing a unit recomputes the price for that unit through getPrices before
                    // the price field is refreshed; the adapter is removed during setText so the
                    // new text does not re-filter suggestions.
                    UnitObj Unit = (UnitObj) parent.getItemAtPosition(pos);
                    if (Unit != null) {
                        _Oper_ItemObj._ID_Unit = Unit.ID;
                        _Oper_ItemObj.Unit = Unit.Unit;
                        getPrices();
                        txtUnit.setAdapter(null);
                        txtUnit.setText(Unit.Unit);
                        txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
                        dx_tools.setFocus(txtQty, true);
                        txtUnit.setAdapter(UnitAdapter);
                    }
                }
            });

            //Dropdown lists
            btnDropdownCode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hands the adapter the order's current lines; when the field has text, the
                    // full code-sorted list is reloaded so the dropdown shows every item rather
                    // than the last filtered set.
                    ItemCodeAdapter._ItemsArrayList = Parent().bo_saleQuote.SaleQuoteItemsArrayList;
                    if (!txtItemCode.getText().toString().equals("")) {
                        ItemCodeAdapter.setData(Items_CodesArrayList);
                        ItemCodeAdapter.notifyDataSetChanged();
                    }
                    if (!txtItemCode.hasFocus()) {
                        dx_tools.setFocus(txtItemCode, true);
                    } else {
                        dx_tools.selectAll(txtItemCode);
                    }
                    txtItemCode.showDropDown();
                }
            });

            btnDropdownName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as the code dropdown, using the name-ordered list.
                    ItemNameAdapter._ItemsArrayList = Parent().bo_saleQuote.SaleQuoteItemsArrayList;
                    if (!txtItemName.getText().toString().equals("")) {
                        ItemNameAdapter.setData(ItemsArrayList);
                        ItemNameAdapter.notifyDataSetChanged();

                    }
                    if (!txtItemName.hasFocus()) {
                        dx_tools.setFocus(txtItemName, true);
                    } else {
                        dx_tools.selectAll(txtItemName);
                    }
                    txtItemName.showDropDown();
                }
            });

            btnDropdownUnit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reloads the loaded item's units into the adapter when the field holds text,
                    // before opening the dropdown.
                    if (!txtUnit.getText().toString().equals("")) {
                        UnitAdapter.setData(UnitsArrayList);
                        UnitAdapter.notifyDataSetChanged();
                    }
                    if (!txtUnit.hasFocus()) {
                        dx_tools.setFocus(txtUnit, true);
                    } else {
                        dx_tools.selectAll(txtUnit);
                    }
                    txtUnit.showDropDown();
                }
            });

            txtItemGroups.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    View groupNameView;
                    // The selected row's group-name view carries the group id in its tag.
                    groupNameView = (View) view.findViewById(R.id.act_item_group_name);

                    // Both lists are set to null so GetItems rebuilds them with the new group
                    // filter; the adapters then receive the new lists.
                    ItemsArrayList = null;
                    Items_CodesArrayList = null;
                    ID_ItemGroups = Long.valueOf(groupNameView.getTag().toString());
                    // A group at level 0 is treated as "all groups", which drops the group
                    // condition from the query.
                    ItemGroupsAll = AH_ItemGroups.GetLevel(ID_ItemGroups) == 0;
                    GetItems();
                    ItemCodeAdapter.setData(Items_CodesArrayList);
                    ItemCodeAdapter.notifyDataSetChanged();

                    ItemNameAdapter.setData(ItemsArrayList);
                    ItemNameAdapter.notifyDataSetChanged();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            btnItemSelect.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Starts the item picker in selection mode with the same filter and balances
                    // choice; the order's current lines travel through the static
                    // dx_current._ItemsArrayList, and the result comes back to onActivityResult as
                    // request 100.
                    Intent intent = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEMS");
                    intent.putExtra("SELECTION_MODE", true);
                    intent.putExtra("Filter", SQLCommandFilter);
                    intent.putExtra("show_only_items_with_balances_sale", chk_show_only_items_with_balances_sale.isChecked());
                    dx_current._ItemsArrayList = Parent().bo_saleQuote.SaleQuoteItemsArrayList;
                    intent.putExtra("USE_GLOBAL_ItemsArrayList", true);
                    startActivityForResult(intent, 100);
                }
            });

            ItemImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Shows the loaded item image inside a QuickAction popup anchored on the
                    // tapped image.
                    QuickAction quickAction = new QuickAction(getActivity(), 1);
                    ActionItem ai = new ActionItem(1, "");
                    ai.setIcon(ItemImage.getDrawable());
                    quickAction.addActionItem(ai);
                    quickAction.show(v);
                }
            });

            TextWatcher UnitPrice_textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // A typed unit price is rounded and stored; the discount shown is recomputed
                    // from it by GetDiscount and written with the discount watcher off, so it does
                    // not recompute the price again.
                    if (!DisableUnit_price_textWatcher) {
                        String UnitPrice = txtUnitPrice.getText().toString();
                        _Oper_ItemObj.Unit_Price = dx_tools.getRoundedPrice(dx_tools.getDouble(UnitPrice));
                        DisableDiscount_textWatcher = true;
                        txtDiscount.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.GetDiscount()));
                        DisableDiscount_textWatcher = false;
                        PaintDiscount();
                    }
                }
            };

            TextWatcher Discount_textWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!DisableDiscount_textWatcher) {
                        String DiscountString = txtDiscount.getText().toString();
                        // Runs only once a price has been loaded, which sets
                        // Unit_Price_Before_Discount; the percentage is taken off that base, for
                        // example 50 with 10 gives 45, and a negative percentage raises the price.
                        if (_Oper_ItemObj.Unit_Price_Before_Discount != null) {
                            _Oper_ItemObj.DiscountPercent = dx_tools.getDouble(DiscountString);
                            _Oper_ItemObj.Unit_Price = dx_tools.getRoundedPrice(_Oper_ItemObj.Unit_Price_Before_Discount - (_Oper_ItemObj.Unit_Price_Before_Discount * _Oper_ItemObj.DiscountPercent) / 100);

                            // Price and discount are written back with their watchers off, so
                            // neither field's watcher runs on these writes.
                            DisableUnit_price_textWatcher = true;
                            txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
                            DisableUnit_price_textWatcher = false;
                            DisableDiscount_textWatcher = true;
                            txtDiscount.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.GetDiscount()));
                            DisableDiscount_textWatcher = false;
                            PaintDiscount();
                        }
                    }
                }
            };

            // Attached last, so the edit-mode setText calls earlier in this method did not trigger
            // them.
            txtUnitPrice.addTextChangedListener(UnitPrice_textWatcher);
            txtDiscount.addTextChangedListener(Discount_textWatcher);
        }
    }

    /**
     * A negative percentage means the price is above its base and shows the "up" icon and colour,
     * a positive one shows "down", and zero clears the icon and uses white text.
     */
    private void PaintDiscount() {
        if (_Oper_ItemObj.DiscountPercent < 0) {
            Image_DiscountPercent.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.discount_up));
            txtDiscount.setTextColor(getActivity().getResources().getColor(R.color.discount_up));
        } else if (_Oper_ItemObj.DiscountPercent > 0) {
            Image_DiscountPercent.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.discount_down));
            txtDiscount.setTextColor(getActivity().getResources().getColor(R.color.discount_down));
        } else {
            Image_DiscountPercent.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.empty));
            txtDiscount.setTextColor(getActivity().getResources().getColor(R.color.white_1000));
        }
    }

    /**
     * Hides the image row and drops the bitmap so a previous item's picture is not shown for the
     * next one.
     */
    private void ClearImage() {
        rl_ItemcodeOperDialog_image.setVisibility(View.GONE);
        ItemImage.setImageBitmap(null);
    }

    /**
     * Copies the chosen catalogue item into the working line, prices it, loads its units and
     * refreshes every dialog field; it is the common step behind every way of choosing an item.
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
        // _ID_Unit must be set before getPrices, because getItemPrice divides by the unit
        // relationship for this unit.
        _Oper_ItemObj._ID_Unit = Item.ID_Unit;
        getPrices();
        _Oper_ItemObj.ID_VATTypes = Item.ID_VATTypes;
        // Units are loaded into the same list object and then handed to the unit adapter.
        GetItemUnits(_Oper_ItemObj._id_ItemsDX);
        UnitAdapter.setData(UnitsArrayList);
        // Adapters are detached while the texts are written so the new text does not open
        // suggestion lists, and they are reattached below.
        txtItemCode.setAdapter(null);
        txtItemName.setAdapter(null);
        txtUnit.setAdapter(null);
        txtItem_barcode.setText(_Oper_ItemObj.Barcode);
        txtItemCode.setText(_Oper_ItemObj.Code);
        txtItemName.setText(_Oper_ItemObj.Name);
        txtUnit.setText(_Oper_ItemObj.Unit);

        DisableUnit_price_textWatcher = true;
        txtUnitPrice.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.Unit_Price));
        DisableUnit_price_textWatcher = false;
        // The discount text is written with its watcher active, so Discount_textWatcher runs and
        // reapplies the shown percentage to Unit_Price_Before_Discount.
        txtDiscount.setText(dx_tools.getFormatedPriceStr(_Oper_ItemObj.GetDiscount()));
        chk_unpaid_OperDialog.setChecked(_Oper_ItemObj.Unpaid);
        txtItemCode.setAdapter(ItemCodeAdapter);
        txtItemName.setAdapter(ItemNameAdapter);
        txtUnit.setAdapter(UnitAdapter);
        // Starts a background balance lookup for the new item; any lookup still running for the
        // previous item is cancelled inside getBalance.
        getBalance();
        boolean has_image = dx_tools.GetImage(getActivity(), "Items", _Oper_ItemObj._id_ItemsDX, ItemImage);
        if (has_image) {
            rl_ItemcodeOperDialog_image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the scanned text in the barcode field and resolves it; when no item matches,
     * SearchBarcode runs as a second pass on the same text.
     */
    public void barcode_scanned(String barcode) {
        txtItem_barcode.setText(barcode);
        if (!GetItemByBarcode()) {
            SearchBarcode();
        }
    }

    public void SearchBarcode() {
        ItemObj Item;
        String ItemBarcode = txtItem_barcode.getText().toString();
        // Skips empty text, and skips the lookup when the barcode equals the last one resolved;
        // either way, a non-empty barcode and the current code are recorded as the last resolved
        // values.
        if (!ItemBarcode.equals("")) {
            if (!ItemBarcode.equals(PrevBarCode)) {
                Item = GetItemByBarcode(ItemBarcode);
                if (Item == null) {
                    dx_tools.setError(txtItem_barcode, getResources().getString(R.string.itembarcode_notfound));
                } else {
                    SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                    dx_tools.setFocus(txtQty, true);
                }
            }
            PrevCode = txtItemCode.getText().toString();
            PrevBarCode = txtItem_barcode.getText().toString();
        }
    }

    public boolean GetItemByBarcode() {
        ItemObj Item;
        boolean found;
        String barcode = txtItem_barcode.getText().toString();
        // Clears any earlier error, looks the barcode up, and calls SelectItem only when the match
        // differs from the loaded item; returns whether a match was found.
        txtItem_barcode.setError(null);
        Item = GetItemByBarcode(barcode);
        if (Item == null) {
            dx_tools.setError(txtItem_barcode, getResources().getString(R.string.itembarcode_notfound));
            found = false;
        } else {
            if (Item._id != _Oper_ItemObj._id_Items) {
                SelectItem(Item, UnitAdapter, ItemCodeAdapter, ItemNameAdapter);
                txtQty.requestFocus();

            }
            found = true;
        }
        return found;
    }

    /**
     * Hides the balance views and cancels the running lookup; when no lookup is running the cancel
     * call fails on null and the catch ends the method, after the views are already hidden.
     */
    private void hideBalance(){
        try {
            progressBar_item_balance_OperDialog.setVisibility(View.GONE);
            txtItemBalance.setVisibility(View.GONE);
            layoutItemBalance.setVisibility(View.GONE);
            IBHelper.cancel(true);
            IBHelper = null;
        }catch (Exception e){
        }
    }

    private void getBalance() {
        // The balance row is shown with its progress bar and cleared text before the new lookup
        // starts.
        layoutItemBalance.setVisibility(View.VISIBLE);
        progressBar_item_balance_OperDialog.setVisibility(View.VISIBLE);
        txtItemBalance.setVisibility(View.VISIBLE);
        txtItemBalance.setText("");
        lblItemBalance.setText(getActivity().getResources().getString(R.string.Avail__balance));
        try {
            // A previous lookup is cancelled and released so its results cannot land on the new
            // item.
            if (IBHelper != null) {
                IBHelper.cancel(true);
                IBHelper = null;
            }
        } catch (Exception e) {
        }
        final IBHelper helper = new IBHelper(getActivity());
        helper.ID_Items = _Oper_ItemObj._id_ItemsDX;
        // FillDate refreshes the quote's OrderDate before it is read, so the balance is asked for
        // the date the order currently carries.
        Parent().FillDate();
        helper._Date = Parent().bo_saleQuote.OrderDate;
        helper.ID_Locations = Parent().bo_saleQuote.id_Locations;
        helper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
            @Override
            public void onEvent() {
                // A lookup that has been replaced leaves the views and the field to the newer one.
                if (IBHelper != helper) {
                    return;
                }
                if (IBHelper != null) {
                    if (txtItemBalance != null) {
                        try {
                            setText(txtItemBalance, String.format("%1$s %2$s", dx_tools.getFormatedQuantityStr(IBHelper.Balance), IBHelper.Unit));
                            // Zero or negative balances get a red background; for example 0 is red
                            // and 0.5 is white.
                            if (IBHelper.Balance <= 0) {
                                txtItemBalance.setBackgroundResource(R.drawable.roundcorner_red_bg);
                            } else {
                                txtItemBalance.setBackgroundResource(R.drawable.roundcorner_white_bg);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                try {
                    setVisibility(progressBar_item_balance_OperDialog, View.GONE);
                } catch (Exception e) {

                }
                // Releases the finished lookup so the next getBalance has nothing to cancel.
                IBHelper = null;
            }
        });
        helper.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
            @Override
            public void onEvent() {
                // A failed lookup only hides the progress bar; the balance text stays empty.
                if (IBHelper != helper) {
                    return;
                }
                try {
                    setVisibility(progressBar_item_balance_OperDialog, View.GONE);
                } catch (Exception e) {

                }
                IBHelper = null;
            }
        });
        // started from a local once its listeners are set: a cancelled lookup still ends on its own
        // thread, so each listener acts only while its lookup is the current one
        IBHelper = helper;
        helper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    /**
     * Posts the change through runOnUiThread so it works whichever thread the lookup's listener
     * runs on, and does nothing once the fragment is detached; setVisibility below follows the
     * same pattern.
     */
    private void setText(final TextView text, final String value) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    text.setText(value);

                } catch (Exception e) {

                }
            }
        });
    }

    private void setVisibility(final View viewObj, final int value) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    viewObj.setVisibility(value);

                } catch (Exception e) {

                }
            }
        });
    }

    public void getPrices() {
        // Unit_Price_Before_Discount is set from the freshly loaded price, which clears any
        // earlier discount on the working line.
        _Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj);
        _Oper_ItemObj.Unit_Price_Before_Discount = _Oper_ItemObj.Unit_Price;

        // When the item has no excise unit, its own unit is used; if that is 0 too, no excise is
        // applied.
        if (_Oper_ItemObj.id_Units_Excise == 0) {
            _Oper_ItemObj.id_Units_Excise = _Oper_ItemObj.ID_Unit;
        }
        if (_Oper_ItemObj.id_Units_Excise != 0) {
            // For a foreign customer the excise is taken off the price and not kept separately;
            // for example 10 with 1.5 excise gives 8.5. The price before discount still holds the
            // full 10.
            if ((Parent().chk_Foreigner.isChecked())) {
                _Oper_ItemObj.Unit_Price -= getItemExcisePrice(_Oper_ItemObj);
                _Oper_ItemObj.Unit_Excise_Price = 0.0;
            } else {
                _Oper_ItemObj.Unit_Excise_Price = getItemExcisePrice(_Oper_ItemObj);
            }
        }
    }

    public Double getItemPrice(Oper_ItemObj oItem) {
        createHelpers();
        // Looks up the item's price for the quote's price type, treats a missing price as 0, and
        // divides by the unit relationship for the chosen unit; for example 12 with a relationship
        // of 6 gives 2.
        return Double.valueOf(dx_tools.IsNull(Parent().AH_ItemPrices.Get(oItem._id_Items, oItem._id_ItemsDX, Parent().bo_saleQuote.id_ItemPriceTypes), 0).toString()) / dx_main_services.UNITS_GetRelationship(mActivity, oItem._id_ItemsDX, oItem._ID_Unit);
    }

    public Double getItemExcisePrice(Oper_ItemObj oItem) {
        createHelpers();
        // Excise per chosen unit, converted through the excise unit by the quote's VAT helper from
        // the item's excise price.
        return Parent().bo_saleQuote.VATHelper.GetExcisePrice(mActivity, oItem._id_ItemsDX, oItem._ID_Unit, oItem.id_Units_Excise, oItem.Excise_Price);
    }

    /**
     * Creates the parent's price and unit helpers on first use; they live on the activity and are
     * shared by every later call.
     */
    private void createHelpers() {
        if (Parent().AH_ItemPrices == null) {
            Parent().AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
        }
        if (Parent().AH_Units == null) {
            Parent().AH_Units = new dx_AH_Units(mActivity);
        }
    }


    /**
     * Reprices every stored line with the current price type and customer settings, then
     * recalculates VAT and excise. It reuses the _Oper_ItemObj field as its loop variable, so
     * afterwards that field refers to the last line in the list.
     */
    public void RecalculateItems() {
        for (Oper_ItemObj loop_Oper_ItemObj : Parent().bo_saleQuote.SaleQuoteItemsArrayList) {
            _Oper_ItemObj = loop_Oper_ItemObj;
            _Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj);
            _Oper_ItemObj.Unit_Price_Before_Discount = _Oper_ItemObj.Unit_Price;
            // Unlike getPrices, there is no fallback to the item's own unit here; lines whose
            // excise unit is 0 get no excise change.
            if (_Oper_ItemObj.id_Units_Excise != 0) {
                if ((Parent().chk_Foreigner.isChecked())) {
                    _Oper_ItemObj.Unit_Price = getItemPrice(_Oper_ItemObj) - getItemExcisePrice(_Oper_ItemObj);
                    _Oper_ItemObj.Unit_Excise_Price = 0.0;
                } else {
                    _Oper_ItemObj.Unit_Excise_Price = getItemExcisePrice(_Oper_ItemObj);
                }
            }
            // Line totals are rounded here, while the dialog stores them unrounded.
            _Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity * _Oper_ItemObj.Unit_Price);
            // Uses the FromCustomer calculation type; a failure shows an error for that line and
            // the loop goes on with the next.
            if (!Parent().bo_saleQuote.calcVAT_Excise(mActivity, _Oper_ItemObj, Parent().chk_hastaxinvoice.isChecked(), dx_vatCalculator.CalculationTypeEnum.FromCustomer)) {
                AlertDialogs.MessageError(mActivity, R.string.vatTypeCalculationError);
            }
        }
        // The footer is recomputed once, after every line has been repriced.
        CalcSum();
    }

    private void GetItems() {
        // Loads only when the list is null; the group selector clears it to force a reload, while
        // other callers reuse what is loaded.
        if (ItemsArrayList == null) {
            ItemsArrayList = new ArrayList<ItemObj>();
            Items_CodesArrayList = new ArrayList<ItemObj>();

            SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
            _SQLite_Tools.open();
            SQLCommandFilter = "";
            if (!ItemGroupsAll) {
                // For example, group 7 with the balances box checked gives " WHERE
                // [_id_ItemGroups] = 7 AND Quantity != 0", and the box alone gives "WHERE Quantity
                // != 0".
                SQLCommandFilter = String.format(" WHERE [_id_ItemGroups] = %1$s", ID_ItemGroups);
            }
            if (chk_show_only_items_with_balances_sale.isChecked()) {
                SQLCommandFilter = SQLCommandFilter == "" ? "WHERE Quantity != 0" : SQLCommandFilter.concat(" AND Quantity != 0");
            }
            // Rows come back ordered by name, which is the order of ItemsArrayList and of the name
            // suggestions.
            String SQLCommandSort = " ORDER BY Name";
            String SQLCommand = "SELECT " +
                    "[_id]," +
                    "[_id_DX]," +
                    "[Code]," +
                    "[Barcode]," +
                    "[Name]," +
                    "[Unit]," +
                    "[_id_Units]," +
                    "[Unpaid]," +
                    "[Is uploadable in eInvoice]," +
                    "[_id_VATTypes]," +
                    "[Cost flow method]," +
                    "[Excise ID]," +
                    "[Excise price]," +
                    "[_id_Units Excise]," +
                    "[Net weight]," +
                    "[Gross weight]," +
                    "[Volume]," +
                    "[Item kind ID], [Sales price] AS Sales_price, Quantity " +
                    "FROM [v_ItemsEx] ".concat(SQLCommandFilter).concat(SQLCommandSort);
            Cursor cursor = _SQLite_Tools.db().rawQuery(SQLCommand, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Every nullable column is replaced by a default (empty text, false or 0)
                        // through IsNull before the ItemObj is built.
                        ItemsArrayList.add(new ItemObj(
                                cursor.getLong(dx_tools.getColumnIndex(cursor, "_id")),
                                cursor.getLong(dx_tools.getColumnIndex(cursor, "_id_DX")),
                                dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Code")), "").toString(),
                                dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Barcode")), "").toString(),
                                dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Name")), "").toString(),
                                dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Unit")), "").toString(),
                                Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "_id_Units")), 0).toString()),
                                Boolean.valueOf(dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Unpaid")), false).toString()),
                                Boolean.valueOf(dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Is uploadable in eInvoice")), false).toString()),
                                Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "_id_VATTypes")), 0).toString()),
                                Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "Cost flow method")), 0).toString()),
                                Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "Excise ID")), 0).toString()),
                                Double.valueOf(dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Excise price")), 0).toString()),
                                Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "_id_Units Excise")), 0).toString()),
                                Double.valueOf(dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Net weight")), 0).toString()),
                                Double.valueOf(dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Gross weight")), 0).toString()),
                                Double.valueOf(dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Volume")), 0).toString()),
                                Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "Item kind ID")), 0).toString()),
                                Double.valueOf(dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Quantity")), 0).toString()),
                                Double.valueOf(dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Sales_price")), 0).toString())
                        ));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // ArrayList.clone copies only the list, so both lists share the same ItemObj
                // instances; only the copy is re-sorted by code.
                Items_CodesArrayList = (ArrayList<ItemObj>) ItemsArrayList.clone();
                Collections.sort(Items_CodesArrayList, new ItemsComparator());
            }
            // The unit list starts empty with each catalogue load and is filled by GetItemUnits
            // when an item is chosen.
            UnitsArrayList = new ArrayList<UnitObj>();
        }
    }

    /**
     * Fills UnitsArrayList with the units related to the given item, read from v_UnitsRelations by
     * the item's DX id.
     */
    private void GetItemUnits(long ID_ItemDX) {
        int id_Units_index;
        int Unit_index;

        if (UnitsArrayList == null) {
            UnitsArrayList = new ArrayList<UnitObj>();
        }
        // Cleared in place, so the list object that callers handed to the unit adapter stays the
        // same.
        UnitsArrayList.clear();

        SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
        _SQLite_Tools.open();
        String SQLCommand = String.format("SELECT [ID-Units], [Unit] FROM [v_UnitsRelations] WHERE [ID-Items] = %1$s", ID_ItemDX);
        Cursor cursor = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (cursor != null) {
            id_Units_index = dx_tools.getColumnIndex(cursor, "ID-Units");
            Unit_index = dx_tools.getColumnIndex(cursor, "Unit");

            if (cursor.moveToFirst()) {
                do {
                    UnitsArrayList.add(new UnitObj(
                            Long.valueOf(cursor.getLong(id_Units_index)),
                            dx_tools.IsNull(cursor.getString(Unit_index), "").toString()
                    ));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    public class ItemsComparator implements Comparator<ItemObj> {
        @Override
        public int compare(ItemObj left, ItemObj right) {
            // String.compareTo orders codes character by character, so "10" sorts before "9".
            return left.Code.compareTo(right.Code);
        }
    }

    public void SumPaintDiscount() {
        // Same sign rule as PaintDiscount, applied to the overall discount and its footer field
        // and icon.
        if (Parent().bo_saleQuote.Total_Discount < 0) {
            Image_SumDiscount.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.discount_up));
            txtSumDiscount.setTextColor(getActivity().getResources().getColor(R.color.discount_up));
        } else if (Parent().bo_saleQuote.Total_Discount > 0) {
            Image_SumDiscount.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.discount_down));
            txtSumDiscount.setTextColor(getActivity().getResources().getColor(R.color.discount_down));
        } else {
            Image_SumDiscount.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.empty));
            txtSumDiscount.setTextColor(getActivity().getResources().getColor(R.color.white_1000));
        }
    }

    /**
     * Recomputes the quote totals, writes the total and unpaid amount, then derives the overall
     * discount percentage from the unrounded total and the total before discount; both fields are
     * written with their watchers off.
     */
    public void CalcSum() {
        Parent().bo_saleQuote.CalcTotals();
        DisableSumTotal_price_textWatcher = true;
        txtSum_OperItem.setText(dx_tools.getFormatedAmountStr(Parent().bo_saleQuote.Total_price));
        DisableSumTotal_price_textWatcher = false;
        txtSumUnpaid_OperItem.setText(dx_tools.getFormatedAmountStr(Parent().bo_saleQuote.Total_unpaid));
        try {
            // For example, 200 before discount and 180 after give 100 − 90 = 10.
            Parent().bo_saleQuote.Total_Discount = 100 - ((Parent().bo_saleQuote.Total_price_UNROUNDED * 100) / Parent().bo_saleQuote.Total_price_before_discount);
            // With a zero total or zero base the discount is forced to 0, which also replaces the
            // non-finite result of dividing by a zero base.
            if ((Parent().bo_saleQuote.Total_price == 0) || (Parent().bo_saleQuote.Total_price_before_discount == 0)) {
                Parent().bo_saleQuote.Total_Discount = 0.0;
            }
            DisableSumDiscount_textWatcher = true;
            txtSumDiscount.setText(dx_tools.getFormatedAmountStr(Parent().bo_saleQuote.Total_Discount));
            DisableSumDiscount_textWatcher = false;
        } catch (Exception e) {
        }
        SumPaintDiscount();
    }
}
