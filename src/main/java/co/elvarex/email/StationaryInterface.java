/*
 * Declares what a stationery must provide: a method that formats a whole message, plus builders
 * for its HTML header, its footer and the default legal wording. The footer takes the sender's
 * contact details, social links, an advert and a region colour, as well as the company details.
 */
package co.elvarex.email;

/**
 * A stationery wraps a message body in HTML. MailHandler calls getFormattedBody before sending.
 */
public interface StationaryInterface
{

    /**
     * Takes the header's company fields, the footer's fields and fromName, then returns the HTML
     * that is actually sent; extraSettings may be null, as callers in the tests pass.
     */
    public String getFormattedBody(String emailBody, String companyTradingName, String companyDivisionPath, String companyLogoFile, String companyWebsite, String companyFacebook, String companyTwitter, String companyEmailLegalText, String fromName, String fromCompleteName, String fromJobTitle, String fromTelephone, String fromMobile, String fromFax, String fromEmail, boolean[] extraSettings, String advertLink, String advertImage, String regionColor) throws Exception;

    public String getHeader(String companyTradingName, String companyLogoFile, String companyWebsite);

    /**
     * The legal text passed here may be empty; implementations can then fall back to
     * getDefaultCompanyLegalText.
     */
    public String getFooter(String companyTradingName, String companyDivisionPath, String companyLogoFile, String companyWebsite, String companyFacebook, String companyTwitter, String companyEmailLegalText, String fromCompleteName, String fromJobTitle, String fromTelephone, String fromMobile, String fromFax, String fromEmail, boolean[] extraSettings, String advertLink, String advertImage, String regionColor) throws Exception;

    public String getDefaultCompanyLegalText(String companyTradingName);
}
