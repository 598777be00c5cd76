// Stand-in for SpigotSiteAPI (a sign-in service): a checked failure of the site.
package be.maximvdw.spigotsite.api.user.exceptions;

public class TwoFactorAuthenticationException extends Exception {

    public TwoFactorAuthenticationException(String message) {
        super(message);
    }
}
