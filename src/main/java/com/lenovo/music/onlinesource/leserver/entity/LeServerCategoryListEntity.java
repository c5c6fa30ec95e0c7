/*
 * Turns the "data" array of a JSON answer into a list of category entries with JsonListParser and
 * records how many there are. isEffective then requires that count to be above zero. copy and
 * clone give an object with its own list, and reset empties the list before the base reset runs.
 */
package com.lenovo.music.onlinesource.leserver.entity;

import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.parser.JsonListParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeServerCategoryListEntity extends BaseObject2 {
	/**
	 * Only parseFields sets this; setCategories leaves it as it was, so isEffective keeps
	 * reflecting the last parse.
	 */
	int count;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * Usable data: a successful answer with at least one entry.
	 */
	public static boolean isEffective(LeServerCategoryListEntity list) {
		return BaseObject2.isEffective(list) && list.count > 0;
	}

	List<LeServerCategoryEntity> categories = new java.util.ArrayList<LeServerCategoryEntity>();

	public List<LeServerCategoryEntity> getCategories() {
		return categories;
	}

	public void setCategories(List<LeServerCategoryEntity> songlists) {
		this.categories = songlists;
	}

	@Override
	protected void parseFields(JSONObject obj) {
		if (obj != null) {
			// optJSONArray gives null when "data" is missing or isn't an array.
			JSONArray arr = obj.optJSONArray("data");
			JsonListParser<LeServerCategoryEntity> mParser = new JsonListParser<LeServerCategoryEntity>();
			List<LeServerCategoryEntity> items = mParser.parseList(arr,
					new LeServerCategoryEntity());

			this.categories = items;
			// A null parse result counts as 0 entries.
			this.count = categories == null ? 0 : categories.size();
		}
	}

	@Override
	public BaseObject2 copy() {
		LeServerCategoryListEntity mBaseObject = (LeServerCategoryListEntity) super
				.copy();
		// This is a fresh list holding the same entries, so a later reset on one object doesn't
		// empty the other's list; the entries themselves are still shared.
		List<LeServerCategoryEntity> msonglists = new ArrayList<LeServerCategoryEntity>();
		if (mBaseObject.getCategories() != null)
			msonglists.addAll(mBaseObject.getCategories());
		mBaseObject.setCategories(msonglists);
		return mBaseObject;
	}

	@Override
	public void reset() {
		// Clears in place, so a list taken from getCategories or passed to setCategories is
		// emptied as well.
		if (categories != null&&categories.size()>0)
			categories.clear();
		super.reset();
	}
}
