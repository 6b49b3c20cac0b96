/*
 * Drives ConfigEmailer and MailHandler against GreenMail's in-memory servers, checking delivery,
 * attachments, stationery wrapping, POP3 reading and deleting, error cases and both secure
 * protocols. Each test gets fresh servers from the rule. Most tests build their emailer through
 * emailer(), which also registers the sending account.
 */
package co.elvarex.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Sends and reads through GreenMail's SMTP (3025), SMTPS (3465), POP3 (3110) and POP3S (3995)
 * servers on loopback.
 */
public class ConfigEmailerTest
{

    static {
        // receiveMailPOP3 builds its own properties, so POP3S trusts GreenMail's certificate
        // through the JVM's default SSL socket factory.
        Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
    }

    /**
     * The rule starts all four servers before each test and stops them afterwards, so no mail
     * carries over between tests.
     */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup[] {ServerSetupTest.SMTP, ServerSetupTest.SMTPS, ServerSetupTest.POP3, ServerSetupTest.POP3S});

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The emailer uses plain SMTP with both flags false and points at GreenMail's SMTP port.
     */
    private ConfigEmailer emailer()
    {
        greenMail.setUser("bob@example.com", "bob", "secret");
        return new ConfigEmailer("127.0.0.1", ServerSetupTest.SMTP.getPort(), false, false);
    }

    @Test
    public void sendReachesToCcAndBccWithTheSenderInFrom() throws Exception
    {
        // The To field is semicolon-separated, and the display name contains a comma that must
        // survive as one personal name.
        emailer().sendEmail("bob", "secret", "Smith, Bob", "bob@example.com", "ann@one.test;tom@two.test", "cc@three.test", "bcc@four.test", "Hello", "<p>Hi</p>");

        for (String address : new String[] {"ann@one.test", "tom@two.test", "cc@three.test", "bcc@four.test"}) {
            GreenMailUser user = greenMail.getUserManager().getUserByEmail(address);
            // GreenMail creates a mailbox for each unknown recipient on delivery, so each of the
            // four addresses, including the Bcc, must hold exactly one message.
            assertEquals(address, 1, greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount());
        }
        InternetAddress from = (InternetAddress) greenMail.getReceivedMessages()[0].getFrom()[0];
        assertEquals("Smith, Bob", from.getPersonal());
        assertEquals("bob@example.com", from.getAddress());
    }

    @Test
    public void sendWithAttachmentsSkipsDirectories() throws Exception
    {
        File files = folder.newFolder("files");
        Files.writeString(new File(files, "report.txt").toPath(), "report");
        new File(files, "sub").mkdir();

        // This overload takes a directory and file names; sub is a directory, so only report.txt
        // is attached.
        emailer().sendEmail("bob", "secret", "Bob", "bob@example.com", "ann@one.test", "", "", "Files", "<p>See</p>", files.getPath(), new String[] {"report.txt", "sub"});

        MimeMultipart parts = (MimeMultipart) greenMail.getReceivedMessages()[0].getContent();
        // Two parts: the HTML body plus one attachment, proving the directory was skipped.
        assertEquals(2, parts.getCount());
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertEquals("report.txt", parts.getBodyPart(1).getFileName());
    }

    @Test
    public void sendWrapsTheBodyInTheStationeryOrSendsItUnchanged() throws Exception
    {
        EmailStationary stationary = new EmailStationary();
        // The stationery overload takes the company and sender fields positionally; extraSettings
        // is null.
        emailer().sendEmail("bob", stationary, "secret", "ann@one.test", "", "", "Styled", "<p>Body</p>", "", null, "Acme", "", "/logo.png", "acme.test", "", "", "", "Bob", "Bob Smith", "Manager", "555 0100", "", "", "bob@acme.test", null, "", "", "");

        String footer = stationary.getFooter("Acme", "", "/logo.png", "acme.test", "", "", "", "Bob Smith", "Manager", "555 0100", "", "", "bob@acme.test", null, "", "", "");
        assertTrue(footer.contains("555 0100") && footer.contains("mailto:bob@acme.test"));
        // The delivered body is exactly header, then the original body, then footer, with nothing
        // added between them.
        assertEquals(stationary.getHeader("Acme", "/logo.png", "acme.test") + "<p>Body</p>" + footer, greenMail.getReceivedMessagesForDomain("one.test")[0].getContent());

        Properties config = new Properties();
        config.put("mail.smtp.host", "127.0.0.1");
        config.put("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        // MailHandler takes a ready Session; a null stationery must leave the body unwrapped.
        new MailHandler().sendEmail(Session.getInstance(config), null, "tom@two.test", "", "", "Plain", "<p>Raw</p>", "", null, "Acme", "", "/logo.png", "acme.test", "", "", "", "Bob", "Bob Smith", "", "", "", "", "bob@acme.test", null, "", "", "");

        assertEquals("<p>Raw</p>", greenMail.getReceivedMessagesForDomain("two.test")[0].getContent());
    }

    @Test
    public void receiveMailPOP3ReadsRemovesAndCloses() throws Exception
    {
        greenMail.setUser("ann@one.test", "ann", "pw");
        GreenMailUtil.sendTextEmailTest("ann@one.test", "bob@example.com", "First", "1");
        GreenMailUtil.sendTextEmailTest("ann@one.test", "bob@example.com", "Second", "2");
        ConfigEmailer emailer = emailer();

        // The last argument false selects plain POP3 rather than POP3S.
        Message[] messages = emailer.receiveMailPOP3("127.0.0.1", ServerSetupTest.POP3.getPort(), "ann", "pw", false);
        assertEquals(2, messages.length);
        // The subject is read before anything is removed or closed, for comparison with what the
        // server still holds.
        String kept = messages[1].getSubject();
        // The deletion is only marked here; closePOP3 applies it, so the server count drops from
        // two to one.
        emailer.removeMessage(messages[0]);
        emailer.closePOP3();
        // A second close must not throw, and afterwards the store is cleared to null.
        emailer.closePOP3();

        assertNull(emailer.getStore());
        MimeMessage[] left = greenMail.getReceivedMessagesForDomain("one.test");
        assertEquals(1, left.length);
        assertEquals(kept, left[0].getSubject());
    }

    @Test
    public void sendAndReceiveErrors() throws Exception
    {
        ConfigEmailer emailer = emailer();
        // An empty From address fails, with the sender's name quoted in the message.
        Exception noFrom = assertThrows(Exception.class, () -> emailer.sendEmail("bob", "secret", "Bob", "", "ann@one.test", "", "", "S", "b"));
        assertEquals("No email address supplied for 'Bob'", noFrom.getMessage());

        // With no To address, the call returns without error and nothing is delivered, not even to
        // the Cc.
        emailer.sendEmail("bob", "secret", "Bob", "bob@example.com", "", "cc@three.test", "", "Cc only", "b");
        assertEquals(0, greenMail.getReceivedMessages().length);

        greenMail.setUser("ann@one.test", "ann", "pw");
        // A wrong password must surface as an exception rather than an empty result.
        assertThrows(Exception.class, () -> emailer.receiveMailPOP3("127.0.0.1", ServerSetupTest.POP3.getPort(), "ann", "wrong", false));
    }

    @Test
    public void secureSmtpSends() throws Exception
    {
        // Registered directly because this test builds its own emailer instead of calling
        // emailer().
        greenMail.setUser("bob@example.com", "bob", "secret");
        // The first flag is true together with the SMTPS port.
        ConfigEmailer emailer = new ConfigEmailer("127.0.0.1", ServerSetupTest.SMTPS.getPort(), true, false);
        // getSMTPMailConfig returns the properties the send uses, so this trust setting lets the
        // connection accept GreenMail's certificate.
        emailer.getSMTPMailConfig().put("mail.smtps.ssl.trust", "*");

        emailer.sendEmail("bob", "secret", "Bob", "bob@example.com", "dave@five.test", "", "", "Secure", "<p>s</p>");

        assertEquals("Secure", greenMail.getReceivedMessagesForDomain("five.test")[0].getSubject());
    }

    @Test
    public void receiveMailPOP3ReadsOverPop3s() throws Exception
    {
        greenMail.setUser("dave@five.test", "dave", "pw");
        GreenMailUtil.sendTextEmailTest("dave@five.test", "bob@example.com", "Secure", "s");
        ConfigEmailer emailer = emailer();

        // true selects POP3S on GreenMail's secure port.
        Message[] messages = emailer.receiveMailPOP3("127.0.0.1", ServerSetupTest.POP3S.getPort(), "dave", "pw", true);
        assertEquals("Secure", messages[0].getSubject());
        emailer.closePOP3();
    }
}
