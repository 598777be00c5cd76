// Stand-in for SpigotSiteAPI (a sign-in service): a user of the site.
package be.maximvdw.spigotsite.api.user;

import java.util.Map;

public interface User {

    int getUserId();

    String getUsername();

    Map<String, String> getCookies();
}
