package ge.dariex.dariex_distribution;

import android.content.Context;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.log_in.A_Log_in;

import ge.dariex.dariex_distribution.settings.s_connection;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import stubs.company.MainService;

/**
 * Test helper: the company web service stand-in (stubs/server/stubs/company) started for each test on a free loopback
 * port, over a fresh copy of its sample data. Use:
 * <pre>
 * &#64;Rule public CompanyService service = new CompanyService();
 * A_Log_in login = service.logIn("demo", "demo"); // trial mode, demo database, app pointed at the service
 * (or, after a log-in of one's own: service.pointAppAt(activity))
 * service.value("SELECT COUNT(*) FROM [Sale]") reads the service's own database; service.stop() takes it away.
 * </pre>
 */
public class CompanyService extends ExternalResource {

	public MainService server;

	@Override
	protected void before() throws Throwable {
		server = new MainService(0);
	}

	@Override
	protected void after() {
		server.stop();
		DemoStart.logOut();
	}

	/** starts the program (log-in screen), logs in as user/password in trial mode, and points the app at the service */
	public A_Log_in logIn(String user, String password) {
		DemoStart.logOut();
		A_Log_in login = Robolectric.buildActivity(A_Log_in.class).setup().get();
		DemoStart.logIn(login, user, password);
		pointAppAt(login);
		return login;
	}

	/** points the app's AppParameters webServiceURL (and its LAN one) at the running service */
	public void pointAppAt(Context context) {
		SQLite_Tools db = new SQLite_Tools(context).open();
		db.db().execSQL("UPDATE [AppParameters] SET [webServiceURL] = ?, [webServiceURL_LAN] = ?", new Object[] { server.url(), server.url() });
		db.close();
		new s_connection(context);
		s_connection.Get();
	}

	/** the first column of the first row of a query on the service's database, as text (null when no row) */
	public String value(String sql) throws Exception {
		try (Statement st = server.db().createStatement()) {
			ResultSet rs = st.executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** runs the main looper until the condition holds (the app's calls run on their own threads), at most 30 s */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
		}
	}

	public void stop() {
		server.stop();
	}
}
