/*
 * Models a product stored as a JSON string in the PaasEntity serialization under the class name
 * "Product". An instance comes from a stored row, whose JSON is parsed in the three-argument
 * constructor; from the no-argument constructor, empty with id -1; or from a PaasContent, whose
 * fields are mapped and then serialized back into the entity string. ProductProperty is a named
 * list of option values with one selected value. Its toString gives the JSON that the JSONObject
 * constructor reads back.
 */
package com.jalmenia.appid8083.entities;

import com.jalmenia.appid8083.entities.PaasContent.ContentField;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         Plain old java object product
 * 
 */
public class Product extends PaasEntity {
	
	private static final long serialVersionUID = -1602390080291315138L;

	public static final String CLASS_NAME = "Product";

	private String name;
	private String description;
	private String price;
	private String imageUrl;
	private int quantity;
	/**
	 * iva is neither written by serializeObject nor read by the JSON constructor, so it is kept
	 * only on objects built from a PaasContent or set directly.
	 */
	private String iva;
	private ArrayList<ProductProperty> properties = new ArrayList<ProductProperty>();
	
	public static class ProductProperty {
		private String name;
		private String selectedValue;
		private String[] values;

		/**
		 * selectedValue is read only when a "values" array exists; without one, values and
		 * selectedValue stay null.
		 */
		public ProductProperty(JSONObject serialisation) {
			name = serialisation.optString("name");
			JSONArray vals = serialisation.optJSONArray("values");
			if (vals != null) {
				values = new String[vals.length()];
				selectedValue = serialisation.optString("selectedValue");
				for (int i = 0; i < vals.length(); i++) {
					values[i] = vals.optString(i);
				}
			}
		}

		public ProductProperty(String name, String selectedValue, String[] values) {
			super();
			this.name = name;
			this.selectedValue = selectedValue;
			this.values = values;
		}

		public ProductProperty() {
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSelectedValue() {
			return selectedValue;
		}

		public void setSelectedValue(String selectedValue) {
			this.selectedValue = selectedValue;
		}

		public String[] getValues() {
			return values;
		}

		public void setValues(String[] values) {
			this.values = values;
		}

		@Override
		public String toString() {
			JSONObject ret = new JSONObject();
			try {
				ret.put("name", name);
				ret.put("selectedValue", selectedValue);
				JSONArray vals = new JSONArray();
				for (String s : values) {
					vals.put(s);
				}
				ret.put("values", vals);
			} catch (JSONException e) {
			}
			return ret.toString();
		}

	}

	public Product(int id, String className, String objectSerialization) {
		super(id, className, objectSerialization);
		if (objectSerialization != null) {
			try {
				// The fields are filled in order, so on a parse error, including a missing
				// "properties" array, the ones already read are kept and the error is printed.
				JSONObject rep = new JSONObject(objectSerialization);
				name = rep.optString("name");
				description = rep.optString("description");
				price = rep.optString("price");
				imageUrl = rep.optString("imageUrl");
				quantity = rep.optInt("quantity");
				JSONArray props = rep.getJSONArray("properties");
				for (int i = 0; i < props.length(); i++) {
					properties.add(new ProductProperty(props.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ArrayList<ProductProperty> getProperties() {
		return properties;
	}

	public void setProperties(ArrayList<ProductProperty> properties) {
		this.properties = properties;
	}

	/**
	 * Returns price unchanged only if it parses as a number after a comma is swapped for a dot;
	 * "12,50" parses as 12.50 and comes back as "12,50", while null or "abc" give " ".
	 */
	public String getPrice() {
		String s = " ";
		try {
			Double.parseDouble(price.replace(",", "."));
			s = price;
		} catch (Throwable t) {
		}
		return s;
	}

	/**
	 * Same check as getPrice, but an unparsable or null iva gives "0".
	 */
	public String getIva() {
		String s = "0";
		try {
			Double.parseDouble(iva.replace(",", "."));
			s = iva;
		} catch (Throwable t) {
		}
		return s;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setIva(String iva) {
		this.iva = iva;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Product() {
		// An id of -1 marks a product that is not yet stored.
		this(-1, CLASS_NAME, null);
	}

	public Product(PaasContent content) {
		this();
		if (content.getFields() != null) {
			Iterator<ContentField> it = content.getFields().iterator();
			while (it.hasNext()) {
				ContentField field = it.next();
				if (field.getName().equals("title")) {
					this.name = field.getValue();
				} else if (field.getName().equals("description")) {
					this.description = StringEscapeUtils
							.unescapeHtml4(field.getValue());
				} else if (field.getName().equals("icon")) {
					this.imageUrl = field.getValue();
				} else if (field.getName().equals("iva")) {
					this.iva = field.getValue();
				} else if (field.getName().equals("price")) {
					this.price = field.getValue();
					// A price field also resets quantity to 0.
					this.quantity = 0;
				} else {
					// Any other field becomes a property from its comma-separated value: "S,M,L"
					// gives three options with none selected, and "S" gives one option that is
					// selected at once. An empty value splits to a single empty string and is
					// skipped.
					String[] vals = field.getValue().split(",");
					if (vals.length > 0 && !vals[0].equals("")) {
						ProductProperty property = new ProductProperty(
								field.getName(), null, vals);
						if (property.getValues().length == 1) {
							property.setSelectedValue(property.getValues()[0]);
						}
						if(!property.getName().equals("iva")) {
							this.properties.add(property);
						}
					}

				}
			}
		}
		// Refreshes the serialization so that persisting this product stores the mapped fields.
		this.setObjectSerialization(serializeObject());
	}

	/**
	 * Writes the keys that the JSON constructor reads back; a JSONException is ignored, which
	 * leaves a partial object.
	 */
	private String serializeObject() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("name", name);
			ret.put("description", description);
			ret.put("imageUrl", imageUrl);
			ret.put("price", price);
			ret.put("quantity", quantity);
			JSONArray vals = new JSONArray();
			for (ProductProperty p : properties) {
				// Stored as JSON objects so the constructor can read them back
				vals.put(new JSONObject(p.toString()));
			}
			ret.put("properties", vals);
		} catch (JSONException e) {
		}
		return ret.toString();

	}
}
