/*
 * Has only a private constructor, so no code outside the class can create one.
 */
package billing;

/**
 * The unused tag parameter type of PurchaseOptions' constructors.
 */
final class PurchaseOptionsTag {
	private PurchaseOptionsTag() {}
}
