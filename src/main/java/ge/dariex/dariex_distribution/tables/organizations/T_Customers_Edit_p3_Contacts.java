package ge.dariex.dariex_distribution.tables.organizations;

import android.support.v4.app.Fragment;

/**
 * Page of T_Customers_Edit_Pager_Adapter for a customer's contacts.
 * No screen hosts the pager (customers are edited in dx_AH_Organizations' dialog), so the page holds nothing.
 */
public class T_Customers_Edit_p3_Contacts extends Fragment {
}
