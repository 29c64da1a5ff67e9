/*
 * Groups enums that pair each constant with a fixed integer code read through getValue. In several
 * enums this code differs from the ordinal, so code that stores or compares these values must use
 * getValue, not ordinal().
 */
package ge.dariex.dariex_distribution.tools;

public class dxEnums {
	
	 
	public enum CashRegisterTypeModeENUM {
		
		Cashier(0),
		Distributor(1);
		private int numVal;
		CashRegisterTypeModeENUM(int numVal) {
		    this.numVal = numVal;
		}
		public int getValue() {
		    return numVal;
		}
	}	 
	
	public enum ItemKindIDEnum {
		
	    Item (0),
	    Service (1);
	
		private int numVal;
		ItemKindIDEnum(int numVal) {
		    this.numVal = numVal;
		}
		public int getValue() {
		    return numVal;
		}
	} 

	
	/**
	 * Codes are not unique: ItemPrices and EmployeeStartBalances both use -3, and CashRegister and
	 * PersonStartBalances both use -4. A numeric code therefore cannot be mapped back to a single
	 * constant. None is -10, and the negative codes sit alongside 0 to 30.
	 */
	public enum OperationsTypeENUM {
		 
		None (-10),
		ItemsStartBalances (0),
		Purchase (1),
		Sale (2),
		InvoiceExpenses(3),
		TransfersOut(4),
		WriteOff(5),
		PaymentIn(6),
		PaymentOut(7),
		ReturnPurchased(8),
		ReturnSold(9),
		VendorStartBalances(-1),
		CustomerStartBalances(-2),
		TransfersIn(10),
		Inventory(11),
		DecreaseDebtVendor(12),
		DecreaseDebtCustomer(13),
		Conversions(14),
		ManufacturingItemCalculation(15),
		Manufacturing(16),
		Manufacturing_IndirectExpenses(17),
		ManufacturingBOM_WriteOff(18),
		SaleQuote(19),
		ManufacturingDisassamble(20),
		ManufacturingDisassambleBOM(21),
		ManufacturingDisassamble_IndirectExpenses(22),
		PurchaseQuote(23),
		ItemPrices(-3),
		CashRegister(-4),
		AccountStartBalance(24),
		AccountingEntry(25),
		AdjustItem(26),
		EmployeeStartBalances(-3),
		PersonStartBalances(-4),
		BankAccountStartBalances(-5),
		CashStartBalances(-6),
		DecreaseDebtEmployee(27),
		DecreaseDebtPerson(28),
		RecalcItemWriteOffs(29),
		RecalcRates(30);
	
		private int numVal;
		OperationsTypeENUM(int numVal) {
		    this.numVal = numVal;
		}
		public int getValue() {
		    return numVal;
		}
	}	
	
	/**
	 * Undefined takes -1, so Vendor has code 0 even though its ordinal is 1.
	 */
	public enum OrganizationTypeModeENUM {

		Undefined (-1),
		Vendor(0),
		Customer(1),
		All(2),
		Employee(3),
		Person(4);
		
		private int numVal;
		OrganizationTypeModeENUM(int numVal) {
		    this.numVal = numVal;
		}
		public int getValue() {
		    return numVal;
		}
	} 
	
	
	public enum PaymentTypeEnum {

		None (0),
		Cash(1),
		Bank(2);
		
		private int numVal;
		PaymentTypeEnum(int numVal) {
		    this.numVal = numVal;
		}
		public int getValue() {
		    return numVal;
		}
	} 
	
	/**
	 * Codes start at 1, so each code is one more than the ordinal; for example, CashIn has ordinal
	 * 0 and code 1.
	 */
	public enum PaymentDetailedTypeEnum {

		CashIn (1),
		CashOut(2),
		BankIn (3),
		BankOut(4);
		
		private int numVal;
		PaymentDetailedTypeEnum(int numVal) {
		    this.numVal = numVal;
		}
		public int getValue() {
		    return numVal;
		}
	} 
	
}
