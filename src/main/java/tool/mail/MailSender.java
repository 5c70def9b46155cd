/*
 * Sends one plain-text message with a fixed subject over SMTP, and reads the session settings and
 * sender address from mail.properties on the classpath on every call.
 */
package tool.mail;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 用SMTP发送邮件，设置见 classpath 根目录下的 mail.properties
 */
public class MailSender {

	public void send(String to, String text) throws IOException, MessagingException {
		Properties props = new Properties();
		// If the file is missing, in is null and load fails with NullPointerException.
		InputStream in = MailSender.class.getResourceAsStream("/mail.properties");
		try {
			props.load(in);
		} finally {
			in.close();
		}
		Session session = Session.getInstance(props);
		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(props.getProperty("mail.from")));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		msg.setSubject("证书确认码", "UTF-8");
		msg.setText(text, "UTF-8");
		// Transport.send connects using the session properties and throws MessagingException on
		// failure.
		Transport.send(msg);
	}
}
