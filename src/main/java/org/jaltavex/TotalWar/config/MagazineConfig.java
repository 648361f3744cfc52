/*
 * Catalogue of magazine entries with a lookup by numeric id.
 */
package org.jaltavex.TotalWar.config;

import java.util.ArrayList;
import java.util.List;

public class MagazineConfig {
    public List<MagazineEntryConfig> items = new ArrayList<>();

    /**
     * Linear scan that skips null entries; the first entry with a matching id wins, and null means
     * no match.
     */
    public MagazineEntryConfig findById(int id) {
        for (MagazineEntryConfig entry : items) {
            if (entry != null && entry.id == id) {
                return entry;
            }
        }
        return null;
    }
}
