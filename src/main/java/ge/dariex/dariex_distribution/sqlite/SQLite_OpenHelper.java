/*
 * Builds and maintains the app's local SQLite schema on the device. For a new database,
 * DB_Helper.onCreate turns each entry of the DB_TABLES array into a CREATE TABLE statement and
 * then runs every SQLCommand element of the sqlcommands XML resource. For an existing database,
 * onUpgrade goes through each schema version above the stored one, up to DB_VERSION. For each of
 * those versions it sends that step's ALTER, CREATE, DROP VIEW, UPDATE or DELETE statements
 * through runSQL. The static fields myContext, DB_NAME and sqlStatement are shared by every
 * instance, and a constructor must set myContext before onCreate or onUpgrade reads resources or
 * preferences through it.
 */
package ge.dariex.dariex_distribution.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_tools;

/**
 * Holds the table definitions and the nested DB_Helper. Every field here is static, so instances
 * carry no state of their own, and constructing one only records the given Context in the shared
 * myContext.
 */
public class SQLite_OpenHelper
{
	
	/**
	 * Holds the database file name most recently passed to a DB_Helper constructor. Because the
	 * field is static, building a second helper with another name changes what every reader of
	 * DB_NAME sees.
	 */
	public static String DB_NAME;
	/**
	 * This number is handed to SQLiteOpenHelper, which calls onUpgrade whenever the version stored
	 * in the file is lower. Raising it needs a matching new case in onUpgrade for existing devices
	 * and the same change in DB_TABLES for fresh installs. Example: a device at 36 opening with 39
	 * runs cases 37, 38 and 39.
	 */
	private static final int DB_VERSION = 39;
	/**
	 * Tag under which onCreate logs each created table and any SQL error it catches.
	 */
	private static final String TAG = "SQLite_DB_Manager";
	/**
	 * Context shared by the outer class and DB_Helper. onCreate reads the sqlcommands XML through
	 * it, and onUpgrade passes it to GetSQLCommand and to PreferenceManager. It holds whichever
	 * Context the most recent constructor received.
	 */
	private static Context myContext;
	
	/*
	dariex tables - BEGIN
	table name must always be in the first row (in position 0)
	every column is separated by "," (comma)
	column name must be in position 0 and data type (including some additional attributes) must be in position 1 
			
		table structure example:
		
						column.0	column.1
		row.0			[table1]
		row.1			[_id]		INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL
		row.2			[column1]	INT
		row.3			[column2]	INT
		row.4			[column3]	INT
		row.5			[column4]	BOOL	
	*/			
		
