/*
 * A tap on Execute builds a fresh SynchronizationHelper with the typed text. When that task
 * reports completion, its answer is shown by opening AnyTableViewer.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;

/**
 * Admin tools: runs the command typed in on the server (SynchronizationHelper's EXECUTESQLPLAIN)
 * and shows its answer.
 */
public class A_admin_tools extends Activity {

	EditText txtSQLCommand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_admin_tools);

		txtSQLCommand = (EditText) findViewById(R.id.txtSQLCommand_aAdminTools);
		findViewById(R.id.btnExecute_aAdminTools).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SynchronizationHelper task = new SynchronizationHelper(A_admin_tools.this, "EXECUTESQLPLAIN", "0");
				// The command is read at the moment of the tap, so each run sends what is in the
				// box then.
				task.SQLCommand = txtSQLCommand.getText().toString();
				task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
					@Override
					public void onEvent() {
						// The viewer opens only on completion and gets only a title in this
						// intent, so it must take the answer from elsewhere.
						Intent i = new Intent(A_admin_tools.this, AnyTableViewer.class);
						i.putExtra("Table", (CharSequence) getString(R.string.ExecuteStatement));
						startActivity(i);
					}
				});
				task.execute();
			}
		});
	}
}
