package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

/**
 * Splits text rows into pages.
 */
public class Paginator {

    /**
     * Pages of at most perPage rows each, in order; no rows give no pages.
     */
    public static List<List<BaseComponent>> createTextList(Collection<BaseComponent> rows, int perPage) {
        List<List<BaseComponent>> pages = new ArrayList<>();
        List<BaseComponent> page = null;
        for (BaseComponent row : rows) {
            if (page == null || page.size() == perPage) {
                page = new ArrayList<>();
                pages.add(page);
            }
            page.add(row);
        }
        return pages;
    }

}
