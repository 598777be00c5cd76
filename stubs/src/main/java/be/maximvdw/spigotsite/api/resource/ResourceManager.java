// Stand-in for SpigotSiteAPI (a sign-in service): the resources a user has bought.
package be.maximvdw.spigotsite.api.resource;

import java.util.List;

import be.maximvdw.spigotsite.api.exceptions.ConnectionFailedException;
import be.maximvdw.spigotsite.api.user.User;

public interface ResourceManager {

    List<Resource> getPurchasedResources(User user) throws ConnectionFailedException;

    Resource getResourceById(int resourceId, User user) throws ConnectionFailedException;
}
