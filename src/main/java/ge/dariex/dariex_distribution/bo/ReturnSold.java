/*
 * Holds one return-of-sold-goods document in memory (header fields, line items and an optional
 * payment) and writes it to the local SQLite tables [Return sold] and [Return sold-Details]. The
 * constructor fills defaults from dx_current, and Clear resets the header for a new document. save
 * writes the payment, header and detail rows in one transaction, with Action choosing insert or
 * edit, then saves photos keyed by the resulting id. calcVAT_Excise loads one item's price and tax
 * fields into the shared VATHelper, recalculates them, and copies the results back only when the
 * calculation succeeds. VATHelper must exist first: the constructor creates it only for an
 * O_RETURN_SOLD context, and other callers use CreateVATClass.
 */
package ge.dariex.dariex_distribution.bo;

import android.content.Context;

import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_math;
import ge.dariex.dariex_distribution.tools.dx_tools;
import ge.dariex.dariex_distribution.tools.dx_vatCalculator;

import java.util.ArrayList;
import java.util.List;

public class ReturnSold {
	
	/**
	 * Chooses how save writes rows: 0 inserts a new header and details, 1 edits by id_ReturnSold.
	 * With any other value, neither header nor details are written, though the payment and photos
	 * still are.
	 */
	public int					Action  = 0;
	/**
	 * Local row id of the header. save sets it from the insert when Action is 0, then uses it as
	 * the foreign key for detail rows and as the photos record id.
	 */
	public long					id_ReturnSold;
	public long					id_Payments;
	public long					id_Payments_DX;
	public String				GUID_Payments;
	public long					id_Locations;
	public long					id_Customer;
	public long					id_DX_Customer;
	public long					id_CustomerAddress;
	public long					id_DX_CustomerAddress;
	public long					id_ItemPriceTypes;
	public long					ID_Employees;
	
	public String				Date;
	public Boolean				HasTaxInvoice;
	public Boolean				Reserve;
	public	boolean				ReserveDefaultValue;
	public boolean   			Foreigner; 
	public long					id_VATTypesCustomer;  
	
	public String				GUID  = null;
	public String				Number  = "";
	public String				Comment;

	public boolean 				Confirmed;
	public boolean 				Change_currency_rate;
	public boolean				sync_action_failed = false;
	public boolean				syncronized	= false;
	public boolean				sync_requested;
	
	public Payment				bo_payment;
	public dx_vatCalculator		VATHelper;
	
	/**
	 * Not created here. Clear and save iterate or clear it, so it must be assigned before either
	 * is called.
	 */
	public ArrayList<Oper_ItemObj>	ItemsArrayList;
	
	public Double				Total_price;
	public Double				Total_unpaid;
	public Double 				prev_Total_price  = 0.00;
	public Double				Debt;
	
	public String				Source;
	public Double				Rate;
	public long					ID_Distributors;
	public long					ID_Cashiers;
	public long					ID_Currencies;
	public long					ID_Document_types;
	
	public int					Status_number;
	
	/**
	 * When non-null, save writes a Payment for this amount inside the same transaction. Null skips
	 * the payment entirely.
	 */
	public Double				PaidAmount;
	
