/*
 * Shows one organization's card: its name, identification code, address, phone numbers, sales and
 * cash totals, balance, stored image and a line chart of monthly sales, all read from the local
 * SQLite database. The host A_OrganizationCard supplies the organization id and address id through
 * Parent(), and this fragment writes the name, actual address, latitude and longitude back onto
 * it. onCreateView depends on call order: setChartProperties creates the typeface that
 * setChartData applies, and GetInfo fills _id_DX before getImage uses it. Each loader opens its
 * own database connection and closes it before returning.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.settings.S_Permissions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class  A_OrganizationCard_MAIN extends Fragment {
	
	
	//region private variables
	SQLite_Tools _SQLite_Tools;
	/**
	 * Text views are bound in onCreateView and filled by GetInfo; the totals views must be bound
	 * before GetInfo runs.
	 */
	TextView txtName, txtIndetification_code,txtActual_Address, txtMobile, txtTelephone, txtSale, txtReturnSold, txtSaleQuote, txtCashIn, txtCashOut, txtBalance;
	private TextView View_Sum;
	ImageView _Image, btnMobile_organization_card, btnTelephone_organization_card;
	ActionBar_AddSearch _actionBar;
	/**
	 * Set by GetInfo from the card row and used by getImage as the record ID for the image lookup;
	 * null if the card query returned no row.
	 */
	private String _id_DX;
	Activity mActivity;
	/**
	 * Filled by GetInfo and read by the call listeners only when clicked, so they dial whatever
	 * GetInfo last loaded.
	 */
	String Mobile;
	String Telephone;
	String Email;
	String Web_page_address;
	RelativeLayout rl_image_item;
	private Fr_filter Fr_filter;
	IconizedMenu _popup;
	protected LineChart mChart;
	Typeface mTf;
	//endregion
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.an_organization_card_main, container, false);
		mActivity = getActivity();

		txtName = (TextView)rootView.findViewById(R.id.txtName_organization_card);
		txtIndetification_code =(TextView)rootView.findViewById(R.id.txtIndetification_code_organization_card);
		txtActual_Address =(TextView)rootView.findViewById(R.id.txtActualAddress_code_organization_card);
		txtMobile= (TextView)rootView.findViewById(R.id.txtMobile_organization_card);
		txtTelephone= (TextView)rootView.findViewById(R.id.txtTelephone_organization_card);
		_Image=(ImageView)rootView.findViewById(R.id.Image_image_organization_card);
		rl_image_item=(RelativeLayout)rootView.findViewById(R.id.rl_image_organization_card);
		btnMobile_organization_card= (ImageView) rootView.findViewById(R.id.btnMobile_organization_card);
		btnTelephone_organization_card= (ImageView) rootView.findViewById(R.id.btnTelephone_organization_card);

		mChart = (LineChart)rootView.findViewById(R.id.chart1);
		// Must run before setChartData, because it creates mTf, which setChartData passes to the
		// value labels.
		setChartProperties();

		mChart.animateY(2500);

		setChartData();

        txtSale = (TextView)rootView.findViewById(R.id.txtSale_organization_card);
        txtReturnSold = (TextView)rootView.findViewById(R.id.txtReturnSold_organization_card);
        txtSaleQuote = (TextView)rootView.findViewById(R.id.txtsalequote_organization_card);
        txtCashIn = (TextView)rootView.findViewById(R.id.txtcashin_organization_card);
        txtCashOut = (TextView)rootView.findViewById(R.id.txtcashout_organization_card);
        txtBalance = (TextView)rootView.findViewById(R.id.txtbalance_organization_card);

		// Runs before getImage so that _id_DX is already set for the image query.
		GetInfo();
		getImage();
		getAddress();

		btnMobile_organization_card.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dx_main_services.phoneCall(mActivity,Mobile);
			}
		});
		
		txtMobile.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dx_main_services.phoneCall(mActivity,Mobile);
			}
		});

		btnTelephone_organization_card.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dx_main_services.phoneCall(mActivity,Telephone);
			}
		});

		txtTelephone.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dx_main_services.phoneCall(mActivity, Telephone);
			}
		});


		// Registers this fragment with the host; a ClassCastException here is ignored.
		try{
			((A_OrganizationCard)getActivity()).onFragmentCreated(this);
		}catch (ClassCastException e) { }
		return rootView;
	}

	/**
	 * Unchecked cast of the host activity; every query in this fragment reads its ids through this
	 * and stores shared results on it.
	 */
	private A_OrganizationCard Parent() {
		FragmentActivity Parent;
		Parent = getActivity();
		return (A_OrganizationCard)Parent;
	}

	//region Chart

	private void setChartData(){
		// Builds a single line data set from the grouped monthly sales query, one point per
		// returned row.
		ArrayList<LineDataSet> dataSets = null;
		ArrayList<Entry> yVals1 = null;
		LineDataSet set1 = null;

		int count = 0;

		SQLite_Tools db = new SQLite_Tools(getActivity());

		db.open();
		ArrayList<String> xVals = new ArrayList<String>();

		yVals1 = new ArrayList<Entry>();

		String SQLCommand = getResources().getString(R.string.sql_GetGrouped_sale_by_month);
		// Plain text replacement of the {0} and {1} placeholders with the organization id and
		// address id.
		SQLCommand= SQLCommand.replace("{0}", Parent().id);
		SQLCommand= SQLCommand.replace("{1}", Parent().id_Organization_addresses);

		Cursor c = db.db().rawQuery(SQLCommand, null);
		count = c.getCount();
		if (c.moveToFirst()) {
			do {
				String Year = c.getString(dx_tools.getColumnIndex(c, "Year"));
				String Month = c.getString(dx_tools.getColumnIndex(c, "Month"));

				// The x label is the Year value, a hyphen, then the Month value, exactly as the
				// query returns them.
				xVals.add(Year.concat("-").concat(Month));

				float val = (float) c.getDouble(dx_tools.getColumnIndex(c, "Total_price"));
				// The x index is the cursor position, so each point lines up with the label added
				// in the same pass: the third row gets index 2 and label xVals.get(2).
				yVals1.add(new Entry(val, c.getPosition()));

			} while (c.moveToNext());
		}
		c.close();

		db.close();

		// With zero rows no data is set, and the chart shows only the empty no-data text set in
		// setChartProperties.
		if (count > 0) {
			set1 = new LineDataSet(yVals1, "");
			set1.setColors(ColorTemplate.LIBERTY_COLORS);

			dataSets = new ArrayList<LineDataSet>();

			dataSets.add(set1); // add the datasets

			LineData data = new LineData(xVals, dataSets);
			data.setValueFormatter(new MyValueFormatter());
			data.setDrawValues(true);
			data.setValueTextColor(Color.YELLOW);
			data.setValueTextSize(14f);
			data.setValueTypeface(mTf);

			mChart.setData(data);
			mChart.invalidate();
		}
	}

	private void GetInfo(){

		SQLite_Tools db = new SQLite_Tools(getActivity());

		db.open();

		Resources resources;
		resources = getResources();

		// The balance comes from v_OrganizationsEx, counting the documents up to now, as the customers list does.
		db.db().execSQL("INSERT OR REPLACE INTO tmp_viewParameters ([_id], p1) VALUES (1, ?)", new Object[] { dx_current.DateTimeSQL() });
		// The organization id and address id are passed as format arguments to the resource
		// string, in that order.
		String SQLCommand = String.format(resources.getString(R.string.sql_GetOrganizationCard,  Parent().id , Parent().id_Organization_addresses));
		Cursor c = db.db().rawQuery(SQLCommand, null);

		if (c != null) {
			// Only the first row is read; if there is none, the fields and text views keep their
			// previous values.
			if (c.moveToFirst()) {
				_id_DX = c.getString(dx_tools.getColumnIndex(c, "_id_DX"));
				// Name and actual address are kept on the host activity as well as shown here.
				Parent()._Name = c.getString(dx_tools.getColumnIndex(c, "Name"));
				Parent()._Actual_Address = c.getString(dx_tools.getColumnIndex(c, "Actual Address"));
				txtName.setText(Parent()._Name);
				txtIndetification_code.setText(c.getString(dx_tools.getColumnIndex(c, "Identification code")));
				txtActual_Address.setText(Parent()._Actual_Address);

				Mobile = c.getString(dx_tools.getColumnIndex(c, "Mobile"));
				Telephone = c.getString(dx_tools.getColumnIndex(c, "Telephone"));
				Email = c.getString(dx_tools.getColumnIndex(c, "Email"));
				Web_page_address = c.getString(dx_tools.getColumnIndex(c, "Web page address"));

				txtMobile.setText(Mobile);
                txtTelephone.setText(Telephone);

                Double Sale = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c,"Sale")),0);
                txtSale.setText(dx_tools.getFormatedAmountStr(Sale));

                Double Return_sold = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c,"Return_sold")),0);
                txtReturnSold.setText(dx_tools.getFormatedAmountStr(Return_sold));

                Double Sale_quote = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c,"Sale_quote")),0);
                txtSaleQuote.setText(dx_tools.getFormatedAmountStr(Sale_quote));

                Double Cash_in = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c,"Cash_in")),0);
                txtCashIn.setText(dx_tools.getFormatedAmountStr(Cash_in));

                Double Cash_out = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c,"Cash_out")),0);
                txtCashOut.setText(dx_tools.getFormatedAmountStr(Cash_out));

                Double Balance = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c,"Balance")),0);
                txtBalance.setText(dx_tools.getFormatedAmountStr(Balance));
                // Zero counts as non-negative and shows green; a balance of -0.5 shows red.
                if (Balance >= 0)
                    txtBalance.setTextColor(getResources().getColor(R.color.green_0500));
                else
                    txtBalance.setTextColor(getResources().getColor(R.color.red_0500));
			}

		}
		c.close();
		db.close();
	}

	/**
	 * Sets up fonts, axes and legend once; only the left axis and bottom x axis end up visible.
	 */
	private void setChartProperties(){
		mTf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

		// Empty texts mean a chart with no data draws nothing instead of a message.
		mChart.setNoDataText("");
		mChart.setNoDataTextDescription("");

		mChart.setDescription("\u10d2\u10d0\u10e7\u10d8\u10d3\u10d5\u10d4\u10d1\u10d8");
		mChart.setDescriptionTextSize(12);

		mChart.setDrawGridBackground(false);

		XAxis xAxis = mChart.getXAxis();

		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawLabels(true);
		xAxis.setEnabled(true);
		xAxis.setTypeface(mTf);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setTextColor(Color.GREEN);

		ValueFormatter custom = new MyValueFormatter();

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTypeface(mTf);
		leftAxis.setLabelCount(6);
		leftAxis.setValueFormatter(custom);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceBottom(15f);
		leftAxis.setTextColor(Color.GRAY);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setTypeface(mTf);
		rightAxis.setLabelCount(8);
		rightAxis.setValueFormatter(custom);
		rightAxis.setSpaceTop(15f);
		rightAxis.setTextColor(Color.GRAY);
		// The right axis is configured like the left one but then disabled, so only left labels
		// appear.
		rightAxis.setEnabled(false);

		Legend l = mChart.getLegend();
		l.setEnabled(false);

	}

	/**
	 * Reads map coordinates into the host's latitude and longitude; if no row matches, those
	 * fields keep whatever they held before.
	 */
	private void getAddress(){
		_SQLite_Tools = new SQLite_Tools(getActivity());
		_SQLite_Tools.open();

		String  SQLCommand;

		// An address id of "0" selects the organization's own map record by its id; any other
		// value selects the record of that specific address.
		if (Parent().id_Organization_addresses.equals("0") == true) {
			SQLCommand = String.format("SELECT [latitude], [longitude] FROM [map] WHERE [Table name] = 'Organizations' AND [Record ID]  = %1$s LIMIT 1 ", Parent().id);
		}
		else {
			SQLCommand = String.format("SELECT [latitude], [longitude] FROM [map] WHERE [Table name] = 'Organization addresses' AND [Record ID]  = %1$s LIMIT 1 ", Parent().id_Organization_addresses);
		}

		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

		if (c != null) {
			// LIMIT 1 makes this loop run at most once.
			while (c.moveToNext()) {

				Parent().latitude = c.getString(dx_tools.getColumnIndex(c,"latitude"));
				Parent().longitude = c.getString(dx_tools.getColumnIndex(c,"longitude"));
			}
		}
		c.close();
		_SQLite_Tools.close();
	}

	//endregion

	//region Image

	private void getImage(){
		// Loads the organization's image by _id_DX and shows or hides the image container
		// accordingly.
		_SQLite_Tools = new SQLite_Tools(getActivity());
		_SQLite_Tools.open();

		String SQLCommand = String.format("SELECT [image] FROM [Images] WHERE [Table name] = 'Organizations' AND [Record ID]  = %1$s LIMIT 1 ", _id_DX);
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

		if (c!= null) {
			// No image row hides the container; otherwise the blob is decoded and shown, and
			// BitmapFactory returns null for bytes it cannot decode, which leaves the view empty.
			if (c.getCount() != 0) {
				while (c.moveToNext()) {
					byte[] photo = c.getBlob(0);
					ByteArrayInputStream imageStream = new ByteArrayInputStream(photo);
					Bitmap theImage = BitmapFactory.decodeByteArray(photo, 0, photo.length);
					rl_image_item.setVisibility(View.VISIBLE);
					_Image.setImageBitmap(theImage);
				}
			}
			else {
				rl_image_item.setVisibility(View.GONE);
			}
		}

		c.close();
		_SQLite_Tools.close();
	}

	//endregion

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar helper is created lazily on the first selection and reused afterwards.
		if (_actionBar == null) {
			_actionBar = new ActionBar_AddSearch(item);
		}
		_actionBar.action();

		// ActionBar_Responses._AddSearch holds the result of the action() call just made; the
		// method returns true for every item, so the event is always consumed.
		switch (ActionBar_Responses._AddSearch) {
			case 1:
				if (S_Permissions.Items_AddingAllowed == true) {

				}
			break;
			default:
			break;
		}
		return true;
	}
}
