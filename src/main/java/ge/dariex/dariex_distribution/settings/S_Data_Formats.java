/*
 * Loads the current rounding grades from dx_current into two boxes. Save checks that both are
 * filled, writes each one through save over a single open connection, and copies the parsed
 * numbers back into dx_current before the screen closes.
 */
package ge.dariex.dariex_distribution.settings;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

/**
 * Data formats: the decimal places amounts and prices are rounded to. Save keeps them in the
 * TL.Core section of [Settings], which log-in reads, and applies them at once.
 */
public class S_Data_Formats extends Activity {

	EditText txtAmountRoundGrade, txtPriceRoundGrade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_data_formats);

		txtAmountRoundGrade = (EditText) findViewById(R.id.txtAmountRoundGrade_sDataFormats);
		txtPriceRoundGrade = (EditText) findViewById(R.id.txtPriceRoundGrade_sDataFormats);
		// String.valueOf shows the values held in memory, so the boxes open with whatever log-in
		// or an earlier save left in dx_current.
		txtAmountRoundGrade.setText(String.valueOf(dx_current.Amount_round_grade));
		txtPriceRoundGrade.setText(String.valueOf(dx_current.Price_round_grade));

		findViewById(R.id.btnSave_sDataFormats).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; when both boxes are empty the error goes on the
				// amount box, because it is tested first.
				if (txtAmountRoundGrade.getText().length() == 0 || txtPriceRoundGrade.getText().length() == 0) {
					dx_tools.setError(txtAmountRoundGrade.getText().length() == 0 ? txtAmountRoundGrade : txtPriceRoundGrade, getString(R.string.required));
					return;
				}
				SQLite_Tools db = new SQLite_Tools(S_Data_Formats.this).open();
				// dx_current changes only after that key's row has been written, and the amount is
				// stored before the price.
				dx_current.Amount_round_grade = save(db.db(), "AmountRoundGrade", txtAmountRoundGrade);
				dx_current.Price_round_grade = save(db.db(), "PriceRoundGrade", txtPriceRoundGrade);
				db.close();
				dxToast.show(S_Data_Formats.this, getString(R.string.completed_successfully_EE));
				finish();
			}
		});
	}

	/**
	 * Replaces the key's row in TL.Core: the DELETE keeps one row per key, even when no row
	 * existed yet, and the INSERT stores the text as typed. The returned int is that same text
	 * parsed, so "2" gives 2.
	 */
	static int save(SQLiteDatabase db, String Key, EditText txtValue) {
		String Value = txtValue.getText().toString();
		db.execSQL("DELETE FROM [Settings] WHERE [Section] = 'TL.Core' AND [Key] = ?", new Object[] { Key });
		db.execSQL("INSERT INTO [Settings] ([Section], [Key], [Value]) VALUES ('TL.Core', ?, ?)", new Object[] { Key, Value });
		return Integer.parseInt(Value);
	}
}
