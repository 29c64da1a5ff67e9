/*
 * Builds localized error messages for an operation that refers to an organization, or to an
 * organization address, by id, and raises each message as a dxException. Both methods throw on
 * every call, so their boolean result is never returned. Callers use them only to report a failed
 * lookup.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.dxException;

public class dx_AH_Organization_helper {
    public static boolean CheckExistance(String OperationName, long OperationID, String OrganizationName,
                    long ID_Organization, Context _context)
            throws dxException {
        // The resource format string receives, in this order: operation name, operation id,
        // organization name, organization id.
        String Result = String.format(_context.getResources().getString(R.string.error_wrong_organization_id),
                OperationName, OperationID, OrganizationName, ID_Organization);
        throw new dxException(Result, "");
    }

    public static boolean CheckAddressExistance(String OperationName, long OperationID,
                    String OrganizationName, long ID_Organization,
                    String OrganizationAddressName, long ID_OrganizationAddress,
                    Context _context)
            throws dxException {
        // Same as the organization message, with the address name and address id appended as the
        // fifth and sixth arguments.
        String Result = String.format(_context.getResources().getString(R.string.error_wrong_organization_address_id),
                OperationName, OperationID, OrganizationName, ID_Organization, OrganizationAddressName, ID_OrganizationAddress);
        throw new dxException(Result, "");
    }
}
