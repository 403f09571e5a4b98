package com.rensanex.admob;

import java.util.Arrays;
import java.util.List;

/**
 * Rewarded placements: ids and names at the same index belong together. The id is Google's public
 * sample rewarded ad unit.
 */
public class AdmobConfig {
    public static final List<String> placement_ids = Arrays.asList("ca-app-pub-3940256099942544/5224354917");
    public static final List<String> placement_names = Arrays.asList("rewarded");
}
