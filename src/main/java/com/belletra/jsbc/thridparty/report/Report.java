package com.belletra.jsbc.thridparty.report;

/**
 * Each report becomes one analytics event through the app's SDK manager.
 */
public class Report {
	public static final Event event = new Event();
	public static final Pay pay = new Pay();
	public static final Item item = new Item();
	public static final Purchase purchase = new Purchase();
}
