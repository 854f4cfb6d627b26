/*
 * Keeps product details in one list; each detail holds a subject, a body and a price as strings.
 */
package com.alipay.android;

import java.util.ArrayList;

public final class Products {

	ArrayList<ProductDetail> details = new ArrayList<ProductDetail>();

	public class ProductDetail {
		String subject;
		String body;
		String price;
	}

}
