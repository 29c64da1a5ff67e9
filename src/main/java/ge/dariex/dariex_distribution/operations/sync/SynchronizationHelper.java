/*
 * Uploads pending device records to a SOAP server and, on a full run, downloads reference tables
 * and recent documents into the local SQLite database, all on a background task. The constructor
 * turns an operation name into mode flags, and doInBackground uses them to choose between a single
 * download, an export of one document kind, or an export followed by an import. Every server call
 * goes through initSoapCaller, which fills the shared sc caller, waits for its answer and returns
 * true on failure while also setting isError. onPreExecute shows a progress dialog sized by
 * maxValue, and onPostExecute reports the outcome through the registered listeners.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.CheckBox;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.bo.Payment;
import ge.dariex.dariex_distribution.bo.Photos;
import ge.dariex.dariex_distribution.bo.SaleQuote;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.messengers.WaitDialog;
import ge.dariex.dariex_distribution.settings.s_connection;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Background task with no parameters and no result value. Progress goes to the shared WaitDialog
 * instead of publishProgress, and the outcome travels in the isError field.
 */
public class SynchronizationHelper extends AsyncTask<Void, Void, Void> {
	/**
	 * Called from onPostExecute when the run ends with isError false; when it is null, success is
	 * not reported.
	 */
	public OnCompletedEventListener ClickedListener;
	/**
	 * Called from onPostExecute when isError is set; when it is null, failure is not reported.
	 */
	public OnFailedEventListener FailedListener;

	public void setCompletedEventListener(
			OnCompletedEventListener eventListener) {
		ClickedListener = eventListener;

	}

	public void setFailedEventListener(OnFailedEventListener eventListener) {
		FailedListener = eventListener;

	}

	/**
	 * Copied from s_connection by GetPrefs; chooses between the LAN and internet SOAP address for
	 * every call in initSoapCaller.
	 */
	public boolean LAN_MODE = false;
	private String SOAP_ADDRESS_INTERNET;
	private String SOAP_ADDRESS_LAN;
	private String serverName;
	private String databaseName;
	private String username;
	private String password;
	/**
	 * Kept as text; initSoapCaller parses it into the caller's timeout and keeps the caller's own
	 * default when it is null or not a number.
	 */
	private String ServerCommandTimeout;
	/**
	 * One caller shared by every request. Call sites set it to null so initSoapCaller builds a
	 * fresh one, or fill it through createSoapCaller when extra parameters must be added first.
	 */
	private SoapCaller sc;
	/**
	 * Set by initSoapCaller on a failed call, by the result of ExportOperations, and by exceptions
	 * caught in doInBackground; onPostExecute reads it to choose the listener.
	 */
	public boolean isError;
	/**
	 * Progress bar maximum. 28 matches the last step number of a full import, and the constructor
	 * lowers it for users-only and single-operation runs.
	 */
	private int maxValue = 28;
	/**
	 * Stays null unless documents are imported; then collects one count line per document kind for
	 * the final message.
	 */
	private String ResultMessage = null;

	/**
	 * Compared with the running activity's class name; only on that screen are the sync checkboxes
	 * looked up, elsewhere defaults apply.
	 */
	private final String syncMainActivityClass = "ge.dariex.dariex_distribution.operations.sync.O_Synchronization";
	private boolean isSyncMainActivity = false;

	private Activity _MainActivity;
	/**
	 * Read by initSoapCaller for ExecuteSQLEx and ExecuteSQLPlain, so callers of those modes set
	 * it before execute; the full import overwrites it with the settings query.
	 */
	public String SQLCommand;
	/**
	 * Second line of the wait dialog title in onPreExecute; it can be replaced between
	 * construction and execute.
	 */
	public String WaitDialogSubTitle;
	private String OPERATION_NAME;
	/**
	 * Local _id of the one record to export, or the location id in GETITEMBALANCES mode. Null
	 * means all unsynchronized records, or the current location.
	 */
	private String _ID;
	/**
	 * Set only for a null operation name. Besides enabling every document export, it lets
	 * doInBackground go on into the import and show the completion message.
	 */
	private boolean ExportAllMode;
	private boolean OnlyUsersMode;
	private boolean OnlyParentWaybillMode;
	private boolean GetItemBalancesMode;
	private boolean ExecuteSQLExMode;
	private boolean ExecuteSQLPlainMode;
	private boolean SaleQuoteMode;
	private boolean SaleMode;
	private boolean ReturnSoldMode;
	private boolean CashOutMode;
	private boolean CashInMode;
	private boolean InventoryMode;
	/**
	 * Makes the export send Delete calls and remove images instead of sending Save calls.
	 */
	private boolean deleteMode;
	private WaitDialog dialog;

	/**
	 * When set, the sale quote export sends this in-memory quote and the photos in bo_Photos
	 * instead of reading the Sale Quote table.
	 */
	public SaleQuote bo_SaleQuote;
	public Photos bo_Photos;

	/**
	 * Builds the XML payloads. A new one is created in each ExportOperations call, and
	 * uploadImages and deleteImages use this field, so they rely on ExportOperations having set
	 * it.
	 */
	private SynchronizationHelper_Upload SynchronizationHelper_Upload;

	public SynchronizationHelper() {

	}

	/**
	 * Maps the operation name to flags. A null name enables every document export and the full
	 * import. A name ending in .DELETE sets the same flag as the plain name plus deleteMode. An
	 * unknown name sets no flag, so doInBackground runs an export with nothing to send and then
	 * the import path. maxValue becomes 8 for USERS_ONLY and 1 for each single operation.
	 */
	public SynchronizationHelper(Activity pMainActivity,
			String _OPERATION_NAME, String ID) {
		_MainActivity = pMainActivity;
		OPERATION_NAME = _OPERATION_NAME;
		_ID = ID;

		// With no operation name, all export flags are set except InventoryMode; inventory is only
		// sent through the INVENTORY names.
		if (OPERATION_NAME == null) {
			ExportAllMode = true;
			SaleQuoteMode = true;
			SaleMode = true;
			ReturnSoldMode = true;
			CashOutMode = true;
			CashInMode = true;
		} else {
			if (OPERATION_NAME.equals("USERS_ONLY")) {
				OnlyUsersMode = true;
				maxValue = 8;
			}
			if (OPERATION_NAME.equals("PARENTWAYBILL_ONLY")) {
				OnlyParentWaybillMode = true;
				maxValue = 1;
			}
			if (OPERATION_NAME.equals("SALE_QUOTE")) {
				SaleQuoteMode = true;
				maxValue = 1;
			}
			if (OPERATION_NAME.equals("SALE_QUOTE.DELETE")) {
				SaleQuoteMode = true;
				maxValue = 1;
				deleteMode = true;
			}
			if (OPERATION_NAME.equals("SALE")) {
				SaleMode = true;
				maxValue = 1;
			}
			if (OPERATION_NAME.equals("SALE.DELETE")) {
				SaleMode = true;
				maxValue = 1;
				deleteMode = true;
			}
			if (OPERATION_NAME.equals("RETURNSOLD")) {
				ReturnSoldMode = true;
				maxValue = 1;
			}
			if (OPERATION_NAME.equals("RETURNSOLD.DELETE")) {
				ReturnSoldMode = true;
				maxValue = 1;
				deleteMode = true;
			}
			if (OPERATION_NAME.equals("CASH_OUT")) {
				CashOutMode = true;
				maxValue = 1;
			}
			if (OPERATION_NAME.equals("CASH_OUT.DELETE")) {
				CashOutMode = true;
				maxValue = 1;
				deleteMode = true;
			}
			if (OPERATION_NAME.equals("CASH_IN")) {
				CashInMode = true;
				maxValue = 1;
			}
			if (OPERATION_NAME.equals("CASH_IN.DELETE")) {
				CashInMode = true;
				maxValue = 1;
				deleteMode = true;
			}
			if (OPERATION_NAME.equals("INVENTORY")) {
				InventoryMode = true;
				maxValue = 1;
			}
			if (OPERATION_NAME.equals("INVENTORY.DELETE")) {
				InventoryMode = true;
				maxValue = 1;
				deleteMode = true;
			}
			if (OPERATION_NAME.equals("GETITEMBALANCES")) {
				GetItemBalancesMode = true;
				maxValue = 1;
			}
			if (OPERATION_NAME.equals("EXECUTESQLEX")) {
				ExecuteSQLExMode = true;
				maxValue = 1;
			}
			if (OPERATION_NAME.equals("EXECUTESQLPLAIN")) {
				ExecuteSQLPlainMode = true;
				maxValue = 1;
			}

		}

		// Default subtitle, read here because the activity's resources are needed.
		WaitDialogSubTitle = _MainActivity.getResources().getString(
				R.string.Synchronizing_in_progress);

		// Created in the constructor so it exists before onPreExecute shows it and before the
		// background work updates it.
		dialog = new WaitDialog(_MainActivity, 1);

	}

	/**
	 * Shows a two-line title with maxValue as the progress maximum before any work starts.
	 */
	protected void onPreExecute() {
		dialog.show(String.format("%1$s\n%2$s", _MainActivity.getResources()
				.getString(R.string.Please_wait), WaitDialogSubTitle),
				maxValue);
	}

	/**
	 * Runs on the UI thread after doInBackground. Listeners run only while the dialog reports it
	 * is showing; the full-import path dismisses the dialog itself before returning.
	 */
	protected void onPostExecute(final Void result) {
		if (dialog.isShowing()) {
			if (!isError) {

				if (ClickedListener != null) {
					ClickedListener.onEvent();
				}

			} else {

				if (FailedListener != null) {
					FailedListener.onEvent();
				}

			}
			dialog.dismiss();
		}
	}

