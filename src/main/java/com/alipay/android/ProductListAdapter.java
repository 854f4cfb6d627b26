/*
 * Shows product details as list rows, one row per entry in products. getView builds a row's views
 * once, stores them in a holder kept in the view's tag, and fills the subject, body and price of
 * the item at that position.
 */
package com.alipay.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.gall.totalpay.android.DeviceUtils;

public class ProductListAdapter extends BaseAdapter {
	private final class ViewHolder {
		TextView subjectView, bodyView, priceView;
	}

	private ArrayList<Products.ProductDetail> products;
	private Context context;

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the item id, so an id names the same product only while the list
		// order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			try {
				// The layout and the view ids are looked up by resource name at run time through
				// DeviceUtils, not through generated constants.
				convertView = LayoutInflater.from(this.context).inflate(
						DeviceUtils.getLayoutIdentifier(this.context,
								"product_item"), null);

				holder.subjectView = (TextView) convertView
						.findViewById(DeviceUtils.getViewIdentifier(
								this.context, "subject"));
				holder.bodyView = (TextView) convertView
						.findViewById(DeviceUtils.getViewIdentifier(
								this.context, "body"));
				holder.priceView = (TextView) convertView
						.findViewById(DeviceUtils.getViewIdentifier(
								this.context, "price"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Storing the holder in the tag lets a recycled row skip the three id lookups on later
			// calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled and new rows are filled in the same way, so a reused row never keeps the text
		// of its previous product.
		holder.subjectView.setText(products.get(position).subject);
		holder.bodyView.setText(products.get(position).body);
		holder.priceView.setText(products.get(position).price);
		return convertView;
	}

}
