package account;

/**
 * Value resource ids.
 */

public final class ValueIds {
    /**
     * This is a fixed literal that does not follow changes to the resource table.
     */
    public static final int idValue = 2131689481;

    private ValueIds() {

    }
}
