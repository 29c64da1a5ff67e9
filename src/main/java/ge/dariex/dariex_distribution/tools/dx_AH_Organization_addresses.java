/*
 * Shows a dialog that collects a name, comment and actual address for an organization, inserts
 * them as a row in [Organization addresses], and then notifies an optional listener.
 * CheckMainAddress separately copies an address into the organization's own [Actual Address]
 * column when that column is still empty. Add returns as soon as the dialog is shown. The OK click
 * handler then fills Name, Comment, Actual_Address and _id, so callers read them in the listener.
 * Register the listener before Add to be notified.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_Organization_addresses {
    /**
     * Set to true only by CheckMainAddress, when it fills an organization's empty address.
     */
    public boolean isMainAddress = false;
    /**
     * Filled from the dialog's text fields only when OK passes validation.
     */
    public String Name, Comment, Actual_Address;
    public long _id;
    public Context _context;
    /**
     * Called after OK has dismissed the dialog; when it is null, no one is notified.
     */
    public OnOKClickedEventListener mListener;

    public void setOKClieckedEventListener(OnOKClickedEventListener eventListener) {
        mListener = eventListener;
    }
    public interface OnOKClickedEventListener {
        void onEvent();
    }

    public dx_AH_Organization_addresses(Context c) {
        _context = c;
    }

    EditText txtName;
    EditText txtActualAddress;
    EditText txtComment;
    long ID_ANDROID_Organizations;
    long ID_Organizations;
    /**
     * Selects the dialog mode. 1 gives the Add title and inserts a row. 2 gives the Edit title,
     * and OK then only dismisses and notifies. Any other value sets no title and inserts nothing.
     */
    int Action = 1;

    /**
     * Reads [Actual Address] from the Organizations row whose _id is _ID_ANDROID_Organizations.
     * Returns true only when that value was null or empty and has now been overwritten with
     * actual_address.
     */
    public boolean CheckMainAddress(String actual_address, long _ID_Organizations, long _ID_ANDROID_Organizations) {
        boolean result = false;

        // Use this address as the main one if the organization has none yet
        String o_actual_address = (String) dx_tools.getValue(_context, "Organizations", "Actual Address",
                String.format("_id = '%1$s'", _ID_ANDROID_Organizations), String.class);
        if (o_actual_address == null || o_actual_address.equals("")) {
            // Doubles single quotes so the address stays inside the SQL string literal, e.g.
            // O'Hara becomes O''Hara.
            String escaped_address = actual_address == null ? null : actual_address.replace("'", "''");
            // The argument order differs from the placement: %1$s takes the local organization id
            // and %2$s takes the escaped address.
            String SQLCommand = String.format("UPDATE [Organizations] SET [Actual Address] = '%2$s' WHERE _id = %1$s",
                    _ID_ANDROID_Organizations, escaped_address);

            dx_tools.ExecuteSQLEx(_context, SQLCommand);

            Actual_Address = actual_address;
            isMainAddress = true;
            result = true;
        }

        return result;
    }

    public boolean Add(String actual_address, final long _ID_Organizations, final long _ID_ANDROID_Organizations) {
        LayoutInflater li = LayoutInflater.from(_context);
        View promptsView = li.inflate(R.layout.j_organization_address_item_dialog, null);

        // Kept in fields because the OK click handler runs after Add has returned and reads these
        // ids then.
        ID_Organizations = _ID_Organizations;
        ID_ANDROID_Organizations = _ID_ANDROID_Organizations;

        txtName = (EditText) promptsView.findViewById(R.id.txtName);
        ImageButton btnRS = (ImageButton) promptsView.findViewById(R.id.btnRS);
        txtActualAddress = (EditText) promptsView.findViewById(R.id.txtActualAddress);
        txtComment = (EditText) promptsView.findViewById(R.id.txtComment_org);
        txtActualAddress.setText(actual_address);

        AlertDialog.Builder alert = new AlertDialog.Builder(_context);

        alert.setView(promptsView);
        switch (Action) {
            case 1:
                alert.setTitle(R.string.add);
                break;
            case 2:
                alert.setTitle(R.string.edit);
                break;
        }

        alert.setCancelable(false);
        // Left empty because a handler given to the builder closes the dialog on any click. The
        // real handler is attached to the button after show, so the dialog can stay open when
        // validation fails.
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing -> see custom below
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        final AlertDialog dialog = alert.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // getButton yields the buttons only once the dialog is shown, so button styling and
        // listeners must follow this call.
        dialog.show();

        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setCompoundDrawablesWithIntrinsicBounds(
                _context.getResources().getDrawable(R.drawable.ic_action_accept_green), null, null, null);
        ok.setTypeface(null, Typeface.BOLD);

        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.setCompoundDrawablesWithIntrinsicBounds(
                _context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Name = txtName.getText().toString();
                Comment = txtComment.getText().toString();
                Actual_Address = txtActualAddress.getText().toString();

                // An address of only whitespace is rejected: the field shows a required error and
                // the dialog stays open.
                if (Actual_Address.trim().equals("")) {
                    dx_tools.setError(txtActualAddress, _context.getResources().getString(R.string.required));
                } else {
                    switch (Action) {
                        case 1: { // new address
                            // When the local organization id is 0, nothing is inserted and _id
                            // keeps its old value, yet the dialog still closes and the listener
                            // still fires.
                            if (ID_ANDROID_Organizations != 0L) {
                                // Insert address into [Organization addresses]
                                SQLite_Tools db = new SQLite_Tools(_context);
                                db.open();

                                // Column and value pairs for the insert. Each row gets a fresh
                                // GUID, and both organization ids are stored as decimal strings.
                                String[][] _Entries = {
                                        {"[GUID]", dx_math.GetGUID()},
                                        {"[Name]", Name},
                                        {"[Comment]", Comment},
                                        {"[Actual Address]", Actual_Address},
                                        {"[ID-Organizations]", String.valueOf(ID_Organizations)},
                                        {"[ID-ANDROID:Organizations]", String.valueOf(ID_ANDROID_Organizations)}
                                };
                                _id = db.insertEntry("[Organization addresses]", _Entries);

                                db.close();
                            }
                            break;
                        }

                    }

                    dialog.dismiss();
                    if (mListener != null) mListener.onEvent();
                }
            }
        });

        // Always returns false, because the dialog's outcome arrives later through the fields and
        // the listener.
        return false;

    }
}