	private static final String [][][] DB_TABLES =
		{
			//AppParameters
			{
				//row.0
				{"[AppParameters]"},

				//row.1
				{"[_id]",					"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[Interface Language]",	"TEXT"},
				{"[Main Menu List Type]",	"TEXT"},
				{"[LastUserName]",			"TEXT"},
				{"[LastBackupPath]",		"TEXT"},
				{"[syncID-Users]",			"INTEGER"},
				{"[syncDate_ItemBalances_local]",					"DATETIME"},
				{"[syncDate_ItemBalances_server]",					"DATETIME"},
				{"[syncDate_OrgBalances_local]",					"DATETIME"},
				{"[syncDate_OrgBalances_server]",					"DATETIME"},
				{"[webServiceURL]",					"TEXT"},
				{"[webServiceURL_LAN]",				"TEXT"},
				{"[serverName]",					"TEXT"},
				{"[databaseName]",					"TEXT"},
				{"[username]",						"TEXT"},
				{"[password]",						"TEXT"},
				{"[ServerCommandTimeout]",			"TEXT"},
				{"[LAN_Mode]",						"BOOLEAN"},
				{"[rs_ge_username]",				"TEXT"},
				{"[rs_ge_password]",				"TEXT"},
				{"[disable_discount_sale]",			"BOOLEAN"},
				{"[dariex_web_service_call_counter]",	"INTEGER"},
				{"[upload_waybill_directly_from_android]",	"BOOLEAN"},
				{"[First_sync_done]",				"BOOLEAN"}
			},

			//Settings
			{
				//row.0
				{"[Settings]"},

				//row.1
				{"[_id]",			"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[Section]",		"TEXT"},
				{"[Key]",			"TEXT"},
				{"[Value]",			"TEXT"},
				{"[_id_Users]",		"INTEGER"}
			},

			//SystemOwner
			{
				//row.0
				{"[SystemOwner]"},

				//row.1
				{"[_id]",						"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",					"INTEGER"},
				{"[Identification Code]",		"TEXT"},
				{"[Organization name]",			"TEXT"},
				{"[Actual Address]",			"TEXT"},
				{"[Legal Address]",				"TEXT"},
				{"[Comment]",					"TEXT"},
				{"[Email]",						"TEXT"},
				{"[First person]",				"TEXT"},
				{"[Second person]",				"TEXT"},
				{"[First person position]",		"TEXT"},
				{"[Second person position]",	"TEXT"},
				{"[ID-VATTypes]",				"INTEGER"},
				{"[ID-OrganizationLegalForms]",	"INTEGER"},
				{"[ID-Currencies]",				"INTEGER"},
				{"[sync_serverName]",			"TEXT"},
				{"[sync_databaseName]",			"TEXT"},
				{"[syncServerGUID]",			"TEXT"},
				{"[Use item series]",			"BOOLEAN"},
				{"[Unique document numbering]",	"BOOLEAN"},
				{"[Document numbering by years]",	"BOOLEAN"}
			},
			
			//Locations
			{
				//row.0
				{"[Locations]"},
	
				//row.1
				{"[_id]",				"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",			"INTEGER"},
				{"[GUID]",				"TEXT"},	
				{"[Name]",				"TEXT"},
				{"[Code]",				"TEXT"},
				{"[Comment]",			"TEXT"},
				{"[Address]",			"TEXT"},
				{"[Negative balance control]", "BOOLEAN"},
				{"[ID-LocationGroups]", "INTEGER"},
				{"[ID-Employees]", "INTEGER"}
			},

			//UserGroups
			{
				//row.0
				{"[UserGroups]"},

				//row.1
				{"[_id]",				"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",			"INTEGER"},
				{"[Code]",				"TEXT"},
				{"[Name]",				"TEXT"},
				{"[Node]",				"INTEGER"},
				{"[Level]",				"INTEGER"},
				{"[Description]",		"TEXT"}					
			},
			
			//Users
			{
				//row.0
				{"[Users]"},

				//row.1
				{"[_id]",				"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",			"INTEGER"},
				{"[GUID]",				"TEXT"},
				{"[Code]",				"TEXT"},
				{"[Name]",				"TEXT"},
				{"[Password]",			"TEXT"},
				{"[Administrator]",		"BOOLEAN"},	
				{"[_id_UserGroups]",	"INTEGER"},		
				{"[Comment]",			"TEXT"}
			},

			//Positions
			{
				//row.0
				{"[Positions]"},

				//row.1
				{"[_id]",					"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[Code]",					"TEXT"},
				{"[Name]",					"TEXT"},
				{"[Comment]",				"TEXT"}			
			},

			//Employees
			{
				//row.0
				{"[Employees]"},

				//row.1
				{"[_id]",					"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[Code]",					"TEXT"},
				{"[PIN]",					"TEXT"},
				{"[First name]",			"TEXT"},
				{"[Last name]",				"TEXT"},
				{"[Full name]",				"TEXT"},
				{"[Nick name]",				"TEXT"},
				{"[_id_Users]",				"INTEGER"},
				{"[_id_Positions]",			"INTEGER"},
				{"[Comment]",				"TEXT"}			
			},

			//VATTypes
			{
				//row.0
				{"[VATTypes]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[Code]",		"TEXT"},
				{"[Name]",		"TEXT \t\t\tNOT NULL"},
				{"[Percent]",	"REAL"},
				{"[Exempted]",	"BOOLEAN"},
				{"[Comment]",	"TEXT"}


			},

			//Units
			{
				//row.0
				{"[Units]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[GUID]",			"TEXT"},
				{"[_id_rs]",			"INTEGER"},
				{"[Code]",			"TEXT"},
				{"[Name]",			"TEXT \t\t\tNOT NULL"},
				{"[Comment]",		"TEXT"}

			},

			//UnitsRelations
			{
				//row.0
				{"[UnitsRelations]"},

				//row.1
				{"[_id]",					"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[ID-Items]",				"INTEGER"},
				{"[ID-Items_DX]",				"INTEGER"},
				{"[ID-Units]",				"INTEGER"},
				{"[Value-Related]",			"REAL"},
				{"[Value-Base]",			"REAL"},
				{"[Sales price]",			"REAL"}
			},

			//ItemGroups
			{
				//row.0
				{"[ItemGroups]"},

				//row.1
				{"[_id]",			"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",		"INTEGER"},
				{"[_id_Parent]",		"INTEGER"},
				{"[Node]",		"INTEGER"},
				{"[Level]",		"INTEGER"},
				{"[Code]",			"TEXT"},
				{"[Name]",			"TEXT \t\t\tNOT NULL"},
				{"[Description]",	"TEXT"}
			},
			
			//Routes
			{
				//row.0
				{"[Routes]"},

				//row.1
				{"[_id]",			"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",		"INTEGER"},
				{"[_id_Parent]",		"INTEGER"},
				{"[Node]",		"INTEGER"},
				{"[Level]",		"INTEGER"},
				{"[Code]",			"TEXT"},
				{"[Name]",			"TEXT"},
				{"[GUID]",			"TEXT"},
				{"[Comment]",	"TEXT"}
			},

			//ItemTypes
			{
				//row.0
				{"[ItemTypes]"},

				//row.1
				{"[_id]",			"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",		"INTEGER"},
				{"[_id_rs]",		"INTEGER"},
				{"[Code]",			"TEXT"},
				{"[Name]",			"TEXT \t\t\tNOT NULL"},
				{"[Description]",	"TEXT"}
			},

			//ItemPrices
			{
				//row.0
				{"[ItemPrices]"},

				//row.1
				{"[_id]",							"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",						"INTEGER"},
				{"[_id_Items]",						"INTEGER"},
				{"[_id_ItemPriceTypes]",			"INTEGER"},
				{"[Price]",							"REAL"}
			},

			//Manufacturers
			{
				//row.0
				{"[Manufacturers]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[GUID]",			"TEXT"},
				{"[Code]",			"TEXT"},
				{"[Name]",			"TEXT \t\t\tNOT NULL"},
				{"[Comment]",		"TEXT"}

			},

			//Countries
			{
				//row.0
				{"[Countries]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[Code]",			"TEXT"},
				{"[Name]",			"TEXT \t\t\tNOT NULL"},
				{"[Image]",			"TEXT"},
				{"[Link]",			"TEXT"},
				{"[Comment]",		"TEXT"}

			},

			//Items
			{
				//row.0
				{"[Items]"},

				//row.1
				{"[_id]",							"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",						"INTEGER"},
				{"[GUID]",						"TEXT"},
				{"[Code]",							"TEXT"},
				{"[Name]",							"TEXT \t\t\tNOT NULL"},
				{"[Short name]",					"TEXT"},
				{"[Sales price]",					"REAL"},
				{"[_id_ItemGroups]",				"INTEGER"},
				{"[_id_Units]",						"INTEGER"},
				{"[_id_Units Excise]",						"INTEGER"},
				{"[Barcode]",						"TEXT"},
				{"[Manufacturer code]",				"TEXT"},
				{"[Active]",						"BOOLEAN"},
				{"[Is uploadable in eInvoice]",		"BOOLEAN"},
				{"[Unpaid]",		"BOOLEAN"},
				{"[Show in sale]",		"BOOLEAN"},
				{"[_id_Units_SalesDefault]",		"INTEGER"},
				{"[Net weight]", 					"REAL"},
				{"[Gross weight]", 					"REAL"},
				{"[Volume]", 						"REAL"},
				{"[_id_CurrenciesSP]",				"INTEGER"},
				{"[_id_ItemTypes]",					"INTEGER"},
				{"[_id_VATTypes]",					"INTEGER"},
				{"[Excise ID]",							"INTEGER"},
				{"[Excise price]",							"REAL"},
				{"[_id_Manufacturers]",				"INTEGER"},
				{"[_id_Countries]",					"INTEGER"},
				{"[Description]",					"TEXT"},
				{"[Cost flow method]",					"INTEGER"},
				{"[Item kind ID]",					"INTEGER"},
				{"[NEEDS_SYNC]",						"BOOLEAN"}
			},

			//Balances
			{
				//row.0
				{"[Balances]"},

				//row.1
				{"[_id]",					"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[ID_Items]",				"INTEGER"},
				{"[ID_Locations]",			"INTEGER"},
				{"[Quantity]",				"REAL"},	
				{"[ID_ItemSeries]",			"INTEGER"},	
				{"[Sale reserved quantity]",		"REAL"},
				{"[Purchase reserved quantity]",	"REAL"}
			},

			//OrganizationGroups
			{
				//row.0
				{"[OrganizationGroups]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[GUID]",				"TEXT"},
				{"[Code]",				"TEXT"},
				{"[Name]",				"TEXT \t\t\tNOT NULL"},
				{"[Comment]",			"TEXT"}

			},

			//Organization addresses
			{
				//row.0
				{"[Organization addresses]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[GUID]",				"TEXT"},
				{"[ID-Organizations]",					"INTEGER"},
				{"[ID-ANDROID:Organizations]",			"INTEGER"},
				{"[Actual Address]",							"TEXT"},
				{"[Name]",								"TEXT"},
				{"[Comment]",								"TEXT"},
				{"[NEEDS_SYNC]",						"BOOLEAN"}
			},
			
			//Contacts
			{
				//row.0
				{"[Contacts]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[GUID]",				"TEXT"},
				{"[ID-Organizations]",					"INTEGER"},
				{"[ID-ANDROID:Organizations]",			"INTEGER"},
				{"[Contact person]",							"TEXT"},
				{"[Telephone]",								"TEXT"},
				{"[Fax]",								"TEXT"},
				{"[Mobile]",								"TEXT"},
				{"[Contact person position]",				"TEXT"},
				{"[Primary]",				"BOOLEAN"},
				{"[Address]",				"TEXT"},
				{"[Email]",				"TEXT"},
				{"[Comment]",				"TEXT"}
			},

			//OrganizationLegalForms
			{
				//row.0
				{"[OrganizationLegalForms]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[Code]",		"TEXT"},
				{"[Name]",		"TEXT \t\t\tNOT NULL"},
				{"[Comment]",	"TEXT"}

			},

			//ItemPriceTypes
			{
				//row.0
				{"[ItemPriceTypes]"},

				//row.1
				{"[_id]",			"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",		"INTEGER"},
				{"[Code]",			"TEXT"},
				{"[Name]",			"TEXT \t\t\tNOT NULL"},
				{"[Type]",			"INTEGER"},
				{"[_id_ItenPriceType]",	"INTEGER"},
				{"[_id_Currencies]","INTEGER"},
				{"[Discount %]",	"INTEGER"},	
				{"[Rounding method]",	"INTEGER"},
				{"[Rounding grade]",	"TEXT"},
				{"[Do not show discount % during sale]",	"BOOLEAN"},
				{"[Do not show in operations]",				"BOOLEAN"}
				
			},

			//Organizations
			{
				//row.0
				{"[Organizations]"},

				//row.1
				{"[_id]",					"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[GUID]",				"TEXT"},
				{"[Search code]",						"TEXT"},
				{"[Name]",								"TEXT \t\t\tNOT NULL"},
				{"[Short name]",						"TEXT"},
				{"[Identification code]",				"TEXT"},
				{"[Foreigner]",							"BOOLEAN"},
				{"[Active]",							"BOOLEAN"},
				{"[_id_OrganizationLegalForms]",		"INTEGER"},
				{"[_id_OrganizationGroups]",			"INTEGER"},
				{"[_id_ItemPriceTypes]",				"INTEGER"},
				{"[_id_Employees]",						"INTEGER"},
				{"[_id_VATTypes]",						"INTEGER"},
				{"[Has Tax Invoice]",						"BOOLEAN"},
				{"[Actual Address]",					"TEXT"},
				{"[Legal Address]",						"TEXT"},
				{"[Mobile]",							"TEXT"},
				{"[Telephone]",							"TEXT"},
				{"[Fax]",								"TEXT"},
				{"[Email]",								"TEXT"},
				{"[Web page address]",					"TEXT"},
				{"[Comment]",							"TEXT"},
				{"[IsVendor]",							"BOOLEAN"},
				{"[IsCustomer]",						"BOOLEAN"},
				{"[NEEDS_SYNC]",						"BOOLEAN"}

			},

			//OrganizationBalances
			{
				//row.0
				{"[OrganizationBalances]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[ID_Organizations]",					"INTEGER"},
				{"[ID_ANDROID:Organizations]",					"INTEGER"},
				{"[ID_Distributors]",					"INTEGER"},
				{"[ID-Organization addresses]",	"INTEGER"},
				{"[ID-ANDROID:Organization addresses]",	"INTEGER"},
				{"[Balance]",	"REAL"}
			},

			//Distributors
			{
				//row.0
				{"[Distributors]"},

				//row.1
				{"[_id]",				"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[Code]",		"TEXT"},
				{"[Comment]",		"TEXT"},
				{"[ID_Locations]",		"INTEGER"},
				{"[ID_Cash]",		"INTEGER"},
				{"[ID_Employees]",		"INTEGER"},
				{"[ID_Vehicles]",		"INTEGER"},
				{"[ID_Drivers]",		"INTEGER"},
				{"[ID_ItemPriceTypes]",		"INTEGER"},
				{"[ID_Users]",		"INTEGER"},
				{"[Full name]",		"TEXT"}
			},
			
			//Cashiers
			{
				//row.0
				{"[Cashiers]"},

				//row.1
				{"[_id]",				"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[Code]",		"TEXT"},
				{"[Comment]",		"TEXT"},
				{"[ID_Locations]",		"INTEGER"},
				{"[ID_Cash]",		"INTEGER"},
				{"[ID_Employees]",		"INTEGER"},				
				{"[ID_ItemPriceTypes]",		"INTEGER"},
				{"[ID_Users]",		"INTEGER"},
				{"[ID_LocationsForQuote]",		"INTEGER"},
				{"[GUID]",		"TEXT"},
				{"[ID_Cash General]",		"INTEGER"}
			},
			
			//Vehicles
			{
				//row.0
				{"[Vehicles]"},

				//row.1
				{"[_id]",				"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[Code]",		"TEXT"},
				{"[Number]",		"TEXT"},	
				{"[Mark]",		"TEXT"},
				{"[Comment]",		"TEXT"}
			},
			
			//Drivers
			{
				//row.0
				{"[Drivers]"},

				//row.1
				{"[_id]",				"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[Code]",		"TEXT"},
				{"[Full name]",		"TEXT"},	
				{"[Driver license number]",		"TEXT"},	
				{"[PIN]",		"TEXT"},
				{"[Foreigner]",		"BOOLEAN"},
				{"[ID-Vehicles]",		"INTEGER"},
				{"[Comment]",		"TEXT"}
			},

			//SaleQuote
			{
				//row.0
				{"[Sale Quote]"},

				//row.1
				{"[_id]",						"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",					"INTEGER"},
				{"[GUID]",						"TEXT"},
				{"[synchronized]",				"BOOLEAN"},
				{"[Order Date]",					"DATETIME"},
				{"[Delivery Date]",					"DATETIME"},
				{"[Payment Date]",					"DATETIME"},
				{"[Number]",					"TEXT"},
				{"[ID-Locations]",				"INTEGER"},
				{"[Comment]",					"TEXT"},
				{"[ID-Organizations]",			"INTEGER"},
				{"[ID-ANDROID:Organizations]",	"INTEGER REFERENCES [Organizations] ON DELETE RESTRICT"},
				{"[Total price]",				"REAL"},
				{"[Total price unrounded]",				"REAL"},
				{"[Total price before discount]",		"REAL"},
				{"[ID-Currencies]",				"INTEGER"},
				{"[ID-Document types]",			"INTEGER"},
				{"[Has Tax Invoice]",			"BOOLEAN"},
				{"[Rate]",						"REAL"},
				{"[Source]",					"TEXT"},
				{"[ID-Cashiers]",				"INTEGER"},
				{"[ID-Distributors]",			"INTEGER"},
				{"[Reservation]",				"BOOLEAN"},
				{"[Status number]",				"INTEGER"},
				{"[Total unpaid]",				"REAL"},
				{"[Has related sale operation]","BOOLEAN"},
				{"[ID-Organization addresses]",					"INTEGER"},
				{"[ID-ANDROID:Organization addresses]",			"INTEGER"},
				{"[ID-ItemPriceTypes]","INTEGER"},
				{"[ID-Employees]",				"INTEGER"},
				{"[Confirmed]",					"BOOLEAN"},
				{"[Change currency rate]",					"BOOLEAN"},				
				{"[Priority]",					"INTEGER"},
				{"[intent_delete]",					"BOOLEAN"},
				{"[intent_update]",					"BOOLEAN"}
			},

			//SaleQuote-Details
			{
				//row.0
				{"[Sale Quote-Details]"},

				//row.1
				{"[_id]",						"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",					"INTEGER"},
				{"[GUID]",						"TEXT"},
				{"[ID-Sale Quote]",					"INTEGER"},
				{"[Order Date]",					"DATETIME"},
				{"[ID-Items]",					"INTEGER"},
				{"[ID-Items_DX]",					"INTEGER"},
				{"[Quantity]",					"REAL"},
				{"[Quantity-Base]",					"REAL"},
				{"[Unit Price]",				"REAL"},
				{"[ID-Units]",					"INTEGER"},
				{"[Description]",				"TEXT"},
				{"[ID-Entries]",				"INTEGER"},
				{"[Unit Price Before Discount]","REAL"},
				{"[Unpaid]",					"BOOLEAN"},
				{"[ID-ItemSeries]",					"INTEGER"},
				{"[Is uploadable in eInvoice]",	"BOOLEAN"},
				{"[ID-VATTypes]",				"INTEGER"},
				{"[VAT Amount]",				"REAL"},
				{"[Excise Amount]",				"REAL"},
				{"[VAT Exempted]",				"BOOLEAN"},
				{"[VAT Percent]",				"REAL"},
				{"[Excise ID]",					"INTEGER"},
				{"[Cost flow method]",					"INTEGER"},
				{"[Fix VATType]",				"BOOLEAN"},
				{"[Net weight]", 				"REAL"},
				{"[Gross weight]", 				"REAL"},
				{"[Volume]", 					"REAL"},
				{"[Amount round grade]", 		"INTEGER"}
			},

			//Sale
			{
				//row.0
				{"[Sale]"},

				//row.1
				{"[_id]",						"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",					"INTEGER"},
				{"[GUID]",						"TEXT"},
				{"[synchronized]",				"BOOLEAN"},
				{"[Date]",						"DATETIME"},
				{"[Number]",					"TEXT"},
				{"[ID-Locations]",				"INTEGER"},
				{"[Comment]",					"TEXT"},
				{"[ID-Organizations]",			"INTEGER"},
				{"[ID-ANDROID:Organizations]",	"INTEGER REFERENCES [Organizations] ON DELETE RESTRICT"},
				{"[Total price]",				"REAL"},
				{"[Total price unrounded]",				"REAL"},
				{"[Total price before discount]",	"REAL"},
				{"[ID-Currencies]",				"INTEGER"},
				{"[ID-Document types]",			"INTEGER"},
				{"[Has Tax Invoice]",			"BOOLEAN"},
				{"[Rate]",						"REAL"},
				{"[Source]",					"TEXT"},
				{"[ID-Cashiers]",				"INTEGER"},
				{"[ID-Distributors]",			"INTEGER"},
				{"[Status number]",				"INTEGER"},
				{"[Total unpaid]",				"REAL"},
				{"[Has related sale operation]","BOOLEAN"},
				{"[ID-Organization addresses]",					"INTEGER"},
				{"[ID-ANDROID:Organization addresses]",			"INTEGER"},
				{"[ID-ItemPriceTypes]",			"INTEGER"},
				{"[ID-Employees]",				"INTEGER"},
				{"[Confirmed]",					"BOOLEAN"},
				{"[Change currency rate]",					"BOOLEAN"},
				{"[ID-Payments]",				"INTEGER"},
				{"[ID-Payments_DX]",				"INTEGER"},
				{"[intent_delete]",				"BOOLEAN"},
				{"[intent_update]",				"BOOLEAN"}
			},

			//Sale-Details
			{
				//row.0
				{"[Sale-Details]"},

				//row.1
				{"[_id]",						"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",					"INTEGER"},
				{"[GUID]",						"TEXT"},
				{"[Date]",						"DATETIME"},
				{"[ID-Sale]",					"INTEGER"},
				{"[ID-Items]",					"INTEGER"},
				{"[ID-Items_DX]",					"INTEGER"},
				{"[Quantity]",					"REAL"},
				{"[Quantity-Base]",					"REAL"},
				{"[Unit Price]",				"REAL"},
				{"[ID-Units]",					"INTEGER"},
				{"[Description]",				"TEXT"},
				{"[ID-Entries]",				"INTEGER"},
				{"[Unit Price Before Discount]","REAL"},
				{"[Unpaid]",					"BOOLEAN"},
				{"[ID-ItemSeries]",					"INTEGER"},
				{"[Is uploadable in eInvoice]",	"BOOLEAN"},
				{"[ID-VATTypes]",				"INTEGER"},
				{"[VAT Amount]",				"REAL"},
				{"[Excise Amount]",				"REAL"},
				{"[VAT Exempted]",				"BOOLEAN"},
				{"[VAT Percent]",				"REAL"},
				{"[Excise ID]",					"INTEGER"},
				{"[Cost flow method]",					"INTEGER"},
				{"[Fix VATType]",				"BOOLEAN"},
				{"[Net weight]", 				"REAL"},
				{"[Gross weight]", 				"REAL"},
				{"[Volume]", 					"REAL"},
				{"[Amount round grade]", 		"INTEGER"}
			},

			//Return sold
			{
				//row.0
				{"[Return sold]"},

				//row.1
				{"[_id]",						"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",					"INTEGER"},
				{"[GUID]",						"TEXT"},
				{"[synchronized]",				"BOOLEAN"},
				{"[Date]",						"DATETIME"},
				{"[Number]",					"TEXT"},
				{"[ID-Locations]",				"INTEGER"},
				{"[Comment]",					"TEXT"},
				{"[ID-Organizations]",			"INTEGER"},
				{"[ID-ANDROID:Organizations]",	"INTEGER REFERENCES [Organizations] ON DELETE RESTRICT"},				
				{"[Total price]",				"REAL"},
				{"[ID-Currencies]",				"INTEGER"},
				{"[ID-Document types]",			"INTEGER"},
				{"[Has Tax Invoice]",			"BOOLEAN"},
				{"[Rate]",						"REAL"},
				{"[Source]",					"TEXT"},
				{"[ID-Cashiers]",				"INTEGER"},
				{"[ID-Distributors]",			"INTEGER"},
				{"[Status number]",				"INTEGER"},
				{"[Total unpaid]",				"REAL"},
				{"[ID-Organization addresses]",					"INTEGER"},
				{"[ID-ANDROID:Organization addresses]",			"INTEGER"},
				{"[ID-ItemPriceTypes]",			"INTEGER"},
				{"[ID-Employees]",				"INTEGER"},
				{"[Confirmed]",					"BOOLEAN"},
				{"[Change currency rate]",					"BOOLEAN"},
				{"[ID-Payments]",				"INTEGER"},
				{"[ID-Payments_DX]",				"INTEGER"},				
				{"[intent_delete]",				"BOOLEAN"},
				{"[intent_update]",				"BOOLEAN"}
			},

			//Return sold-Details
			{
				//row.0
				{"[Return sold-Details]"},

				//row.1
				{"[_id]",						"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",					"INTEGER"},
				{"[GUID]",						"TEXT"},
				{"[Date]",						"DATETIME"},
				{"[ID-Return sold]",			"INTEGER"},
				{"[ID-Items]",					"INTEGER"},
				{"[ID-Items_DX]",					"INTEGER"},
				{"[Quantity]",					"REAL"},
				{"[Quantity-Base]",					"REAL"},
				{"[Unit Price]",				"REAL"},
				{"[ID-Units]",					"INTEGER"},
				{"[Description]",				"TEXT"},
				{"[ID-Entries]",				"INTEGER"},
				{"[Unit Price Before Discount]","REAL"},
				{"[Unpaid]",					"BOOLEAN"},
				{"[ID-ItemSeries]",					"INTEGER"},
				{"[Is uploadable in eInvoice]",	"BOOLEAN"},
				{"[ID-VATTypes]",				"INTEGER"},
				{"[VAT Amount]",				"REAL"},
				{"[Excise Amount]",				"REAL"},
				{"[VAT Exempted]",				"BOOLEAN"},
				{"[VAT Percent]",				"REAL"},
				{"[Excise ID]",					"INTEGER"},
				{"[Cost flow method]",					"INTEGER"},
				{"[Fix VATType]",				"BOOLEAN"},
				{"[Net weight]", 				"REAL"},
				{"[Gross weight]", 				"REAL"},
				{"[Volume]", 					"REAL"},
				{"[Amount round grade]", 		"INTEGER"}
			},

			//Payments
			{
				//row.0
				{"[Payments]"},

				//row.1
				{"[_id]",							"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",						"INTEGER"},
				{"[GUID]",							"TEXT"},
				{"[synchronized]",					"BOOLEAN"},
				{"[ID-Organizations]",				"INTEGER"},
				{"[ID-ANDROID:Organizations]",		"INTEGER REFERENCES [Organizations] ON DELETE RESTRICT"},
				{"[ID-Currencies]",					"INTEGER"},
				{"[ID-Entries]",					"INTEGER"},
				{"[Date]",							"DATETIME"},
				{"[Amount]",						"REAL"},
				{"[Comment]",						"TEXT"},
				{"[Operation]",						"INTEGER"},
				{"[PaymentType]",					"TEXT"},
				{"[Number]",						"TEXT"},
				{"[ID-Document types]",				"INTEGER"},
				{"[Rate]",							"REAL"},
				{"[ID-Cash]",						"INTEGER"},
				{"[ID-Bank Accounts]",				"INTEGER"},
				{"[Source]",						"TEXT"},
				{"[ID-Cashiers]",					"INTEGER"},
				{"[ID-Distributors]",				"INTEGER"},
				{"[ID-Cash2]",						"INTEGER"},
				{"[ID-Bank Accounts2]",				"INTEGER"},
				{"[ID-Analytical categories]",		"INTEGER"},
				{"[Organization type]",				"INTEGER"},
				{"[ID-Employees]",					"INTEGER"},
				{"[Confirmed]",						"BOOLEAN"},
				{"[Change currency rate]",			"BOOLEAN"},
				{"[POS terminal]",					"BOOLEAN"},
				{"[ID-Organization addresses]",					"INTEGER"},
				{"[ID-ANDROID:Organization addresses]",			"INTEGER"},
				{"[ID-EmployeesReceiver]",			"INTEGER"},
				{"[ID-Persons]",					"INTEGER"},
				{"[Prepayment]",					"BOOLEAN"},
				{"[Appendix]",					"TEXT"},
				{"[Budget treasury code]",					"TEXT"},
				{"[Fee]",					"REAL"},
				{"[Sent]",					"BOOLEAN"},
				{"[Postpond]",					"BOOLEAN"},
				{"[Person document Info]",					"TEXT"},
				{"[Person document]",					"TEXT"},
				{"[ID-Bank Accounts cor]",					"INTEGER"},
				{"[ID-Bank Accounts fee]",					"INTEGER"},
				{"[ID-Intermediary Bank]",					"INTEGER"},
				{"[Perform date on the bank account]",		"DATETIME"},
				{"[PaymentTypeID]",					"INTEGER"},
				{"[ID-Owner]", 						"INTEGER"},
				{"[Order Date]", 					"DATETIME"},
				{"[ID-TaxPayer]", "INTEGER"},
				{"[Intermediary bank service type]","TEXT"},
				{"[Objective code]",				"TEXT"},
				{"[ID-Acc_ImportOperationsInfo]",	"INTEGER"},
				{"[ID-Entries2]",					"INTEGER"},
				{"[intent_delete]",				"BOOLEAN"},
				{"[intent_update]",				"BOOLEAN"}
			},
			
			//Inventory
			{
				//row.0
				{"[Inventory]"},

				//row.1
				{"[_id]",				"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",			"INTEGER"},
				{"[GUID]",				"TEXT"},
				{"[synchronized]",		"BOOLEAN"},
				{"[Date]",				"DATETIME"},
				{"[Number]",			"TEXT"},
				{"[ID-Locations]",		"INTEGER"},
				{"[Comment]",			"TEXT"},
				{"[Total price]",		"REAL"},
				{"[ID-Currencies]",		"INTEGER"},
				{"[ID-Document types]", 	"INTEGER"},
				{"[Rate]",				"REAL"},
				{"[Source]",			"TEXT"},
				{"[ID-Cashiers]",		"INTEGER"},
				{"[ID-Distributors]",	"INTEGER"},
				{"[Status number]",		"INTEGER"},
				{"[ID-ItemPriceTypes]",	"INTEGER"},
				{"[ID-Employees]",		"INTEGER"},
				{"[Confirmed]",			"BOOLEAN"},
				{"[Change currency rate]",					"BOOLEAN"},
				{"[intent_delete]",				"BOOLEAN"},
				{"[intent_update]",				"BOOLEAN"}
			},
			
			//Inventory-Details
			{
				//row.0
				{"[Inventory-Details]"},

				//row.1
				{"[_id]",					"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",				"INTEGER"},
				{"[GUID]",					"TEXT"},
				{"[Date]",					"DATETIME"},
				{"[ID-Inventory]",			"INTEGER"},
				{"[ID-Items]",				"INTEGER"},
				{"[ID-Items_DX]",				"INTEGER"},
				{"[Quantity]",				"REAL"},
				{"[Quantity-Base]",			"REAL"},
				{"[Calculated balance]",	"REAL"},
				{"[Unit Price]",			"REAL"},
				{"[ID-Units]",				"INTEGER"},
				{"[Description]",			"TEXT"},
				{"[ID-Entries]",			"INTEGER"},
				{"[Unit Price Before Discount]",	"REAL"},
				{"[ID-ItemSeries]",			"INTEGER"},
				{"[Net weight]", 			"REAL"},
				{"[Gross weight]", 			"REAL"},
				{"[Volume]", 				"REAL"},
				{"[Amount round grade]", 	"INTEGER"},
				{"[Checked]", 	"BOOLEAN"}
				
			},

			//Waybill parent info
			{
				//row.0
				{"[Waybill parent info]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[synchronized]",			"BOOLEAN"},
				{"[ID-rsWaybill]",	"INTEGER"},
				{"[eWaybill number]",	"TEXT"},
				{"[eWaybill status]",	"TEXT"},
				{"[eWaybill delivery date]",	"DATETIME"},
				{"[eWaybill activation date]",	"DATETIME"}
			},

			//Invoice report info
			{
				//row.0
				{"[Invoice report info]"},

				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",	"INTEGER"},
				{"[synchronized]",			"BOOLEAN"},
				{"[eWaybill delivery date]",	"DATETIME"},
				{"[eWaybill activation date]",	"DATETIME"},
				{"[ID-rsWaybill]",	"INTEGER"},
				{"[WAYBILL_NUMBER]",	"TEXT"},
				{"[ID-Sale]",	"INTEGER"},
				{"[ID-Return sold]",	"INTEGER"},
				{"[WaybillTypeID]",	"INTEGER"},
				{"[eWaybill status]",	"INTEGER"},
				{"[TransportationTypeID]",	"INTEGER"},
				{"[Transportation from]",	"TEXT"},
				{"[Transportation to]",	"TEXT"},
				{"[Driver name]",	"TEXT"},
				{"[Driver PIN]",	"TEXT"},
				{"[DriverIsForeigner]",	"BOOLEAN"},
				{"[Car number]",	"TEXT"},
				{"[RECEPTION_INFO]",	"TEXT"},
				{"[RECEIVER_INFO]",	"TEXT"},
				{"[TRANSPORT_COST]",	"REAL"},
				{"[TRAN_COST_PAYER]",	"INTEGER"},
				{"[TRANS_TXT]",	"TEXT"},
				{"[PARID]",	"TEXT"},
				{"[Comment]",	"TEXT"},				
				{"[ID-Parent-WaybillsByLocation]", "INTEGER"}
			},
			
			//Images
			{
				//row.0
				{"[Images]"},
				
				//row.1
				{"[_id]",			"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",			"INTEGER"},
				{"[GUID]",			"TEXT"},
				{"[image]",			"BLOB"},
				{"[Table name]",	"TEXT"},
				{"[Record ID]",		"INTEGER"},
				{"[Comment]",		"TEXT"},
				{"[date]",		"DATETIME"},
				{"[added_from_android]",		"BOOLEAN"}
			},

			//map
			{
				//row.0
				{"[map]"},
				
				//row.1
				{"[_id]",			"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[_id_DX]",					"INTEGER"},
				{"[latitude]",		"TEXT"},
				{"[longitude]",		"TEXT"},
				{"[Color]",		"INTEGER"},
				{"[GUID]",		"TEXT"},
				{"[Table name]",		"TEXT"},
				{"[Record ID]",			"INTEGER"},
				{"[Comment]",		"TEXT"},
				{"[NEEDS_SYNC]",						"BOOLEAN"}
			},			
			
			//tmp_viewParameters
			{
				//row.0
				{"[tmp_viewParameters]"},
				
				//row.1
				{"[_id]",		"INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"},
				{"[p1]",		"TEXT"},
				{"[p2]",		"TEXT"},
				{"[p3]",		"TEXT"},
				{"[p4]",		"TEXT"},
				{"[p5]",		"TEXT"}
			},			



			
		}
	/**
	 * onCreate creates the entries of the array closed here in array order. Each entry needs its
	 * name row plus at least one column row with two elements. Bracket quoting lets names carry
	 * spaces, hyphens and colons, as in [Sale Quote] or [ID-ANDROID:Organizations]. The tab
	 * characters inside some type strings are ordinary SQL whitespace.
	 */
	;
	/*
	dariex tables - END
	*/
	
