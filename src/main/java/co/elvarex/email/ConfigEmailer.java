/*
 * Fixes SMTP connection settings once at construction and turns each send call's username and
 * password into an authenticated JavaMail session, then hands the message to the senders inherited
 * from MailHandler. Every session made by getSession shares the one Properties object, and its
 * transport protocol decides which transport session.getTransport() returns. Receiving is
 * separate: receiveMailPOP3 builds fresh POP3 properties on each call and passes the credentials
 * straight to the store connect. After that, callers use getMessages, removeMessage and closePOP3
 * on the same instance.
 */
package co.elvarex.email;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * This class can send emails
 * 
 */

public class ConfigEmailer extends MailHandler
{

    /**
     * Built once by the constructor and never replaced, so every session from this instance uses
     * the same host, port and security settings.
     */
    private final Properties smtpMailConfig;

    public static void main(String[] args)
    {

    }

    /**
     * The key prefix follows the protocol: smtpSecure true writes mail.smtps.* keys with protocol
     * smtps, and false writes mail.smtp.* keys with protocol smtp, so JavaMail reads the keys that
     * match the protocol it selects. Authentication is on in both branches, and STARTTLS is added
     * only when smtpStartTLS is true.
     */
    public ConfigEmailer(String smtpHost, int smtpPort, boolean smtpSecure, boolean smtpStartTLS)
    {

        Properties newMailConfig = new Properties();
        if (smtpSecure) {

            newMailConfig.put("mail.transport.protocol", "smtps");
            newMailConfig.put("mail.smtps.host", smtpHost);
            newMailConfig.put("mail.smtps.port", smtpPort);
            newMailConfig.put("mail.smtps.auth", "true");
            if (smtpStartTLS) {
                newMailConfig.put("mail.smtps.starttls.enable", "true");
            }
        } else {

            newMailConfig.put("mail.transport.protocol", "smtp");
            newMailConfig.put("mail.smtp.host", smtpHost);
            newMailConfig.put("mail.smtp.port", smtpPort);
            newMailConfig.put("mail.smtp.auth", "true");
            if (smtpStartTLS) {
                newMailConfig.put("mail.smtp.starttls.enable", "true");
            }
        }
        this.smtpMailConfig = newMailConfig;
    }

    public void sendEmail(String username, String password, String fromName, String fromEmail, String toEmail, String ccEmail, String bccEmail, String emailSubject, String emailBody) throws Exception
    {
        // An empty attachment path and a null attachment array make the inherited sender set the
        // body as the whole text/html content.
        sendEmail(username, password, fromName, fromEmail, toEmail, ccEmail, bccEmail, emailSubject, emailBody, "", null);
    }

    public void sendEmail(String username, StationaryInterface emailStationary, String password, String toEmail, String ccEmail, String bccEmail, String emailSubject, String emailBody, String attachmentPath, String attachments[], String companyTradingName, String companyDivisionPath, String companyLogoFile, String companyWebsite, String companyFacebook, String companyTwitter, String companyEmailLegalText, String fromName, String fromCompleteName, String fromJobTitle, String fromTelephoneNumber, String fromMobileNumber, String fromFaxNumber, String fromEmailAddress, boolean extraSettings[], String advertLink, String advertImage, String regionColor) throws Exception
    {

        // In the inherited overload only fromEmailAddress becomes the sender address, and a
        // non-null stationary wraps emailBody in its header and footer before sending.
        sendEmail(getSession(username, password), emailStationary, toEmail, ccEmail, bccEmail, emailSubject, emailBody, attachmentPath, attachments, companyTradingName, companyDivisionPath, companyLogoFile, companyWebsite, companyFacebook, companyTwitter, companyEmailLegalText, fromName, fromCompleteName, fromJobTitle, fromTelephoneNumber, fromMobileNumber, fromFaxNumber, fromEmailAddress, extraSettings, advertLink, advertImage, regionColor);
    }

    public void sendEmail(String username, String password, String fromName, String fromEmail, String toEmail, String ccEmail, String bccEmail, String emailSubject, String emailBody, String attachmentPath, String attachments[]) throws Exception
    {

        sendEmail(getSession(username, password), fromName, fromEmail, toEmail, ccEmail, bccEmail, emailSubject, emailBody, attachmentPath, attachments);
    }

    protected Session getSession(String username, String password)
    {
        // A new session is built on each call instead of a shared default one, so each call
        // carries its own credentials. The authenticator supplies them when the transport connects
        // without explicit ones.
        return Session.getInstance(getSMTPMailConfig(), new SMTPAuthenticator(username, password));
    }

    public Message[] receiveMailPOP3(String popServer, int popPort, String username, String password, boolean popSecure) throws Exception
    {
        // Store protocol pop3s or pop3 selects the matching mail.pop3s.* or mail.pop3.* keys, and
        // the host goes in the generic mail.host key. The session gets no authenticator because
        // receiveMail passes the username and password to the store connect.
        Properties popMailConfig = new Properties();
        popMailConfig.put("mail.host", popServer);

        if (popSecure) {
            popMailConfig.put("mail.store.protocol", "pop3s");
            popMailConfig.put("mail.pop3s.auth", "true");
            popMailConfig.put("mail.pop3s.port", popPort);
        } else {
            popMailConfig.put("mail.store.protocol", "pop3");
            popMailConfig.put("mail.pop3.auth", "true");
            popMailConfig.put("mail.pop3.port", popPort);
        }
        Session session = Session.getInstance(popMailConfig, null);
        return receiveMail(session, popServer, popPort, username, password);
    }

    /**
     * Hands the same username and password back to JavaMail each time the session asks for
     * credentials during an authenticated connect.
     */
    private class SMTPAuthenticator extends Authenticator
    {

        private final String username;
        private final String password;

        private SMTPAuthenticator(String username, String password)
        {
            this.username = username;
            this.password = password;
        }

        @Override
        public PasswordAuthentication getPasswordAuthentication()
        {
            return new PasswordAuthentication(username, password);
        }
    }

    public Properties getSMTPMailConfig()
    {
        return smtpMailConfig;
    }
}
