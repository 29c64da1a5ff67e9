package ge.dariex.dariex_distribution.messengers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the mail server account: no mail server can be reached here, so each mail is
 * written as a text file to the folder "outbox" in the temporary directory (the app's cache
 * directory on a device), with its headers, body and the path of its attachment.
 */
public class GMailSender {

	private final String user;

	public GMailSender(String user, String password) {
		this.user = user;
	}

	public synchronized void sendMail(String subject, String body, String sender, String recipients, String attachmentFile) throws IOException {
		File outbox = new File(System.getProperty("java.io.tmpdir"), "outbox");
		outbox.mkdirs();
		Writer w = new FileWriter(new File(outbox, System.currentTimeMillis() + ".eml"));
		try {
			w.write("From: " + sender + " <" + user + ">\nTo: " + recipients + "\nSubject: " + subject + "\n");
			if (attachmentFile != null) {
				w.write("X-Attachment: " + attachmentFile + "\n");
			}
			w.write("\n" + body + "\n");
		} finally {
			w.close();
		}
	}
}
