// Stand-in for SpigotSiteAPI (a sign-in service): a checked failure of the site.
package be.maximvdw.spigotsite.api.user.exceptions;

public class InvalidCredentialsException extends Exception {

    public InvalidCredentialsException(String message) {
        super(message);
    }
}
