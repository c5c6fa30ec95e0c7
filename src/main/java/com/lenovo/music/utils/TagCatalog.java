/*
 * Builds a fixed catalogue of tag entries from string resources and groups them by category for
 * display. initTags fills the static tagLabels list, and groupTags buckets whatever that list
 * holds by each entry's getCategory value, so initTags must run first or groupTags returns an
 * empty list. Because the list is static, its contents are shared by every caller in the process
 * and last between calls.
 */
package com.lenovo.music.utils;

import android.content.Context;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.leserver.entity.LeServerCategoryEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagCatalog {

	/**
	 * Five category groups, each pairing an id string with the string resource for its group
	 * title; initTags reads only the title resource, through getLabelResId.
	 */
	public enum TagCategory{
		EMOTION("1", R.string.tag_emotion_group),
		STYLE("2", R.string.tag_style_group),
		SCENE("3", R.string.tag_scene_group),
		LANGUAGE("4", R.string.tag_language_group),
		SUBJECT("5", R.string.tag_subject_group);
		
		private String categoryId;
		private int categoryLabelRes;
		
		private TagCategory(String categoryId ,int categoryLabelRes){
			this.categoryId = categoryId;
			this.categoryLabelRes = categoryLabelRes;			
		}
		
		/**
		 * Group title resource, resolved by initTags once for every entry added to the group.
		 */
		public int getLabelResId(){
			return categoryLabelRes;
		}
	}
	
	/**
	 * Never cleared, so each initTags call appends another full set of 64 entries, and groupTags
	 * then returns every group with its items repeated.
	 */
	private static List<LeServerCategoryEntity> tagLabels = new ArrayList<LeServerCategoryEntity>();
	
	/**
	 * Each entry gets three values: the group title of its TagCategory, a fixed id string and the
	 * item title, with both strings resolved through the context's resources at call time, so they
	 * follow the configuration current at that moment. Across the five groups the ids run from 1
	 * to 64 with no gap or repeat, though the groups are added in a different order from their
	 * ids.
	 */
	public static void initTags(Context context){
		//EMOTION
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "39", context.getResources().getString(R.string.tag_emotion_item01)));
		// The emotion group holds fifteen entries with ids 39 to 53, paired in order with item
		// resources 01 to 15.
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "40", context.getResources().getString(R.string.tag_emotion_item02)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "41", context.getResources().getString(R.string.tag_emotion_item03)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "42", context.getResources().getString(R.string.tag_emotion_item04)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "43", context.getResources().getString(R.string.tag_emotion_item05)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "44", context.getResources().getString(R.string.tag_emotion_item06)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "45", context.getResources().getString(R.string.tag_emotion_item07)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "46", context.getResources().getString(R.string.tag_emotion_item08)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "47", context.getResources().getString(R.string.tag_emotion_item09)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "48", context.getResources().getString(R.string.tag_emotion_item10)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "49", context.getResources().getString(R.string.tag_emotion_item11)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "50", context.getResources().getString(R.string.tag_emotion_item12)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "51", context.getResources().getString(R.string.tag_emotion_item13)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "52", context.getResources().getString(R.string.tag_emotion_item14)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.EMOTION.getLabelResId()), "53", context.getResources().getString(R.string.tag_emotion_item15)));
		
		//STYLE
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "24", context.getResources().getString(R.string.tag_style_item01)));
		// The style group holds fifteen entries with ids 24 to 38, paired in order with item
		// resources 01 to 15.
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "25", context.getResources().getString(R.string.tag_style_item02)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "26", context.getResources().getString(R.string.tag_style_item03)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "27", context.getResources().getString(R.string.tag_style_item04)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "28", context.getResources().getString(R.string.tag_style_item05)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "29", context.getResources().getString(R.string.tag_style_item06)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "30", context.getResources().getString(R.string.tag_style_item07)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "31", context.getResources().getString(R.string.tag_style_item08)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "32", context.getResources().getString(R.string.tag_style_item09)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "33", context.getResources().getString(R.string.tag_style_item10)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "34", context.getResources().getString(R.string.tag_style_item11)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "35", context.getResources().getString(R.string.tag_style_item12)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "36", context.getResources().getString(R.string.tag_style_item13)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "37", context.getResources().getString(R.string.tag_style_item14)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.STYLE.getLabelResId()), "38", context.getResources().getString(R.string.tag_style_item15)));
		
		//SCENE
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "7", context.getResources().getString(R.string.tag_scene_item01)));
		// The scene group holds seventeen entries with ids 7 to 23, paired in order with item
		// resources 01 to 17.
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "8", context.getResources().getString(R.string.tag_scene_item02)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "9", context.getResources().getString(R.string.tag_scene_item03)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "10", context.getResources().getString(R.string.tag_scene_item04)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "11", context.getResources().getString(R.string.tag_scene_item05)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "12", context.getResources().getString(R.string.tag_scene_item06)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "13", context.getResources().getString(R.string.tag_scene_item07)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "14", context.getResources().getString(R.string.tag_scene_item08)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "15", context.getResources().getString(R.string.tag_scene_item09)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "16", context.getResources().getString(R.string.tag_scene_item10)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "17", context.getResources().getString(R.string.tag_scene_item11)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "18", context.getResources().getString(R.string.tag_scene_item12)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "19", context.getResources().getString(R.string.tag_scene_item13)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "20", context.getResources().getString(R.string.tag_scene_item14)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "21", context.getResources().getString(R.string.tag_scene_item15)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "22", context.getResources().getString(R.string.tag_scene_item16)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SCENE.getLabelResId()), "23", context.getResources().getString(R.string.tag_scene_item17)));
		
		//LANGUAGE
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.LANGUAGE.getLabelResId()), "1", context.getResources().getString(R.string.tag_language_item01)));
		// The language group holds six entries with ids 1 to 6, paired in order with item
		// resources 01 to 06.
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.LANGUAGE.getLabelResId()), "2", context.getResources().getString(R.string.tag_language_item02)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.LANGUAGE.getLabelResId()), "3", context.getResources().getString(R.string.tag_language_item03)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.LANGUAGE.getLabelResId()), "4", context.getResources().getString(R.string.tag_language_item04)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.LANGUAGE.getLabelResId()), "5", context.getResources().getString(R.string.tag_language_item05)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.LANGUAGE.getLabelResId()), "6", context.getResources().getString(R.string.tag_language_item06)));
		
		//SUBJECT
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "54", context.getResources().getString(R.string.tag_subject_item01)));
		// The subject group holds eleven entries with ids 54 to 64, paired in order with item
		// resources 01 to 11.
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "55", context.getResources().getString(R.string.tag_subject_item02)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "56", context.getResources().getString(R.string.tag_subject_item03)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "57", context.getResources().getString(R.string.tag_subject_item04)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "58", context.getResources().getString(R.string.tag_subject_item05)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "59", context.getResources().getString(R.string.tag_subject_item06)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "60", context.getResources().getString(R.string.tag_subject_item07)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "61", context.getResources().getString(R.string.tag_subject_item08)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "62", context.getResources().getString(R.string.tag_subject_item09)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "63", context.getResources().getString(R.string.tag_subject_item10)));
		tagLabels.add(new LeServerCategoryEntity(context.getResources().getString(TagCategory.SUBJECT.getLabelResId()), "64", context.getResources().getString(R.string.tag_subject_item11)));
		
	}
	
	/**
	 * Buckets entries by getCategory in a HashMap: within a bucket items keep the order initTags
	 * added them, but the order of the buckets in the result follows HashMap iteration, not the
	 * enum order or the order the groups were added.
	 */
	public static List<List<LeServerCategoryEntity>> groupTags(){
		Map<String, List<LeServerCategoryEntity>> labelMap = new HashMap<String, List<LeServerCategoryEntity>>();
		// Reads the static list as it stands, so a call before initTags yields an empty result and
		// a call after repeated initTags yields duplicated items.
		for(LeServerCategoryEntity labelEntry : tagLabels){
			List<LeServerCategoryEntity> lableList;
			if(labelMap.containsKey(labelEntry.getCategory())){
				lableList = labelMap.get(labelEntry.getCategory());
			}else{
				lableList = new ArrayList<LeServerCategoryEntity>();
			}
			lableList.add(labelEntry);
			// The put is what stores a newly created bucket; for an existing key it stores the
			// same list again.
			labelMap.put(labelEntry.getCategory(), lableList);
		}
		List<List<LeServerCategoryEntity>> resultLabelList = new ArrayList<List<LeServerCategoryEntity>>();
		// Each call builds fresh bucket lists, and the result holds the map's own lists directly.
		for(List<LeServerCategoryEntity> list : labelMap.values()){
			resultLabelList.add(list);
		}
		return resultLabelList;
	}
}
