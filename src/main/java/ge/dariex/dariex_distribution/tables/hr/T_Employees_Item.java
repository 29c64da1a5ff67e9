/*
 * A fragment that inflates the t_employees_item layout and, once its host activity exists, finds
 * five text views for an employee, a code, a PIN, a user and a position. The lookups go through
 * the activity rather than the fragment's own view. They therefore need the inflated layout to
 * already be attached to the activity's window, which is true by the time onActivityCreated runs.
 */
package ge.dariex.dariex_distribution.tables.hr;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;

public class T_Employees_Item extends Fragment {

    //==============================================================================================
    //  Controls
    //==============================================================================================

    private TextView tvEmployee;
    /**
     * Each of these references stays null until onActivityCreated has run, so code that reads them
     * before then would get null.
     */
    private TextView tvCode;
    private TextView tvPIN;
    private TextView tvUser;
    private TextView tvPosition;

    //==============================================================================================






    //==============================================================================================
//
//                                      ON   CREATE
//
    //==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    } // onCreate


    //==============================================================================================
//
//                                      ON   CREATE VIEW
//
//==============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.t_employees_item, container, false);
    }



    //==============================================================================================
//
//                                     ON   ACTIVITY CREATION
//
//==============================================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // getActivity().findViewById searches the whole activity window, not just this fragment's
        // layout. If another view in the activity used the same id, the first match found would be
        // returned. The ids here all end in _tEmployeesItem.
        tvEmployee = (TextView) getActivity().findViewById(R.id.tvEmployee_tEmployeesItem);
        tvCode = (TextView) getActivity().findViewById(R.id.tvCode_tEmployeesItem);
        tvPIN = (TextView) getActivity().findViewById(R.id.tvPIN_tEmployeesItem);
        tvUser = (TextView) getActivity().findViewById(R.id.tvUser_tEmployeesItem);
        tvPosition = (TextView) getActivity().findViewById(R.id.tvPosition_tEmployeesItem);

    } // onActivityCreated




} // T_Employees_Item
