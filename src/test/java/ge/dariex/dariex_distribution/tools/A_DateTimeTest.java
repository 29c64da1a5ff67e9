package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;

@RunWith(RobolectricTestRunner.class)
public class A_DateTimeTest {

	@Rule
	public CompanyService service = new CompanyService();

	@Test
	public void showsTheServersDateAndTimeBesideTheDevicesAndCountsThemOn() throws Exception {
		service.logIn("demo", "demo");
		A_DateTime screen = AdminSupport.start(A_DateTime.class, new Intent());
		TextView server = (TextView) screen.findViewById(R.id.txt_server_datetime);
		AdminSupport.waitFor(() -> server.getText().toString().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));

		Date shown = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(server.getText().toString());
		assertTrue(server.getText().toString(), Math.abs(shown.getTime() - System.currentTimeMillis()) < 60000);
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar_server_datetime).getVisibility());
		String first = server.getText().toString();
		AdminSupport.waitFor(() -> !server.getText().toString().equals(first));
		assertTrue(((TextView) screen.findViewById(R.id.txt_current_datetime)).getText().length() > 0);
	}
}
