/*
 * Compares two TcmManager.SortEntry objects, casting both arguments, and keeps the TcmStringHolder
 * it was built with.
 */
package qrom.component.wup.baseinfo;

import java.util.Comparator;

// Orders entries by descending priority, then by name; null entries go last.
final class SortEntryComparator implements Comparator {

	SortEntryComparator(TcmStringHolder holder) {
		owner = holder;
	}

	@Override
	public final int compare(Object obj, Object obj1) {
		TcmManager.SortEntry lhs = (TcmManager.SortEntry)obj;
		TcmManager.SortEntry rhs = (TcmManager.SortEntry)obj1;

		if (lhs == null) {
			return 1;
		}
		if (rhs == null) {
			return -1;
		}
		if (lhs.priority != rhs.priority) {
			// Higher priority sorts first: lhs 5 against rhs 2 gives 2 - 5 = -3, so lhs comes
			// before rhs.
			return rhs.priority - lhs.priority;
		}
		// A null name counts as empty, so it sorts before any non-empty name at equal priority.
		String name1 = lhs.name == null ? "" : lhs.name;
		String name2 = rhs.name == null ? "" : rhs.name;
		return name1.compareTo(name2);
	}

	final TcmStringHolder owner;
}
