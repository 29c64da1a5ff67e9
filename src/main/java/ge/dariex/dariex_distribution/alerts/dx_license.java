/*
 * Shows this device's installation ID and lets the user request, unregister, validate or activate
 * licenses for it. On creation the license checkboxes are ticked from the currently active
 * licenses, and the organization fields are filled from the shared dx_current values. The request,
 * unregister and validate buttons each send a mail whose body lists the ticked license codes.
 * Building that body also writes the edited organization fields back into dx_current. Activation
 * instead asks a SOAP service to check the license and registers its answer through dx_lm.
 */
package ge.dariex.dariex_distribution.alerts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.dxMailer;
import ge.dariex.dariex_distribution.operations.sync.SoapCaller;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;
import ge.dariex.dariex_distribution.tools.dx_math;

import java.util.ArrayList;

public class dx_license extends Activity {

    EditText txtComment_licence;
    EditText txt_organization_name_licence;
    EditText txt_organization_identification_code_licence;
    CheckBox chk_cr_licence;
    CheckBox chk_inventory_licence;
    ImageButton btnClose;

    TextView dx_about_installation_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dx_license);
        setTitle("");

        dx_about_installation_id = (TextView) findViewById(R.id.guid_licence);
        // The mail body later reads the ID back from this TextView, while activation asks dx_math
        // for it again.
        dx_about_installation_id.setText(dx_math.GetDeviceID(this));

        chk_cr_licence = (CheckBox) findViewById(R.id.chk_cr_licence);
        chk_inventory_licence = (CheckBox) findViewById(R.id.chk_inventory_licence);

        txt_organization_name_licence = (EditText) findViewById(R.id.txt_organization_name_licence);
        txt_organization_identification_code_licence = (EditText) findViewById(R.id.txt_organization_identification_code_licence);

        txtComment_licence = (EditText) findViewById(R.id.txtComment_licence);

        btnClose = (ImageButton) findViewById(R.id.btn_close_licence);

        // Each checkbox is only ever set to checked here, so a license that is not active leaves
        // its box as the layout defines it.
        if(dx_lm.IsLicActive("200"))
            chk_cr_licence.setChecked(true);
        if(dx_lm.IsLicActive("201"))
            chk_inventory_licence.setChecked(true);

        txt_organization_name_licence.setText(dx_current.Organization);
        txt_organization_identification_code_licence.setText(dx_current.OrganizationIdentificationCode);


        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onactivateLicenseClicked(View v) {
        try {
            // The SOAP call runs on the SoapCaller's own thread with the device ID as its
            // InstallationID parameter.
            SoapCaller sc = new SoapCaller() ;
            sc.context = this;
            sc.sp().addEx("InstallationID", dx_math.GetDeviceID(this));
            sc.OPERATION_NAME = "CheckLicense";

            sc.join();

            sc.start();

            // wait until the SOAP call replaces the initial result
            while(sc.Result == "START")
            {
                try
                {
                    Thread.sleep(10);
                }catch (Exception e){}
            }

            // A result is passed to LicenseRegister only when the caller reports no error; on
            // error nothing is registered and nothing is shown.
            if(!sc.isErrorRaised)
                dx_lm.LicenseRegister(this, sc.Result);


        }catch (InterruptedException e)
        {
            // An interruption is handed to the process-wide default handler instead of being
            // handled here.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }

    public void onExitClicked(View v) {
        finish();

    }

    public void onRequestClicked(View v) {
        send(1);

    }

    public void onDeleteClicked(View v) {
        send(2);

    }

    public void onConfirmClicked(View v) {
        send(3);
    }

    /**
     * The id selects the mail subject through getSubject: 1 for the request button, 2 for
     * unregister, 3 for validation.
     */
    private void send(int id_subject)
    {
        dxMailer.send(this, "DX License (Android)", GetBody(id_subject));

    }



    private String GetBody(int id_subject)
    {
        String RequestLicenses = "";

        ArrayList<String> LicencesList = new ArrayList<String>();
        if (chk_cr_licence.isChecked())
            LicencesList.add("200");

        if (chk_inventory_licence.isChecked())
            LicencesList.add("201");

        // Builds a comma-separated list, so with both boxes ticked the result is "200,201", with
        // only the second "201", and with none an empty string.
        for(String l : LicencesList)
        {
            if(RequestLicenses.equals(""))
                RequestLicenses = l;
            else
                RequestLicenses += "," + l;
        }

        // Sending a mail stores the edited organization name and code in dx_current, so later
        // reads of those fields see the values typed here.
        dx_current.Organization = txt_organization_name_licence.getText().toString();
        dx_current.OrganizationIdentificationCode = txt_organization_identification_code_licence.getText().toString();

        return dx_lm.GetBody(getSubject(id_subject), dx_about_installation_id.getText().toString(), RequestLicenses, dx_current.getDeviceInfo(this), "", txtComment_licence.getText().toString());
    }

    private String getSubject(int id_subject) {
        if (id_subject == 1) {
            return "Request License";
        } else if (id_subject == 2) {
            return "Request Unregister";
        } else if (id_subject == 3) {
            return "Request Validation";
        }

        // Any id other than 1, 2 or 3 yields a null subject.
        return null;
    }
}