	private static String sqlStatement;
	
	

	/**
	 * Stores c as the shared myContext and does nothing else. A DB_Helper sets the same field in
	 * its own constructor, so building one of these first is not required.
	 */
	public SQLite_OpenHelper(Context c)
	{
		myContext = c;
	}

	/**
	 * Static nested SQLiteOpenHelper, so it needs no outer instance. The framework calls its
	 * onCreate or onUpgrade the first time a readable or writable database is requested, not when
	 * the helper is constructed.
	 */
	public static class DB_Helper extends android.database.sqlite.SQLiteOpenHelper 
	{
		
		/**
		 * Context kept for the Toast that onCreate shows when table creation fails.
		 */
		private Context c;
		
		/**
		 * Takes the context and the file name to open. The file name is also published through the
		 * static DB_NAME.
		 */
		public DB_Helper(Context context, String _DB_NAME) 
		{
			// Passing DB_VERSION here lets the framework compare it with the version stored in the
			// file and choose between onCreate, onUpgrade or neither.
			super(context, _DB_NAME, null, DB_VERSION);
			DB_NAME = _DB_NAME;
			c = context;
			// Sets the shared context at construction, so it is in place by the time onCreate or
			// onUpgrade can run for this helper.
			myContext = c;
		}
		
		/**
		 * Creates the full current schema in an empty database: first every DB_TABLES table, then
		 * the XML commands. The framework runs this inside a transaction and records DB_VERSION
		 * when it returns normally. Because both failure paths below are caught, a partly built
		 * schema is still committed, and onCreate is not called again for that file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			
			// An SQLException from a CREATE TABLE leaves this try at once. The tables after the
			// failing one and all the XML commands are then skipped, and the error is shown and
			// logged instead of being rethrown.
			try
			{
				// One pass per table entry, in array order, reusing the static sqlStatement as the
				// buffer.
				for (int i = 0; i < DB_TABLES.length; i++) 
				{
					// Clears the shared buffer so this table's column list starts empty. Without
					// the reset, the previous table's whole CREATE statement would be carried into
					// this one.
					sqlStatement = "";
					
					// Starts at 1 because row 0 holds only the table name. Each later row supplies
					// its element 0 and element 1, so a row with fewer than two elements throws
					// ArrayIndexOutOfBoundsException, which the SQLException catch does not
					// handle.
					for (int j = 1; j < DB_TABLES[i].length; j++) 
					{
						// Only the first column is appended without a leading comma, so the list
						// never starts with a stray separator.
						if (j == 1) 
						{
							sqlStatement += " " + DB_TABLES[i][j][0] + " " + DB_TABLES[i][j][1];
						} 
						else
						{
							sqlStatement += ", " + DB_TABLES[i][j][0] + " " + DB_TABLES[i][j][1];
						}
					}
					
					// Worked example for Settings: the list is " [_id] INTEGER PRIMARY KEY
					// AUTOINCREMENT NOT NULL, [Section] TEXT, [Key] TEXT, [Value] TEXT,
					// [_id_Users] INTEGER", wrapped as "CREATE TABLE [Settings] ( ... );". An
					// entry with no column rows would give "CREATE TABLE [name] ();", which SQLite
					// rejects with an SQLException.
					sqlStatement = "CREATE TABLE " + DB_TABLES[i][0][0] + " (" + sqlStatement + ");";
					// The statement has no IF NOT EXISTS, so it relies on the file being new,
					// which is the only case in which the framework calls onCreate.
					db.execSQL(sqlStatement);
					// Logged at warning level with the table name and DB_VERSION, one message per
					// table created.
					Log.w(TAG, "creating application's database table - " + DB_TABLES[i][0][0] + ", version - " + DB_VERSION);
				}

				// The XML commands run only after every table in DB_TABLES exists, so any of them
				// may refer to any table.
				XmlResourceParser xpp = myContext.getResources().getXml(R.xml.sqlcommands);  
				
		        String sqlCommand;
				try 
				{
					// Pull-parser loop that inspects the current event and then advances with
					// next() at the bottom, until END_DOCUMENT. Only START_TAG events cause work,
					// and every other element is passed over.
					while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) 
					{
			            if (xpp.getEventType() == XmlPullParser.START_TAG)
        	    		{
			        		// The element name must match exactly, including case. A matching
			        		// element runs at any nesting depth.
			        		if (xpp.getName().equals("SQLCommand"))
            	    		{
            	    			// nextText returns the element's text and leaves the parser on its
            	    			// END_TAG, so the next() below moves past the element. An
            	    			// SQLCommand element that contains child elements makes nextText
            	    			// throw, which ends the loop through the catch below.
            	    			sqlCommand = xpp.nextText();
            	    			if (sqlCommand != null)
            	    			{
            	    				// Commands run one by one in document order. The first failure
            	    				// ends the loop, and the commands after it are not executed.
            	    				db.execSQL(sqlCommand);
            	    			}
            	    		}
			        	}
            	    	// Advances to the following parse event. Without this call the loop would
            	    	// inspect the same event forever.
            	    	xpp.next(); 
            		}
				} 
				catch (Exception e) 
				{
					// Any failure while parsing or executing, including an SQLException, is caught
					// here rather than by the outer catch, so no Toast appears. The exception goes
					// to the thread's default uncaught-exception handler, and onCreate then
					// returns normally.
					Thread.currentThread().getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
				finally
				{
					// Releases the parser whether the loop reached END_DOCUMENT or stopped on an
					// exception.
					xpp.close();
				}

			}
			catch (SQLException er)
			{
					
				// The message is the exception's toString with a leading space. c is the context
				// given to this helper's constructor.
				Toast.makeText(c, " "+er, Toast.LENGTH_LONG).show();
				Log.e(TAG, " "+er);
			}
		}
		
		/**
		 * Applies every migration step between the stored version and newVersion in ascending
		 * order, so a device several versions behind gets each intermediate step within one call.
		 * All steps share the static sqlStatement and send each statement through runSQL, which
		 * absorbs failures. A failing statement therefore does not stop the remaining statements
		 * or steps. The framework still records newVersion afterwards, so a step whose statement
		 * failed is not retried later.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Starting at oldVersion + 1 skips steps the file already has. Example: oldVersion 14
			// and newVersion 16 give i = 15 then i = 16, so the columns added in 15 exist before
			// 16 fills them. Values with no case, such as 2 or anything above 39, match nothing
			// and change nothing.
			for (int i = (oldVersion + 1); i <= newVersion; i++) 
			{
				// Each case ends in break, so one step runs per value of i. Without a break, the
				// next version's step would run early and then run again on its own turn.
				switch (i) 
				{
					// Version 3 adds [syncID-Users] to AppParameters. DB_TABLES already lists this
					// column, so fresh databases get it from onCreate and never reach this step.
					case 3:
					{
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [syncID-Users] INTEGER";
						
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 4 runs whatever statement GetSQLCommand returns for the key
					// "fkd_Organizations", passed unchanged to runSQL.
					case 4:
					{
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "fkd_Organizations");

						runSQL(db, sqlStatement);
					}
					
					break;	
					
					
					// Version 5 first adds [Comment] to Images and then runs the "idx_Images"
					// command, in that order.
					case 5:
					{
						sqlStatement = "ALTER TABLE [Images] ADD COLUMN [Comment] TEXT";
						runSQL(db, sqlStatement);
						
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "idx_Images");
						runSQL(db, sqlStatement);
					}
					
					break;	
					
					// Version 6 drops [v_Payments] before recreating it from the "v_Payments"
					// command, because SQLite refuses CREATE VIEW for a name already in use. If
					// the view is absent, the DROP error goes through runSQL and the recreation
					// still runs.
					case 6:
					{
						sqlStatement = "DROP VIEW [v_Payments]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Payments");
						runSQL(db, sqlStatement);
					}
					
					break;
					
					
					// Version 7 adds [Priority] to [Sale Quote], a column DB_TABLES already
					// includes for fresh installs.
					case 7:
					{
						sqlStatement = "ALTER TABLE [Sale Quote] ADD COLUMN [Priority] INTEGER";
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 8 runs the "v_SaleQuote_GROUPED_org" command, with no drop
					// beforehand.
					case 8:
					{
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_SaleQuote_GROUPED_org");
						runSQL(db, sqlStatement);
					}
					
					break;	
					
					// Version 9 runs four grouped-by-organization commands in a fixed order. Each
					// one runs even if an earlier one fails.
					case 9:
					{
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Sale_GROUPED_org_ALL");
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_SaleQuote_GROUPED_org_ALL");
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Return sold_GROUPED_org_ALL");
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Payments_GROUPED_org_ALL");
						runSQL(db, sqlStatement);
					}
					
					break;	
					
					// Version 10 adds nine AppParameters columns, copies the matching
					// SharedPreferences values into them, and then rebuilds v_ItemsEx. The ALTERs
					// must come before the UPDATE, which names all nine columns.
					case 10:
					{
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [webServiceURL] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [webServiceURL_LAN] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [serverName] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [databaseName] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [username] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [password] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [ServerCommandTimeout] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [rs_ge_username] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [rs_ge_password] TEXT ";
						runSQL(db, sqlStatement);
						
						// values are quoted SQL literals, so embedded apostrophes are doubled
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
						// Each %n$s placeholder takes the nth argument, so [webServiceURL]
						// receives preference "webServiceURL", and so on through %9$s for
						// "rs_ge_password". A key missing from the preferences gives ''. With no
						// WHERE clause the UPDATE writes every AppParameters row, and it does
						// nothing when the table is empty.
						sqlStatement = String.format("UPDATE [AppParameters] SET [webServiceURL] = '%1$s', [webServiceURL_LAN] = '%2$s', [serverName] = '%3$s', [databaseName] = '%4$s', [username] = '%5$s', [password] = '%6$s', [ServerCommandTimeout] = '%7$s', [rs_ge_username] = '%8$s', [rs_ge_password] = '%9$s' ", prefs.getString("webServiceURL", "").replace("'", "''"), prefs.getString("webServiceURL_LAN", "").replace("'", "''"), prefs.getString("serverName", "").replace("'", "''"), prefs.getString("databaseName", "").replace("'", "''"), prefs.getString("username", "").replace("'", "''"), prefs.getString("password", "").replace("'", "''"), prefs.getString("ServerCommandTimeout", "").replace("'", "''"), prefs.getString("rs_ge_username", "").replace("'", "''"), prefs.getString("rs_ge_password", "").replace("'", "''"));
						runSQL(db, sqlStatement);
						
						// The v_ItemsEx rebuild follows the AppParameters changes within the same
						// step and uses the same drop-then-create order as the other view
						// rebuilds.
						sqlStatement = "DROP VIEW [v_ItemsEx]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_ItemsEx");
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 11 adds [LAN_Mode] to AppParameters.
					case 11:
					{
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [LAN_Mode] BOOLEAN ";
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 12 creates [map] with five columns, and steps 13, 38 and 39 append
					// the rest. An upgraded map therefore orders its columns _id, latitude,
					// longitude, Color, Comment, GUID, Table name, Record ID, _id_DX, NEEDS_SYNC,
					// while a fresh one follows DB_TABLES. Code reading map must go by column
					// name, not position.
					case 12:
					{
						sqlStatement = "CREATE TABLE [map] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [latitude] TEXT, [longitude] TEXT, [Color] INTEGER, [Comment] TEXT) ";							
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 13 appends [GUID], [Table name] and [Record ID] to map.
					case 13:
					{
						sqlStatement = "ALTER TABLE [map] ADD COLUMN [GUID] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [map] ADD COLUMN [Table name] TEXT ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [map] ADD COLUMN [Record ID] INTEGER ";
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 14 adds two columns to Images and two to AppParameters. The
					// statements are independent, so a failure in one leaves the others applied.
					case 14:
					{
						sqlStatement = "ALTER TABLE [Images] ADD COLUMN [date] DATETIME ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [Images] ADD COLUMN [added_from_android] BOOLEAN ";
						runSQL(db, sqlStatement);
						
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [disable_discount_sale] BOOLEAN ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [dariex_web_service_call_counter] INTEGER ";
						runSQL(db, sqlStatement);
					}
					
					break;

					// Version 15 adds [Total price before discount] to both [Sale Quote] and
					// [Sale]. Step 16 then fills it.
					case 15:
					{
						sqlStatement = "ALTER TABLE [Sale Quote] ADD COLUMN [Total price before discount] REAL ";
						runSQL(db, sqlStatement);
						
						sqlStatement = "ALTER TABLE [Sale] ADD COLUMN [Total price before discount] REAL ";
						runSQL(db, sqlStatement);
					}
					
					break;
					
					
					// Version 16 runs the two fill commands named for the columns added in step
					// 15. The ascending loop guarantees step 15 has already run, either in this
					// call or in an earlier upgrade.
					case 16:
					{
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "Fill_Sale_Quote_Total price before discount");
						runSQL(db, sqlStatement);
						
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "Fill_Sale_Total price before discount");
						runSQL(db, sqlStatement);
					}
					
					break;
					
					
					// Version 17 rebuilds v_Sale and then v_Sale Quote, dropping each before
					// recreating it.
					case 17:
					{
						sqlStatement = "DROP VIEW [v_Sale]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Sale");
						runSQL(db, sqlStatement);
						
						sqlStatement = "DROP VIEW [v_Sale Quote]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Sale Quote");
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 18 adds the three numbering and series flags to SystemOwner.
					case 18:
					{
						sqlStatement = "ALTER TABLE [SystemOwner] ADD COLUMN [Use item series] BOOLEAN ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [SystemOwner] ADD COLUMN [Unique document numbering] BOOLEAN ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [SystemOwner] ADD COLUMN [Document numbering by years] BOOLEAN ";
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 19 rebuilds v_Inventory, drop first.
					case 19:
					{
						sqlStatement = "DROP VIEW [v_Inventory]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Inventory");
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Unlike most steps here, version 20 checks first and adds [Calculated
					// balance] only when the column is absent. An unconditional ALTER on an
					// existing column would raise a duplicate-column error through runSQL.
					case 20:
					{
						if (dx_tools.isColumnExists(db, "Inventory-Details", "Calculated balance") == false)
						{
							sqlStatement = "ALTER TABLE [Inventory-Details] ADD COLUMN [Calculated balance] REAL";
							runSQL(db, sqlStatement);
						}	
					}
					
					break;	
					
					// Version 21 rebuilds v_Inventory-Details after step 20 has ensured
					// [Calculated balance] exists.
					case 21:
					{
						sqlStatement = "DROP VIEW [v_Inventory-Details]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Inventory-Details");
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 22 guards its ALTER the same way as step 20, adding [Checked] only
					// when it is absent.
					case 22:
					{
						if (dx_tools.isColumnExists(db, "Inventory-Details", "Checked") == false)
						{
							sqlStatement = "ALTER TABLE [Inventory-Details] ADD COLUMN [Checked] BOOLEAN";
							runSQL(db, sqlStatement);
						}	
					}
					
					break;	
					
					// Version 23 rebuilds v_Inventory-Details again, now that [Checked] exists. A
					// device upgrading from 19 runs steps 20 through 23 in order and rebuilds this
					// view twice.
					case 23:
					{
						sqlStatement = "DROP VIEW [v_Inventory-Details]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Inventory-Details");
						runSQL(db, sqlStatement);
					}
					
					break;	
					
					// Version 24 adds [upload_waybill_directly_from_android] to AppParameters.
					case 24:
					{
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [upload_waybill_directly_from_android] BOOLEAN ";
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 25 rebuilds four document views. Each is dropped and then recreated,
					// and each pair runs even if an earlier pair failed.
					case 25:
					{
						sqlStatement = "DROP VIEW [v_Sale Quote]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Sale Quote");
						runSQL(db, sqlStatement);
						
						sqlStatement = "DROP VIEW [v_Sale]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Sale");
						runSQL(db, sqlStatement);
						
						sqlStatement = "DROP VIEW [v_Return sold]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Return sold");
						runSQL(db, sqlStatement);
						
						sqlStatement = "DROP VIEW [v_Payments]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Payments");
						runSQL(db, sqlStatement);
						
						
					}
					
					break;
					
					// Version 26 adds [NEEDS_SYNC] to Items, Organization addresses and
					// Organizations, then runs the "fkd_Items" command after those columns exist.
					case 26:
					{
						sqlStatement = "ALTER TABLE [Items] ADD COLUMN [NEEDS_SYNC] BOOLEAN ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [Organization addresses] ADD COLUMN [NEEDS_SYNC] BOOLEAN ";
						runSQL(db, sqlStatement);
						
						sqlStatement = "ALTER TABLE [Organizations] ADD COLUMN [NEEDS_SYNC] BOOLEAN ";
						runSQL(db, sqlStatement);
						
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "fkd_Items");
						runSQL(db, sqlStatement);
					}
										
					break;
					
					// Version 27 adds [intent_delete] and [intent_update] to the five document
					// headers. These match the last two column rows of those tables in DB_TABLES.
					case 27:
					{
						sqlStatement = "ALTER TABLE [Sale] ADD COLUMN [intent_delete] BOOLEAN ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [Sale] ADD COLUMN [intent_update] BOOLEAN ";
						runSQL(db, sqlStatement);
						
						sqlStatement = "ALTER TABLE [Sale Quote] ADD COLUMN [intent_delete] BOOLEAN ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [Sale Quote] ADD COLUMN [intent_update] BOOLEAN ";
						runSQL(db, sqlStatement);
						
						sqlStatement = "ALTER TABLE [Return sold] ADD COLUMN [intent_delete] BOOLEAN ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [Return sold] ADD COLUMN [intent_update] BOOLEAN ";
						runSQL(db, sqlStatement);
						
						sqlStatement = "ALTER TABLE [Payments] ADD COLUMN [intent_delete] BOOLEAN ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [Payments] ADD COLUMN [intent_update] BOOLEAN ";
						runSQL(db, sqlStatement);
						
						sqlStatement = "ALTER TABLE [Inventory] ADD COLUMN [intent_delete] BOOLEAN ";
						runSQL(db, sqlStatement);
						sqlStatement = "ALTER TABLE [Inventory] ADD COLUMN [intent_update] BOOLEAN ";
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 28 rebuilds five document views after step 27 has added the intent
					// columns, each by drop then create.
					case 28:
					{
						sqlStatement = "DROP VIEW [v_Sale]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Sale");
						runSQL(db, sqlStatement);
						
						sqlStatement = "DROP VIEW [v_Sale Quote]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Sale Quote");
						runSQL(db, sqlStatement);
						
						sqlStatement = "DROP VIEW [v_Return sold]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Return sold");
						runSQL(db, sqlStatement);
						
						sqlStatement = "DROP VIEW [v_Inventory]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Inventory");
						runSQL(db, sqlStatement);
						
						sqlStatement = "DROP VIEW [v_Payments]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Payments");
						runSQL(db, sqlStatement);
					}
					break;
					
					
					// Version 29 rebuilds v_ItemsEx. Step 30 repeats the same two statements, so a
					// device crossing both runs the rebuild twice.
					case 29:
					{
						sqlStatement = "DROP VIEW [v_ItemsEx]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_ItemsEx");
						runSQL(db, sqlStatement);
					}
					break;

					
					case 30:
					{
						sqlStatement = "DROP VIEW [v_ItemsEx]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_ItemsEx");
						runSQL(db, sqlStatement);
					}
					break;
					
					
					// Version 31 rebuilds v_OrganizationsEx, drop first.
					case 31:
					{
						sqlStatement = "DROP VIEW [v_OrganizationsEx]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_OrganizationsEx");
						runSQL(db, sqlStatement);
					}
					break;
					
					
					// Version 32 appends [_id_Parent] to ItemGroups. On upgraded files it comes
					// after [Description], while DB_TABLES places it third.
					case 32:
					{
						sqlStatement = "ALTER TABLE [ItemGroups] ADD COLUMN [_id_Parent] INTEGER ";
						runSQL(db, sqlStatement);
					}
					break;	

					// Version 33 creates Routes with the same nine columns in the same order as
					// its DB_TABLES entry, so upgraded and fresh Routes tables match.
					case 33:
					{
						sqlStatement = "CREATE TABLE [Routes] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [_id_DX] INTEGER, [_id_Parent] INTEGER, [Node] INTEGER, [Level] INTEGER, [Code] TEXT, [Name] TEXT,[GUID] TEXT, [Comment] TEXT) ";							
						runSQL(db, sqlStatement);
					}
					break;	
					
					// Version 34 removes Inventory-Details rows whose [ID-Inventory] equals 0.
					// Rows holding NULL there are kept, because NULL = 0 is not true.
					case 34:
					{
						sqlStatement = "DELETE FROM [Inventory-Details] WHERE [ID-Inventory] = 0";
						runSQL(db, sqlStatement);
					}
					break;	
					
					// Version 35 adds [Total price unrounded] to both headers, rebuilds v_Sale and
					// v_Sale Quote, and then back-fills the new column from the detail rows.
					case 35:
					{
						sqlStatement = "ALTER TABLE [Sale Quote] ADD COLUMN [Total price unrounded] REAL ";
						runSQL(db, sqlStatement);
						
						sqlStatement = "ALTER TABLE [Sale] ADD COLUMN [Total price unrounded] REAL ";
						runSQL(db, sqlStatement);
						
						sqlStatement = "DROP VIEW [v_Sale]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Sale");
						runSQL(db, sqlStatement);						
						
						sqlStatement = "DROP VIEW [v_Sale Quote]";
						runSQL(db, sqlStatement);
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Sale Quote");
						runSQL(db, sqlStatement);						
						
						//update document totals
						sqlStatement = 	"UPDATE Sale " +
										"SET [Total price unrounded] =" +
										" (SELECT SUM (sd.[Unit price] * sd.Quantity) FROM [Sale-Details] sd WHERE Sale._id = sd.[ID-Sale])";
						runSQL(db, sqlStatement);				
						
						sqlStatement = 	"UPDATE [Sale Quote] " +
										" SET [Total price unrounded] =" +
										" (SELECT SUM (sqd.[Unit Price] * sqd.Quantity) FROM [Sale Quote-Details] sqd WHERE [Sale Quote]._id = sqd.[ID-Sale Quote])";
						// Same back-fill for [Sale Quote], correlated through [Sale Quote]._id and
						// [ID-Sale Quote]. Quotes without details also get NULL.
						runSQL(db, sqlStatement);
					}
					break;
					
					// Version 36 creates Cashiers with the DB_TABLES column list and order, then
					// runs the "v_Cashiers" command once the table exists.
					case 36:
					{
						sqlStatement = "CREATE TABLE [Cashiers] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [_id_DX] INTEGER, [Code] TEXT, [Comment] TEXT, [ID_Locations] INTEGER, [ID_Cash] INTEGER, [ID_Employees] INTEGER, [ID_ItemPriceTypes] INTEGER, [ID_Users] INTEGER, [ID_LocationsForQuote] INTEGER, [GUID] TEXT, [ID_Cash General] INTEGER) ";							
						runSQL(db, sqlStatement);
						
						sqlStatement = dx_tools.xmlSQLCommandHelper.GetSQLCommand(myContext, "v_Cashiers");
						runSQL(db, sqlStatement);		
					}
					break;	
					
					// Version 37 adds [First_sync_done] to AppParameters.
					case 37:
					{
						sqlStatement = "ALTER TABLE [AppParameters] ADD COLUMN [First_sync_done] BOOLEAN ";
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 38 appends [_id_DX] to map. On upgraded files it sits after [Record
					// ID] rather than second.
					case 38:
					{
						sqlStatement = "ALTER TABLE [map] ADD COLUMN [_id_DX] INTEGER ";
						runSQL(db, sqlStatement);
					}
					
					break;
					
					// Version 39 deletes map rows whose latitude and longitude text exactly equal
					// both literals, then appends [NEEDS_SYNC]. This is the highest step and
					// equals DB_VERSION, so the next schema change needs case 40 together with
					// DB_VERSION 40.
					case 39:
					{
						sqlStatement = "DELETE FROM [map] WHERE [latitude] = '41.711886' AND [longitude] = '44.8281064'";
						runSQL(db, sqlStatement);
						
						sqlStatement = "ALTER TABLE [map] ADD COLUMN [NEEDS_SYNC] BOOLEAN ";
						runSQL(db, sqlStatement);
					}
					
					break;
				}
			}
		}
		
		/**
		 * Executes one statement and keeps its failure from leaving onUpgrade. Any exception, such
		 * as a duplicate column or a missing view, goes to the default uncaught-exception handler,
		 * and the method returns normally. The parameter shadows the static sqlStatement field.
		 */
		public void runSQL(SQLiteDatabase db, String sqlStatement)
		{
			// helper method to run arbitrary SQL
			try
			{
				// execSQL runs a single statement that returns no rows, which suits every
				// statement onUpgrade passes in.
				db.execSQL(sqlStatement);
			}
			catch (Exception e)
			{
				// getDefaultUncaughtExceptionHandler is a static Thread method reached through the
				// current thread. What happens to the exception next depends on the handler
				// installed there.
				Thread.currentThread().getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			}
		
		}
		
	}


}
