/*
 * Shows a modal dialog for adding or editing a row of the Organizations table, and deletes
 * organizations. Add or Update sets Action and calls init, which inflates the layout, binds the
 * controls, shows the dialog and then wires its listeners; Update also loads the row into the
 * fields and controls through FillValues. The RS button looks up the name and VAT status for the
 * typed identification code and selects the matching VAT type. OK copies the controls into the
 * public fields, validates them, then inserts or edits the row and fires mListener. Delete removes
 * an organization and its address rows in one transaction.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_Organizations

{
       /**
        * Context used for inflating the layout, building the dialog, reading resources and opening
        * the database.
        */
       public Context _context;
       /**
        * Row id of the organization; Update sets it before init, and an insert overwrites it with
        * the new row id; the duplicate check on OK excludes the row with this id.
        */
       public  long _id;
       public  String GUID;
       public  String Name;
       public  String Short_name;
       public  String Mobile;
       public  String Telephone;
       public  String Email;
       public  String Web_page_address;
       public  String Identification_code;
       /**
        * 0L means no VAT type chosen yet; on OK it is replaced by the id that GetVATTypesID
        * returns for a VAT payer.
        */
       public  long _id_VATTypes = 0L ;
       public  String Comment;
       public  String Actual_Address;
       public  boolean Has_Tax_Invoice;
       public  boolean Foreigner;

       /**
        * Helper that supplies the spinner adapter and maps a VAT type id to a spinner position;
        * init creates it, and setVATType creates it if it is still null.
        */
       dx_AH_VATTypes dx_AH_VATTypes;

	   // Objects for controls of organization_item dialog

	   EditText txtIdentification_code;
	   EditText txtName;
	   TextView lblWarning_OrganizationNotFound;
	   Spinner txtVATTypes;
	   EditText txtMobile ;
	   EditText txtTelephone;
       EditText txtEmail ;
	   EditText txtWeb_page_address;
	   EditText txtShortName;
	   EditText txtComment;
	   EditText txtActualAddress;
	   CheckBox chk_hastaxinvoice;
	   CheckBox chk_Foreigner;
	   // --------------------------
       // 1 means Add
       // 2 means Update
       int Action = 1;
       /**
        * Root view of the inflated dialog layout; every control field below is found inside it.
        */
       View promptsView;

       /**
        * Called only after OK has saved successfully; Cancel and Delete never call it.
        */
       public OnOKClickedEventListener mListener;
       public interface OnOKClickedEventListener {
           public void onEvent();
       }
       public void setOKClieckedEventListener( OnOKClickedEventListener eventListener ) {
           mListener = eventListener;
       }

	   /**
	    * Only stores the context; no view exists until Add or Update calls init, so the control
	    * fields are null before then.
	    */
	   public dx_AH_Organizations(Context c)
	   {
		   this._context =  c;

	   }

	   /**
	    * Builds and shows the dialog, then attaches the handlers; buttons are reachable only after
	    * show, so the listeners come last.
	    */
	   private void init()
	   {
           LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this._context);

           // Getting reference to j_organization_item_dialog.xml
           promptsView = layoutInflaterAndroid.inflate(R.layout.j_organization_item_dialog, null);
           // Getting contents from j_organization_item_dialog
		   lblWarning_OrganizationNotFound = (TextView) promptsView.findViewById(R.id.lblWarning_OrganizationNotFound);
           txtIdentification_code = (EditText) promptsView.findViewById(R.id.txtIdentification_code);
           txtName = (EditText) promptsView.findViewById(R.id.txtName);
           // Kept local because only its own click handler uses it.
           ImageButton btnRS = (ImageButton) promptsView.findViewById(R.id.btnRS);
		   txtShortName = (EditText) promptsView.findViewById(R.id.txtShortName);
		   txtActualAddress = (EditText) promptsView.findViewById(R.id.txtActualAddress);
           txtMobile = (EditText)  promptsView.findViewById(R.id.txtMobile);
           txtTelephone = (EditText) promptsView.findViewById(R.id.txtTelephone);
           txtEmail = (EditText) promptsView.findViewById(R.id.txtEmail);
           txtWeb_page_address = (EditText) promptsView.findViewById(R.id.txtWeb_page_address);
           txtComment = (EditText) promptsView.findViewById(R.id.txtComment_org);
		   chk_hastaxinvoice = (CheckBox) promptsView.findViewById(R.id.chk_hastaxinvoice);
		   chk_Foreigner = (CheckBox) promptsView.findViewById(R.id.chk_Foreigner);
		   txtVATTypes = (Spinner) promptsView.findViewById(R.id.txtVATTypes);

           dx_AH_VATTypes  = new dx_AH_VATTypes(_context);
		   // The adapter comes from the VAT type helper, so spinner positions match the positions
		   // getPosition returns.
		   dx_AH_VATTypes.VATTypes_Apapter VATTypesAdapter = dx_AH_VATTypes.VATTypes_Apapter;
		   txtVATTypes.setAdapter(VATTypesAdapter);
		   txtVATTypes.setPrompt("Select VAT type!");


           AlertDialog.Builder alert = new AlertDialog.Builder(_context);
           // Setting j_organization_item_dialog.xml to our Alert dialog builder
           alert.setView(promptsView);

           // Setting title depends on Adding or Editing
           switch(Action){
               case  1: alert.setTitle(R.string.add); break;
               case  2: lblWarning_OrganizationNotFound.setVisibility(View.GONE);
                   alert.setTitle(R.string.edit); break;
           }

           alert.setCancelable(false);
           // Placeholder handlers only make the buttons appear; the real handlers are attached
           // through getButton after show, so a failed validation can return without closing the
           // dialog.
           alert.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
               }
           });

           alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
               }
           });

		   final AlertDialog dialog = alert.create();
		   // Keeps the soft keyboard hidden when the dialog opens and resizes the window when the
		   // keyboard does appear.
		   dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

           // Must come before getButton, which returns the buttons only once the dialog is shown.
           dialog.show();

           Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
           ok.setCompoundDrawablesWithIntrinsicBounds(this._context.getResources().getDrawable(R.drawable.ic_action_accept_green),null,null,null);
           ok.setTypeface(null, Typeface.BOLD);

           Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
           cancel.setCompoundDrawablesWithIntrinsicBounds(this._context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel),null,null,null);


           // A name lookup that returns "" shows a not-found message; null shows nothing and skips
           // the VAT step; any other value fills txtName. Any exception here is swallowed, so a
           // failed lookup just leaves the form as it is.
           btnRS.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
				   try
				   {
                       dx_rs_services dx_rs_services = new dx_rs_services();
                       // Get Organization Name
						Identification_code =  txtIdentification_code.getText().toString();
                       String OrgName = dx_rs_services.GetOrganizationName(Identification_code, _context);
                       if ("".equals(OrgName)) {
                           // Warning_OrganizationNotFoundOnRS_GE
						   AlertDialogs.MessageAlert(_context, R.string.Warning_OrganizationNotFoundOnRS_GE);
					   }
                       else if (OrgName != null){
						   txtName.setText(OrgName);
					   }

                       if (OrgName != null) {
                           // Definition Value Added Tax (VAT) type by rs.ge
                           String IsVATPayer = dx_rs_services.is_vat_payer_tin(Identification_code, _context);
						   if (IsVATPayer == null )
						   {
							   AlertDialogs.MessageAlert(_context, R.string.Warning_OrganizationVATTypeCouldNotDefinedRS_GE);
                       }
                       else{
                           // Get _id_VATTypes
                           _id_VATTypes = dx_main_services.GetVATTypesID(_context, Boolean.parseBoolean(IsVATPayer));
                           // Selection Value Added Tax (VAT) type
                           int Position = dx_AH_VATTypes.getPosition(_id_VATTypes);
                            // getPosition returns a negative value when the id is not in the
                            // adapter, and the selection is then left unchanged.
                            if ( Position >= 0 ) {
								txtVATTypes.setSelection(Position);
                       }
                   }
				   }
				   }
				   catch (Exception ex)
				   {

				   }

               }
           });


           // Each spinner item view carries its VAT type id as its tag; setSelection calls made by
           // the RS lookup or by setVATType also end here and overwrite _id_VATTypes.
           txtVATTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               @Override
               public void onItemSelected(AdapterView<?> parent, View
                       view, int position, long id) {
				   _id_VATTypes = Long.valueOf(view.getTag().toString());
			   }


               @Override
               public void onNothingSelected(AdapterView<?> arg0) {
               }
           });

           // Closes the dialog without saving; the fields may still hold values that a previous OK
           // attempt copied in.
           cancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   dialog.dismiss();
               }
           });

           // Copies every control into the public fields first, so that even a failed validation
           // leaves the fields updated.
           ok.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {


                   Name = txtName.getText().toString();
                   Short_name = txtShortName.getText().toString();
                   Mobile = txtMobile.getText().toString();
                   Telephone = txtTelephone.getText().toString();
                   Email = txtEmail.getText().toString();
                   Web_page_address = txtWeb_page_address.getText().toString();
                   Comment = txtComment.getText().toString() ;
				   Actual_Address = txtActualAddress.getText().toString();
				   Has_Tax_Invoice = chk_hastaxinvoice.isChecked();
				   Foreigner = chk_Foreigner.isChecked();
				   Identification_code = txtIdentification_code.getText().toString();

				   // Identification Code of Organization   |---------------------
				   // can\'t be empty                       |Required Field
				   // --------------------------------------|---------------------
				   if (Identification_code.trim().equals("")) {
					   dx_tools.setError(txtIdentification_code, _context.getResources().getString(R.string.required));
					   return;
				   }
                   // --------------------------------------------------------------------------------------

                   // Name of Organization    |---------------------
                   // can\'t be empty         |Required Field
                   // ------------------------|---------------------
				   if (Name.trim().equals("")) {
					   dx_tools.setError(txtName, _context.getResources().getString(R.string.required));
                       return;
                   }
                   // --------------------------------------------------------------------------------------

                   // Checked by Identification code  in database if organization early exist
				   String existed_org_id = (String) dx_tools.getValue(_context,"Organizations","_id",
                           String.format(" [_id] != '%1$s' AND [Identification code] = '%2$s' ",_id,Identification_code.replace("'", "''")),String.class);
                   if (existed_org_id != null )
                   {
                       dx_tools.setError(txtIdentification_code, _context.getResources().getString(R.string.organization_with_the_same_identification_code_already_exists));
                       return;
                   }

                   // --------------------------------------------------------------------------------------

				   SQLite_Tools db = new SQLite_Tools(_context);
				   db.open();

                   // An edited row keeps the GUID loaded by FillValues; only a missing or empty
                   // GUID gets a new one.
                   GUID = ( GUID != null && !GUID.equals("") ) ? GUID : dx_math.GetGUID();
                   if (_id_VATTypes == 0L )
                   {

                       _id_VATTypes = dx_main_services.GetVATTypesID(_context,Boolean.parseBoolean("true"));
                   }

                   // Column and value pairs with bracketed column names; every value is passed as
                   // text, the flags as "true" or "false". NEEDS_SYNC is "true" only for an edit.
                   String[][] _Entries = {
                           {"[GUID]", GUID},
                           {"[Name]", Name },
                           {"[Short name]", Short_name },
					            {"[Identification code]", Identification_code},
                           {"[_id_VATTypes]", String.valueOf( _id_VATTypes ) },
                           {"[Mobile]", Mobile }, {"[Telephone]", Telephone },
                           {"[Email]", Email }, {"[Web page address]", Web_page_address },
                           {"[Comment]", Comment },
                           {"[Actual Address]",Actual_Address},
                           {"[Has Tax Invoice]",String.valueOf( Has_Tax_Invoice )},
                           {"[Foreigner]",String.valueOf( Foreigner )},
                           {"[Active]", "true" },
                           {"[IsCustomer]", "true" },
                           {"[NEEDS_SYNC]", (Action == 2 ? "true" : "false") }
                   };

                   // Insert stores the new row id in _id, so the listener can read it through the
                   // public field.
                   if (Action == 1 )
                   {
                       _id = db.insertEntry("[Organizations]", _Entries);
                   }
                   if (Action == 2 )
                   {
                       db.editEntryByID("[Organizations]", _id , _Entries);
                   }
                   // The database is opened after validation passes, so the early returns above
                   // never leave a connection open.
                   db.close();
                   dialog.dismiss();

                   if (mListener != null) {
                       mListener.onEvent();
                   }

               }
           });
       }

	   /**
	    * Action and _id are set before init because init reads Action; FillValues follows init
	    * because it writes into the controls init creates. It returns false whatever happens.
	    */
	   public boolean Update(long ID)
	   {
		   Action = 2;
		   _id = ID;
		   this.init();
		   this.FillValues();
		   return false;
	   }

       private void FillValues()
       {
           SQLite_Tools db = new SQLite_Tools(_context);
           db.open();
           // The id is inserted as a number without quotes.
           String SQLCommand = String.format("SELECT * FROM [Organizations] WHERE _id = %1$s ",String.valueOf(_id));
           Cursor c = db.db().rawQuery(SQLCommand,null);
           if (c != null )
           {
               if  (c.moveToFirst())
               {
                   // If more than one row matches, the last one wins; if none match, the fields
                   // keep their earlier values and still get pushed into the controls.
                   do {

                       // IsNull supplies the second argument in place of a null column value, so
                       // missing text becomes "".
                       GUID = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"GUID")),"").toString();
                       Name = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")),"").toString();
                       Short_name = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Short name")),"").toString();
                       Mobile = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Mobile")),"").toString();
                       Telephone = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Telephone")),"").toString();
                       Email = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Email")),"").toString();
                       Web_page_address = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,  "Web page address")),"").toString();
                       Identification_code = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Identification code")),"").toString();
                       // getLong returns a primitive, so a NULL column reads as 0 and becomes the
                       // "no VAT type" value 0L.
                       _id_VATTypes = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_VATTypes")),Integer.valueOf(0)).toString());
                       Comment = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Comment")),"").toString();
                       Actual_Address =  dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Actual Address")),"").toString();
                       // Stored text is parsed with Boolean.valueOf, so only "true" (ignoring
                       // case) gives true; NULL falls back to false.
                       Has_Tax_Invoice = Boolean.valueOf( dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Has Tax Invoice")),Boolean.valueOf(false)).toString() );
                       Foreigner = Boolean.valueOf( dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Foreigner")),Boolean.valueOf(false)).toString() );

                   } while (c.moveToNext());
               }
               c.close();
           }
           db.close();

           txtName.setText( Name );
           txtShortName.setText( Short_name );
           txtMobile.setText( Mobile );
           txtTelephone.setText( Telephone );
           txtEmail.setText( Email );
           txtWeb_page_address.setText( Web_page_address );
           txtComment.setText(Comment);
           txtActualAddress.setText(Actual_Address);
           chk_hastaxinvoice.setChecked(Has_Tax_Invoice);
           chk_Foreigner.setChecked(Foreigner);
           txtIdentification_code.setText(Identification_code);

           // Called after the text fields are set, because selecting a position fires the spinner
           // listener, which rewrites _id_VATTypes from the item tag.
           this.setVATType();

       }

       /**
        * Public, but txtVATTypes exists only after init, so calling it before Add or Update
        * throws.
        */
       public void setVATType()
       {
           if ( dx_AH_VATTypes == null )
           {
               dx_AH_VATTypes = new dx_AH_VATTypes(_context);
           }
           // An id not in the adapter gives a negative position and the selection is left
           // unchanged.
           int Position = dx_AH_VATTypes.getPosition((Long)dx_tools.IsNull(_id_VATTypes, 0));
           if ( Position >= 0 )
           {
               txtVATTypes.setSelection(Position);
           }

       }
	   /**
	    * identificationCode must not be null; an empty code hides the not-found warning, and a
	    * non-empty one leaves it visible and prefills the field.
	    */
	   public void Add(String identificationCode)
	   {
		   Action = 1;
		   this.init();
		   if (identificationCode.equals(""))
		   {
			   lblWarning_OrganizationNotFound.setVisibility(View.GONE);
		   }
		   // Sets sender organization identification code
		   txtIdentification_code.setText(identificationCode);
	   }
       /**
        * Both DELETEs run in one transaction; if either throws, setTransactionSuccessful is never
        * reached and endTransaction rolls both back. Returns true only after both ran, and
        * mListener is not called.
        */
       public boolean Delete( long ID ) {
           boolean result = false;
           SQLite_Tools db = null;
           try {

               db = new SQLite_Tools(this._context);
               db.open();
               db.db().beginTransaction();

               String SQLCommand = String.format("DELETE FROM [Organizations] WHERE [_id] = %1$s", ID);
               db.db().execSQL(SQLCommand);

               SQLCommand = String.format("DELETE FROM [Organization addresses] WHERE [ID-ANDROID:Organizations] = %1$s", ID);
               db.db().execSQL(SQLCommand);

               db.db().setTransactionSuccessful();
               result = true;

           } catch (Exception ex) {
               // Hands the exception to the thread's default handler instead of rethrowing it,
               // then reports false.
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
               result = false;
           } finally {
               if (db != null) {
                   db.db().endTransaction();
                   db.close();
                   db = null;
               }
           }

           return result;
       }
   }
