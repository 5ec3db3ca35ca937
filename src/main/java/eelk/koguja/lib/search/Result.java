/*
 * A row of a result list: a stored object with the text the list shows. Two results are equal
 * when they are of the same kind and their objects have the same id.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.util.Resources;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class Result {
	private final BusinessObject object;

	protected Result(BusinessObject object) {
		this.object = object;
	}

	public BusinessObject getObject() {
		return object;
	}

	public int getId() {
		return object.getId();
	}

	/** The text of the row in a result list. */
	public abstract String getText();

	/** The kind's label followed by the parts that are present, e.g. "Baptism: Mari Maasikas, 2024-05-01". */
	protected static String text(String kindKey, Object... parts) {
		return Resources.getString(kindKey) + ": " + Stream.of(parts).filter(Objects::nonNull).map(String::valueOf)
				.filter(s -> !s.isBlank()).collect(Collectors.joining(", "));
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Result) o).getId() == getId();
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), getId());
	}

	@Override
	public String toString() {
		return getText();
	}
}
