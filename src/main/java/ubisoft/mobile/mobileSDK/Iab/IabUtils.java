package ubisoft.mobile.mobileSDK.Iab;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IabUtils 
{
	/**
	 * This matches optional digits, at most one "." or ",", then at least one digit, then any more
	 * "." or "," groups of digits; only the first match is used.
	 */
	static final Pattern pricePattern = Pattern.compile("([0-9]*[\\.,]?[0-9]+([\\.,][0-9]+)*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	
	// returns the price without currency
	public static double findPrice(String priceString)
	{
		// remove all whitespace, then any run of non-digits ending with a dot (e.g. an abbreviated currency like "Rs.")
		String toparse = priceString.replaceAll("\\s","").replaceAll("[^0-9]+\\." , "");
		// For example "Rs. 1 299.00" becomes "Rs.1299.00", then "1299.00", and parses to 1299.0.
		Matcher priceMatcher = pricePattern.matcher(toparse);
		if (priceMatcher.find()){
			// a "." or "," before three digits and another separator or the end groups thousands (not after
			// a lone 0), e.g. "1,299.00" and "1.299,00" give 1299.0; the other one is the decimal separator
			return Double.parseDouble(priceMatcher.group().replaceAll("(?<!^0)[\\.,](?=[0-9]{3}([\\.,]|$))", "").replaceAll(",", "."));
		}
		// NaN means the string held no digits.
		return Double.NaN;
	}

	// returns the price's currency
	public static String findCurrency(String priceString)
	{	
		// For example "Rs. 12.50" yields "Rs".
		String res = priceString.replaceAll("[0-9,. ]", "");
		return res.trim();
	}

}
