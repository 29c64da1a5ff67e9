/*
 * Computes a line's excise, VAT, and net and gross unit prices and amounts from the one value
 * named by the calculation type, working on the public fields in place. Callers fill in the
 * quantity, prices and the vendor, customer and item VAT type ids, then call Calculate. It returns
 * an empty string on success, or an error text when any of those three ids is zero. Calculate uses
 * GetAllVATInfo to read the three parties' VAT settings from SQLite and pick a single VAT type and
 * rate. That choice is kept in ID_VATTypesCalculated so later calls reuse it. GetExcisePrice is a
 * separate unit conversion that uses only its arguments.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.database.Cursor;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_vatCalculator {
   /**
    * FromVendor, FromCustomer and FromItem force a fresh VAT lookup and then run as FromQuantity.
    * FromExciseAmount and FromExcisePrice settle excise first and then also run as FromQuantity.
    * FromVATPercent and FromVATCode share one branch.
    */
   public enum CalculationTypeEnum { FromQuantity,FromVATPercent,FromExciseAmount,FromExcisePrice,FromUnitPriceIncludeVATExcise,FromAmountIncludeVATExcise,FromUnitPriceWithoutVATExcise,FromAmountWithoutVATExcise,FromVATCode,FromVendor,FromCustomer,FromItem }
   /**
    * Only FromPurchase changes any outcome in GetAllVATInfo, where it sends some exempt-customer
    * cases to the customer's VAT type; sales and returns are treated alike.
    */
   public enum OperationTypeEnum { FromPurchase, FromSale,FromReturnSold }

    /**
     * Set only by GetAllVATInfo, together with VATExempted, VATPercent and ID_VATTypesCalculated.
     */
    public String VATCodeCalculated;
    /**
     * VATPercent is the applied rate in percent, so 18 means 18%, as chosen by GetAllVATInfo;
     * ExciseAmount covers the whole quantity.
     */
    public Double VATPercent,ExciseAmount;
    /**
     * Unit prices are per one unit of Quantity. The IncludeVATExcise values are gross, with VAT
     * and excise inside; the WithoutVATExcise values are net of both. A nonzero
     * UnitPriceBeforeDiscount is used to rebuild the gross unit price.
     */
    public Double ExcisePrice,Quantity,
            UnitPriceIncludeVATExcise,UnitPriceWithoutVATExcise,UnitPriceBeforeDiscount,
          AmountIncludeVATExcise,AmountWithoutVATExcise,VATAmount;
    /**
     * While ID_VATTypesCalculated is zero, Calculate reloads VAT settings; once set it is reused.
     * After changing a party id, the caller must zero it or use FromVendor, FromCustomer or
     * FromItem to get a fresh choice.
     */
    public long ID_VATTypesCustomer,ID_VATTypesItem,ID_VATTypesCalculated,ID_VATTypesVendor,ID_Units;
    public boolean VATInvoiceExists,VATExempted,CustomerIsForeigner;
    public Context _Context;
   /**
    * When false, Calculate ends by making net equal gross and VAT zero, whatever rate was chosen.
    */
   public boolean  IsUploadableIneInvoice=true;
  dx_AH_Units AH_Units;


  private String VATVendorCode,
          VATCustomerCode,VATItemCode;
    /**
     * Whole-number rates, because GetAllVATInfo reads them with getLong.
     */
    private Double VATVendorPercent,VATCustomerPercent,VATItemPercent;
    private boolean VATVendorExempted,VATCustomerExempted,VATItemExempted	;
    /**
     * Reset to false at the start of every Calculate and set true only by GetAllVATInfo, so the
     * stripping steps in Calculate act only in a call that reloaded settings.
     */
    boolean ExcludeVATfromUnitPrice=false;

  /**
   * The vendor VAT type starts as dx_current.ID_VATTypesOwner; the field is public, so a caller
   * may replace it before calling Calculate.
   */
  public dx_vatCalculator(Context Context) {
    AH_Units = new dx_AH_Units(Context);
    _Context=Context;
      ID_VATTypesVendor=dx_current.ID_VATTypesOwner;
  }
  /**
   * On a zero party id it returns an error text and changes no price or amount field. Otherwise it
   * runs three stages: an optional VAT reload, then excise settlement, then one branch that
   * derives the remaining prices and amounts from the edited value.
   */
  public String Calculate (CalculationTypeEnum CalculationType, OperationTypeEnum  OperationType, boolean DontRestoreUnitPriceBeforeDiscount, boolean Fix_VATType)
    { String mCalculate="";
      boolean AllInfoLoaded = false;
      boolean UnitPriceFixed = false;
      ExcludeVATfromUnitPrice=false;
   // Ids are checked in the order vendor, customer, item, so only the first zero one is reported.
   if (ID_VATTypesVendor==0) {mCalculate="დღგ–ს პარამეტრების გამოთვლის შეცდომა!\n გამყიდველ ორგანიზაციას დღგ–ს ტიპი არ აქვს მითითებული." ;}
   else {  if (ID_VATTypesCustomer==0) {mCalculate="დღგ–ს პარამეტრების გამოთვლის შეცდომა!\n მყიდველ ორგანიზაციას დღგ–ს ტიპი არ აქვს მითითებული." ;}
   else { if (ID_VATTypesItem==0) {mCalculate="დღგ–ს პარამეტრების გამოთვლის შეცდომა!\n საქონელს დღგ–ს ტიპი არ აქვს მითითებული." ;}
          else {
            // These types always reload VAT settings, even when a VAT type is already chosen, and
            // are then handled as a quantity edit.
            if ((CalculationType==CalculationTypeEnum.FromVendor)||(CalculationType==CalculationTypeEnum.FromCustomer)||(CalculationType==CalculationTypeEnum.FromItem))
     {if (!AllInfoLoaded)
        {GetAllVATInfo( OperationType);
          AllInfoLoaded = true;
        }
          // For FromItem, a nonzero UnitPriceBeforeDiscount replaces the gross unit price, so the
          // FromQuantity branch starts from the undiscounted price.
          if (CalculationType==CalculationTypeEnum.FromItem){if (UnitPriceBeforeDiscount!=0){  UnitPriceIncludeVATExcise=UnitPriceBeforeDiscount; }}
              CalculationType=CalculationTypeEnum.FromQuantity;
      }
           // Loads settings when no VAT type has been chosen yet; this can load a second time in
           // one call if the load above matched no rule and left the id at zero.
           if ((ID_VATTypesCalculated==0)) { GetAllVATInfo( OperationType);}
           // Excise is settled first so that ExcisePrice and ExciseAmount agree before the
           // branches below subtract them.
           switch (CalculationType) {
             // An edited total is spread per unit, e.g. 10 over quantity 2 gives ExcisePrice 5;
             // quantity zero gives 0 instead of dividing by zero.
             case FromExciseAmount:if (Quantity==0){ExcisePrice=0.0;}
                else {ExcisePrice=dx_tools.getRoundedAmount(ExciseAmount/Quantity);}
               CalculationType=CalculationTypeEnum.FromQuantity;
               break;
             case FromExcisePrice:ExciseAmount=Quantity*ExcisePrice;
                CalculationType=CalculationTypeEnum.FromQuantity;
                break;
             // Every other type recomputes the excise total from quantity and unit excise, without
             // rounding.
             default://(FromQuantity)
                ExciseAmount=Quantity*ExcisePrice;
               break;
           }
           // VAT is backed out of a gross figure as gross*rate/(100+rate), so it is taken from a
           // price that still includes excise; excise is subtracted afterwards.
           switch (CalculationType) {
             case FromQuantity :
             case FromUnitPriceIncludeVATExcise :
               // Acts only when GetAllVATInfo set ExcludeVATfromUnitPrice in this call: the item's
               // own rate is removed from the undiscounted price, e.g. 118 at 18% loses 18 and
               // becomes 100. The stripped value also replaces UnitPriceBeforeDiscount, so a later
               // call does not strip it twice.
               if ((UnitPriceBeforeDiscount!=0)&&(ExcludeVATfromUnitPrice))
                 {
                   UnitPriceIncludeVATExcise =UnitPriceBeforeDiscount-
                           dx_tools.getRoundedAmount(UnitPriceBeforeDiscount*VATItemPercent/(100+VATItemPercent));
                   UnitPriceBeforeDiscount=UnitPriceIncludeVATExcise;
                 }
                // Example: quantity 2, gross unit 118, rate 18 and ExcisePrice 5 (ExciseAmount 10)
                // give amount 236, unit net 118-18-5=95, VAT 236*18/118=36 and net amount
                // 236-36-10=190.
                AmountIncludeVATExcise=dx_tools.getRoundedAmount(Quantity*UnitPriceIncludeVATExcise);
               if (UnitPriceIncludeVATExcise!=0) { UnitPriceWithoutVATExcise=UnitPriceIncludeVATExcise-
                       dx_tools.getRoundedAmount(UnitPriceIncludeVATExcise*VATPercent/(100+VATPercent))-ExcisePrice;}
               else {UnitPriceWithoutVATExcise=0.0;}
                // VAT on the total comes from the total, not from unit VAT times quantity, so
                // after rounding the unit and amount figures need not match exactly.
                if (AmountIncludeVATExcise!=0) {VATAmount=dx_tools.getRoundedAmount(AmountIncludeVATExcise*VATPercent/(100+VATPercent));
                  AmountWithoutVATExcise=AmountIncludeVATExcise-VATAmount-ExciseAmount;}
                else {VATAmount=0.0; AmountWithoutVATExcise=0.0;}
               break;
             case FromVATPercent :
               case FromVATCode :

             // The gross unit price is rebuilt from UnitPriceBeforeDiscount when that is nonzero;
             // otherwise it becomes 0, which zeroes every price and amount on the line.
             if (UnitPriceBeforeDiscount!=0)
                 { if (VATPercent==0)
                     { if (UnitPriceBeforeDiscount!=0)
                         {
                           // This stripping variant rounds price*rate first, divides by 100+rate,
                           // then rounds the difference, e.g. 118 at 18% gives 118-2124/118=100.
                           if (ExcludeVATfromUnitPrice)
                             {
                               UnitPriceIncludeVATExcise =dx_tools.getRoundedAmount(UnitPriceBeforeDiscount-
                                     dx_tools.getRoundedAmount(UnitPriceBeforeDiscount*VATItemPercent)/(100+VATItemPercent));
                               UnitPriceBeforeDiscount=UnitPriceIncludeVATExcise;
                             }
                            else
                             {
                               if (!UnitPriceFixed){ UnitPriceIncludeVATExcise=UnitPriceBeforeDiscount;};
                             }
                         }
                       else{UnitPriceIncludeVATExcise=0.0;}
                     }//VATPercent==0

                   else
                       {
                         if (!UnitPriceFixed){ UnitPriceIncludeVATExcise=UnitPriceBeforeDiscount;};
                       }
                }
               else{UnitPriceIncludeVATExcise=0.0;}
                  // The amount is not rounded here, unlike in the FromQuantity branch.
                  AmountIncludeVATExcise=Quantity*UnitPriceIncludeVATExcise;
               // The unit net is rounded before ExcisePrice is taken off.
               if (UnitPriceIncludeVATExcise!=0){ UnitPriceWithoutVATExcise=dx_tools.getRoundedAmount(UnitPriceIncludeVATExcise-
                       dx_tools.getRoundedAmount(UnitPriceIncludeVATExcise*VATPercent/(100+VATPercent)))
                           -ExcisePrice; }
               else {UnitPriceWithoutVATExcise=0.0;}

                 if (AmountIncludeVATExcise!=0) {VATAmount=dx_tools.getRoundedAmount(AmountIncludeVATExcise*VATPercent/(100+VATPercent));
                                                 AmountWithoutVATExcise=AmountIncludeVATExcise-VATAmount-ExciseAmount;}
                 else {VATAmount=0.0; AmountWithoutVATExcise=0.0;}
               break;
             case FromAmountIncludeVATExcise :
                 // The gross unit price is the rounded average of the edited total, e.g. 236 over
                 // quantity 2 gives 118; quantity zero gives 0 and so a zero unit net.
                 if (Quantity!=0){UnitPriceIncludeVATExcise=dx_tools.getRoundedAmount(AmountIncludeVATExcise/Quantity);}
               else UnitPriceIncludeVATExcise=0.0;
                 if (UnitPriceIncludeVATExcise!=0) { UnitPriceWithoutVATExcise=UnitPriceIncludeVATExcise
                               -dx_tools.getRoundedAmount(UnitPriceIncludeVATExcise*VATPercent/(100+VATPercent))-ExcisePrice; }
               else {UnitPriceWithoutVATExcise =0.0;}

               if (AmountIncludeVATExcise!=0) {VATAmount=dx_tools.getRoundedAmount(AmountIncludeVATExcise*VATPercent/(100+VATPercent));
                 AmountWithoutVATExcise=AmountIncludeVATExcise-VATAmount-ExciseAmount;}
               else {VATAmount=0.0; AmountWithoutVATExcise=0.0;}
               break;
             case FromUnitPriceWithoutVATExcise :
               // VAT is added on top of net plus excise as (net+excise)*rate/100, the inverse of
               // the back-out used elsewhere: net 95, excise 5 and rate 18 give 100+18=118.
               UnitPriceIncludeVATExcise =UnitPriceWithoutVATExcise+ExcisePrice+
                       dx_tools.getRoundedAmount((UnitPriceWithoutVATExcise+ExcisePrice)*VATPercent/100);
                   // The amount is left unrounded, and its VAT is then backed out of the total as
                   // in the other branches.
                   AmountIncludeVATExcise=Quantity*UnitPriceIncludeVATExcise;
               if (AmountIncludeVATExcise!=0) {VATAmount=dx_tools.getRoundedAmount(AmountIncludeVATExcise*VATPercent/(100+VATPercent));
                 AmountWithoutVATExcise=AmountIncludeVATExcise-VATAmount-ExciseAmount;}
               else {VATAmount=0.0; AmountWithoutVATExcise=0.0;}

               break;
             case FromAmountWithoutVATExcise :
               // The net unit price is the rounded average of the edited net total, which excludes
               // excise: 190 over quantity 2 gives 95, then 95+5+18 gives gross 118, amount 236
               // and VAT 36.
               if (Quantity!=0){UnitPriceWithoutVATExcise=dx_tools.getRoundedAmount(AmountWithoutVATExcise/Quantity);}
               else {UnitPriceWithoutVATExcise=0.0;}
                UnitPriceIncludeVATExcise =UnitPriceWithoutVATExcise+ExcisePrice+
                       dx_tools.getRoundedAmount((UnitPriceWithoutVATExcise+ExcisePrice)*VATPercent/100);
               AmountIncludeVATExcise=Quantity*UnitPriceIncludeVATExcise;
                 // AmountWithoutVATExcise stays as entered here and is not recomputed from gross
                 // minus VAT and excise.
                 if (AmountIncludeVATExcise!=0) {VATAmount=dx_tools.getRoundedAmount(AmountIncludeVATExcise*VATPercent/(100+VATPercent));}
                 else {VATAmount=0.0;}
               break;
             // Reached by no enum value, because the types without their own case were turned into
             // FromQuantity above.
             default:
               break;
           }

           // Not uploadable to the e-invoice: amounts are kept without a VAT split
           if  (!IsUploadableIneInvoice)
              {
               // Runs after every branch, so it overrides the chosen rate, and the excise stays
               // inside the net figures.
               AmountWithoutVATExcise=AmountIncludeVATExcise;
               UnitPriceWithoutVATExcise=UnitPriceIncludeVATExcise;
               VATAmount=Double.valueOf(0);
              }
          }
   }
   }
       return mCalculate;
    }
  // Loads vendor, customer and item VAT settings and picks the VAT type to apply
  private void GetAllVATInfo(OperationTypeEnum OperationType)
  { String SQLCommand;
    // Opens the local database on each call; the query comes from the sql_vattypesallinfo string
    // resource, with the vendor, customer and item ids filled in that order.
    SQLite_Tools _SQLite_Tools = new SQLite_Tools(_Context);
    _SQLite_Tools.open();
    SQLCommand=String.format(_Context.getResources().getString(R.string.sql_vattypesallinfo),ID_VATTypesVendor,ID_VATTypesCustomer,ID_VATTypesItem);
    Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
    if (c != null) {
      // Each row overwrites all nine fields, so the last row wins; with no rows the fields keep
      // their values from the previous load.
      if (c.moveToFirst())
      { do {
        VATVendorCode=dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"VATVendorCode")),"").toString();
        // A null rate becomes 0.
        VATVendorPercent=Double.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"VATVendorPercent")),0).toString());
        // The flag is read as text and parsed with Boolean.valueOf, which yields true only for the
        // text true in any letter case; null becomes false.
        VATVendorExempted=Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"VATVendorExempted")),false).toString());
        VATCustomerCode=dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"VATCustomerCode")),"").toString();
        VATCustomerPercent=Double.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"VATCustomerPercent")),0).toString());
        VATCustomerExempted=Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"VATCustomerExempted")),false).toString());
        VATItemCode=dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"VATItemCode")),"").toString();
        VATItemPercent=Double.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"VATItemPercent")),0).toString());
        VATItemExempted=Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"VATItemExempted")),false).toString());
      }while (c.moveToNext()); } c.close();
    }
      // Twenty-seven mutually exclusive rules follow, one for each mix of three states per party:
      // taxable (not exempt, nonzero rate), exempt (exempt, zero rate) and zero-rated (not exempt,
      // zero rate). A party marked exempt with a nonzero rate matches none, and the previous
      // choice stays. This rule, all three taxable, is one of only two that apply a nonzero rate,
      // the item's.
      if ((!VATVendorExempted)&&(VATVendorPercent!=0)&&
          (!VATCustomerExempted)&&(VATCustomerPercent!=0)&&
          (!VATItemExempted)&&(VATItemPercent!=0))
       {
          ID_VATTypesCalculated=ID_VATTypesItem;
          VATCodeCalculated=VATItemCode; VATExempted=false; VATPercent=VATItemPercent;
       }
      if ((!VATVendorExempted)&&(VATVendorPercent!=0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent!=0)&&
              (VATItemExempted)&&(VATItemPercent==0))
          {
              ID_VATTypesCalculated=ID_VATTypesItem;
              VATCodeCalculated=VATItemCode; VATExempted=true; VATPercent=0.0;
          }
      if ((!VATVendorExempted)&&(VATVendorPercent!=0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent!=0)&&
              (!VATItemExempted)&&(VATItemPercent==0))
          {
              ID_VATTypesCalculated=ID_VATTypesItem;
              VATCodeCalculated=VATItemCode; VATExempted=false; VATPercent=0.0;
          }
      // Vendor and item taxable with an exempt customer: purchases take the customer's exempt
      // type, while sales and returns apply the item's rate, the other nonzero outcome.
      if ((!VATVendorExempted)&&(VATVendorPercent!=0)&&
              (VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent!=0))
      {
        if (OperationType==OperationTypeEnum.FromPurchase)
         {
             ID_VATTypesCalculated=ID_VATTypesCustomer;
             VATCodeCalculated=VATCustomerCode; VATExempted=true; VATPercent=0.0;
         }
        else {ID_VATTypesCalculated=ID_VATTypesItem;
              VATCodeCalculated=VATItemCode; VATExempted=false; VATPercent=VATItemPercent;
        }
      }
      // When both customer and item are exempt, the customer's type is used for every operation.
      if ((!VATVendorExempted)&&(VATVendorPercent!=0)&&
              (VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesCustomer;
          VATCodeCalculated=VATCustomerCode; VATExempted=true; VATPercent=0.0;
      }
      if ((!VATVendorExempted)&&(VATVendorPercent!=0)&&
              (VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent==0))
      {
          if (OperationType==OperationTypeEnum.FromPurchase)
          {
              ID_VATTypesCalculated=ID_VATTypesCustomer;
              VATCodeCalculated=VATCustomerCode; VATExempted=true; VATPercent=0.0;
          }
          else {ID_VATTypesCalculated=ID_VATTypesItem;
              VATCodeCalculated=VATItemCode; VATExempted=false; VATPercent=0.0;
          }
      }
      // Zero-rated customer with taxable vendor and item: the customer's type at 0%. Only this
      // rule sets ExcludeVATfromUnitPrice, which makes Calculate remove the item's rate from
      // UnitPriceBeforeDiscount.
      if ((!VATVendorExempted)&&(VATVendorPercent!=0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent!=0))
      {  ID_VATTypesCalculated=ID_VATTypesCustomer;
              VATCodeCalculated=VATCustomerCode; VATExempted=false; VATPercent=0.0;
      ExcludeVATfromUnitPrice=true;
      }
      if ((!VATVendorExempted)&&(VATVendorPercent!=0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (VATItemExempted)&&(VATItemPercent==0))
      {  ID_VATTypesCalculated=ID_VATTypesItem;
          VATCodeCalculated=VATItemCode; VATExempted=true; VATPercent=0.0;
      }
      // When both customer and item are zero-rated, the customer's type is used, not exempt.
      if ((!VATVendorExempted)&&(VATVendorPercent!=0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent==0))
      {  ID_VATTypesCalculated=ID_VATTypesCustomer;
          VATCodeCalculated=VATCustomerCode; VATExempted=false; VATPercent=0.0;
      }
      // Whenever the vendor is exempt, each of the nine rules from here on picks the vendor's type
      // as exempt at 0%, whatever the customer and item are.
      if ((VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent!=0)&&
              (!VATItemExempted)&&(VATItemPercent!=0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=true; VATPercent=0.0;
      }
      if ((VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent!=0)&&
              (VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=true; VATPercent=0.0;
      }
      if ((VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent!=0)&&
              (!VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=true; VATPercent=0.0;
      }
      if ((VATVendorExempted)&&(VATVendorPercent==0)&&
              (VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent!=0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=true; VATPercent=0.0;
      }
      if ((VATVendorExempted)&&(VATVendorPercent==0)&&
              (VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=true; VATPercent=0.0;
      }
      if ((VATVendorExempted)&&(VATVendorPercent==0)&&
              (VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=true; VATPercent=0.0;
      }
      if ((VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent!=0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=true; VATPercent=0.0;
      }
      if ((VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=true; VATPercent=0.0;
      }
      if ((VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=true; VATPercent=0.0;
      }
      // Zero-rated vendor: every case applies 0%. An exempt item gives the item's exempt type, or
      // the customer's type when the customer is exempt too. An exempt customer gives the
      // customer's exempt type on purchases only. All remaining cases use the vendor's type, not
      // exempt.
      if ((!VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent!=0)&&
              (!VATItemExempted)&&(VATItemPercent!=0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=false; VATPercent=0.0;
      }
      if ((!VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent!=0)&&
              (VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesItem;
          VATCodeCalculated=VATItemCode; VATExempted=true; VATPercent=0.0;
      }
      if ((!VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent!=0)&&
              (!VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=false; VATPercent=0.0;
      }
      if ((!VATVendorExempted)&&(VATVendorPercent==0)&&
              (VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent!=0))
      {
          if (OperationType==OperationTypeEnum.FromPurchase)
          {
              ID_VATTypesCalculated=ID_VATTypesCustomer;
              VATCodeCalculated=VATCustomerCode; VATExempted=true; VATPercent=0.0;
          }
          else {ID_VATTypesCalculated=ID_VATTypesVendor;
              VATCodeCalculated=VATVendorCode; VATExempted=false; VATPercent=0.0;
          }
      }
      if ((!VATVendorExempted)&&(VATVendorPercent==0)&&
              (VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesCustomer;
          VATCodeCalculated=VATCustomerCode; VATExempted=true; VATPercent=0.0;
      }
      if ((!VATVendorExempted)&&(VATVendorPercent==0)&&
              (VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent==0))
      {
          if (OperationType==OperationTypeEnum.FromPurchase)
          {
              ID_VATTypesCalculated=ID_VATTypesCustomer;
              VATCodeCalculated=VATCustomerCode; VATExempted=true; VATPercent=0.0;
          }
          else {ID_VATTypesCalculated=ID_VATTypesVendor;
              VATCodeCalculated=VATVendorCode; VATExempted=false; VATPercent=0.0;
          }
      }
      if ((!VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent!=0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=false; VATPercent=0.0;
      }
      if ((!VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesItem;
          VATCodeCalculated=VATItemCode; VATExempted=true; VATPercent=0.0;
      }
      if ((!VATVendorExempted)&&(VATVendorPercent==0)&&
              (!VATCustomerExempted)&&(VATCustomerPercent==0)&&
              (!VATItemExempted)&&(VATItemPercent==0))
      {
          ID_VATTypesCalculated=ID_VATTypesVendor;
          VATCodeCalculated=VATVendorCode; VATExempted=false; VATPercent=0.0;
      }
    }

  /**
   * Scales ExcisePrice by the factor dx_main_services.UNITS_GetCrossRelationship gives for the
   * item between ID_Units_Excise and Destination_ID_Units, then rounds. It reads only its
   * arguments, and its ExcisePrice parameter hides the field of that name, which stays unchanged.
   */
  public Double GetExcisePrice(Context context,long ID_Items_DX,long Destination_ID_Units,long ID_Units_Excise, double ExcisePrice)
  {

        return dx_tools.getRoundedAmount(dx_main_services.UNITS_GetCrossRelationship(context, ID_Items_DX, ID_Units_Excise,Destination_ID_Units) * ExcisePrice);
  }
}
