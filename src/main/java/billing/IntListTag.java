/*
 * Has only a private constructor, so no code outside the class can create one.
 */
package billing;

/**
 * The unused tag parameter type of IntList's constructor.
 */
final class IntListTag {
	private IntListTag() {}
}