	/**
	 * Takes one of four paths: item balances, extended or plain SQL, parent waybill info, or
	 * export followed by import. Each failed server step returns at once with isError already set
	 * by initSoapCaller. Any exception is passed to the thread's default handler and also sets
	 * isError.
	 */
	@Override
	protected Void doInBackground(final Void... params) {
		xmlParser_PERMISSIONS_EX permissionsExParser;
		xmlParser_DISTRIBUTORPERMISSIONS distributorPermissionsParser;
		xmlParser_CASHIERS cashiersParser;
		xmlParser_DISTRIBUTORS distributorsParser;
		xmlParser_USERS usersParser;
		xmlParser_SETTINGS settingsParser;
		xmlParser_SYSTEMOWNER systemOwnerParser;
		String xmlData;
		xmlParser_MAPS mapsParser;
		xmlParser_ROUTES routesParser;
		xmlParser_ORGANIZATIONBALANCES organizationBalancesParser;
		xmlParser_CONTACTS contactsParser;
		xmlParser_ORGANIZATIONADDRESSES organizationAddressesParser;
		xmlParser_ORGANIZATIONLEGALFORMS legalFormsParser;
		xmlParser_ORGANIZATIONS organizationsParser;
		xmlParser_DRIVERS driversParser;
		xmlParser_VEHICLES vehiclesParser;
		xmlParser_LOCATIONS locationsParser;
		xmlParser_EMPLOYEES employeesParser;
		xmlParser_IMAGES imagesParser;
		xmlParser_ITEMPRICES itemPricesParser;
		xmlParser_ITEMPRICETYPES itemPriceTypesParser;
		xmlParser_ITEMS itemsParser;
		xmlParser_ITEMTYPES itemTypesParser;
		xmlParser_ITEMGROUPS itemGroupsParser;
		xmlParser_UNITSRELATIONS unitRelationsParser;
		xmlParser_UNITS unitsParser;
		xmlParser_VATTYPES vatTypesParser;
		xmlParser_WAYBILLPARENTINFO waybillParentInfoParser;
		String xmlInvoiceReportInfo_return_sold;
		xmlParser_RETURNSOLDS returnSoldsParser;
		String xmlInvoiceReportInfo_sale;
		xmlParser_SALES salesParser;
		xmlParser_PAYMENTS paymentsParser;
		xmlParser_SALEQUOTES saleQuotesParser;
		String FinalMessage;
		try {

			// Has to come first, because createSoapCaller and initSoapCaller read the connection
			// fields it fills.
			GetPrefs();

			String _MainActivityClassName = _MainActivity.getClass().getName()
					.toString();
			// Must be decided before ExportOperations, which uses it to decide whether to read the
			// export checkboxes.
			if (syncMainActivityClass.equals(_MainActivityClassName)) {
				isSyncMainActivity = true;
			}

			// The single-purpose modes ignore the boolean their helpers return; a failed call
			// still shows through isError.
			if (GetItemBalancesMode) {
				GetItemBalances();
			} else if (ExecuteSQLExMode) {
				ExecuteSQLEx();
			} else if (ExecuteSQLPlainMode) {
				ExecuteSQLPlain();
			} else if (OnlyParentWaybillMode) {
				{
					dialog.setText_detail(_MainActivity.getResources()
							.getString(R.string.waybill_parent_info));

					// Clearing sc makes initSoapCaller build a fresh caller, so no parameters from
					// an earlier request are sent again.
					sc = null;

					// A false return means success; the parser then stores sc.Result through the
					// activity.
					if (!initSoapCaller("GetWaybillParentInfo")) {

						waybillParentInfoParser = new xmlParser_WAYBILLPARENTINFO();
						waybillParentInfoParser.Read(sc.Result, _MainActivity);

					}
				}
			} else {

				if (!OnlyUsersMode) {
					// Upload always comes before any download; a failure ends the run here with
					// isError set.
					isError = ExportOperations(dialog);
					if (isError)
						return null;
				}

				// A run for one document kind ends after its export; only the null operation name
				// (ExportAllMode) goes on to the import.
				if (SaleQuoteMode || SaleMode || ReturnSoldMode || CashOutMode
						|| CashInMode || InventoryMode) {

					if (!ExportAllMode) {
						return null;
					}

				}

				dialog.setText(String.format("%1$s\n%2$s", _MainActivity
						.getResources().getString(R.string.Please_wait),
						_MainActivity.getResources().getString(
								R.string.Getting_info_form_server)));

				boolean importAllOtherTables;
				// In users-only mode, or outside the sync screen, the checkbox is not consulted
				// and all reference tables are imported.
				if (OnlyUsersMode || !isSyncMainActivity) {
					importAllOtherTables = true;
				} else {

					CheckBox cbx_sync_import_all_other_tables;

					cbx_sync_import_all_other_tables = (CheckBox) _MainActivity
							.findViewById(R.id.cbx_sync_import_all_other_tables);

					importAllOtherTables = cbx_sync_import_all_other_tables
							.isChecked();
				}

				if (importAllOtherTables) {
					dialog.setText_detail(_MainActivity.getResources()
							.getString(R.string.SystemOwner));

					sc = null;

					// Each import step follows the same pattern: show the table name, use a fresh
					// caller, call, parse on success, return on failure, then advance the progress
					// bar.
					if (!initSoapCaller("GetSystemOwner")) {
						systemOwnerParser = new xmlParser_SYSTEMOWNER();
						systemOwnerParser.Read(sc.Result, _MainActivity);
					} else {
						return null;
					}

					dialog.setProgress(1);

					if (!OnlyUsersMode) {
						{
							dialog.setText_detail(_MainActivity.getResources()
									.getString(R.string.settings));

							sc = null;

							// The settings query comes from a string resource with
							// dx_current.ID_Users formatted into it, and is sent through
							// ExecuteSQLEx, which reads the SQLCommand field.
							SQLCommand = _MainActivity.getResources()
									.getString(R.string.sql_get_settings);
							SQLCommand = String.format(SQLCommand, dx_current.ID_Users);

							if (!initSoapCaller("ExecuteSQLEx")) {
								settingsParser = new xmlParser_SETTINGS();
								settingsParser.Read(sc.Result, _MainActivity);
							} else {
								return null;
							}
						}
						// Progress is set to 1 again, so the settings step does not move the bar.
						dialog.setProgress(1);
					}

					{
						dialog.setText_detail(_MainActivity.getResources()
								.getString(R.string.Users));

						sc = null;

						if (!initSoapCaller("GetUsers")) {
							usersParser = new xmlParser_USERS();
							usersParser.Read(sc.Result, _MainActivity);
						} else {
							return null;
						}
					}

					dialog.setProgress(2);

					{
						dialog.setText_detail(_MainActivity.getResources()
								.getString(R.string.Distributors));

						sc = null;

						if (!initSoapCaller("GetDistributors")) {
							distributorsParser = new xmlParser_DISTRIBUTORS();
							distributorsParser.Read(sc.Result, _MainActivity);
						} else {
							return null;
						}
					}

					dialog.setProgress(3);

					{
						dialog.setText_detail(_MainActivity.getResources()
								.getString(R.string.cashiers));

						sc = null;

						if (!initSoapCaller("GetCashiers")) {
							cashiersParser = new xmlParser_CASHIERS();
							cashiersParser.Read(sc.Result, _MainActivity);
						} else {
							return null;
						}
					}

					dialog.setProgress(4);

					{
						dialog.setText_detail(_MainActivity.getResources()
								.getString(R.string.DistributorPermissions));

						sc = null;

						if (!initSoapCaller("GetDistributorPermissions")) {
							distributorPermissionsParser = new xmlParser_DISTRIBUTORPERMISSIONS();
							distributorPermissionsParser.Read(sc.Result,
									_MainActivity);
						} else {
							return null;
						}
					}

					dialog.setProgress(5);

					{
						// This step reuses the label of the previous permissions step.
						dialog.setText_detail(_MainActivity.getResources()
								.getString(R.string.DistributorPermissions));

						sc = null;

						if (!initSoapCaller("GetPermissionsEx")) {
							permissionsExParser = new xmlParser_PERMISSIONS_EX();
							permissionsExParser.Read(sc.Result, _MainActivity);
						} else {
							return null;
						}
					}

					dialog.setProgress(6);

					{
						dialog.setText_detail(_MainActivity.getResources()
								.getString(R.string.Employees));

						sc = null;

						if (!initSoapCaller("GetEmployees")) {
							employeesParser = new xmlParser_EMPLOYEES();
							employeesParser.Read(sc.Result, _MainActivity);
						} else {
							return null;
						}
					}

					dialog.setProgress(7);

					// Refreshes dx_current after users, distributors, cashiers, permissions and
					// employees are stored. Later steps read dx_current fields such as
					// ID_Distributors, ID_Cashiers and ID_Locations when building parameters, so
					// they see whatever this loads.
					dx_current.getInitValues(_MainActivity);

					{
						dialog.setText_detail(_MainActivity.getResources()
								.getString(R.string.Locations));

						sc = null;

						if (!initSoapCaller("GetLocations")) {
							locationsParser = new xmlParser_LOCATIONS();
							locationsParser.Read(sc.Result, _MainActivity);
						} else {
							return null;
						}
					}

					dialog.setProgress(8);

					{
						dialog.setText_detail(_MainActivity.getResources()
								.getString(R.string.Vehicles));

						sc = null;

						if (!initSoapCaller("GetVehicles")) {
							vehiclesParser = new xmlParser_VEHICLES();
							vehiclesParser.Read(sc.Result, _MainActivity);
						} else {
							return null;
						}
					}

					dialog.setProgress(9);

					{
						dialog.setText_detail(_MainActivity.getResources()
								.getString(R.string.Drivers));

						sc = null;

						if (!initSoapCaller("GetDrivers")) {
							driversParser = new xmlParser_DRIVERS();
							driversParser.Read(sc.Result, _MainActivity);
						} else {
							return null;
						}
					}

					dialog.setProgress(10);
				}

				// Items, organizations, prices, balances and the document import are offered only
				// on the sync screen and never in users-only mode; each group has its own
				// checkbox.
				if (!OnlyUsersMode && isSyncMainActivity) {

					CheckBox cbx_Items;
					cbx_Items = (CheckBox) _MainActivity
							.findViewById(R.id.cbx_Items);

					if (cbx_Items.isChecked()) {
						{
							dialog.setText_detail(_MainActivity.getResources()
									.getString(R.string.VAT_Types));

							sc = null;

							if (!initSoapCaller("GetVATTypes")) {
								vatTypesParser = new xmlParser_VATTYPES();
								vatTypesParser.Read(sc.Result, _MainActivity);
							} else {
								return null;
							}
						}

						dialog.setProgress(11);

						{
							dialog.setText_detail(_MainActivity.getResources()
									.getString(R.string.Units));

							sc = null;

							if (!initSoapCaller("GetUnits")) {
								unitsParser = new xmlParser_UNITS();
								unitsParser.Read(sc.Result, _MainActivity);
							} else {
								return null;
							}
						}

						dialog.setProgress(12);

						{
							dialog.setText_detail(_MainActivity.getResources()
									.getString(R.string.UnitRelations));

							sc = null;

							if (!initSoapCaller("GetUnitRelations")) {
								unitRelationsParser = new xmlParser_UNITSRELATIONS();
								unitRelationsParser.Read(sc.Result,
										_MainActivity);
							} else {
								return null;
							}
						}

						dialog.setProgress(13);

						{
							dialog.setText_detail(_MainActivity.getResources()
									.getString(R.string.Item_groups));

							sc = null;

							if (!initSoapCaller("GetItemGroups")) {
								itemGroupsParser = new xmlParser_ITEMGROUPS();
								itemGroupsParser.Read(sc.Result, _MainActivity);
							} else {
								return null;
							}
						}

						dialog.setProgress(14);

						{
							dialog.setText_detail(_MainActivity.getResources()
									.getString(R.string.Item_types));

							sc = null;

							if (!initSoapCaller("GetItemTypes")) {
								itemTypesParser = new xmlParser_ITEMTYPES();
								itemTypesParser.Read(sc.Result, _MainActivity);
							} else {
								return null;
							}
						}

						dialog.setProgress(15);

						{
							dialog.setText_detail(_MainActivity.getResources()
									.getString(R.string.Items));

							sc = null;

							if (!initSoapCaller("GetItems")) {
								itemsParser = new xmlParser_ITEMS();
								// Items use a Read overload that also takes a label and the
								// dialog.
								itemsParser.Read(sc.Result, _MainActivity,
										_MainActivity.getResources().getString(
												R.string.Items), dialog);
							} else {
								return null;
							}
						}

						dialog.setProgress(16);

						{
							dialog.setText_detail(_MainActivity.getResources()
									.getString(R.string.images));

							sc = null;

							// Only images whose Comment column is android are requested; the
							// filter travels in the WHEREClause parameter.
							if (!initSoapCaller("GetImages", "", "", "",
									" WHERE [Comment] = 'android'")) {
								imagesParser = new xmlParser_IMAGES();
								imagesParser.Read(sc.Result, _MainActivity);
							} else {
								return null;
							}
						}

						dialog.setProgress(17);

					}

					if (isSyncMainActivity) {
						CheckBox cbx_Organizations;
						cbx_Organizations = (CheckBox) _MainActivity
								.findViewById(R.id.cbx_Organizations);

						if (cbx_Organizations.isChecked()) {
							{
								dialog.setText_detail(_MainActivity
										.getResources()
										.getString(
												R.string.Organization_legal_forms));

								sc = null;

								if (!initSoapCaller("GetOrganizationLegalForms")) {
									legalFormsParser = new xmlParser_ORGANIZATIONLEGALFORMS();
									legalFormsParser.Read(sc.Result,
											_MainActivity);
								} else {
									return null;
								}
							}

							dialog.setProgress(18);

							{
								dialog.setText_detail(_MainActivity
										.getResources().getString(
												R.string.organizations));

								sc = null;

								if (!initSoapCaller("GetOrganizations")) {
									organizationsParser = new xmlParser_ORGANIZATIONS();
									organizationsParser.Read(sc.Result,
											_MainActivity, _MainActivity
													.getResources().getString(
															R.string.organizations),
											dialog);
								} else {
									return null;
								}
							}

							dialog.setProgress(19);

							{
								dialog.setText_detail(_MainActivity
										.getResources()
										.getString(
												R.string.Organization_addresses));

								sc = null;

								if (!initSoapCaller("GetOrganization_addresses")) {
									organizationAddressesParser = new xmlParser_ORGANIZATIONADDRESSES();
									organizationAddressesParser.Read(sc.Result,
											_MainActivity, _MainActivity
													.getResources().getString(
															R.string.Organization_addresses),
											dialog);
								} else {
									return null;
								}
							}

							dialog.setProgress(20);

							{
								dialog.setText_detail(_MainActivity
										.getResources().getString(
												R.string.Contacts));

								sc = null;

								if (!initSoapCaller("GetContacts")) {
									contactsParser = new xmlParser_CONTACTS();
									contactsParser.Read(sc.Result,
											_MainActivity, _MainActivity
													.getResources().getString(
															R.string.Contacts),
											dialog);
								} else {
									return null;
								}
							}

							dialog.setProgress(21);

							{
								dialog.setText_detail(_MainActivity
										.getResources()
										.getString(
												R.string.Organization_balances));

								sc = null;

								if (!initSoapCaller("GetOrganizationBalances")) {
									organizationBalancesParser = new xmlParser_ORGANIZATIONBALANCES();
									organizationBalancesParser.Read(sc.Result,
											_MainActivity, _MainActivity
													.getResources().getString(
															R.string.Organization_balances),
											dialog);

									// Records when organization balances were last loaded locally,
									// only after a successful parse.
									updateOrgBalancesDateTime();
								} else {
									return null;
								}
							}

							dialog.setProgress(22);

							{
								dialog.setText_detail(_MainActivity
										.getResources().getString(
												R.string.routes));

								sc = null;

								if (!initSoapCaller("GetRoutesEx")) {
									routesParser = new xmlParser_ROUTES();
									routesParser.Read(sc.Result, _MainActivity);
								} else {
									return null;
								}
							}

							dialog.setProgress(23);

							{
								dialog.setText_detail(_MainActivity
										.getResources()
										.getString(
												R.string.customer_addresses_map));

								sc = null;

								// An empty WHERE clause asks for all map rows.
								if (!initSoapCaller("GetMaps", "", "", "", "")) {
									mapsParser = new xmlParser_MAPS();
									mapsParser.Read(sc.Result, _MainActivity);
								} else {
									return null;
								}
							}

							dialog.setProgress(24);

						}

						CheckBox cbx_ItemPrices;
						cbx_ItemPrices = (CheckBox) _MainActivity
								.findViewById(R.id.cbx_ItemPrices);

						if (cbx_ItemPrices.isChecked()) {
							{
								dialog.setText_detail(_MainActivity
										.getResources().getString(
												R.string.Item_price_types));

								sc = null;

								if (!initSoapCaller("GetItemPriceTypes")) {
									itemPriceTypesParser = new xmlParser_ITEMPRICETYPES();
									itemPriceTypesParser.Read(sc.Result,
											_MainActivity);
								} else {
									return null;
								}
							}

							dialog.setProgress(25);

							{
								dialog.setText_detail(_MainActivity
										.getResources().getString(
												R.string.Item_prices));

								sc = null;

								if (!initSoapCaller("GetItemPrices")) {
									itemPricesParser = new xmlParser_ITEMPRICES();
									itemPricesParser.Read(sc.Result,
											_MainActivity, _MainActivity
													.getResources().getString(
															R.string.Item_prices),
											dialog);
								} else {
									return null;
								}
							}

							dialog.setProgress(26);

						}

						CheckBox cbx_ItemBalances;
						cbx_ItemBalances = (CheckBox) _MainActivity
								.findViewById(R.id.cbx_ItemBalances);

						if (cbx_ItemBalances.isChecked()) {
							{
								dialog.setText_detail(_MainActivity
										.getResources().getString(
												R.string.Item_balances));

								// GetItemBalances returns true on success, the opposite of
								// initSoapCaller, hence the negation.
								if (!GetItemBalances())
									return null;
							}

							dialog.setProgress(27);
						}

						// Uses the flag decided before the reference tables, so parent waybill
						// info is imported together with them.
						if (importAllOtherTables) {
							{
								dialog.setText_detail(_MainActivity
										.getResources()
										.getString(
												R.string.waybill_parent_info));

								sc = null;

								if (!initSoapCaller("GetWaybillParentInfo")) {
									waybillParentInfoParser = new xmlParser_WAYBILLPARENTINFO();
									waybillParentInfoParser.Read(sc.Result,
											_MainActivity);
								} else {
									return null;
								}
							}

							dialog.setProgress(28);
						}
					}

					CheckBox cbx_sync_import_operations;

					cbx_sync_import_operations = (CheckBox) _MainActivity
							.findViewById(R.id.cbx_sync_import_operations);

					// Document import: for each of four kinds, a header request over the filter's
					// date range returns GUIDs, then a second request fetches the full documents
					// for those GUIDs.
					if (cbx_sync_import_operations.isChecked()) {

						// Reused for each document kind and reset to 0 before the next one, so
						// each count line shows only its own kind.
						int OperationCount = 0;
						ResultMessage = String.format("\n%1$s\n", _MainActivity.getResources().getString(R.string.import_of_operations));

						// The bar is reset to four steps, one per document kind.
						dialog.setMax(4);
						dialog.setProgress(0);

						dialog.setText_detail(String.format("%1$s\n%2$s", _MainActivity
								.getResources().getString(
										R.string.import_of_operations),  _MainActivity
								.getResources().getString(
										R.string.order)));

						// Sale Quote
						{
							// The date range comes from the filter fragment on the sync screen;
							// dx_tools formats both dates before they are sent.
							Fr_filter filter = (Fr_filter) _MainActivity
									.getFragmentManager().findFragmentById(
											R.id.txt_sync_filter);

							{
								// createSoapCaller is used instead of clearing sc, because these
								// parameters must be in place before initSoapCaller reuses the
								// same caller.
								createSoapCaller();
								sc.sp().addEx("ID_Distributors",
										dx_current.ID_Distributors);
								sc.sp().addEx(
										"DateFrom",dx_tools.getFormatedDate(filter.DateFrom, ""));
								sc.sp().addEx("DateTo",
										dx_tools.getFormatedDate(filter.DateTo, ""));
							}

							if (!initSoapCaller("GetSaleQuoteHeader")) {

								// A result of anyType{} is treated as no documents, and
								// OperationCount stays 0.
								if (!sc.Result.equals("anyType{}")) {
									saleQuotesParser = new xmlParser_SALEQUOTES();
									xmlData = saleQuotesParser.ReadGUIDs(
											sc.Result, _MainActivity);
									// ReadGUIDs returns the GUID list as XML and sets _count; an
									// empty list skips the second request.
									OperationCount = saleQuotesParser
											._count;

									if (!xmlData.equals("")) {

										{
											createSoapCaller();
											sc.sp().addEx("GUIDS", xmlData);
										}

										if (!initSoapCaller("GetSaleQuote")) {

											// Read returning false ends the whole run at this
											// point.
											if (!saleQuotesParser.Read(
													sc.Result, _MainActivity,
													dialog))
												return null;

										} else
											return null;

									}

								}

							} else
								return null;

						}

						// Adds a line of the form label: count, for example the order label
						// followed by ": 3 " for three orders.
						ResultMessage += String.format("%1$s: %2$s \n", _MainActivity.getResources().getString(R.string.order), OperationCount);

						dialog.setProgress(1);

						// Payment
						{
							OperationCount = 0;

							dialog.setText_detail(String.format("%1$s\n%2$s", _MainActivity
									.getResources().getString(
											R.string.import_of_operations),  _MainActivity
									.getResources().getString(
											R.string.payment)));

							Fr_filter filter = (Fr_filter) _MainActivity
									.getFragmentManager().findFragmentById(
											R.id.txt_sync_filter);

							{
								createSoapCaller();
								sc.sp().addEx("ID_Distributors",
										dx_current.ID_Distributors);
								sc.sp().addEx(
										"DateFrom", dx_tools.getFormatedDate(filter.DateFrom, ""));
								sc.sp().addEx("DateTo",
										dx_tools.getFormatedDate(filter.DateTo, ""));
							}

							if (!initSoapCaller("GetPaymentsHeader")) {

								if (!sc.Result.equals("anyType{}")) {
									paymentsParser = new xmlParser_PAYMENTS();
									xmlData = paymentsParser.ReadGUIDs(
											sc.Result, _MainActivity);
									OperationCount = paymentsParser._count;

									if (!xmlData.equals("")) {
										{
											createSoapCaller();
											sc.sp().addEx("GUIDS", xmlData);
										}

										if (!initSoapCaller("GetPayments")) {

											if (!paymentsParser.Read(
													sc.Result, _MainActivity,
													dialog))
												return null;

										} else
											return null;

									}
								}

							} else
								return null;

						}

						dialog.setProgress(2);

						ResultMessage += String.format("%1$s: %2$s \n", _MainActivity.getResources().getString(R.string.payment), OperationCount);

						// Sale
						{
							OperationCount = 0;

							dialog.setText_detail(String.format("%1$s\n%2$s", _MainActivity
									.getResources().getString(
											R.string.import_of_operations),  _MainActivity
									.getResources().getString(
											R.string.sale_operation)));

							// Each kind looks up the filter again; all of them share the same date
							// range.
							Fr_filter filter = (Fr_filter) _MainActivity.getFragmentManager().findFragmentById(R.id.txt_sync_filter);

							{
								createSoapCaller();
								sc.sp().addEx("ID_Distributors",
										dx_current.ID_Distributors);
								sc.sp().addEx(
										"DateFrom", dx_tools.getFormatedDate(filter.DateFrom, ""));
								sc.sp().addEx("DateTo",
										dx_tools.getFormatedDate(filter.DateTo, ""));
							}

							if (!initSoapCaller("GetSalesHeader")) {

								if (!sc.Result.equals("anyType{}")) {
									salesParser = new xmlParser_SALES();
									xmlData = salesParser.ReadGUIDs(
											sc.Result, _MainActivity);
									OperationCount = salesParser._count;

									if (!xmlData.equals("")) {

										{
											createSoapCaller();
											sc.sp().addEx("GUIDS", xmlData);
										}

										// Invoice report info is fetched with the same GUID list
										// before the sales themselves, and both results go to one
										// Read call.
										if (!initSoapCaller("GetInvoiceReportInfo_sale")) {

											xmlInvoiceReportInfo_sale = sc.Result;
										} else
											return null;

										{
											createSoapCaller();
											sc.sp().addEx("GUIDS", xmlData);
										}

										if (!initSoapCaller("GetSales")) {

											if (!salesParser
													.Read(sc.Result,
															xmlInvoiceReportInfo_sale,
															_MainActivity,
															dialog))
												return null;

										} else
											return null;

									}

								}

							} else
								return null;

						}

						ResultMessage += String.format("%1$s: %2$s \n", _MainActivity.getResources().getString(R.string.sale_operation), OperationCount);

						dialog.setProgress(3);

						// ReturnSold
						{
							OperationCount = 0;

							dialog.setText_detail(String.format("%1$s\n%2$s", _MainActivity
									.getResources().getString(
											R.string.import_of_operations),  _MainActivity
									.getResources().getString(
											R.string.return_sold)));

							Fr_filter filter = (Fr_filter) _MainActivity
									.getFragmentManager().findFragmentById(
											R.id.txt_sync_filter);

							{
								createSoapCaller();
								sc.sp().addEx("ID_Distributors",
										dx_current.ID_Distributors);
								sc.sp().addEx(
										"DateFrom", dx_tools.getFormatedDate(filter.DateFrom, ""));
								sc.sp().addEx("DateTo",
										dx_tools.getFormatedDate(filter.DateTo, ""));
							}

							if (!initSoapCaller("GetReturnSoldsHeader")) {

								if (!sc.Result.equals("anyType{}")) {
									returnSoldsParser = new xmlParser_RETURNSOLDS();
									xmlData = returnSoldsParser.ReadGUIDs(
											sc.Result, _MainActivity);
									OperationCount = returnSoldsParser._count;

									if (!xmlData.equals("")) {

										{
											createSoapCaller();
											sc.sp().addEx("GUIDS", xmlData);
										}

										// Returns follow the same two-request order as sales:
										// invoice report info first, then the documents.
										if (!initSoapCaller("GetInvoiceReportInfo_returnSold")) {

											xmlInvoiceReportInfo_return_sold = sc.Result;
										} else
											return null;

										{
											createSoapCaller();
											sc.sp().addEx("GUIDS", xmlData);
										}

										if (!initSoapCaller("GetReturnSolds")) {

											if (!returnSoldsParser
													.Read(sc.Result,
															xmlInvoiceReportInfo_return_sold,
															_MainActivity,
															dialog))
												return null;

										} else
											return null;

									}

								}

							} else
								return null;

						}

						dialog.setProgress(4);

						ResultMessage += String.format("%1$s: %2$s \n", _MainActivity.getResources().getString(R.string.return_sold), OperationCount);

					}
				}

				// The wait dialog is closed here, before the completion message and before the
				// activity is finished.
				dialog.dismiss();

				if (ExportAllMode) {

					// Permissions are reloaded after the imported tables are stored. The message
					// gets the import counts only when ResultMessage was filled.
					dx_current.permissions.fill(_MainActivity);

					FinalMessage = _MainActivity.getResources().getString(R.string.synchronization_completed);

					if (ResultMessage != null) {
						FinalMessage += "\n" + ResultMessage;
					}

					AlertDialogs.Message(_MainActivity, FinalMessage);
					dx_tools.vibrate(_MainActivity, 200);

				}

				// Every path that reaches this point finishes the calling activity, users-only
				// runs included.
				_MainActivity.finish();
			}
		} catch (final Exception ex) {
			// The exception goes to the default uncaught-exception handler instead of being
			// rethrown, then isError is set for onPostExecute.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
					Thread.currentThread(), ex);
			isError = true;
		}

