// Stand-in for SpigotSiteAPI (a sign-in service): signing a user in.
package be.maximvdw.spigotsite.api.user;

import be.maximvdw.spigotsite.api.exceptions.ConnectionFailedException;
import be.maximvdw.spigotsite.api.user.exceptions.InvalidCredentialsException;
import be.maximvdw.spigotsite.api.user.exceptions.TwoFactorAuthenticationException;

public interface UserManager {

    User authenticate(String username, String password, String totpSecret) throws InvalidCredentialsException, TwoFactorAuthenticationException, ConnectionFailedException;
}
