package app.filters;

/**
 * The time span, in the caller's units, in which a promo item is on: from start to end.
 */
public class EnablePeriod {
    private final long start;
    private final long end;

    public EnablePeriod(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