		return null;
	}

	/**
	 * Loads the stored connection settings with s_connection.Get() and copies them into fields
	 * used when building each caller.
	 */
	public void GetPrefs() {

		s_connection.Get();

		LAN_MODE = s_connection.LAN_Mode;
		SOAP_ADDRESS_INTERNET = s_connection.webServiceURL;
		SOAP_ADDRESS_LAN = s_connection.webServiceURL_LAN;
		serverName = s_connection.serverName;
		databaseName = s_connection.databaseName;
		username = s_connection.username;
		password = s_connection.password;
		ServerCommandTimeout = s_connection.ServerCommandTimeout;

	}

	/**
	 * Sends SQLCommand through ExecuteSQLEx and stores the parsed table in
	 * dx_current.LastResultObject. That field is cleared first, so after a failed call it stays
	 * null. Returns true only on success.
	 */
	public boolean ExecuteSQLEx() throws InterruptedException,
			Resources.NotFoundException, ParserConfigurationException, SAXException,
			IOException {
		boolean result = false;

		sc = null;
		dx_current.LastResultObject = null;

		if (!initSoapCaller("ExecuteSQLEx")) {

			xmlParser_ANYTABLE anyTableParser = new xmlParser_ANYTABLE();
			dx_current.LastResultObject = anyTableParser.Read(sc.Result,
					_MainActivity,
					_MainActivity.getResources().getString(
							R.string.ExecuteStatement));
			result = true;
		}

		return result;
	}

	/**
	 * Same flow as ExecuteSQLEx, with the ExecuteSQLPlain operation.
	 */
	public boolean ExecuteSQLPlain() throws InterruptedException,
			Resources.NotFoundException, ParserConfigurationException, SAXException,
			IOException {
		boolean result = false;
		sc = null;
		dx_current.LastResultObject = null;

		if (!initSoapCaller("ExecuteSQLPlain")) {
			xmlParser_ANYTABLE anyTableParser = new xmlParser_ANYTABLE();
			dx_current.LastResultObject = anyTableParser.Read(sc.Result,
					_MainActivity,
					_MainActivity.getResources().getString(
							R.string.ExecuteStatement));
			result = true;
		}

		return result;
	}

	/**
	 * Downloads stock balances for one location, stores them and stamps the local sync time.
	 * initSoapCaller decides the location. Returns true only on success.
	 */
	public boolean GetItemBalances() throws InterruptedException, Exception,
			ParserConfigurationException, SAXException, IOException {
		boolean result = false;
		sc = null;

		if (!initSoapCaller("GetItemBalances")) {
			xmlParser_ITEMBALANCES itemBalancesParser = new xmlParser_ITEMBALANCES();
			itemBalancesParser.Read(sc.Result, _MainActivity, _MainActivity
					.getResources().getString(R.string.Item_balances), dialog);

			updateItemBalancesDateTime();
			result = true;
		}

		return result;

	}

	/**
	 * Imports only the users table on the calling thread while showing the dialog. Exceptions are
	 * passed to the default handler, and the dialog is dismissed either way.
	 */
	public void import_users() {

		xmlParser_USERS usersParser = null;

		try {
			dialog.show(null, 0);

			GetPrefs();

			sc = null;
			initSoapCaller("GetUsers");

			usersParser = new xmlParser_USERS();
			usersParser.Read(sc.Result, _MainActivity);

		} catch (final Exception ex) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
					Thread.currentThread(), ex);
		}

		dialog.dismiss();

	}

	/**
	 * Uploads pending local data and returns true on the first failure, false otherwise. On the
	 * sync screen, unchecked boxes switch off the matching document flags. New organizations,
	 * addresses, changed map points and new items go first, because the server ids they receive
	 * are written into the documents that follow. Each document kind is then selected by _ID or by
	 * synchronized = 0, saved or deleted on the server, marked synchronized and followed by its
	 * images.
	 */
	public boolean ExportOperations(WaitDialog dialog) {

		boolean IsError = false;
		String XmlData_Payment;
		String xmlData;
		String WHERECluase_ID;
		String SQLCommand;
		String GUID;
		Cursor c;
		Cursor c_iri;
		String Xmldata_InvoiceReportInfo;
		long id_SaleQuote;
		long id_Sale;
		long id_ReturnSold;
		long id_CashIn;
		long id_CashOut;
		long id_Inventory;
		String ID_Payments_DX;
		long ID_Payments;
		long ID_dx;
		long ID;
		String markAssynchronizedSQL;

		// A new builder per call; the image methods use this field.
		SynchronizationHelper_Upload = new SynchronizationHelper_Upload();
		SynchronizationHelper_Upload._MainActivity = _MainActivity;

		// Opened once here and used by every step below.
		SQLite_Tools db_manager = new SQLite_Tools(_MainActivity);
		db_manager.open();

		try {

			// Customers
			if (SaleQuoteMode || SaleMode || ReturnSoldMode || CashOutMode
					|| CashInMode || InventoryMode) {

				if (isSyncMainActivity) {

					if (!((CheckBox) _MainActivity
							.findViewById(R.id.cbx_sync_order)).isChecked())
						SaleQuoteMode = false;

					if (!((CheckBox) _MainActivity
							.findViewById(R.id.cbx_sync_sale)).isChecked())
						SaleMode = false;

					if (!((CheckBox) _MainActivity
							.findViewById(R.id.cbx_sync_return_sold))
							.isChecked())
						ReturnSoldMode = false;

					if (!((CheckBox) _MainActivity
							.findViewById(R.id.cbx_sync_cash_in)).isChecked())
						CashInMode = false;

					if (!((CheckBox) _MainActivity
							.findViewById(R.id.cbx_sync_cash_out)).isChecked())
						CashOutMode = false;

					if (!((CheckBox) _MainActivity
							.findViewById(R.id.cbx_sync_inventory))
							.isChecked())
						InventoryMode = false;

				}

				// Master data is uploaded on the sync screen only while some document export is
				// still enabled; on any other screen it always is.
				boolean import_additional_info_for_operations = false;
				if (isSyncMainActivity) {

					if (SaleQuoteMode || SaleMode || ReturnSoldMode
							|| CashOutMode || CashInMode || InventoryMode) {
						import_additional_info_for_operations = true;
					}

				} else {
					import_additional_info_for_operations = true;
				}

				if (import_additional_info_for_operations) {

					// Organizations with no server id yet (_id_DX null or 0) are the ones created
					// on the device.
					c = db_manager.db().query("[Organizations]", null,
							"IFNULL([_id_DX],0) = 0", null, null, null, null,
							null);

					if (c != null) {
						if (c.moveToFirst()) {
							do {

								xmlData = SynchronizationHelper_Upload
										.run_Organizations(c, db_manager);

								sc = null;
								IsError = initSoapCaller("SaveOrganization",
										xmlData);
								if (IsError)
									return IsError;

								ID = c.getLong(c.getColumnIndex("_id"));
								// SaveOrganization answers with the new server id as text.
								// Long.parseLong throws on anything else, and the catch below
								// turns that into an error.
								ID_dx = Long.parseLong(sc.Result);
								GUID = c.getString(dx_tools.getColumnIndex(c,
										"GUID"));

								if (ID != 0) {

									// Patches the in-memory quote so its upload carries the server
									// id of a customer created in this same run.
									if (SaleQuoteMode && bo_SaleQuote != null) {
										if (bo_SaleQuote.id_Customer == ID) {
											bo_SaleQuote.id_DX_Customer = ID_dx;
										}
									}

									// Writes the server id onto the organization and onto every
									// dependent row that still refers to it by device id;
									// documents already synchronized are left as they are.
									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Organizations] SET [_id_DX] = %2$s WHERE _id = %1$s",
															ID, ID_dx));

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Organization addresses] SET [ID-Organizations] = %2$s WHERE [ID-ANDROID:Organizations] = %1$s",
															ID, ID_dx));

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Sale Quote] SET [ID-Organizations] = %2$s WHERE IFNULL([synchronized],0) = 0 AND [ID-ANDROID:Organizations] = %1$s",
															ID, ID_dx));

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Sale] SET [ID-Organizations] = %2$s WHERE IFNULL([synchronized],0) = 0 AND [ID-ANDROID:Organizations] = %1$s",
															ID, ID_dx));

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Return sold] SET [ID-Organizations] = %2$s WHERE IFNULL([synchronized],0) = 0 AND [ID-ANDROID:Organizations] = %1$s",
															ID, ID_dx));

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Payments] SET [ID-Organizations] = %2$s WHERE IFNULL([synchronized],0) = 0 AND [ID-ANDROID:Organizations] = %1$s",
															ID, ID_dx));

								}

							} while (c.moveToNext());
						}
						c.close();
					}

					// Customer addresses
					c = db_manager
							.db()
							.rawQuery(
									"SELECT * FROM [Organization addresses] WHERE IFNULL([_id_DX],0) = 0 AND IFNULL([ID-Organizations],0) <> 0",
									null);
					// Only addresses whose organization already has a server id are sent; the
					// organization pass above has just supplied one for new organizations.
					if (c != null) {
						if (c.moveToFirst()) {
							do {

								xmlData = SynchronizationHelper_Upload
										.run_Organization_address(c, db_manager);

								sc = null;
								IsError = initSoapCaller(
										"SaveOrganization_address", xmlData);
								if (IsError)
									return IsError;

								ID = c.getLong(dx_tools.getColumnIndex(c,
										"_id"));
								ID_dx = Long.parseLong(sc.Result);

								if (ID != 0) {

									if (SaleQuoteMode && bo_SaleQuote != null) {
										// The in-memory quote's address gets its server id here,
										// as the customer did above.
										if (bo_SaleQuote.id_CustomerAddress == ID) {
											bo_SaleQuote.id_DX_CustomerAddress = ID_dx;
										}
									}

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Organization addresses] SET [_id_DX] = %2$s WHERE _id = %1$s",
															ID, ID_dx));

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Sale Quote] SET [ID-Organization addresses] = %2$s WHERE IFNULL([synchronized],0) = 0 AND [ID-ANDROID:Organization addresses] = %1$s",
															ID, ID_dx));

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Sale] SET [ID-Organization addresses] = %2$s WHERE IFNULL([synchronized],0) = 0 AND [ID-ANDROID:Organization addresses] = %1$s",
															ID, ID_dx));

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Return sold] SET [ID-Organization addresses] = %2$s WHERE IFNULL([synchronized],0) = 0 AND [ID-ANDROID:Organization addresses] = %1$s",
															ID, ID_dx));

								}

							} while (c.moveToNext());
						}
						c.close();
					}

					// Maps

					c = db_manager
							.db()
							.query("[map]", null,
									"IFNULL([NEEDS_SYNC], 0) <> 0", null, null,
									null, null, null);

					// Map rows flagged NEEDS_SYNC are sent; the flag is cleared to '0' in the same
					// update that stores the server id.
					if (c != null) {
						if (c.moveToFirst()) {
							do {

								xmlData = SynchronizationHelper_Upload
										.run_Maps(c, db_manager);

								sc = null;
								IsError = initSoapCaller("SaveMaps", xmlData);
								if (IsError)
									return IsError;

								ID = c.getLong(c.getColumnIndex("_id"));
								ID_dx = Long.parseLong(sc.Result);

								if (ID != 0) {

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [map] SET [_id_DX] = %2$s, [NEEDS_SYNC] = '0' WHERE _id = %1$s",
															ID, ID_dx));

								}

							} while (c.moveToNext());
						}
						c.close();
					}

					// Items
					c = db_manager.db().query("[Items]", null,
							"IFNULL([_id_DX],0) = 0", null, null, null, null,
							null);
					// New items get their server id, which is also copied into the inventory
					// detail lines that refer to them.
					if (c != null) {
						if (c.moveToFirst()) {
							do {

								xmlData = SynchronizationHelper_Upload
										.run_Items(c, db_manager);

								sc = null;
								IsError = initSoapCaller("SaveItem", xmlData);
								if (IsError)
									return IsError;

								ID = c.getLong(c.getColumnIndex("_id"));
								ID_dx = Long.parseLong(sc.Result);

								if (ID != 0) {

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Items] SET [_id_DX] = %2$s WHERE _id = %1$s",
															ID, ID_dx));

									db_manager
											.db()
											.execSQL(
													String.format(
															"UPDATE [Inventory-Details] SET [ID-Items_DX] = %2$s WHERE [ID-Items] = %1$s",
															ID, ID_dx));

								}

							} while (c.moveToNext());
						}
						c.close();
					}

				}

			}
			// Customers

			// Sale Quote
			if (SaleQuoteMode) {

				// With an in-memory quote, only that quote and its photos are sent; the table loop
				// below is skipped.
				if (bo_SaleQuote != null) {

					xmlData = SynchronizationHelper_Upload
							.run_SaleQuote(bo_SaleQuote);

					sc = null;
					IsError = initSoapCaller("SaveSaleQuote", xmlData);
					if (IsError)
						return IsError;

					IsError = uploadImages(bo_Photos, "v_SaleQuote",
							bo_SaleQuote.GUID);
					if (IsError)
						return IsError;

				} else {

					// Sale Quote Header

					if (_ID != null) {
						// With _ID set, exactly that row is sent, whatever its synchronized flag;
						// for _ID "42" the clause is ([_id] = 42). Otherwise all rows not yet
						// synchronized are sent.
						WHERECluase_ID = String.format("([_id] = %1$s)", _ID);
					} else {
						WHERECluase_ID = " (IFNULL([synchronized],0) = 0) ";
					}

					c = db_manager.db().query("[Sale Quote]", null,
							WHERECluase_ID, null, null, null, null, null);

					if (c != null) {
						if (c.moveToFirst()) {
							do {

								// Detail line built from sync_SaleQuote_message with the kind
								// label, date and formatted total; every document kind reuses this
								// message.
								dialog.setText_detail(String.format(
										_MainActivity.getResources()
												.getString(
														R.string.sync_SaleQuote_message),
										_MainActivity.getResources()
												.getString(R.string.order),
										c.getString(dx_tools.getColumnIndex(c,
												"Order Date")),
										dx_tools.getFormatedAmountStr(c
												.getDouble(dx_tools
														.getColumnIndex(c,
																"Total price")))));

								ID = c.getLong(dx_tools.getColumnIndex(c,
										"_id"));
								GUID = c.getString(dx_tools.getColumnIndex(c,
										"GUID"));
								id_SaleQuote = c.getLong(dx_tools
										.getColumnIndex(c, "_id"));

								if (!deleteMode) {

									// The full quote is loaded by id through SaleQuote.Get before
									// its XML is built.
									SaleQuote bo = new SaleQuote(_MainActivity);
									bo.id_SaleQuote = ID;
									bo.Get(_MainActivity);

									xmlData = SynchronizationHelper_Upload
											.run_SaleQuote(bo);

									sc = null;
									IsError = initSoapCaller("SaveSaleQuote",
											xmlData);
									if (IsError)
										return IsError;

									IsError = uploadImages(db_manager,
											"v_SaleQuote", id_SaleQuote, GUID);

								} else {

									// Delete mode sends only the GUID; the images are removed on
									// the server and locally after the delete succeeds.
									GUID = c.getString(dx_tools.getColumnIndex(
											c, "GUID"));

									sc = null;
									IsError = initSoapCaller(
											"DeleteSaleQuote", GUID);
									if (IsError)
										return IsError;

									IsError = deleteImages(db_manager,
											"v_SaleQuote", id_SaleQuote, GUID);

								}

								// Covers the image result of both branches.
								if (IsError)
									return IsError;

								// Assynchronze saleQuote
								if (ID != 0) {

									// Marks the quote synchronized, in delete mode too, so it is
									// not selected again.
									markAssynchronizedSQL = String
											.format("UPDATE [Sale Quote] SET [synchronized] = 1 WHERE _id = %1$s",
													ID);

									db_manager.db()
											.execSQL(markAssynchronizedSQL);
								}
								// Assynchronze saleQuote

							} while (c.moveToNext());
						}
						c.close();
					}
				}
			}
			// Sale Quote

			// Sale
			if (SaleMode) {
				// Sale Header

				if (_ID != null) {
					WHERECluase_ID = String.format("([_id] = %1$s)", _ID);
				} else {
					WHERECluase_ID = " (IFNULL([synchronized],0) = 0) ";
				}

				c = db_manager.db().query("[Sale]", null, WHERECluase_ID,
						null, null, null, null, null);

				if (c != null) {
					if (c.moveToFirst()) {
						do {

							dialog.setText_detail(String.format(_MainActivity
									.getResources().getString(
											R.string.sync_SaleQuote_message),
									_MainActivity.getResources().getString(
											R.string.sale),
									c.getString(dx_tools.getColumnIndex(c,
											"Date")),
									dx_tools.getFormatedAmountStr(c
											.getDouble(dx_tools.getColumnIndex(
													c, "Total price")))));

							id_Sale = c.getLong(dx_tools
									.getColumnIndex(c, "_id"));

							if (!deleteMode) {
								xmlData = SynchronizationHelper_Upload
										.run_Sale(c, db_manager);

								GUID = c.getString(dx_tools.getColumnIndex(c,
										"GUID"));

								// The sale's payment is loaded by sale id; with a zero total the
								// payment XML is sent empty.
								Payment bo = new Payment(_MainActivity);
								bo.Get(_MainActivity, id_Sale, 0);
								XmlData_Payment = SynchronizationHelper_Upload
										.run_Payment(bo);

								if (bo.Total_price == 0) {
									XmlData_Payment = "";
								}

								sc = null;
								IsError = initSoapCaller("SaveSale", xmlData,
										XmlData_Payment, null);

							} else {

								GUID = c.getString(dx_tools.getColumnIndex(c,
										"GUID"));

								sc = null;
								IsError = initSoapCaller("DeleteSale", GUID);
								if (IsError)
									return IsError;

								IsError = deleteImages(db_manager, "v_Sale",
										id_Sale, GUID);

							}

							if (IsError)
								return IsError;

							// Parse result
							ParseResult_SALE psr = new ParseResult_SALE();

							// SaveSale's answer is parsed for the payment's server id, which is
							// stored in ID-Payments_DX.
							psr.parseData(sc.Result);

							ID_Payments_DX = psr.ID_Payments;

							// Parse result

							// Sync Local Payment and Sale

							ID = c.getLong(dx_tools.getColumnIndex(c, "_id"));
							ID_Payments = c.getLong(dx_tools.getColumnIndex(c,
									"ID-Payments"));

							if (ID != 0) {

								// Sale Document
								markAssynchronizedSQL = "UPDATE [Sale] SET [synchronized] = 1, [ID-Payments_DX] = ? WHERE _id = ?";
								// Marks the sale synchronized and stores the payment's server id.
								// The values are bound as parameters, not formatted into the SQL.
								db_manager.db().execSQL(markAssynchronizedSQL,
										new Object[] { ID_Payments_DX, ID });

								// Payment Document
								if (ID_Payments != 0) {
									// Assynchronze payment
									markAssynchronizedSQL = String
											.format("UPDATE [Payments] SET [synchronized] = 1 WHERE _id = %1$s",
													ID_Payments);
									db_manager.db().execSQL(markAssynchronizedSQL);
								}

								if (!deleteMode) {
									// After the sale itself, its invoice report info is sent
									// separately, joined to the sale to get its GUID.
									SQLCommand = String
											.format("SELECT i.*, s.GUID FROM [Invoice report info] i LEFT JOIN Sale s ON i.[ID-Sale] = s._id WHERE (i.[ID-Sale] = %1$s)",
													id_Sale);

									c_iri = db_manager.db().rawQuery(
											SQLCommand, null);

									// Only the first info row is sent; when the sale has none,
									// nothing is sent and the sale stays synchronized.
									if (c_iri != null
											&& c_iri.moveToFirst()) {

										Xmldata_InvoiceReportInfo = SynchronizationHelper_Upload
												.run_InvoiceReportInfo(c_iri);

										sc = null;
										IsError = initSoapCaller(
												"SaveInvoiceReportInfo_sale",
												Xmldata_InvoiceReportInfo);
									}

									c_iri.close();
									// Unsent info leaves the document to be sent again.
									if (IsError) {
										db_manager.db().execSQL("UPDATE [Sale] SET [synchronized] = 0 WHERE _id = ?",
												new Object[] { ID });
										return IsError;
									}
								}

							}

							// Sync Local Payment and Sale

							IsError = uploadImages(db_manager, "v_Sale",
									id_Sale, GUID);
							// Images go last, sent under the sale's GUID.
							if (IsError)
								return IsError;

						} while (c.moveToNext());
					}
					c.close();
				}

			}
			// Sale

			// ReturnSold
			if (ReturnSoldMode) {
				// ReturnSold Header

				if (_ID != null) {
					WHERECluase_ID = String.format("([_id] = %1$s)", _ID);
				} else {
					WHERECluase_ID = " (IFNULL([synchronized],0) = 0) ";
				}

				c = db_manager.db().query("[Return sold]", null, WHERECluase_ID,
						null, null, null, null, null);

				if (c != null) {
					if (c.moveToFirst()) {
						do {

							dialog.setText_detail(String.format(_MainActivity
									.getResources().getString(
											R.string.sync_SaleQuote_message),
									_MainActivity.getResources().getString(
											R.string.return_sold),
									c.getString(dx_tools.getColumnIndex(c,
											"Date")),
									dx_tools.getFormatedAmountStr(c
											.getDouble(dx_tools.getColumnIndex(
													c, "Total price")))));

							id_ReturnSold = c.getLong(dx_tools.getColumnIndex(
									c, "_id"));

							if (!deleteMode) {
								xmlData = SynchronizationHelper_Upload
										.run_ReturnSold(c, db_manager);

								GUID = c.getString(dx_tools.getColumnIndex(c,
										"GUID"));

								Payment bo = new Payment(_MainActivity);
								// The payment is loaded with the return id as the third argument,
								// where sales pass their id as the second.
								bo.Get(_MainActivity, 0, id_ReturnSold);
								XmlData_Payment = SynchronizationHelper_Upload
										.run_Payment(bo);

								if (bo.Total_price == 0) {
									XmlData_Payment = "";
								}

								sc = null;
								IsError = initSoapCaller("SaveReturnSold",
										xmlData, XmlData_Payment, null);

							} else {

								GUID = c.getString(dx_tools.getColumnIndex(c,
										"GUID"));

								sc = null;
								IsError = initSoapCaller("DeleteReturnSold",
										GUID);
								if (IsError)
									return IsError;

								IsError = deleteImages(db_manager,
										"v_ReturnSold", id_ReturnSold, GUID);

							}

							if (IsError)
								return IsError;

							// Parse result
							ParseResult_SALE psr = new ParseResult_SALE();

							// The return's answer is read with the same parser as a sale's, to get
							// the payment's server id.
							psr.parseData(sc.Result);

							ID_Payments_DX = psr.ID_Payments;

							// Parse result

							// Sync Local Payment and Return sold

							ID = c.getLong(dx_tools.getColumnIndex(c, "_id"));
							ID_Payments = c.getLong(dx_tools.getColumnIndex(c,
									"ID-Payments"));

							if (ID != 0) {

								// Return sold Document
								markAssynchronizedSQL = "UPDATE [Return sold] SET [synchronized] = 1, [ID-Payments_DX] = ? WHERE _id = ?";
								db_manager.db().execSQL(markAssynchronizedSQL,
										new Object[] { ID_Payments_DX, ID });

								// Payment Document
								if (ID_Payments != 0) {
									// Assynchronze payment
									markAssynchronizedSQL = String
											.format("UPDATE [Payments] SET [synchronized] = 1 WHERE _id = %1$s",
													ID_Payments);
									db_manager.db().execSQL(markAssynchronizedSQL);
								}

								if (!deleteMode) {

									SQLCommand = String
											.format("SELECT i.*, s.GUID FROM [Invoice report info] i LEFT JOIN [Return sold] s ON i.[ID-Return sold] = s._id WHERE (i.[ID-Return sold] = %1$s)",
													id_ReturnSold);

									c_iri = db_manager.db().rawQuery(
											SQLCommand, null);

									if (c_iri != null
											&& c_iri.moveToFirst()) {

										Xmldata_InvoiceReportInfo = SynchronizationHelper_Upload
												.run_InvoiceReportInfo(c_iri);

										sc = null;
										IsError = initSoapCaller(
												"SaveInvoiceReportInfo_returnSold",
												Xmldata_InvoiceReportInfo);
									}

									c_iri.close();
									// Unsent info leaves the document to be sent again.
									if (IsError) {
										// Clearing the flag means the next run selects this return
										// again.
										db_manager.db().execSQL("UPDATE [Return sold] SET [synchronized] = 0 WHERE _id = ?",
												new Object[] { ID });
										return IsError;
									}

								}

							}

							// Sync Local Payment and Return sold

							IsError = uploadImages(db_manager, "v_ReturnSold",
									id_ReturnSold, GUID);
							if (IsError)
								return IsError;

						} while (c.moveToNext());
					}
					c.close();
				}

			}
			// ReturnSold

			// Cash In
			if (CashInMode) {
				if (_ID != null) {
					WHERECluase_ID = String.format(" ([_id] = %1$s)", _ID);
				} else {
					// Without _ID, cash-in takes unsynchronized Payments rows with Operation 6;
					// cash-out below uses Operation 7.
					WHERECluase_ID = "((IFNULL([synchronized],0) = 0) AND Operation = 6)";
				}

				c = db_manager.db().query("[Payments]", null, WHERECluase_ID,
						null, null, null, null, null);

				if (c != null) {
					if (c.moveToFirst()) {
						do {

							dialog.setText_detail(String.format(_MainActivity
									.getResources().getString(
											R.string.sync_SaleQuote_message),
									_MainActivity.getResources().getString(
											R.string.cash_in),
									c.getString(dx_tools.getColumnIndex(c,
											"Date")), dx_tools
											.getFormatedAmountStr(c
													.getDouble(dx_tools
															.getColumnIndex(c,
																	"Amount")))));


							id_CashIn = c.getLong(dx_tools.getColumnIndex(c,
									"_id"));

							if (!deleteMode) {

								GUID = c.getString(dx_tools.getColumnIndex(c,
										"GUID"));
								xmlData = SynchronizationHelper_Upload
										.run_Payment(c);

								sc = null;
								IsError = initSoapCaller("SavePayment", xmlData);

							} else {

								GUID = c.getString(dx_tools.getColumnIndex(c,
										"GUID"));

								sc = null;
								IsError = initSoapCaller("DeletePayment", GUID);
								if (IsError)
									return IsError;

								IsError = deleteImages(db_manager, "v_CashIn",
										id_CashIn, GUID);

							}

							if (IsError)
								return IsError;

							ID = c.getLong(dx_tools.getColumnIndex(c, "_id"));

							// Marked here without the ID check that sales use, and before its
							// images are uploaded.
							markAssynchronizedSQL = String
									.format("UPDATE [Payments] SET [synchronized] = 1 WHERE _id = %1$s",
											ID);
							db_manager.db().execSQL(markAssynchronizedSQL);

							IsError = uploadImages(db_manager, "v_CashIn", ID,
									GUID);
							if (IsError)
								return IsError;

						} while (c.moveToNext());
					}
					c.close();
				}
			}
			// Cash In

			// Cash Out
			if (CashOutMode) {
				if (_ID != null) {
					WHERECluase_ID = String.format("([_id] = %1$s)", _ID);
				} else {
					// Same Payments table as cash-in, told apart only by the Operation value.
					WHERECluase_ID = "( (IFNULL([synchronized],0) = 0) AND Operation = 7 )";
				}

				c = db_manager.db().query("[Payments]", null, WHERECluase_ID,
						null, null, null, null, null);

				if (c != null) {
					if (c.moveToFirst()) {
						do {

							dialog.setText_detail(String.format(_MainActivity
									.getResources().getString(
											R.string.sync_SaleQuote_message),
									_MainActivity.getResources().getString(
											R.string.cash_out),
									c.getString(dx_tools.getColumnIndex(c,
											"Date")), dx_tools
											.getFormatedAmountStr(c
													.getDouble(dx_tools
															.getColumnIndex(c,
																	"Amount")))));

							GUID = c.getString(dx_tools.getColumnIndex(c,
									"GUID"));

							id_CashOut = c.getLong(dx_tools.getColumnIndex(c,
									"_id"));

							if (!deleteMode) {

								xmlData = SynchronizationHelper_Upload
										.run_Payment(c);

								sc = null;
								IsError = initSoapCaller("SavePayment", xmlData);

							} else {
								sc = null;
								IsError = initSoapCaller("DeletePayment", GUID);
								if (IsError)
									return IsError;

								IsError = deleteImages(db_manager, "v_CashOut",
										id_CashOut, GUID);

							}

							if (IsError)
								return IsError;

							ID = c.getLong(dx_tools.getColumnIndex(c, "_id"));

							markAssynchronizedSQL = String
									.format("UPDATE [Payments] SET [synchronized] = 1 WHERE _id = %1$s",
											ID);
							db_manager.db().execSQL(markAssynchronizedSQL);

							IsError = uploadImages(db_manager, "v_CashOut", ID,
									GUID);
							if (IsError)
								return IsError;

						} while (c.moveToNext());
					}
					c.close();
				}
			}
			// Cash Out

			// Inventory
			if (InventoryMode) {

				// Inventory follows the same selection rule as the other documents but sends no
				// payment or invoice data.
				if (_ID != null) {
					WHERECluase_ID = String.format("([_id] = %1$s)", _ID);
				} else {
					WHERECluase_ID = " (IFNULL([synchronized],0) = 0) ";
				}

				c = db_manager.db().query("[Inventory]", null, WHERECluase_ID,
						null, null, null, null, null);

				if (c != null) {
					if (c.moveToFirst()) {
						do {

							dialog.setText_detail(String.format(_MainActivity
									.getResources().getString(
											R.string.sync_SaleQuote_message),
									_MainActivity.getResources().getString(
											R.string.inventory),
									c.getString(dx_tools.getColumnIndex(c,
											"Date")), ""));

							// The GUID is read before branching, because both the save and the
							// delete path need it.
							GUID = c.getString(dx_tools.getColumnIndex(c,
									"GUID"));

							id_Inventory = c.getLong(dx_tools.getColumnIndex(
									c, "_id"));

							if (!deleteMode) {

								xmlData = SynchronizationHelper_Upload
										.run_Inventory(c, db_manager);

								sc = null;
								// SaveInventory goes through the four-argument overload, so its
								// payment and invoice arguments are null; only sale and return
								// saves send those.
								IsError = initSoapCaller("SaveInventory",
										xmlData, null, null);

							} else {
								sc = null;
								IsError = initSoapCaller("DeleteInventory",
										GUID);
								if (IsError)
									return IsError;

								IsError = deleteImages(db_manager,
										"v_Inventory", id_Inventory, GUID);

							}

							if (IsError)
								return IsError;

							ID = c.getLong(dx_tools.getColumnIndex(c, "_id"));

							// Images are sent only for rows with a nonzero id.
							if (ID != 0) {

								// Mark inventory as synchronized
								markAssynchronizedSQL = String
										.format("UPDATE [Inventory] SET [synchronized] = 1 WHERE _id = %1$s",
												ID);
								db_manager.db().execSQL(markAssynchronizedSQL);

								IsError = uploadImages(db_manager,
										"v_Inventory", ID, GUID);
								if (IsError)
									return IsError;

							}

						} while (c.moveToNext());
					}
					c.close();
				}
			}
			// Inventory

		} catch (final Exception ex) {
			// Any exception, such as a server id that fails to parse, is passed to the default
			// handler and reported as an error.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
					Thread.currentThread(), ex);
			IsError = true;
		}

		return IsError;
	}

	/**
	 * Sends every Images row stored for one record, one SaveImages call per row, with the parent's
	 * GUID; stops at the first failure. For TableName v_Sale and RecordID 15 the filter is
	 * IFNULL([Table name],'') = 'v_Sale' AND [Record ID] = '15'.
	 */
	public boolean uploadImages(SQLite_Tools db_manager, String TableName,
			long RecordID, String ParentGUID) throws InterruptedException {

		boolean _IsError = false;
		String xmlData = null;
		
		{

			Cursor c = db_manager.db().query(
					"[Images]",
					null,
					String.format(
							"IFNULL([Table name],'') = '%1$s' AND [Record ID] = '%2$s'",
							TableName, RecordID), null, null, null, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {

						xmlData = SynchronizationHelper_Upload.run_Images(c,
								db_manager, ParentGUID);

						sc = null;
						_IsError = initSoapCaller("SaveImages", xmlData);
						if (_IsError)
							return _IsError;

					} while (c.moveToNext());
				}
				c.close();
			}

		}
		return _IsError;
	}

	/**
	 * Sends all photos held in memory in one SaveImages call; a null photo list means there is
	 * nothing to send and no error.
	 */
	public boolean uploadImages(Photos bo, String TableName,
			String ParentGUID) throws InterruptedException {

		boolean _IsError = false;
		String xmlData = null;

		if (bo.PhotosArrayList == null)
			return _IsError;
		
		xmlData = SynchronizationHelper_Upload.run_Images(bo,
				TableName, ParentGUID);

		sc = null;
		_IsError = initSoapCaller("SaveImages", xmlData);
		if (_IsError)
			return _IsError;
		
		return _IsError;
		
	}
	
	/**
	 * Asks the server to delete each image of a record by its GUID. The local rows are deleted
	 * only when all calls succeed, so after a failure they remain for another try.
	 */
	public boolean deleteImages(SQLite_Tools db_manager, String TableName,
			long RecordID, String ParentGUID) throws InterruptedException {

		boolean _IsError = false;
		String GUID;
		String DeleteSQL;

		{

			Cursor c = db_manager.db().query(
					"[Images]",
					null,
					String.format(
							"IFNULL([Table name],'') = '%1$s' AND [Record ID] = '%2$s'",
							TableName, RecordID), null, null, null, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {

						GUID = c.getString(dx_tools
								.getColumnIndex(c, "GUID"));

						sc = null;
						_IsError = initSoapCaller("DeleteImage", GUID);
						if (_IsError)
							return _IsError;

					} while (c.moveToNext());
				}
				c.close();
			}

		}

		// Reached only when every server delete succeeded, or when there were no images.
		if (_IsError == false) {
			DeleteSQL = String
					.format("DELETE FROM [Images] WHERE IFNULL([Table name],'') = '%1$s' AND [Record ID] = '%2$s'",
							TableName, RecordID);

			db_manager.db().execSQL(DeleteSQL);
		}

		return _IsError;
	}

	/**
	 * Shortest form: no payloads and no WHERE clause, all sent as empty strings.
	 */
	private boolean initSoapCaller(String OPERATION_NAME)
			throws InterruptedException {
		return initSoapCaller(OPERATION_NAME, "", "", "", "");
	}

	/**
	 * Single payload form, used for saves with one XML body and for deletes, where the payload is
	 * the GUID.
	 */
	private boolean initSoapCaller(String OPERATION_NAME, String Xmldata)
			throws InterruptedException {
		return initSoapCaller(OPERATION_NAME, Xmldata, "", "", "");
	}

	/**
	 * Callers of this overload pass null for invoice info; the full overload turns that into an
	 * empty string for sale and return saves.
	 */
	private boolean initSoapCaller(String OPERATION_NAME, String Xmldata,
			String Xmldata_Payment, String Xmldata_InvoiceReportInfo)
			throws InterruptedException {
		return initSoapCaller(OPERATION_NAME, Xmldata, Xmldata_Payment,
				Xmldata_InvoiceReportInfo, "");
	}

	/**
	 * Builds a new caller with server, database and login parameters, plus the current user's name
	 * and password (empty when null). It is called directly where request-specific parameters must
	 * be added before initSoapCaller, which keeps an existing caller.
	 */
	private void createSoapCaller() {
		sc = null;
		sc = new SoapCaller();
		sc.context = _MainActivity;

		sc.sp().addEx("ServerName", serverName);

		if (OPERATION_NAME != "EXECUTESQLPLAIN") {
			sc.sp().addEx("DatabaseName", databaseName);
		} else {
			sc.sp().addEx("DatabaseName", "master");
		}

		sc.sp().addEx("DB_UserName", username);
		sc.sp().addEx("DB_Password", password);
		sc.sp().addEx("UserName", dx_tools.IsNull(dx_current.User_Name, ""));
		sc.sp().addEx("Password", dx_tools.IsNull(dx_current.Password, ""));

	}

	/**
	 * Adds parameters according to the operation name, picks the address, runs the call and waits
	 * for it. Returns true on failure and also sets isError; on success sc.Result holds the
	 * answer. The name groups decide the extras: distributor id, cashier id, user id, location,
	 * SQL text, WHERE clause, XML payload, WS version for saves and deletes, payment and invoice
	 * payloads, and GUID for deletes.
	 */
	private boolean initSoapCaller(String OPERATION_NAME, String Xmldata,
			String Xmldata_Payment, String Xmldata_InvoiceReportInfo,
			String WHEREClause) throws InterruptedException {

		// Keeps a caller prepared by createSoapCaller; otherwise a new one is made.
		if (sc == null)
			createSoapCaller();

		if (OPERATION_NAME == "GetItems" || OPERATION_NAME == "GetItemPrices"
				|| OPERATION_NAME == "GetItemPriceTypes"
				|| OPERATION_NAME == "GetItemBalances"
				|| OPERATION_NAME == "GetOrganizations"
				|| OPERATION_NAME == "GetOrganization_addresses"
				|| OPERATION_NAME == "GetContacts"
				|| OPERATION_NAME == "GetOrganizationBalances"
				|| OPERATION_NAME == "GetDistributors"
				|| OPERATION_NAME == "GetLocations"
				|| OPERATION_NAME == "GetWaybillParentInfo"
				|| OPERATION_NAME == "SaveOrganization"
				|| OPERATION_NAME == "SaveItem") {
			sc.sp().addEx("ID_Distributors", dx_current.ID_Distributors);
		}

		if (OPERATION_NAME == "GetOrganizations"
				|| OPERATION_NAME == "GetOrganization_addresses"
				|| OPERATION_NAME == "GetOrganizationBalances"
				|| OPERATION_NAME == "GetContacts"
				|| OPERATION_NAME == "GetItems"
				|| OPERATION_NAME == "GetItemPrices"
				|| OPERATION_NAME == "GetItemPriceTypes"
				|| OPERATION_NAME == "GetItemBalances") {
			sc.sp().addEx("ID_Cashiers", dx_current.ID_Cashiers);
		}

		if (OPERATION_NAME == "GetEmployees"
				|| OPERATION_NAME == "GetDistributorPermissions"
				|| OPERATION_NAME == "GetPermissionsEx") {
			sc.sp().addEx("ID_Users", dx_current.ID_Users);
		}

		if (OPERATION_NAME == "GetItemBalances") {

			long ID_Locations;

			// Only the standalone item-balances run takes the location from _ID, which must then
			// be numeric or Long.valueOf throws; the full import always uses the current location.
			if (GetItemBalancesMode) {
				if (_ID != null) {
					ID_Locations = Long.valueOf(_ID);
				} else {
					ID_Locations = dx_current.ID_Locations;
				}
			} else {
				ID_Locations = dx_current.ID_Locations;
			}

			sc.sp().addEx("ID_Locations", ID_Locations);
		}

		if (OPERATION_NAME == "ExecuteSQLEx") {
			sc.sp().addEx("SQLCommand", SQLCommand);
		}

		if (OPERATION_NAME == "ExecuteSQLPlain") {
			sc.sp().addEx("SQLCommand", SQLCommand);
		}

		if (OPERATION_NAME == "GetImages" || OPERATION_NAME == "GetMaps") {
			sc.sp().addEx("WHEREClause", WHEREClause);
		}

		if (OPERATION_NAME == "SaveOrganization"
				|| OPERATION_NAME == "SaveOrganization_address"
				|| OPERATION_NAME == "SaveItem"
				|| OPERATION_NAME == "SaveSaleQuote"
				|| OPERATION_NAME == "SaveSale"
				|| OPERATION_NAME == "SaveInvoiceReportInfo_sale"
				|| OPERATION_NAME == "SaveInvoiceReportInfo_returnSold"
				|| OPERATION_NAME == "SaveReturnSold"
				|| OPERATION_NAME == "SavePayment"
				|| OPERATION_NAME == "SaveInventory"
				|| OPERATION_NAME == "SaveImages"
				|| OPERATION_NAME == "SaveMaps") {
			sc.sp().addEx("Xmldata", Xmldata);
		}

		if (OPERATION_NAME == "SaveOrganization"
				|| OPERATION_NAME == "SaveOrganization_address"
				|| OPERATION_NAME == "SaveItem"
				|| OPERATION_NAME == "SaveSaleQuote"
				|| OPERATION_NAME == "SaveSale"
				|| OPERATION_NAME == "SaveInvoiceReportInfo_sale"
				|| OPERATION_NAME == "SaveInvoiceReportInfo_returnSold"
				|| OPERATION_NAME == "SaveReturnSold"
				|| OPERATION_NAME == "SavePayment"
				|| OPERATION_NAME == "SaveInventory"
				|| OPERATION_NAME == "SaveImages"
				|| OPERATION_NAME == "SaveMaps"
				|| OPERATION_NAME == "DeleteSaleQuote"
				|| OPERATION_NAME == "DeleteSale"
				|| OPERATION_NAME == "DeleteReturnSold"
				|| OPERATION_NAME == "DeletePayment"
				|| OPERATION_NAME == "DeleteInventory"
				|| OPERATION_NAME == "DeleteImage"
				|| OPERATION_NAME == "DeleteMap") {
			sc.sp().addEx("WS_Version", dx_current.WS_Version);
		}

		if (OPERATION_NAME == "SaveSale" || OPERATION_NAME == "SaveReturnSold") {

			sc.sp().addEx("Xmldata_Payment", Xmldata_Payment);

			// A null invoice payload becomes an empty string before it is added.
			Xmldata_InvoiceReportInfo = Xmldata_InvoiceReportInfo == null ? ""
					: Xmldata_InvoiceReportInfo;

			sc.sp().addEx("Xmldata_InvoiceReportInfo",
					Xmldata_InvoiceReportInfo);
		}

		if (OPERATION_NAME == "DeleteSaleQuote"
				|| OPERATION_NAME == "DeleteSale"
				|| OPERATION_NAME == "DeleteReturnSold"
				|| OPERATION_NAME == "DeletePayment"
				|| OPERATION_NAME == "DeleteInventory"
				|| OPERATION_NAME == "DeleteImage"
				|| OPERATION_NAME == "DeleteMap") {
			// Delete operations carry the GUID in the Xmldata argument.
			sc.sp().addEx("GUID", Xmldata);
		}

		// Read on every call, so a change to LAN_MODE takes effect with the next request.
		if (LAN_MODE) {
			sc.SOAP_ADDRESS = SOAP_ADDRESS_LAN;
		} else {

			sc.SOAP_ADDRESS = SOAP_ADDRESS_INTERNET;
		}

		sc.OPERATION_NAME = OPERATION_NAME;

		// A non-numeric timeout is ignored, and the caller keeps its default.
		if (ServerCommandTimeout != null) {
			try {
				sc.DEFAULT_TIMEOUT = Integer.parseInt(ServerCommandTimeout);
			} catch (final NumberFormatException e) {

			}
		}

		sc.join();

		// The caller runs on its own thread; this thread checks every 10 ms until Result no longer
		// holds the START marker.
		sc.start();

		while (sc.Result == "START") {
			try {
				Thread.sleep(10);
			} catch (final Exception ignore) {
			}
		}

		// Failure is recorded in isError as well as returned, so onPostExecute sees it even where
		// a caller does not check the return.
		if (sc.isErrorRaised)
			isError = true;
		return sc.isErrorRaised;

	}

	/**
	 * Stamps every AppParameters row with the current SQL date-time and user id after balances are
	 * loaded; the method opens and closes its own connection.
	 */
	public void updateItemBalancesDateTime() {

		SQLite_Tools db = new SQLite_Tools(_MainActivity);
		db.open();

		db.db().execSQL(
				String.format(
						"UPDATE [AppParameters] SET [syncDate_ItemBalances_local] = '%1$s', [syncID-Users] = %2$s  ",
						dx_current.DateTimeSQL(), dx_current.ID_Users));

		db.close();
	}

	/**
	 * Stamps every AppParameters row with the time organization balances were loaded, on its own
	 * connection.
	 */
	public void updateOrgBalancesDateTime() {

		SQLite_Tools db = new SQLite_Tools(_MainActivity);
		db.open();

		db.db().execSQL(
				String.format(
						"UPDATE [AppParameters] SET [syncDate_OrgBalances_local] = '%1$s' ",
						dx_current.DateTimeSQL()));

		db.close();
	}

	/**
	 * Callback for a run that finished with isError false.
	 */
	public interface OnCompletedEventListener {
		public abstract void onEvent();
	}

	/**
	 * Callback for a run that finished with isError set.
	 */
	public interface OnFailedEventListener {
		public abstract void onEvent();
	}

}
