/*
 * Checks two sync parsers on their own. Running the users XML parser twice on the same data must
 * update the row whose _id_DX matches and insert each other row exactly once. The upload answer
 * parser must pick out ID and ID-Payments when they are present, and leave them null when they are
 * absent or the answer is a bare "1".
 */
package ge.dariex.dariex_distribution.operations.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

	@Rule
	public CompanyService service = new CompanyService();

	private String users(A_Log_in login) {
		SQLite_Tools db = new SQLite_Tools(login).open();
		// group_concat over rows sorted by _id_DX gives a single string, so one comparison checks
		// order, content and duplicates together.
		Cursor c = db.db().rawQuery("SELECT group_concat([_id_DX] || ':' || [Name], ',') FROM (SELECT * FROM [Users] ORDER BY [_id_DX])", null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		db.close();
		return s;
	}

	@Test
	public void parsersUpdateTheRowWithTheSameIdDxAndInsertTheOthers() throws Exception {
		A_Log_in login = service.logIn("demo", "demo");
		String xml = "<NewDataSet><Table><ID>2</ID><Name>kasa</Name><Password>k</Password></Table>"
				+ "<Table><ID>7</ID><Name>new</Name><Password>n</Password></Table></NewDataSet>";

		// The second identical read is what tests for duplicates. User 2 is overwritten, user 7
		// must appear once, and user 1 from the log-in stays.
		new xmlParser_USERS().Read(xml, login);
		new xmlParser_USERS().Read(xml, login);

		assertEquals("1:demo,2:kasa,7:new", users(login));
	}

	@Test
	public void uploadAnswersGiveTheServerIdsAndAnAnswerWithoutThemGivesNone() {
		ParseResult_SALE sale = new ParseResult_SALE();
		sale.parseData("<xml><ID>12</ID><ID-Payments>7</ID-Payments></xml>");
		assertEquals("12", sale.ID);
		assertEquals("7", sale.ID_Payments);

		ParseResult_SALE noPayment = new ParseResult_SALE();
		noPayment.parseData("<xml><ID>13</ID></xml>");
		assertEquals("13", noPayment.ID);
		assertNull(noPayment.ID_Payments);

		ParseResult_SALE deleted = new ParseResult_SALE();
		// A bare "1" has no ID element, so ID stays null.
		deleted.parseData("1");
		assertNull(deleted.ID);
	}
}
