/*
 * Checks EmailStationary's footer: an empty legal text falls back to the default wording with the
 * trading name, and empty job title or contact fields drop their rows.
 */
package co.elvarex.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailStationaryTest
{

    private final EmailStationary stationary = new EmailStationary();

    /**
     * Fixes the company, the name and the web fields, varying only the legal text, the job title
     * and the four contact fields.
     */
    private String footer(String legalText, String jobTitle, String telephone, String mobile, String fax, String email) throws Exception
    {
        return stationary.getFooter("Acme", "", "/logo.png", "acme.test", "", "", legalText, "Bob Smith", jobTitle, telephone, mobile, fax, email, null, "", "", "");
    }

    @Test
    public void emptyLegalTextFallsBackToTheDefaultWording() throws Exception
    {
        assertTrue(footer("", "", "", "", "", "").contains(stationary.getDefaultCompanyLegalText("Acme")));
        assertTrue(footer("Our own terms.", "", "", "", "", "").contains("Our own terms."));
        assertTrue(stationary.getDefaultCompanyLegalText("Acme").contains("represent those of Acme."));
        // An empty trading name becomes The Company in the default wording.
        assertTrue(stationary.getDefaultCompanyLegalText("").contains("represent those of The Company."));
    }

    @Test
    public void emptyJobTitleAndContactFieldsDropTheirRows() throws Exception
    {
        String full = footer("", "Manager", "555 0100", "555 0101", "555 0102", "bob@acme.test");
        String bare = footer("", "", "", "", "", "");
        // Every row and its value must appear when filled and vanish when empty.
        for (String row : new String[] {"Manager<br />", "Tel:", "555 0100", "Mobile:", "555 0101", "Fax:", "555 0102", "Email:", "mailto:bob@acme.test"}) {
            assertTrue(row, full.contains(row));
            assertFalse(row, bare.contains(row));
        }
        // The sender's bold name and the Web row stay even when all optional fields are empty.
        assertTrue(bare.contains("<strong>Bob Smith</strong>") && bare.contains("Web:"));
    }
}
