// Stand-in for SpigotSiteAPI (a sign-in service): a resource of the site.
package be.maximvdw.spigotsite.api.resource;

import java.io.File;

import be.maximvdw.spigotsite.api.exceptions.ConnectionFailedException;
import be.maximvdw.spigotsite.api.user.User;

public interface Resource {

    String getResourceName();

    int getResourceId();

    void downloadResource(User user, File output) throws ConnectionFailedException;
}
