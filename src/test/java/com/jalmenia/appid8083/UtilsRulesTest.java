/*
 * Checks three Utils helpers under Robolectric: MD5 hex strings, accent stripping with its null
 * pass-through, and cart totals that weight price and IVA by quantity while skipping values that
 * don't parse.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the share and cart jobs rest on: the image cache's file names, search folding, cart totals. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void md5IsLowercaseHexPaddedToTwoDigits() {
		// The digest of "a" begins with a byte that needs a leading zero ("0c"), so a hex
		// conversion that dropped leading zeros would fail here.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.md5("a"));
		// Empty input still gives a full 32-digit digest.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
	}

	@Test
	public void removeAccentsDropsDiacritics() {
		assertEquals("Cancion Nandu", Utils.removeAccents("Canción Ñandú"));
		// Null passes through as null instead of throwing.
		assertNull(Utils.removeAccents(null));
	}

	private static Product product(String price, String iva, int quantity) {
		Product p = new Product();
		p.setPrice(price);
		p.setIva(iva);
		p.setQuantity(quantity);
		return p;
	}

	@Test
	public void cartTotalsSkipUnparseablePrices() {
		// Clearing the cart before and after keeps other tests' items out of these totals, and
		// this test's items out of theirs.
		Utils.getCart().clear();
		Utils.addToCart(product("12,50", "2,10", 2));
		Utils.addToCart(product("3.25", null, 1));
		Utils.addToCart(product(null, "abc", 4));
		// Worked example: "12,50" is read with a comma decimal as 12.5, times 2 gives 25, and 3.25
		// times 1 brings the total to 28.25. The third product's null price adds nothing.
		assertEquals(28.25, Utils.getTotalCart(), 1e-9);
		// "2,10" times 2 gives 4.2. The null IVA and "abc" add nothing.
		assertEquals(4.2, Utils.getTotalIvaCart(), 1e-9);
		Utils.getCart().clear();
	}
}
