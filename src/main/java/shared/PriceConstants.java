package shared;

/**
 * Price text for the buy buttons, shown in place of an amount.
 */
public class PriceConstants {
    public static final String PRICE_PLACEHOLDER = "...";
}
