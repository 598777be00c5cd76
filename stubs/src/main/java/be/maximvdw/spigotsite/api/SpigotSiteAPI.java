// Stand-in for SpigotSiteAPI (a sign-in service for a plug-in site): the entry to its users and resources.
package be.maximvdw.spigotsite.api;

import be.maximvdw.spigotsite.api.resource.ResourceManager;
import be.maximvdw.spigotsite.api.user.UserManager;

public interface SpigotSiteAPI {

    ResourceManager getResourceManager();

    UserManager getUserManager();
}
