/*
 * Holds six text strings: title, subtitle, button, privacy, protocol and slogan. Each has a getter
 * and a setter. Nothing here sets defaults or checks values, so a text that was never set reads
 * back as null, and callers must handle that before showing it.
 */
package app.entity;

public class LoginTexts {
    private String titleText;
    private String subtitleText;
    private String buttonText;
    private String privacyText;
    private String protocolText;
    private String sloganText;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getPrivacyText() {
        return privacyText;
    }

    public void setPrivacyText(String privacyText) {
        this.privacyText = privacyText;
    }

    public String getProtocolText() {
        return protocolText;
    }

    public void setProtocolText(String protocolText) {
        this.protocolText = protocolText;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getSloganText() {
        return sloganText;
    }

    public void setSloganText(String sloganText) {
        this.sloganText = sloganText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }
}
