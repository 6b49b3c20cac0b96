/*
 * Runnable demonstration against a GreenMail server. It sends one stationery-wrapped message with
 * an attachment to two addresses, lists each part of ann's copy, deletes it, then reopens the
 * mailbox to print how many remain. The server is stopped whatever happens.
 */
package co.elvarex.email;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Sends one mail in the stationery with an attachment to two recipients, then reads one inbox
 * back over POP3. GreenMail stands in for the mail server on loopback.
 */
public class Example
{

    public static void main(String[] args) throws Exception
    {
        // SMTP_POP3 starts SMTP and POP3 on GreenMail's test ports.
        GreenMail server = new GreenMail(ServerSetupTest.SMTP_POP3);
        server.start();
        server.setUser("bob@example.com", "bob", "secret");
        // ann gets a login so her inbox can be read over POP3; tom's mailbox is created on
        // delivery.
        server.setUser("ann@example.com", "ann", "secret");
        try {
            ConfigEmailer emailer = new ConfigEmailer("127.0.0.1", ServerSetupTest.SMTP.getPort(), false, false);
            emailer.sendEmail("bob", new EmailStationary(), "secret", "ann@example.com;tom@example.com", "", "", "Quarterly report", "<p>Please find the report attached.</p>", "", new String[] {"README.md"}, "Example Ltd", "", "/logo.png", "example.com", "", "", "", "Bob", "Bob Smith", "Accountant", "555 0100", "", "", "bob@example.com", null, "", "", "");

            Message[] messages = emailer.receiveMailPOP3("127.0.0.1", ServerSetupTest.POP3.getPort(), "ann", "secret", false);
            for (Message message : messages) {
                System.out.println("Subject: " + message.getSubject() + ", from: " + message.getFrom()[0]);
                // The attachment makes the content multipart, so it can be walked part by part.
                Multipart parts = (Multipart) message.getContent();
                for (int i = 0; i < parts.getCount(); i++) {
                    BodyPart part = parts.getBodyPart(i);
                    System.out.println("  part " + i + ": " + part.getContentType() + (part.getFileName() == null ? "" : ", file " + part.getFileName()) + ", " + part.getSize() + " bytes");
                }
            }
            // The deletion is applied by closePOP3, so the second read opens a fresh connection;
            // ann received only this one message, so the count printed should be zero.
            emailer.removeMessage(messages[0]);
            emailer.closePOP3();
            System.out.println("Messages left for ann: " + emailer.receiveMailPOP3("127.0.0.1", ServerSetupTest.POP3.getPort(), "ann", "secret", false).length);
            emailer.closePOP3();
        } finally {
            // Stopping in finally frees the ports even if sending or reading throws.
            server.stop();
        }
    }
}
