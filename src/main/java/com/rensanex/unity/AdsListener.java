/*
 * Activity observer that overrides nothing, so every lifecycle call is a no-op.
 */
package com.rensanex.unity;

import com.rensanex.common.ActivityObserver;

public class AdsListener extends ActivityObserver {
}
