// Stand-in for SpigotSiteAPI (a sign-in service): a checked failure of the site.
package be.maximvdw.spigotsite.api.exceptions;

public class ConnectionFailedException extends Exception {

    public ConnectionFailedException(String message) {
        super(message);
    }
}
