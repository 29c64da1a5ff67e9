package ge.dariex.dariex_distribution.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_math;

@RunWith(RobolectricTestRunner.class)
public class dx_licenseMailTest {

	GreenMail mailServer;

	@Before
	public void startMailServer() throws Exception {
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		mailServer = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		mailServer.setUser("support@mailer.example", "YOUR_MAIL_PASSWORD");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mail_host", "127.0.0.1").putString("mail_port", String.valueOf(port)).commit();
	}

	@After
	public void stopMailServer() {
		mailServer.stop();
	}

	@Test
	public void theLicenceRequestWithTheInstallationIdReachesTheMailServer() throws Exception {
		AdminSupport.logIn();
		dx_license licence = AdminSupport.start(dx_license.class, new Intent());
		Button request = (Button) AdminSupport.findText(licence.getWindow().getDecorView(), licence.getString(R.string.send));
		request.performClick();

		assertTrue(mailServer.waitForIncomingEmail(10000, 1));
		MimeMessage mail = mailServer.getReceivedMessages()[0];
		assertEquals("DX License (Android)", mail.getSubject());
		assertEquals("support@mailer.example", mail.getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mail);
		assertTrue(body, body.contains(dx_math.GetDeviceID(licence)) && body.contains("Request License"));
	}
}
