package com.draralia.unity_url_scheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory cache of the scheme data that SchemeIntentActivity received.
 */
public class CachedData {
    static final List<String> cachedList = new ArrayList<String>();

    /**
     * This locks the class, so readers of cachedList must lock it too. Entries keep their order,
     * and duplicates are kept.
     */
    public static synchronized void Add(String data) {
        cachedList.add(data);
    }
}
