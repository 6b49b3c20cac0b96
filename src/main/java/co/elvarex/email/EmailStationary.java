/*
 * Builds an HTML email body by wrapping the caller's text in a fixed header and a signature
 * footer. getFormattedBody joins getHeader, the unchanged body and getFooter. The header opens a
 * div and font element that only the footer's last tags close, so the two must be used together.
 * The footer falls back to getDefaultCompanyLegalText when no legal text is given, and it adds
 * contact rows only for details that are not empty.
 */
package co.elvarex.email;

public class EmailStationary implements StationaryInterface
{

    @Override
    public String getFormattedBody(String emailBody, String companyTradingName, String companyDivisionPath, String companyLogoFile, String companyWebsite, String companyFacebook, String companyTwitter, String companyEmailLegalText, String fromName, String fromCompleteName, String fromJobTitle, String fromTelephone, String fromMobile, String fromFax, String fromEmail, boolean[] extraSettings, String advertLink, String advertImage, String regionColor) throws Exception
    {
        return getHeader(companyTradingName, companyLogoFile, companyWebsite) + emailBody + getFooter(companyTradingName, companyDivisionPath, companyLogoFile, companyWebsite, companyFacebook, companyTwitter, companyEmailLegalText, fromCompleteName, fromJobTitle, fromTelephone, fromMobile, fromFax, fromEmail, extraSettings, advertLink, advertImage, regionColor);
    }

    @Override
    public String getHeader(String companyTradingName, String companyLogoFile, String companyWebsite)
    {
        // Ignores its arguments and always returns the same opening tags, which the closing font
        // and div at the end of getFooter balance.
        return "<div><font face=\"Arial\" color=\"#000000\" size=\"2\">";
    }

    @Override
    public String getFooter(String companyTradingName, String companyDivisionPath, String companyLogoFile, String companyWebsite, String companyFacebook, String companyTwitter, String companyEmailLegalText, String fromCompleteName, String fromJobTitle, String fromTelephone, String fromMobile, String fromFax, String fromEmail, boolean[] extraSettings, String advertLink, String advertImage, String regionColor) throws Exception
    {
        // Every string compared with equals here must be non-null, because an empty string, not
        // null, is what marks a missing value.
        if (companyEmailLegalText.equals("")) {
            companyEmailLegalText = getDefaultCompanyLegalText(companyTradingName);
        }

        String footer = "";
        footer += "<br /><br />" + "Kind regards" + "<br /><br />";
        // The sign-off and bold full name always appear, and the job title line is added only when
        // it is not empty.
        footer += "<strong>" + fromCompleteName + "</strong>" + "<br />";
        if (!fromJobTitle.equals("")) {
            footer += fromJobTitle + "<br />";
        }
        footer += "<table border=\"0\" cellpadding=\"0\" style=\"border-collapse:collapse; \" >" + "<tr>" + "<td valign=\"top\">" + "<font face=\"Arial\" color=\"#000000\" size=\"4\">" + "<img src=\"http://" + companyWebsite + companyLogoFile + "\" alt=\"" + companyTradingName + "\" width=\"225\" height=\"38\">" + "</font>" + "<br />" + "<table border=\"0\">";
        // The Tel, Mobile, Fax and Email rows each appear only when their value is not empty, and
        // they always keep this order.
        if (!fromTelephone.equals("")) {
            footer += "<tr>" + "<td width=\"55\">" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + "Tel:" + "</font>" + "</td>" + "<td>" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + fromTelephone + "</font>" + "</td>" + "</tr>";
        }
        if (!fromMobile.equals("")) {
            footer += "<tr>" + "<td width=\"55\">" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + "Mobile:" + "</font>" + "</td>" + "<td>" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + fromMobile + "</font>" + "</td>" + "</tr>";
        }
        if (!fromFax.equals("")) {
            footer += "<tr>" + "<td width=\"55\">" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + "Fax:" + "</font>" + "</td>" + "<td>" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + fromFax + "</font>" + "</td>" + "</tr>";
        }

        if (!fromEmail.equals("")) {
            footer += "<tr>" + "<td width=\"55\">" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + "Email:" + "</font>" + "</td>" + "<td>" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + "<a href=\"mailto:" + fromEmail + "\">" + fromEmail + "</a>" + "</font>" + "</td>" + "</tr>";
        }
        // Always ends the contact table with a Web row. Then it adds a second column with the
        // image link under /email_market/, the environment note, the legal text in small red type
        // and the recycle image. Last, it closes the font and div that getHeader opened.
        footer += "<tr>" + "<td width=\"55\">" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + "Web:" + "</font>" + "</td>" + "<td>" + "<font face=\"Arial\" color=\"#000000\" size=\"2\">" + "<a href=\"" + companyWebsite + "\">" + companyWebsite + "</a>" + "</font>" + "</td>" + "</tr>" + "</table>" + "</td>" + "<td width=\"75\">&nbsp;</td>" + "<td valign=\"top\">" + "<a href=\"http://" + companyWebsite + "/email_market/link.php\">" + "<img src=\"http://" + companyWebsite + "/email_market/image.png\" width=\"320\" height=\"124\" />" + "</a>" + "</td>" + "</tr>" + "</table>" + "<br />" + "<div>" + "<font face=\"Arial\" color=\"#559900\" size=\"2\">" + "<img src=\"http://" + companyWebsite + "/images/email-normal/tree.gif\" alt=\"'Image of a Tree'\">&nbsp;Please consider the environment before printing this e-mail. Thank You." + "</font>" + "</div>" + "<br />" + "<div>" + "<font face=\"Arial\" color=\"#AA0000\" size=\"1\">" + companyEmailLegalText + "</font>" + "</div>" + "<br />" + "<img src=\"http://" + companyWebsite + "/images/email-normal/recycle.gif\" alt=\"'Please Recycle'\"><br />" + "<br />" + "</font>" + "</div>";
        return footer;
    }

    @Override
    public String getDefaultCompanyLegalText(String companyTradingName)
    {
        // An empty trading name is replaced by a generic one, so the disclaimer sentence still
        // names someone, and the name appears once in the returned text.
        if (companyTradingName.equals("")) {
            companyTradingName = "The Company";
        }
        return "This message is confidential and intended solely for the use of the individual/s to whom it is addressed. Any views or opinions presented are solely those of the author and do not necessarily represent those of " + companyTradingName + ". If you are not the intended recipient, be advised that you have received this message in error and that any use, dissemination, forwarding, printing, or copying of this message is strictly prohibited. If you have received this message in error please notify us by replying to this email.";
    }
}
