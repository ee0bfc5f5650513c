/*
 * Callback through which the pack list tells its owner which pack was picked.
 */
package com.green.booster.impl;

import com.green.booster.netlib.model.Pack;

public interface ChoicePackInterface {
    public void choicePack(Pack pack);
}
