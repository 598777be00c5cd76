// Stand-in for SpigotSiteAPI (a sign-in service): a user known by name and session cookies.
package be.maximvdw.spigotsite.user;

import java.util.HashMap;
import java.util.Map;

import be.maximvdw.spigotsite.api.user.User;

public class SpigotUser implements User {

    private final String username;
    private Map<String, String> cookies = new HashMap<>();

    public SpigotUser(String username) {
        this.username = username;
    }

    /**
     * The site's id of the user; 0, as the stand-in signs nobody in.
     */
    @Override
    public int getUserId() {
        return 0;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public Map<String, String> getCookies() {
        return cookies;
    }

    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }
}
