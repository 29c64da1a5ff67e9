/*
 * Covers the backup and restore screen: copying the database into a picked folder, restoring it
 * from that copy, and mailing it to a local GreenMail SMTP server. It also covers the backup file
 * name, the required folder and the remembered folder. Folders are made under external storage
 * before the screen opens, so the picker can list them. The pick helper drives the file picker
 * dialog, and count reads one integer from the local database.
 */
package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.dxMailer;
import ge.dariex.dariex_distribution.menus.M_Administration;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

@RunWith(RobolectricTestRunner.class)
public class A_backupTest {

	@After
	public void logOut() {
		AdminSupport.logOut();
	}

	/** Opens the picker with its button and chooses each name in turn (a folder is opened, a file chosen), then OK. */
	private void pick(A_backup screen, int button, String... names) {
		// The picker is the latest AlertDialog once the main looper idles. A name missing from the
		// list is passed over without a click, and each name clicks only the first row that
		// matches it.
		screen.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) picker.findViewById(R.id.lv_file_select);
		for (String name : names)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
					list.performItemClick(null, i, i);
					break;
				}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private int count(String sql) {
		// Opens its own connection on the AdminSupport context, reads column 0 of the first row,
		// and closes the connection again.
		SQLite_Tools db = new SQLite_Tools(AdminSupport.context()).open();
		android.database.Cursor c = db.db().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void backsUpToAFolderRestoresFromTheFileAndMailsTheDatabase() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "backups");
		folder.mkdirs();
		A_backup screen = AdminSupport.start(A_backup.class, AdminSupport.entry(AdminSupport.admin(), R.string.backup_restore));
		pick(screen, R.id.btn_backup_file_dialog, "backups");
		assertEquals(folder.getAbsolutePath(), ((EditText) screen.findViewById(R.id.txt_backup_file_path)).getText().toString());
		screen.findViewById(R.id.btn_backup).performClick();
		// The copy takes the database's file name DB_NAME and must match the live database byte
		// for byte.
		File backup = new File(folder, dx_current.DB_NAME);
		assertArrayEquals(Files.readAllBytes(screen.getDatabasePath(dx_current.DB_NAME).toPath()), Files.readAllBytes(backup.toPath()));

		int items = count("SELECT COUNT(*) FROM [Items]");
		// All items are deleted locally so the restore has something to bring back; the count
		// after the restore must equal the count taken before the delete.
		new SQLite_Tools(screen).open().db().execSQL("DELETE FROM [Items]");
		screen.findViewById(R.id.chk_restore).performClick();
		// The restore picker first opens the backups folder and then chooses the copy inside it.
		pick(screen, R.id.btn_restore_file_dialog, "backups", dx_current.DB_NAME);
		assertEquals(backup.getAbsolutePath(), ((EditText) screen.findViewById(R.id.txt_restore_file_path)).getText().toString());
		screen.findViewById(R.id.btn_restore).performClick();
		assertEquals(items, count("SELECT COUNT(*) FROM [Items]"));

		// Port 0 asks the system for a free port, which is read and then released for GreenMail to
		// bind.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		GreenMail mailServer = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		mailServer.setUser("support@mailer.example", "YOUR_MAIL_PASSWORD");
		try {
			// The mail host and port preferences point the sender at the local server.
			PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("mail_host", "127.0.0.1").putString("mail_port", String.valueOf(port)).commit();
			screen.findViewById(R.id.chk_backup).performClick();
			// With the backup box ticked, a long click on Backup asks for an address, and OK on
			// that dialog sends the mail.
			screen.findViewById(R.id.btn_backup).performLongClick();
			AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) address.findViewById(R.id.txt_send_email_mail_address)).setText("office@demo.local");
			address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

			// Waits up to 10000 ms for one message to arrive.
			assertTrue(mailServer.waitForIncomingEmail(10000, 1));
			// the send ends on the main thread, which clears its recipients and attachment
			AdminSupport.waitFor(() -> dxMailer.recipients == null && dxMailer.AttachmentFile == null);
			MimeMessage mail = mailServer.getReceivedMessages()[0];
			assertEquals("office@demo.local", mail.getAllRecipients()[0].toString());
			// Body part 1 of the message carries the file name DB_NAME.
			assertEquals(dx_current.DB_NAME, ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
		} finally {
			mailServer.stop();
		}
	}

	@Test
	public void theBackupIsNamedByTheNameFieldAndItsFolderIsRememberedAndRequired() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "named");
		folder.mkdirs();
		M_Administration menu = AdminSupport.admin();
		A_backup screen = AdminSupport.start(A_backup.class, AdminSupport.entry(menu, R.string.backup_restore));
		EditText name = (EditText) screen.findViewById(R.id.txt_backup_file_name);
		assertEquals(dx_current.DB_NAME, name.getText().toString());
		EditText path = (EditText) screen.findViewById(R.id.txt_backup_file_path);
		// With the folder cleared, Backup sets the "required" error on the path field.
		// String.valueOf turns a null error into "null", which fails the check.
		path.setText("");
		screen.findViewById(R.id.btn_backup).performClick();
		assertEquals(screen.getString(R.string.required), String.valueOf(path.getError()));

		pick(screen, R.id.btn_backup_file_dialog, "named");
		name.setText("monday.db");
		screen.findViewById(R.id.btn_backup).performClick();
		// The copy is named by the name field and is the only file in the folder, so no copy under
		// DB_NAME is written beside it.
		assertTrue(new File(folder, "monday.db").isFile());
		assertEquals(1, folder.list().length);

		// A fresh screen shows the last picked folder.
		A_backup again = AdminSupport.start(A_backup.class, AdminSupport.entry(menu, R.string.backup_restore));
		assertEquals(folder.getAbsolutePath(), ((EditText) again.findViewById(R.id.txt_backup_file_path)).getText().toString());
	}
}
