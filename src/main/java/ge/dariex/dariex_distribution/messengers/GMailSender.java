/*
 * Acts as its own Authenticator: the Session built in sendMail is given this object and gets the
 * stored user and password from it. The constructor derives mailhost from the user's address, and
 * callers may overwrite mailhost or port before sending.
 */
package ge.dariex.dariex_distribution.messengers;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail from the account over SMTP (STARTTLS when the server offers it), with the file
 * named by attachmentFile attached. mailhost and port default to the account's mail provider
 * ("smtp." and the account's domain, port 587).
 */
public class GMailSender extends javax.mail.Authenticator {

	public String mailhost;
	public String port = "587";
	private final String user;
	private final String password;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
		mailhost = "smtp." + user.substring(user.indexOf('@') + 1);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * The method is synchronized, so one instance sends only one mail at a time.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients, String attachmentFile) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", mailhost);
		props.put("mail.smtp.port", port);
		// With auth set to true, JavaMail asks getPasswordAuthentication for the login.
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");

		MimeMessage message = new MimeMessage(Session.getInstance(props, this));
		// The From address is always the account, and sender is used only as the display name.
		message.setFrom(new InternetAddress(user, sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);

		Multipart content = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		content.addBodyPart(text);
		// With a null attachmentFile the mail carries only the text part.
		if (attachmentFile != null) {
			MimeBodyPart file = new MimeBodyPart();
			file.attachFile(attachmentFile);
			content.addBodyPart(file);
		}
		message.setContent(content);
		Transport.send(message);
	}
}
