// Stand-in for SpigotSiteAPI (a sign-in service): a plain stand-in that signs nobody in and lists no purchase, so nothing is ever downloaded.
package be.maximvdw.spigotsite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import be.maximvdw.spigotsite.api.SpigotSiteAPI;
import be.maximvdw.spigotsite.api.exceptions.ConnectionFailedException;
import be.maximvdw.spigotsite.api.resource.Resource;
import be.maximvdw.spigotsite.api.resource.ResourceManager;
import be.maximvdw.spigotsite.api.user.User;
import be.maximvdw.spigotsite.api.user.UserManager;
import be.maximvdw.spigotsite.api.user.exceptions.InvalidCredentialsException;

public class SpigotSiteCore implements SpigotSiteAPI {

    private final ResourceManager resourceManager = new ResourceManager() {
        @Override
        public List<Resource> getPurchasedResources(User user) {
            return new ArrayList<>();
        }

        @Override
        public Resource getResourceById(int resourceId, User user) throws ConnectionFailedException {
            // Fails for every id and user without reaching the site, whereas the real library
            // looks the resource up there.
            throw new ConnectionFailedException("The site cannot be reached");
        }
    };

    private final UserManager userManager = (username, password, totpSecret) -> {
        throw new InvalidCredentialsException("The site signs nobody in");
    };

    public SpigotSiteCore() {
    }

    /**
     * Stored session cookies give no session here either.
     */
    public SpigotSiteCore(Map<String, String> cookies) {
    }

    @Override
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    @Override
    public UserManager getUserManager() {
        return userManager;
    }
}
