package billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A list of integer ids, collected through a {@link Builder}.
 */
public final class IntList {

	/**
	 * A builder class for {@link IntList}.
	 */
	public static final class Builder {
		/**
		 * A HashSet, so adding the same id twice keeps one entry.
		 */
		public final Set<Integer> ids = new HashSet<>();

		public Builder() {}

		public Builder addId(int id) {
			ids.add(id);
			return this;
		}

		public IntList build() {
			return new IntList(ids, null);
		}
	}

	public final ArrayList<Integer> items;

	public static Builder newBuilder() {
		return new Builder();
	}

	public ArrayList<Integer> getItems() {
		return items;
	}

	// The tag parameter is not used.
	public IntList(Set<Integer> ids, IntListTag tag) {
		// Copies the ids, so later addId calls on the builder leave this list unchanged; element
		// order follows HashSet iteration, not insertion.
		items = new ArrayList<>(Collections.unmodifiableList(new ArrayList<>(ids)));
	}
}
