/*
 * Suggests the document number after a given one: its trailing number incremented, keeping its
 * width and the text before it ("2024/009" gives "2024/010"). Without a previous number the first
 * is "1"; a number that does not end in digits has no successor.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.util.Resources;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentNumberService {
	private static final Pattern TRAILING_NUMBER = Pattern.compile("^(.*?)(\\d+)$");

	public ServiceResult<String> getNextDocNr(String prev) {
		if (prev == null || prev.isBlank())
			return ServiceResult.success("1");
		Matcher m = TRAILING_NUMBER.matcher(prev.trim());
		if (!m.matches())
			return ServiceResult.failure(ServiceError.infrastructure(MessageFormat.format(Resources.getErrString("DocNr"), prev)));
		String digits = m.group(2);
		String next = new BigInteger(digits).add(BigInteger.ONE).toString();
		while (next.length() < digits.length())
			next = "0" + next;
		return ServiceResult.success(m.group(1) + next);
	}
}
