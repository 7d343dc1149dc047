package billing;

/**
 * Represents a set of options for in-app purchases, created through a {@link Builder}.
 */
public final class PurchaseOptions {

    /**
     * A builder class for {@link PurchaseOptions}.
     */
    public static final class Builder {
        /**
         * No builder method sets this, so it stays false unless assigned directly.
         */
        public boolean pendingPurchasesEnabled;
        public boolean oneTimeProductsEnabled;

        public Builder() {
        }

        /**
         * Add support for purchasing one-time products.
         */
        public Builder enableOneTimeProducts() {
            this.oneTimeProductsEnabled = true;
            return this;
        }

        /**
         * Create the {@link PurchaseOptions} object with the values set in this builder.
         * {@link #enableOneTimeProducts()} must have been called before.
         */
        public PurchaseOptions build() {
            // Only oneTimeProductsEnabled is checked; pendingPurchasesEnabled may still be false.
            if(!this.oneTimeProductsEnabled) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            // Every instance built here reports one-time products as supported.
            return new PurchaseOptions(this.oneTimeProductsEnabled, this.pendingPurchasesEnabled, null);
        }

        // The tag parameter is not used.
        public Builder(PurchaseOptionsTag tag) {
            this();
        }
    }

    public final boolean oneTimeProductsSupported;
    public final boolean pendingPurchasesSupported;

    /**
     * Returns a builder instance for constructing PurchaseOptions objects.
     */
    public static Builder newBuilder() {
        // Same as new Builder(), since the tag is ignored.
        return new Builder(null);
    }

    /**
     * Returns whether one-time products are supported.
     */
    public boolean getOneTimeProductsSupported() {
        return this.oneTimeProductsSupported;
    }

    /**
     * Returns whether pending purchases are supported.
     */
    public boolean getPendingPurchasesSupported() {
        return this.pendingPurchasesSupported;
    }

    /**
     * Stores the values without the check in build(), so one-time products may be false here.
     */
    public PurchaseOptions(boolean oneTimeProductsEnabled, boolean pendingPurchasesEnabled) {
        this.oneTimeProductsSupported = oneTimeProductsEnabled;
        this.pendingPurchasesSupported = pendingPurchasesEnabled;
    }

    // The tag parameter is not used.
    public PurchaseOptions(boolean oneTimeProductsEnabled, boolean pendingPurchasesEnabled, PurchaseOptionsTag tag) {
        this(oneTimeProductsEnabled, pendingPurchasesEnabled);
    }
}
