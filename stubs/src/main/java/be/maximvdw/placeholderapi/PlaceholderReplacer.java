// Stand-in for MVdWPlaceholderAPI: what answers a registered placeholder.
package be.maximvdw.placeholderapi;

public interface PlaceholderReplacer {

    String onPlaceholderReplace(PlaceholderReplaceEvent event);
}
