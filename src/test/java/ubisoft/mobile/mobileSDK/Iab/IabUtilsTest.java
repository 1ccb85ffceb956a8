/*
 * Checks that the price is read from store price strings whatever the thousands separator, decimal
 * mark or currency position, and that a string with no number gives NaN.
 */
package ubisoft.mobile.mobileSDK.Iab;

import static org.junit.Assert.*;

import org.junit.Test;

public class IabUtilsTest {
	@Test
	public void priceAndCurrencyOfStorePriceStrings() {
		// The space in "1 299" is a thousands separator, and the dot after "Rs" is not a decimal
		// mark.
		assertEquals(1299.0, IabUtils.findPrice("Rs. 1 299.00"), 0);
		assertEquals("Rs", IabUtils.findCurrency("Rs. 1 299.00"));
		assertEquals(4.99, IabUtils.findPrice("4,99 €"), 0);
		assertEquals("€", IabUtils.findCurrency("4,99 €"));
		assertEquals(0.99, IabUtils.findPrice("$0.99"), 0);
		assertEquals(1299.99, IabUtils.findPrice("$1,299.99"), 0);
		assertEquals(1299.5, IabUtils.findPrice("1.299,50 €"), 0);
		assertEquals("$", IabUtils.findCurrency("$0.99"));
		assertTrue(Double.isNaN(IabUtils.findPrice("Free")));
	}
}
