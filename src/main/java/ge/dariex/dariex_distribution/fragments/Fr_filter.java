/*
 * Date-range and status filter bar. Two text boxes hold the from and to date-times, each with a
 * picker button; a spinner picks a status; a popup menu fills both boxes with preset ranges such
 * as the current or last week. Whenever a value changes (spinner selection, picker result, menu
 * choice, or a box losing focus), fillPublicVars turns the box texts into DateFrom and DateTo, and
 * then the refresh listener is told, so the host can read Status, DateFrom and DateTo and reload.
 * fc_Listener is called at the start of onCreateView, so it only fires if it was set before then.
 */
package ge.dariex.dariex_distribution.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_datetime_picker;
import ge.dariex.dariex_distribution.tools.dx_tools;

/**
 * A simple {@link Fragment} subclass.
 */
public class Fr_filter
        extends Fragment
        implements View.OnClickListener {


    ImageButton btn_DatePicker_from, btn_DatePicker_to, btn_additional_menu;
    /**
     * Each picker is bound to one text box and writes its result into that box.
     */
    dx_datetime_picker DatePicker_from, DatePicker_to;
    Spinner sp;
    /**
     * Built on the first press of the menu button and reused on later presses.
     */
    IconizedMenu _popup;
    public EditText txt_DateTime_from, txt_DateTime_to;
    /**
     * Spinner position, an index into the filter_menuModes array; it changes only when a spinner
     * item is selected.
     */
    public int Status;
    /**
     * SQL-formatted strings from dx_tools; they keep their earlier values whenever conversion
     * throws.
     */
    public String DateFrom, DateTo;
    public OnRequestRefreshEventListener mListener;
    public OnFragmentCreatedEventListener fc_Listener;
    /**
     * Wanted spinner visibility; stored even while the spinner has not been found yet.
     */
    boolean syncSpinnerVisible = false;

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public Fr_filter() {
        // Required empty public constructor
    }

    public void setRequestRefreshEventListener(OnRequestRefreshEventListener eventListener) {
        mListener = eventListener;
    }

    public void setFragmentCreatedEventListener(OnFragmentCreatedEventListener eventListener) {
        fc_Listener = eventListener;
    }

    public boolean isSyncSpinnerVisible() {
        return syncSpinnerVisible;
    }

    public void setSyncSpinnerVisible(boolean visible) {
        syncSpinnerVisible = visible;
        // Before onActivityCreated the spinner is null, so only the flag is stored.
        if (sp != null) {
            if (syncSpinnerVisible) {
                sp.setVisibility(View.VISIBLE);
            } else {
                sp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects a View visibility constant such as View.GONE; covers both boxes and the three
     * buttons but not the spinner, and needs onActivityCreated to have run, or the null fields
     * throw NullPointerException.
     */
    public void setVisible(int visiblilityMode) {
        btn_DatePicker_from.setVisibility(visiblilityMode);
        btn_DatePicker_to.setVisibility(visiblilityMode);
        btn_additional_menu.setVisibility(visiblilityMode);
        txt_DateTime_from.setVisibility(visiblilityMode);
        txt_DateTime_to.setVisibility(visiblilityMode);
    }

    /**
     * Same set of views as setVisible, with the same need for onActivityCreated to have run first.
     */
    public void setEnabled(boolean enabled) {
        btn_DatePicker_from.setEnabled(enabled);
        btn_DatePicker_to.setEnabled(enabled);
        btn_additional_menu.setEnabled(enabled);
        txt_DateTime_from.setEnabled(enabled);
        txt_DateTime_to.setEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            boolean r = savedInstanceState.getBoolean("OK_Cancel_Response", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Runs before the layout is inflated, so the listener cannot yet reach this fragment's
            // views; a ClassCastException thrown inside it is caught and ignored.
            if (fc_Listener != null) {
                fc_Listener.onEvent();
            }
        } catch (ClassCastException e) {
        }

        return inflater.inflate(R.layout.fr_filter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Found through the activity, so these ids must be unique in the activity's whole view
        // hierarchy.
        sp = (Spinner) getActivity().findViewById(R.id.txt_filter_status);
        btn_DatePicker_from = (ImageButton) getActivity().findViewById(R.id.btnFilter_DatePicker_from);
        btn_DatePicker_to = (ImageButton) getActivity().findViewById(R.id.btnFilter_DatePicker_to);
        btn_additional_menu = (ImageButton) getActivity().findViewById(R.id.btnFilter_additional_menu);

        txt_DateTime_from = (EditText) getActivity().findViewById(R.id.txtfilter_DateTime_from);
        txt_DateTime_to = (EditText) getActivity().findViewById(R.id.txtfilter_DateTime_to);
        // Each time the view is built, both boxes start at the bounds of the current day.
        txt_DateTime_from.setText(dx_current.GetCurrentDateTimeAbsoluteStart());
        txt_DateTime_to.setText(dx_current.GetCurrentDateTimeAbsoluteEnd());

        // Pickers are built again with each new view, so they write into the boxes now shown.
        DatePicker_from = new dx_datetime_picker(txt_DateTime_from, getActivity());
        // Built again with each new view, so the pickers write into the boxes now shown.
        DatePicker_to = new dx_datetime_picker(txt_DateTime_to, getActivity());

        // Entries come from a string array resource; the selected position becomes Status.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.filter_menuModes,
                android.R.layout.simple_spinner_item
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);

        sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // For example, picking the third entry sets Status to 2.
                Status = position;
                // Fields are filled before the listener is told, so the host reads fresh values;
                // every change path below keeps this order.
                fillPublicVars();
                if (mListener != null) {
                    mListener.onEvent();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_DatePicker_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog writes into txt_DateTime_from, and the date-changed listener below
                // then refreshes the fields.
                DatePicker_from.showDialog();
            }
        });
        DatePicker_from.setDateChangedEventListener(new dx_datetime_picker.OnDateChangedEventListener() {
            @Override
            public void onEvent() {
                fillPublicVars();
                if (mListener != null) {
                    mListener.onEvent();
                }
            }
        });
        btn_DatePicker_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker_to.showDialog();
            }
        });
        DatePicker_to.setDateChangedEventListener(new dx_datetime_picker.OnDateChangedEventListener() {
            @Override
            public void onEvent() {
                fillPublicVars();
                if (mListener != null) {
                    mListener.onEvent();
                }
            }
        });

        btn_additional_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View viewx) {
                // Creating the instance of IconizedMenu
                // Making dynamic menu

                if (_popup == null) {
                    _popup = new IconizedMenu(getActivity(), viewx);
                    // Inflating and then clearing leaves only the eleven items added below.
                    _popup.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());

                    _popup.getMenu().clear();
                    _popup.getMenu().add(0, R.id.pm_current_day, 0, getResources().getString(R.string.current_day)).setIcon(getResources().getDrawable(R.drawable.cal_day));
                    _popup.getMenu().add(0, R.id.pm_current_week, 0, getResources().getString(R.string.current_week)).setIcon(getResources().getDrawable(R.drawable.cal_week));
                    _popup.getMenu().add(0, R.id.pm_current_month, 0, getResources().getString(R.string.current_month)).setIcon(getResources().getDrawable(R.drawable.cal_month));
                    _popup.getMenu().add(0, R.id.pm_current_quarter, 0, getResources().getString(R.string.current_quarter)).setIcon(getResources().getDrawable(R.drawable.cal_quarter));
                    _popup.getMenu().add(0, R.id.pm_current_year, 0, getResources().getString(R.string.current_year)).setIcon(getResources().getDrawable(R.drawable.cal_year));
                    // The only item added without an icon.
                    _popup.getMenu().add(0, R.id.pm_today_yesterday, 0, getResources().getString(R.string.today_yesterday));
                    _popup.getMenu().add(0, R.id.pm_last_day, 0, getResources().getString(R.string.last_day)).setIcon(getResources().getDrawable(R.drawable.cal_day));
                    _popup.getMenu().add(0, R.id.pm_last_week, 0, getResources().getString(R.string.last_week)).setIcon(getResources().getDrawable(R.drawable.cal_week));
                    _popup.getMenu().add(0, R.id.pm_last_month, 0, getResources().getString(R.string.last_month)).setIcon(getResources().getDrawable(R.drawable.cal_month));
                    _popup.getMenu().add(0, R.id.pm_last_quarter, 0, getResources().getString(R.string.last_quarter)).setIcon(getResources().getDrawable(R.drawable.cal_quarter));
                    _popup.getMenu().add(0, R.id.pm_last_year, 0, getResources().getString(R.string.last_year)).setIcon(getResources().getDrawable(R.drawable.cal_year));

                }

                // Set again on each press and replaces the previous listener; the menu items
                // themselves stay as first built.
                _popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case writes both boxes and then calls changeDates; for example,
                        // today_yesterday runs from the start of the last day to the end of the
                        // current day.
                        switch (item.getItemId()) {
                            case R.id.pm_current_day:
                                txt_DateTime_from.setText(dx_current.GetCurrentDateTimeAbsoluteStart());
                                txt_DateTime_to.setText(dx_current.GetCurrentDateTimeAbsoluteEnd());
                                changeDates();
                                break;
                            case R.id.pm_current_week:
                                txt_DateTime_from.setText(dx_current.GetCurrentWeekStart());
                                txt_DateTime_to.setText(dx_current.GetCurrentWeekEnd());
                                changeDates();
                                break;
                            case R.id.pm_current_month:
                                txt_DateTime_from.setText(dx_current.GetCurrentMonthStart());
                                txt_DateTime_to.setText(dx_current.GetCurrentMonthEnd());
                                changeDates();
                                break;
                            case R.id.pm_current_quarter:
                                txt_DateTime_from.setText(dx_current.GetCurrentQuarterStart());
                                txt_DateTime_to.setText(dx_current.GetCurrentQuarterEnd());
                                changeDates();
                                break;
                            case R.id.pm_current_year:
                                txt_DateTime_from.setText(dx_current.GetCurrentYearStart());
                                txt_DateTime_to.setText(dx_current.GetCurrentYearEnd());
                                changeDates();
                                break;
                            case R.id.pm_today_yesterday:
                                txt_DateTime_from.setText(dx_current.GetLastDateTimeAbsoluteStart());
                                txt_DateTime_to.setText(dx_current.GetCurrentDateTimeAbsoluteEnd());
                                changeDates();
                                break;
                            case R.id.pm_last_day:
                                txt_DateTime_from.setText(dx_current.GetLastDateTimeAbsoluteStart());
                                txt_DateTime_to.setText(dx_current.GetLastDateTimeAbsoluteEnd());
                                changeDates();
                                break;
                            case R.id.pm_last_week:
                                txt_DateTime_from.setText(dx_current.GetLastWeekStart());
                                txt_DateTime_to.setText(dx_current.GetLastWeekEnd());
                                changeDates();
                                break;
                            case R.id.pm_last_month:
                                txt_DateTime_from.setText(dx_current.GetLastMonthStart());
                                txt_DateTime_to.setText(dx_current.GetLastMonthEnd());
                                changeDates();
                                break;
                            case R.id.pm_last_quarter:
                                txt_DateTime_from.setText(dx_current.GetLastQuarterStart());
                                txt_DateTime_to.setText(dx_current.GetLastQuarterEnd());
                                changeDates();
                                break;
                            case R.id.pm_last_year:
                                txt_DateTime_from.setText(dx_current.GetLastYearStart());
                                txt_DateTime_to.setText(dx_current.GetLastYearEnd());
                                changeDates();
                                break;

                        }
                        return false;
                    }
                });
                _popup.show();
            }
        });

        txt_DateTime_from.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when focus leaves the box, so typing does not trigger a refresh on
                // every key.
                if (!hasFocus) {
                    fillPublicVars();
                    if (mListener != null) {
                        mListener.onEvent();
                    }
                }
            }
        });
        txt_DateTime_to.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    fillPublicVars();
                    if (mListener != null) {
                        mListener.onEvent();
                    }
                }
            }
        });

    }


    /**
     * Same refresh step as the spinner, picker and focus paths, shared by the menu cases.
     */
    private void changeDates() {
        fillPublicVars();
        if (mListener != null) {
            mListener.onEvent();
        }
    }

    /**
     * Public, so a host can also call it directly. If it runs before onActivityCreated, the null
     * boxes throw inside the try and both fields stay unchanged. If only the to-box fails to
     * convert, DateFrom is updated while DateTo keeps its old value.
     */
    public void fillPublicVars() {

        try {
            DateFrom = dx_tools.getFormatedDateToSQL(txt_DateTime_from.getText().toString());
            DateTo = dx_tools.getFormatedDateToSQL(txt_DateTime_to.getText().toString());
        } catch (Exception e) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * Fired after Status, DateFrom and DateTo have been refreshed by a change in the filter.
     */
    public interface OnRequestRefreshEventListener {
        void onEvent();
    }

    /**
     * Fired at the start of onCreateView, before this fragment's layout exists.
     */
    public interface OnFragmentCreatedEventListener {
        void onEvent();
    }
}
