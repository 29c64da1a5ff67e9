/*
 * Plain holder with public fields for one detail row: IDs, name, barcode, unit, quantity, amount,
 * price, VAT type, two flags.
 */
package ge.dariex.dariex_distribution.tools;

public class dx_rs_services_wb_details {
  public long ID;
  public long A_ID;
  public String NAME;
  public String BAR_CODE;
  public String UNIT;
  public String UNIT_TXT;
  public long ID_Unit;
  public Double QUANTITY;
  public Double AMOUNT;
  public Double PRICE;
  public long VAT_TYPE;
  public long ID_VATTypes;
  public boolean Is_uploadable_in_eInvoice;
  public boolean Unpaid;

}