	/**
	 * Its table name is set in the constructor, and its Record_ID must be set from id_ReturnSold
	 * before each Get or save.
	 */
	public Photos				bo_photos	= new Photos(null);

	
	public ReturnSold(Context context)
	{
		new Payment(context);
		this.bo_photos.TableName = "v_ReturnSold";
		// Stamps the document with the app version, so saved rows show which client build created
		// them.
		this.Source = "ANDROID " + dx_current.getVersion(context);
		this.Rate = 1.00;
		this.ID_Distributors = dx_current.ID_Distributors;
		this.ID_Cashiers = dx_current.ID_Cashiers;
		this.ID_Currencies = dx_current.ID_Currencies;
		this.Status_number = 0;
		
		{
			// Compares the runtime class of the context with O_RETURN_SOLD, so only that screen
			// gets a VAT helper automatically, set to the owner VAT type and a non-foreign
			// customer.
			String _OwnerClassName = context.getClass().getName().toString();
			
			if (_OwnerClassName.equals(O_RETURN_SOLD.class.getName()))
			{
				this.CreateVATClass(context);
				this.VATHelper.ID_VATTypesCustomer = dx_current.ID_VATTypesOwner;
				this.VATHelper.CustomerIsForeigner = false;
			}

		}
		
	}
	
		
	/**
	 * Creates the helper lazily and only once. Later calls keep the existing instance and whatever
	 * settings it already holds.
	 */
	public void CreateVATClass(Context context)
	{
		if (this.VATHelper == null)
		{
			this.VATHelper   				 = new dx_vatCalculator(context);
			this.VATHelper.ID_VATTypesCustomer = dx_current.ID_VATTypesOwner;
		}
	}
	
	
	public void Clear()
	{
		this.id_ReturnSold			= 0;
		this.id_Customer            = 0;
		this.id_DX_Customer         = 0;
		this.id_CustomerAddress     = 0;
		this.id_DX_CustomerAddress  = 0;
		this.id_ItemPriceTypes      = 0;
		this.id_Locations			= 0;

		this.id_VATTypesCustomer	= 0;  
		
		this.id_Payments			= 0;
		this.id_Payments_DX			= 0;
		this.GUID_Payments			= "";
		this.PaidAmount				= 0.00;

		this.Total_price			= 0.00;		
		this.Total_unpaid			= 0.00;
		this.prev_Total_price		= 0.00;
		this.Debt					= 0.00;
		// A cleared document is dated with the current SQL-format date-time rather than left
		// empty.
		this.Date					= dx_current.DateTimeSQL();
		
		this.HasTaxInvoice			= false;
		this.Foreigner				= false;
		
		this.Reserve				= false;
		this.GUID					= null;
		this.Number					= "";
		this.Comment				= "";
		
		this.sync_requested			= false;
		this.syncronized	 		= false; 


		// Throws if ItemsArrayList was never assigned.
		this.ItemsArrayList.clear();
	}
	
	
	/**
	 * Loads photos for the current id_ReturnSold, so that id must be set before calling.
	 */
	public void Get(Context context)
	{
		this.bo_photos.Record_ID = String.valueOf(this.id_ReturnSold);

		this.bo_photos.Get(context);
	}

	
	/**
	 * Returns the local header id, or 0 when the demo limit is reached or any step throws.
	 */
	public long save(Context context, int OperationType) {
		
		SQLite_Tools db = null;
		
		try 
		{		
			// check demo limit
			{
				// Returning here happens before the database is opened, so nothing is written.
				if (dx_tools.DemoRecordLimitReached(context, "[Return sold]", null) == true)
					return 0;
			}
			
			// flag the document as being updated
			if (this.Action == 1)
			{
				// Runs before the transaction below begins, so it is not part of that transaction.
				String sql_string = String.format("UPDATE [Return sold] SET [intent_update] = 1 WHERE _id = %1$s", id_ReturnSold);
				
				dx_tools.ExecuteSQLEx(context, sql_string);
			}
					
			db = new SQLite_Tools(context);
			
			db.open();
			// Everything up to setTransactionSuccessful commits together. An exception skips that
			// call, so endTransaction in finally rolls all of it back.
			db.db().beginTransaction();

			//Save Payment if Paid amount != Null
			Payment bo_p = new Payment(context);
			{
				// The payment is saved through the same db object, so it joins the transaction,
				// and its id is then written into the header.
				if (this.PaidAmount != null)
				{
					bo_p.id_Payment = id_Payments;
					bo_p.GUID = this.GUID_Payments;
					bo_p.Total_price = this.PaidAmount;
					bo_p.id_Customer = this.id_Customer;
					bo_p.id_DX_Customer = this.id_DX_Customer;
					bo_p.id_CustomerAddress = this.id_CustomerAddress;
					bo_p.id_DX_CustomerAddress = this.id_DX_CustomerAddress;
					bo_p.PaymentDate = this.Date;
					bo_p.OrganizationType = dxEnums.OrganizationTypeModeENUM.Customer.getValue();
					bo_p.OperationType = OperationType;
					bo_p.Save(context, db);
				}
			}
			
			// Keeps an existing non-empty GUID so that edits keep the same identity, otherwise
			// generates a new one.
			this.GUID = (this.GUID != null) && !this.GUID.isEmpty() ? this.GUID : dx_math.GetGUID();

			//
			//	Create new/Edit [Return sold]
			//
			{
				// Boolean fields go through String.valueOf as text, while [synchronized] is
				// written explicitly as "1" or "0".
				String[][] _Entries = 
					{
						{"[GUID]",                  GUID},
						{"[Date]",         			Date},
						{"[Number]",       			Number},
						{"[ID-Locations]", 			String.valueOf(id_Locations)},
						{"[Comment]",      			Comment},

						{"[ID-Organizations]",      String.valueOf(this.id_DX_Customer)},
						{"[ID-ANDROID:Organizations]",String.valueOf(this.id_Customer)},
						{"[Total price]",           String.valueOf(this.Total_price)},

						{"[ID-Currencies]", 		String.valueOf(this.ID_Currencies)},
						{"[ID-Document types]", 	String.valueOf(this.ID_Document_types)},
						{"[Has Tax Invoice]",		String.valueOf(this.HasTaxInvoice)},
						{"[Rate]",             		String.valueOf(this.Rate)},
						{"[Source]",				this.Source},
						
						{"[ID-Cashiers]",			String.valueOf(this.ID_Cashiers)},
						{"[ID-Distributors]",		String.valueOf(this.ID_Distributors)},
						{"[ID-Payments]",			String.valueOf(bo_p.id_Payment)},
						{"[ID-Payments_DX]", 		String.valueOf(this.id_Payments_DX)},
						{"[Status number]",			String.valueOf(this.Status_number)},
						{"[Total unpaid]",			String.valueOf(this.Total_unpaid)},
							
						{"[ID-Organization addresses]", String.valueOf(this.id_DX_CustomerAddress)},
						{"[ID-ANDROID:Organization addresses]", String.valueOf(this.id_CustomerAddress)},
						{"[ID-ItemPriceTypes]",		String.valueOf(this.id_ItemPriceTypes)},
						{"[ID-Employees]",			String.valueOf(this.ID_Employees)},
							
						{"[Confirmed]",				String.valueOf(this.Confirmed)},
						{"[Change currency rate]",  String.valueOf(this.Change_currency_rate)},
							
						{"[synchronized]",			this.syncronized ? "1" : "0"} };

				// The two Action checks are independent. Only the insert path replaces
				// id_ReturnSold with the new row id.
				if (this.Action == 0) 
					id_ReturnSold = db.insertEntry("[Return sold]", _Entries);
			
				if (this.Action == 1) db.editEntryByID("[Return sold]", id_ReturnSold, _Entries);
			}


			{
				// Collects the ids of the detail rows written during an edit, so rows for removed
				// items can be deleted afterwards.
				List<String> Details_IDS = new ArrayList<String>();
				
				for(Oper_ItemObj record:this.ItemsArrayList)
				{
					long _id_Return_soldDetails = record._id_OPERATION;
					
					record.GUID = (record.GUID != null) && !record.GUID.isEmpty() ? record.GUID : dx_math.GetGUID();
					// Converts the entered quantity to base units by dividing by the unit
					// relationship. For example, 12 in a unit whose relationship is 6 gives 2.
					record.Quantity_Base = record.Quantity / dx_main_services.UNITS_GetRelationshipEx(context, record._id_ItemsDX, record._ID_Unit, db);
					
					//
					//	Create new/Edit [Return sold-Details]
					//
					{
						String[][] _Entries_Details = 
							{
								{"[GUID]", 			      			record.GUID},
								{"[ID-Return sold]", 	      			String.valueOf(id_ReturnSold)},
								{"[Date]", 			      			this.Date},
									
								{"[ID-Items]", 		      			String.valueOf(record._id_Items)},
								{"[ID-Items_DX]", 		  			String.valueOf(record._id_ItemsDX)},
									
								{"[Quantity]", 		      			String.valueOf(record.Quantity)},
								{"[Quantity-Base]", 		  		String.valueOf(record.Quantity_Base)},
		
								{"[Unit Price]", 		  			String.valueOf(record.Unit_Price)},
								{"[ID-Units]", 	      				String.valueOf(record._ID_Unit)},
								{"[Description]", 	      			""},
								{"[Unit Price Before Discount]", 	String.valueOf(record.Unit_Price_Before_Discount)},
								{"[Unpaid]", 	      				String.valueOf(record.Unpaid)},
								{"[ID-ItemSeries]", 	      		"0"},
									
								{"[Is uploadable in eInvoice]", 	String.valueOf(record.Is_uploadable_in_eInvoice)},
								{"[ID-VATTypes]", 	      			String.valueOf(record.ID_VATTypesCalculated)},
								{"[VAT Amount]", 	      			String.valueOf(record.VAT_Amount)},
								{"[Excise Amount]", 	      		String.valueOf(record.Excise_Amount)},
								{"[VAT Exempted]", 	      			String.valueOf(record.VAT_Exempted)},
								{"[VAT Percent]", 	      			String.valueOf(record.VAT_Percent)},
								{"[Excise ID]", 	      			String.valueOf(record.Excise_ID)},
								{"[Cost flow method]", 	      		String.valueOf(record.Cost_flow_method)},
								{"[Fix VATType]", 	      			"0"}, 
								{"[Net weight]", 	      			String.valueOf(record.Net_weight)},
								{"[Gross weight]", 	      			String.valueOf(record.Gross_weight)},
								{"[Volume]", 	      				String.valueOf(record.Volume)},
								{"[Amount round grade]", 	      	String.valueOf(record.Amount_round_grade)}};
									
						// On insert, the new detail id is not stored back in record._id_OPERATION.
						if(this.Action == 0)
							db.insertEntry("[Return sold-Details]",_Entries_Details);
						
						
						// When editing, lines with _id_OPERATION 0 are new and get inserted, and
						// the rest are updated in place. Each line's id is recorded either way.
						if(this.Action == 1)
						{
							if (_id_Return_soldDetails == 0)
								_id_Return_soldDetails = db.insertEntry("[Return sold-Details]", _Entries_Details);
							else
								db.editEntryByID("[Return sold-Details]",_id_Return_soldDetails, _Entries_Details);
							
							Details_IDS.add(String.valueOf(_id_Return_soldDetails));
						}
					}
				}
				
				// Deletes detail rows of this document that were not just written. For ids 5 and
				// 9, the list prints as "[5, 9]", and trimming the brackets gives "5, 9" for the
				// NOT IN clause.
				if(this.Action == 1)
				{
					String sDetails_IDS = Details_IDS.toString();
					sDetails_IDS = sDetails_IDS.substring(1, sDetails_IDS.length()-1);
					
					String sql_delete = String.format("DELETE FROM [Return sold-Details] WHERE [ID-Return sold]=%1$s AND _id NOT IN (%2$s)", id_ReturnSold, sDetails_IDS);
					
		            db.db().execSQL(sql_delete);
				}
			}
			
			db.db().setTransactionSuccessful();
		}
		
		catch(Exception ex)
		{
			// The exception goes to the default handler instead of propagating. finally still
			// rolls back and closes, and photos are not saved.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
			
			return 0;
		}
		
		finally
		{
			if (db != null)
			{
				db.db().endTransaction();
				
				db.close();
			}
		}
		
		// Photos are saved only after a successful commit, outside the transaction, using the id
		// that the insert may have just assigned.
		this.bo_photos.Record_ID = String.valueOf(this.id_ReturnSold);
		this.bo_photos.save(context, null);
		
		return id_ReturnSold;
	}
	
	
	/**
	 * Returns true and updates the item only when the calculator reports no error. On failure it
	 * shows the message and leaves the item unchanged. VATHelper must already exist.
	 */
	public boolean calcVAT_Excise(Context context, Oper_ItemObj _Oper_ItemObj, boolean hastaxinvoice, dx_vatCalculator.CalculationTypeEnum CalculationType)
	{
		boolean ret = false;
		
		// Every input is copied from the item on each call, because the helper is shared across
		// items and keeps the previous item's values otherwise.
		this.VATHelper.ID_VATTypesCalculated 	= _Oper_ItemObj.ID_VATTypesCalculated;
		this.VATHelper.ID_VATTypesItem		 	= _Oper_ItemObj.ID_VATTypes;
		this.VATHelper.VATCodeCalculated 		= _Oper_ItemObj.VATCodeCalculated;
		
		this.VATHelper.UnitPriceBeforeDiscount	= _Oper_ItemObj.Unit_Price_Before_Discount;
		this.VATHelper.Quantity					= _Oper_ItemObj.Quantity;

		this.VATHelper.VATPercent         = _Oper_ItemObj.VAT_Percent; 
							
		this.VATHelper.UnitPriceIncludeVATExcise  = _Oper_ItemObj.Unit_Price;
		this.VATHelper.UnitPriceWithoutVATExcise  = _Oper_ItemObj.Unit_Price_without_VAT_Excise;
		this.VATHelper.AmountIncludeVATExcise     = _Oper_ItemObj.Line_Total;
		this.VATHelper.AmountWithoutVATExcise     = _Oper_ItemObj.Line_Total_without_VAT_Excise;

		this.VATHelper.VATAmount		    = _Oper_ItemObj.VAT_Amount;
		this.VATHelper.VATExempted          = _Oper_ItemObj.VAT_Exempted;
		this.VATHelper.ExciseAmount         = _Oper_ItemObj.Excise_Amount;
		this.VATHelper.ExcisePrice          = _Oper_ItemObj.Unit_Excise_Price;
							
		this.VATHelper.IsUploadableIneInvoice 	= _Oper_ItemObj.Is_uploadable_in_eInvoice;
		
		// Whether a tax invoice exists is passed in by the caller rather than taken from
		// HasTaxInvoice.
		this.VATHelper.VATInvoiceExists = hastaxinvoice;
		
		// The calculation always runs with the sale operation type. An empty string means success.
		String errorMessage = this.VATHelper.Calculate(CalculationType, dx_vatCalculator.OperationTypeEnum.FromSale, false, false);
		
		if(!errorMessage.equals("")) 
			AlertDialogs.MessageError(context, errorMessage);
		else {
			// Copies back all computed prices, totals and VAT and excise values, so the item
			// matches the helper's results.
			_Oper_ItemObj.ID_VATTypesCalculated 		 = this.VATHelper.ID_VATTypesCalculated;
			_Oper_ItemObj.VATCodeCalculated 			 = this.VATHelper.VATCodeCalculated;
			_Oper_ItemObj.Unit_Price 					 = this.VATHelper.UnitPriceIncludeVATExcise;
			_Oper_ItemObj.Unit_Price_Before_Discount 	 = this.VATHelper.UnitPriceBeforeDiscount;
			_Oper_ItemObj.Unit_Price_without_VAT_Excise  = this.VATHelper.UnitPriceWithoutVATExcise;
			_Oper_ItemObj.Line_Total 					 = this.VATHelper.AmountIncludeVATExcise;
			_Oper_ItemObj.Line_Total_without_VAT_Excise  = this.VATHelper.AmountWithoutVATExcise;
			_Oper_ItemObj.VAT_Amount 					 = this.VATHelper.VATAmount;
			_Oper_ItemObj.VAT_Exempted 					 = this.VATHelper.VATExempted;	
			_Oper_ItemObj.VAT_Percent 					 = this.VATHelper.VATPercent;	
			_Oper_ItemObj.Excise_Amount 				 = this.VATHelper.ExciseAmount;	
			_Oper_ItemObj.Unit_Excise_Price 			 = this.VATHelper.ExcisePrice;	

			ret = true;
		}
		
		return ret;
	}

}
