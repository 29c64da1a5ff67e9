/*
 * Builds the header page of an inventory document, with spinners for price type and location, a
 * date field, a comment field, and buttons for picking a date and syncing item balances. All
 * document data is read and written through the hosting O_Inventory activity's bo_Inventory
 * object, reached via Parent(), so the page only works inside that activity. A new document
 * (id_Inventory 0) gets the local date, which GetDate may later replace with a server date fetched
 * in the background. Its callbacks touch views through setText and setVisibility, which post to
 * the UI thread. Spinner selection writes id_Locations, and setLocation pushes id_Locations back
 * into the spinner.
 */
package ge.dariex.dariex_distribution.operations.inventory;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.bo.DateTimeHelper;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemPrices;
import ge.dariex.dariex_distribution.tools.dx_AH_Locations;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_datetime_picker;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.text.ParseException;

public class O_Inventory_p1_Main extends Fragment {
    public Spinner txtPriceType;
    public Spinner txtLocation;
    public TextView txtDate;
    public TextView txtComment;
    ImageButton btnDatePicker;
    ImageButton btn_syncItemBalance;
    dx_datetime_picker DatePicker;
    String PrevCode = null;
    public Activity mActivity;
    public dx_AH_ItemPrices AH_ItemPrices;
    public dx_AH_Locations AH_Locations;
    ProgressBar pb_date;
    public DateTimeHelper DTHelper;
    View rootView;


    public O_Inventory_p1_Main() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored first because the helpers and picker created below all take this activity.
        mActivity = getActivity();

        View rootView = inflater.inflate(R.layout.o_inventory_p1_main, container, false);
        txtPriceType = (Spinner) rootView.findViewById(R.id.txtPriceType_inventory);
        txtLocation = (Spinner) rootView.findViewById(R.id.txtLocation_inventory);
        txtDate = (TextView) rootView.findViewById(R.id.txtDateTime_inventory);
        txtComment = (TextView) rootView.findViewById(R.id.txtComment_inventory);
        btnDatePicker = (ImageButton) rootView.findViewById(R.id.btnDatePicker_inventory);
        btn_syncItemBalance = (ImageButton) rootView.findViewById(R.id.btn_syncItemBalance);

        AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
        txtPriceType.setAdapter(AH_ItemPrices.PriceTypes_Apapter);
        // The price type can only be changed when the current permissions allow discounts.
        if (dx_current.permissions.AllowDiscount) {
            txtPriceType.setEnabled(true);
        } else {
            txtPriceType.setEnabled(false);
        }
        AH_Locations = new dx_AH_Locations(mActivity);
        txtLocation.setAdapter(AH_Locations.Locations_Apapter);

        pb_date = (ProgressBar) rootView.findViewById(R.id.progressBar_date_inventory);
        // Starts the optional server date request; the local date set just below stays visible
        // until a server result replaces it.
        GetDate();

        // Only a document whose id is 0 gets a default date; an existing document keeps its own
        // Date.
        if (Parent().bo_Inventory.id_Inventory == 0) {
            Parent().bo_Inventory.Date = dx_current.DateTimeSQL();
            txtDate.setText(dx_current.DateTime());
        }

        // Created here so the date-changed listener below can be attached; registering it on a
        // null picker would throw.
        DatePicker = new dx_datetime_picker(txtDate, mActivity);


        // When Action is 0, the parent's default location is stored and then selected in the
        // spinner.
        if (Parent().bo_Inventory.Action == 0) {
            Parent().bo_Inventory.id_Locations = Parent().default_id_locations();
            setLocation();
        }

        // A failed cast is ignored, so the fragment is simply not registered with the host.
        try {
            ((O_Inventory) getActivity()).onFragmentCreated(this);
        } catch (ClassCastException e) {
        
        }

        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (DatePicker == null) {
                    DatePicker = new dx_datetime_picker(txtDate, mActivity);
                }

