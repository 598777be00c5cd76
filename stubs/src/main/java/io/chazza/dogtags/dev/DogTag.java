// Stand-in for DogTags: a tag (id, prefix shown, description).
package io.chazza.dogtags.dev;

/**
 * Holds one tag's id, shown prefix and description, all fixed when constructed.
 */
public class DogTag {

    private final String id;
    private final String prefix;
    private final String description;

    public DogTag(String id, String prefix, String description) {
        this.id = id;
        this.prefix = prefix;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getDescription() {
        return description;
    }
}
