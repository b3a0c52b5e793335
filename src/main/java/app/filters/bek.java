package app.filters;

import shared.PriceConstants;

/**
 * The price shown on a pack's buy button; the same placeholder as the bundle screen's.
 */
public class bek {
    public static final String a_5 = PriceConstants.PRICE_PLACEHOLDER;
}