                DatePicker.showDialog();
            }
        });
        DatePicker.setDateChangedEventListener(new dx_datetime_picker.OnDateChangedEventListener() {
            public void onEvent() {
                try {
                    // Converts the displayed text back to SQL format on every change; if parsing
                    // fails, the previous Date is kept.
                    Parent().bo_Inventory.Date = dx_tools.getFormatedDateToSQL(txtDate.getText().toString());
                } catch (ParseException e) {
                
                }
            }
        });
        btn_syncItemBalance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Requests item balances for the current location id, sent as a string; both
                // listeners are attached after execute and do nothing.
                SynchronizationHelper t = new SynchronizationHelper(getActivity(), "GETITEMBALANCES", String.valueOf(Parent().bo_Inventory.id_Locations));
                t.execute();
                t.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                    public void onEvent() {
                    
                    }
                });
                t.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
                    public void onEvent() {
                    
                    }
                });
            }
        });
        txtLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                  public void onItemSelected(AdapterView<?> parent,
                                                                             View view, int position, long id) {
                                                      // The row view can be null; then the stored location
                                                      // is left unchanged.
                                                      if (view != null) {
                                                          View Text1 = ((View) view).findViewById(R.id.act_text1);
                                                          // The location id is kept as the tag of the row's
                                                          // act_text1 view and parsed as a Long; it is written
                                                          // only when it differs from the stored id.
                                                          if (Parent().bo_Inventory.id_Locations != Long.valueOf(Text1.getTag().toString())) {
                                                              Parent().bo_Inventory.id_Locations = Long.valueOf(Text1.getTag().toString());
                                                          }
                                                      }
                                                  }

                                                  public void onNothingSelected(AdapterView<?> parent) {

                                                  }
                                              }

        );
        return rootView;
    }

    /**
     * Fetches the items page at index 1 from the parent's pager adapter, recalculates its items,
     * redraws the list and then confirms with a toast; it requires that page to exist.
     */
    public void recalcPrices() {
        ((O_Inventory_p2_Items) Parent().mTabsPagerAdapter.getFragment(1)).RecalculateItems();
        ((O_Inventory_p2_Items) Parent().mTabsPagerAdapter.getFragment(1)).itemsListView.invalidateViews();
        dxToast.show(mActivity, mActivity.getResources().getString(R.string.Warning_item_prices_recalculation_completed));
    }

    /**
     * Returns null when the fragment is detached, and callers dereference the result without
     * checking.
     */
    private O_Inventory Parent() {
        FragmentActivity Parent = getActivity();
        return (O_Inventory) Parent;
    }


    /**
     * Runs only for a new document and only when the Operations/DateFromServer setting parses as
     * true; the default "false" skips the request. On success or failure the progress bar is
     * hidden and DTHelper is cleared so a later call can start fresh.
     */
    public void GetDate() {
        if (Parent().bo_Inventory.id_Inventory == 0 && Boolean.valueOf(dx_tools.GetSettings(mActivity, "Operations", "DateFromServer", "false"))) {
            pb_date.setVisibility(View.VISIBLE);
            DTHelper = new DateTimeHelper(mActivity);

            DTHelper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                public void onEvent() {
                    // Any failure converting or applying the server date is swallowed, leaving the
                    // locally set date in place.
                    if (DTHelper != null && txtDate != null) {
                        try {
                            String InventoryDate = dx_tools.getFormatedDateFromSQL(DTHelper.Date);
                            setText(txtDate, InventoryDate);
                            Parent().bo_Inventory.Date = dx_tools.getFormatedDateToSQL(InventoryDate);
                        } catch (Exception e1) {
                        
                        }
                    }

                    try {
                        setVisibility(pb_date, View.GONE);
                    } catch (Exception e) {
                    
                    }
                    DTHelper = null;
                }
            });

            DTHelper.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
                public void onEvent() {
                    try {

                        setVisibility(pb_date, View.GONE);
                    } catch (Exception e1) {
                    
                    }
                    DTHelper = null;
                }
            });
            // Uses the thread pool so the request is not queued behind other AsyncTasks on the
            // default serial executor.
            DTHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Posts to the UI thread because helper callbacks may arrive off it; nothing happens if the
     * fragment has no activity.
     */
    private void setText(final TextView text, final String value) {
        Activity a = getActivity();
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        text.setText(value);
                    } catch (Exception e) {
                    
                    }

                }
            });
        }
    }

    /**
     * Same UI-thread posting as setText, applied to visibility; skipped when detached.
     */
    private void setVisibility(final View viewObj, final int value) {
        Activity a = getActivity();
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        viewObj.setVisibility(value);
                    } catch (Exception e) {
                    
                    }
                }
            });
        }
    }

    /**
     * Creates the locations helper if it is missing, then looks up the stored id, with
     * dx_tools.IsNull given 0 as the fallback; a negative position leaves the spinner's selection
     * as it is.
     */
    public void setLocation() {
        if (AH_Locations == null) {
            AH_Locations = new dx_AH_Locations(mActivity);
        }
        int Position = AH_Locations.getPosition((Long) dx_tools.IsNull(Parent().bo_Inventory.id_Locations, 0));
        if (Position >= 0) {
            txtLocation.setSelection(Position);
        }
    }
}
