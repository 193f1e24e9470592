/*
 * A pay result that can also tell whether the player has enough gold.
 */
package com.belletra.jsbc.thridparty;

public abstract class PayResultGold extends PayResult {
	public abstract boolean hasEnoughGold();
}
