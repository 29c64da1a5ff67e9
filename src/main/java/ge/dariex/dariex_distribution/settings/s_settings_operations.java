/*
 * Shows the stored "Operations" settings as checkboxes and two spinners, and writes each change
 * back at once. In onCreate, each control is bound to its layout view and given its saved value
 * through dx_tools.GetSettings, with a per-key default. After that, a listener is attached to each
 * control, and it calls dx_tools.SetSettings under the same key and section. Flags are stored as
 * the strings "true" or "false". The location and unit spinners store an id string, which
 * setLocation and setUnit turn back into a spinner position.
 */
package ge.dariex.dariex_distribution.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_AH_Locations;
import ge.dariex.dariex_distribution.tools.dx_AH_Units;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class s_settings_operations extends Activity {

    /**
     * Each checkbox is tied to exactly one string key in the "Operations" section. The key used
     * when the box is loaded must match the key its listener writes, or a change will not show on
     * the next open.
     */
    CheckBox cbxServerDate_settings_operation,
            cbxSale_ShowItemGroupsInSelectItem_settings_operation,
            cbxSale_ShowItemBarcodeInSelectItem_settings_operation,
            cbxSale_UploadeWaybill_settings_operation, cbxOrders_ShowItemGroupsInSelectItem_settings_operation,
            cbxInventory_ShowItemGroupsInSelectItem_settings_operation,
            cbxCheckMinusBalance_settings_operation, cbxReturnSold_UploadeWaybill_settings_operation,
            cbxitemCodeContainsOnlyNimbers_settings_operation, cbxReserveItemsInOrders_settings_operation,
            cbxReturnSold_ShowItemGroupsInSelectItem_settings_operation;

    /**
     * These three boxes hold a separate per-document flag for sale quotes, sales and sold returns,
     * each with its own key.
     */
    CheckBox chk_show_only_items_with_balances_sale_quote;
    CheckBox chk_show_only_items_with_balances_sale;
    CheckBox chk_show_only_items_with_balances_return_sold;

    Spinner txtLocation_settings_operation;
    /**
     * Gives the location spinner its adapter and maps a location id to a row position. setLocation
     * creates it if it is still null.
     */
    dx_AH_Locations AH_Locations;

    Spinner txtItemDefaultUnit_settings_operation;
    /**
     * The field has the same name as its type. In dx_AH_Units.getPosition, Java resolves the name
     * to this field, so the call is an instance call. In new dx_AH_Units(this), the name resolves
     * to the class.
     */
    dx_AH_Units dx_AH_Units;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup below returns null
        // and the first setChecked throws.
        setContentView(R.layout.a_settings_operation);
        cbxServerDate_settings_operation = findViewById(R.id.cbxServerDate_settings_operation);
        // The last GetSettings argument is passed as the default for a missing key.
        // Boolean.valueOf is true only for "true", ignoring case, so any other stored text loads
        // as unchecked.
        cbxServerDate_settings_operation
                .setChecked(Boolean.valueOf(dx_tools.GetSettings(this, "Operations", "DateFromServer", "false")));

        // This key and ReserveItemsInOrders are passed "true" as their default, so they load
        // checked on a fresh install, unlike the display flags.
        cbxitemCodeContainsOnlyNimbers_settings_operation = findViewById(R.id.cbxitemCodeContainsOnlyNimbers_settings_operation);
        cbxitemCodeContainsOnlyNimbers_settings_operation
                .setChecked(Boolean.valueOf(dx_tools.GetSettings(this, "Operations", "itemCodeContainsOnlyNimbers", "true")));

        cbxReserveItemsInOrders_settings_operation = findViewById(R.id.cbxReserveItemsInOrders_settings_operation);
        cbxReserveItemsInOrders_settings_operation
                .setChecked(Boolean.valueOf(dx_tools.GetSettings(this, "Operations", "ReserveItemsInOrders", "true")));

        // The adapter must be set before setLocation runs, because setSelection needs rows to
        // select.
        txtLocation_settings_operation = (Spinner) findViewById(R.id.txtLocation_settings_operation);
        AH_Locations = new dx_AH_Locations(this);
        txtLocation_settings_operation.setAdapter(AH_Locations.Locations_Apapter);
        // The default id is dx_current.ID_Locations, turned into a string and parsed back. A
        // stored value that is not a whole number makes Long.valueOf throw NumberFormatException,
        // and onCreate stops here.
        setLocation(Long.valueOf(dx_tools.GetSettings(this, "Operations", "order_default_location",
                String.valueOf(dx_current.ID_Locations))));

        cbxOrders_ShowItemGroupsInSelectItem_settings_operation = (CheckBox) findViewById(R.id.cbxOrders_ShowItemGroupsInSelectItem_settings_operation);
        cbxOrders_ShowItemGroupsInSelectItem_settings_operation.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "Order.ShowItemGroupsInSelectItem", "false")));

        cbxSale_ShowItemGroupsInSelectItem_settings_operation = (CheckBox) findViewById(R.id.cbxSale_ShowItemGroupsInSelectItem_settings_operation);
        cbxSale_ShowItemGroupsInSelectItem_settings_operation.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "Sale.ShowItemGroupsInSelectItem", "false")));

        cbxReturnSold_ShowItemGroupsInSelectItem_settings_operation = (CheckBox) findViewById(R.id.cbxReturnSold_ShowItemGroupsInSelectItem_settings_operation);
        cbxReturnSold_ShowItemGroupsInSelectItem_settings_operation.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "ReturnSold.ShowItemGroupsInSelectItem", "false")));

        cbxInventory_ShowItemGroupsInSelectItem_settings_operation = (CheckBox) findViewById(R.id.cbxInventory_ShowItemGroupsInSelectItem_settings_operation);
        cbxInventory_ShowItemGroupsInSelectItem_settings_operation.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "Inventory.ShowItemGroupsInSelectItem", "false")));

        // Both waybill flags, this one and ReturnSold.UploadeWaybill, are passed "true" as their
        // default, as is CheckMinusBalance.
        cbxSale_UploadeWaybill_settings_operation = (CheckBox) findViewById(R.id.cbxSale_UploadeWaybill_settings_operation);
        cbxSale_UploadeWaybill_settings_operation.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "Sale.UploadeWaybill", "true")));

        cbxSale_ShowItemBarcodeInSelectItem_settings_operation = (CheckBox) findViewById(R.id.cbxSale_ShowItemBarcodeInSelectItem_settings_operation);
        cbxSale_ShowItemBarcodeInSelectItem_settings_operation.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "Sale.ShowItemBarcodeInSelectItem", "false")));

        cbxReturnSold_UploadeWaybill_settings_operation = (CheckBox) findViewById(R.id.cbxReturnSold_UploadeWaybill_settings_operation);
        cbxReturnSold_UploadeWaybill_settings_operation.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "ReturnSold.UploadeWaybill", "true")));

        cbxCheckMinusBalance_settings_operation = (CheckBox) findViewById(R.id.cbxCheckMinusBalance_settings_operation);
        cbxCheckMinusBalance_settings_operation.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "CheckMinusBalance", "true")));

        chk_show_only_items_with_balances_sale_quote = (CheckBox) findViewById(R.id.chk_show_only_items_with_balances_sale_quote);
        chk_show_only_items_with_balances_sale_quote.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "sale_quote.show_only_items_with_balances", "false")));

        chk_show_only_items_with_balances_sale = (CheckBox) findViewById(R.id.chk_show_only_items_with_balances_sale);
        chk_show_only_items_with_balances_sale.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "sale.show_only_items_with_balances", "false")));

        chk_show_only_items_with_balances_return_sold = (CheckBox) findViewById(R.id.chk_show_only_items_with_balances_return_sold);
        chk_show_only_items_with_balances_return_sold.setChecked(Boolean.valueOf(dx_tools
                .GetSettings(this, "Operations", "return_sold.show_only_items_with_balances", "false")));

        txtItemDefaultUnit_settings_operation = (Spinner) findViewById(R.id.txtitem_default_unit_settings_operation);
        dx_AH_Units = new dx_AH_Units(this);
        txtItemDefaultUnit_settings_operation.setAdapter(dx_AH_Units.Units_Adapter);
        // The unit id defaults to "0". setUnit selects a row only if getPosition finds that id.
        setUnit(Long.valueOf(dx_tools.GetSettings(this, "Operations", "item_default_unit", String.valueOf("0"))));

        // Listeners are attached only after every setChecked above. Loading the saved state
        // therefore never triggers a write. Registering them earlier would write back each key
        // whose loaded value differs from the box's layout state.
        cbxServerDate_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "DateFromServer",
                        String.valueOf(isChecked));
            }
        });

        cbxitemCodeContainsOnlyNimbers_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "itemCodeContainsOnlyNimbers",
                        String.valueOf(isChecked));
            }
        });

        cbxReserveItemsInOrders_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "ReserveItemsInOrders",
                        String.valueOf(isChecked));
            }
        });

        chk_show_only_items_with_balances_sale_quote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "sale_quote.show_only_items_with_balances",
                        String.valueOf(isChecked));
            }
        });

        chk_show_only_items_with_balances_sale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "sale.show_only_items_with_balances",
                        String.valueOf(isChecked));
            }
        });

        chk_show_only_items_with_balances_return_sold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "return_sold.show_only_items_with_balances",
                        String.valueOf(isChecked));
            }
        });

        // დასაწყისი ობიექტი
        txtLocation_settings_operation.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            // The location is written from the row view, not from position or id. The code stores
            // the string form of the tag on that row's act_text1 view, so the tag must hold a
            // value that Long.valueOf in onCreate can parse next time. A selection made by
            // setLocation can also reach this method, which rewrites the same value.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When no row view is passed, the null check skips the write, so the stored id
                // stays as it was.
                if (view != null) {
                    View Text1 = view.findViewById(R.id.act_text1);
                    dx_tools.SetSettings(s_settings_operations.this, "Operations", "order_default_location",
                            Text1.getTag().toString());
                }
            }

            // Leaves the stored value unchanged when the selection is cleared.
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        txtItemDefaultUnit_settings_operation.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            // This is the same tag-based write as for the location, under item_default_unit.
            // setUnit reads it back on the next onCreate.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    View Text1 = view.findViewById(R.id.act_text1);
                    dx_tools.SetSettings(s_settings_operations.this, "Operations", "item_default_unit",
                            Text1.getTag().toString());
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The four ShowItemGroupsInSelectItem keys use a "Document.Setting" name (Order, Sale,
        // ReturnSold, Inventory). Readers elsewhere have to use the same spelling and case.
        cbxOrders_ShowItemGroupsInSelectItem_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "Order.ShowItemGroupsInSelectItem",
                        String.valueOf(isChecked));
            }
        });

        cbxSale_ShowItemGroupsInSelectItem_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "Sale.ShowItemGroupsInSelectItem",
                        String.valueOf(isChecked));
            }
        });

        cbxReturnSold_ShowItemGroupsInSelectItem_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "ReturnSold.ShowItemGroupsInSelectItem",
                        String.valueOf(isChecked));
            }
        });

        cbxInventory_ShowItemGroupsInSelectItem_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "Inventory.ShowItemGroupsInSelectItem",
                        String.valueOf(isChecked));
            }
        });

        // The key keeps the spelling "UploadeWaybill". Renaming it here would orphan values
        // already stored under the old key.
        cbxSale_UploadeWaybill_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "Sale.UploadeWaybill",
                        String.valueOf(isChecked));
            }
        });

        cbxSale_ShowItemBarcodeInSelectItem_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "Sale.ShowItemBarcodeInSelectItem",
                        String.valueOf(isChecked));
            }
        });

        cbxReturnSold_UploadeWaybill_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "ReturnSold.UploadeWaybill",
                        String.valueOf(isChecked));
            }
        });

        cbxCheckMinusBalance_settings_operation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dx_tools.SetSettings(s_settings_operations.this, "Operations", "CheckMinusBalance",
                        String.valueOf(isChecked));
            }
        });
    }

    /**
     * Selects the spinner row whose location id matches. The helper is created if it is null, so
     * the method does not depend on onCreate having assigned it. The result of IsNull is cast to
     * Long, so it has to return a Long for this call, or a ClassCastException follows.
     */
    public void setLocation(long id) {
        if (AH_Locations == null)
            AH_Locations = new dx_AH_Locations(this);

        int Position = AH_Locations.getPosition((Long) dx_tools.IsNull(id, 0));
        // A negative position is treated as "not found". For example, if a stored id of 5 matches
        // no row, getPosition returns a negative value and the spinner keeps its current row,
        // usually the first one. Nothing is written back here, because the write happens in the
        // listener.
        if (Position >= 0) {
            txtLocation_settings_operation.setSelection(Position);
        }
    }

    /**
     * This works the same way as setLocation, but for the unit spinner. The null check and
     * getPosition both use the field, not the class of the same name.
     */
    public void setUnit(long id) {
        if (dx_AH_Units == null)
            dx_AH_Units = new dx_AH_Units(this);

        // With the default "0", a row is selected only if the unit list holds an entry with id 0.
        // Otherwise the spinner keeps its current row.
        int Position = dx_AH_Units.getPosition((Long) dx_tools.IsNull(id, 0));
        if (Position >= 0) {
            txtItemDefaultUnit_settings_operation.setSelection(Position);
        }
    }
}
