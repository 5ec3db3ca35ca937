/*
 * Which of the selected addresses a merge keeps and which it merges away. A read-only address can
 * only be kept, so a selection with two of them cannot be merged; otherwise the address with the
 * most persons is kept, the oldest (lowest id) among equals.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomDuplicateAddress;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public final class AddressMergePlan {
	private final DomDuplicateAddress keep;
	private final List<DomDuplicateAddress> remove;

	private AddressMergePlan(DomDuplicateAddress keep, List<DomDuplicateAddress> remove) {
		this.keep = keep;
		this.remove = remove;
	}

	/** Empty for fewer than two addresses or more than one read-only address. */
	public static Optional<AddressMergePlan> of(List<DomDuplicateAddress> selected) {
		if (selected == null || selected.size() < 2)
			return Optional.empty();
		List<DomDuplicateAddress> readOnly = selected.stream().filter(a -> !a.isModifiable()).collect(Collectors.toList());
		if (readOnly.size() > 1)
			return Optional.empty();
		DomDuplicateAddress keep = readOnly.isEmpty() ? selected.stream()
				.max(Comparator.comparingInt(DomDuplicateAddress::getPersonsCount).thenComparingInt(a -> -a.getId())).get()
				: readOnly.get(0);
		return Optional.of(new AddressMergePlan(keep, selected.stream().filter(a -> a != keep).collect(Collectors.toList())));
	}

	public DomDuplicateAddress getKeep() { return keep; }
	public List<DomDuplicateAddress> getRemove() { return remove; }
}
