/*
 * Sends HTML email through a JavaMail session and reads a POP3 inbox. The sending path runs from
 * either instance overload, which may format the body with a StationaryInterface, into the static
 * sender. That sender builds the MIME message, attaches files and sends over the session's
 * transport. The receiving path keeps the store and folder in instance fields: receiveMail
 * connects and opens INBOX, getMessages and removeMessage work on that open folder, and closePOP3
 * closes both and clears the fields, so calls must come in that order.
 */
package co.elvarex.email;

import java.io.File;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailHandler
{

    /**
     * Set by receiveMail and cleared by closePOP3, these fields are the state that the receiving
     * methods share.
     */
    private Store store;
    private Folder folder;

    public MailHandler()
    {
    }

    public void sendEmail(Session session, String fromName, String fromEmail, String toEmail, String ccEmail, String bccEmail, String emailSubject, String emailBody) throws Exception
    {
        sendEmail(session, fromName, fromEmail, toEmail, ccEmail, bccEmail, emailSubject, emailBody, "", null);
    }

    public void sendEmail(Session session, StationaryInterface emailStationary, String toEmail, String ccEmail, String bccEmail, String emailSubject, String emailBody, String attachmentPath, String attachments[], String companyTradingName, String companyDivisionPath, String companyLogoFile, String companyWebsite, String companyFacebook, String companyTwitter, String companyEmailLegalText, String fromName, String fromCompleteName, String fromJobTitle, String fromTelephone, String fromMobile, String fromFax, String fromEmail, boolean[] extraSettings, String advertLink, String advertImage, String regionColor) throws Exception
    {
        // With no stationary the body is sent exactly as given and every branding and signature
        // argument is ignored; otherwise the stationary's full HTML replaces the body.
        if (emailStationary == null) {
            sendEmail(session, fromName, fromEmail, toEmail, ccEmail, bccEmail, emailSubject, emailBody, attachmentPath, attachments);
        } else {
            sendEmail(session, fromName, fromEmail, toEmail, ccEmail, bccEmail, emailSubject, emailStationary.getFormattedBody(emailBody, companyTradingName, companyDivisionPath, companyLogoFile, companyWebsite, companyFacebook, companyTwitter, companyEmailLegalText, fromName, fromCompleteName, fromJobTitle, fromTelephone, fromMobile, fromFax, fromEmail, extraSettings, advertLink, advertImage, regionColor), attachmentPath, attachments);
        }
    }

    public static void sendEmail(Session session, String fromName, String fromEmail, String toEmail, String ccEmail, String bccEmail, String emailSubject, String emailBody, String attachmentPath, String attachments[]) throws Exception
    {
        // register the mail content handlers with the default MailCap command map
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        // The entries go into the process-wide default map on every send, so the change reaches
        // all JavaMail use in the JVM, not only this message.
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);

        MimeMessage message = new MimeMessage(session);

        try {
            // The name is quoted where it needs it, so "Smith, Bob" stays one display name.
            message.setFrom(new InternetAddress(MimeUtility.quote(fromName, HeaderTokenizer.RFC822) + "<" + fromEmail + ">"));
        } catch (Exception ex) {
            // Only the Empty address parse failure is reworded to name the sender, and any other
            // failure passes through unchanged.
            if (ex.getMessage().equals("Empty address")) {
                throw new Exception("No email address supplied for '" + fromName + "'");
            } else {
                throw ex;
            }
        }
        String recipients[] = toEmail.split(";");
        for (String recipient : recipients) {
            message.addRecipients(MimeMessage.RecipientType.TO, recipient);
        }
        recipients = ccEmail.split(";");
        for (String recipient : recipients) {
            message.addRecipients(MimeMessage.RecipientType.CC, recipient);
        }
        recipients = bccEmail.split(";");
        for (String recipient : recipients) {
            message.addRecipients(MimeMessage.RecipientType.BCC, recipient);
        }

        message.setSubject(emailSubject);

        // With at least one attachment the message becomes a multipart whose first part is the
        // HTML body. With a null or empty array the body alone is the content, and attachmentPath
        // is never read.
        if (attachments != null && attachments.length != 0) {
            Multipart multipart = new MimeMultipart();
            MimeBodyPart messagePart;
            // first part  (the html)
            messagePart = new MimeBodyPart();
            messagePart.setContent(emailBody, "text/html");
            multipart.addBodyPart(messagePart);

            // A separator is appended when missing, so /tmp and a.pdf give /tmp/a.pdf. An empty
            // path leaves names relative to the working directory, and names that resolve to a
            // directory are skipped.
            if (!attachmentPath.equals("")) {
                if (!attachmentPath.endsWith(System.getProperty("file.separator"))) {
                    attachmentPath += System.getProperty("file.separator");
                }
            }
            for (String attachment : attachments) {
                File attachmentFile = new File(attachmentPath + attachment);
                if (!attachmentFile.isDirectory()) {
                    messagePart = new MimeBodyPart();
                    DataSource fds = new FileDataSource(attachmentPath + attachment);
                    messagePart.setDataHandler(new DataHandler(fds));
                    // Only the text after the last separator names the attachment, so docs/a.pdf
                    // becomes a.pdf. With no separator, lastIndexOf gives -1 and the whole name is
                    // kept.
                    messagePart.setFileName(attachment.substring(attachment.lastIndexOf(System.getProperty("file.separator")) + 1));
                    multipart.addBodyPart(messagePart);
                }
            }// Put parts in message
            message.setContent(multipart);
        } else {
            message.setContent(emailBody, "text/html");
        }
        // The transport type comes from the session's mail.transport.protocol, and connect with no
        // arguments relies on the session's properties and authenticator.
        Transport transport = session.getTransport();
        transport.connect();
        // When no To address was added, the transport is opened and closed without sending, even
        // if Cc or Bcc addresses exist; otherwise every To, Cc and Bcc address gets the message.
        if (message.getRecipients(Message.RecipientType.TO) != null) {
            try {
                transport.sendMessage(message, message.getAllRecipients());
            } catch (Exception ex) {
                // A failed send still closes the transport before the failure is passed on.
                transport.close();
                // A send-as permission refusal gets the sender address appended and keeps the
                // original exception as its cause.
                if (ex.getMessage().contains("Client does not have permissions to send as this sender")) {
                    throw new Exception(ex.getMessage() + ": " + fromEmail, ex);
                } else {
                    throw ex;
                }
            }
        }
        transport.close();
    }

    public Message[] receiveMail(Session session, String popServer, int popPort, String username, String password) throws Exception
    {
        setStore(session.getStore());
        try {
            getStore().connect(username, password);
        } catch (Exception ex) {
            // Failures with these messages are rethrown with host, port and username added; a null
            // message falls through to the original exception.
            if (ex.getMessage() != null && (ex.getMessage().equals("Connect failed") || ex.getMessage().startsWith("Logon failure: unknown user name or bad password"))) {
                throw new Exception("Could not connect to POP host: " + popServer + " on port: " + popPort + " with username: " + username + " error message was: " + ex.getMessage());
            } else {
                throw ex;
            }
        }
        Folder defaultFolder = getStore().getDefaultFolder();
        if (defaultFolder == null) {
            throw new Exception("No default folder");
        }
        // READ_WRITE is needed so DELETED flags set by removeMessage survive until closePOP3
        // closes the folder with expunge.
        setFolder(defaultFolder.getFolder("INBOX"));
        if (getFolder() == null) {
            throw new Exception("No POP3 INBOX");
        }
        getFolder().open(Folder.READ_WRITE);
        return getMessages();
    }

    public Message[] getMessages() throws Exception
    {
        // Works only after receiveMail has set and opened the folder, since the field is null
        // before that.
        return getFolder().getMessages();
    }

    public void removeMessage(Message message) throws Exception
    {
        // Only marks the message; it is removed when closePOP3 closes the folder with expunge set
        // to true.
        message.setFlag(Flags.Flag.DELETED, true);
    }

    public void closePOP3() throws Exception
    {
        if (getFolder() != null) {
            // A folder that receiveMail could not open is only cleared, so the store still closes.
            if (getFolder().isOpen()) {
                getFolder().close(true);
            }
            setFolder(null);
        }
        if (getStore() != null) {
            getStore().close();
            setStore(null);
        }
    }

    public Store getStore()
    {
        return store;
    }

    public void setStore(Store store)
    {
        this.store = store;
    }

    public Folder getFolder()
    {
        return folder;
    }

    public void setFolder(Folder folder)
    {
        this.folder = folder;
    }
}
