/*
 * Shared logic for the per-type cache managers. A subclass sets typeName and keyTemplates,
 * buildKey turns a method name plus parameters into a key, and saveCache and loadCache pass
 * BaseResult clones through the single CacheManager.
 */
package com.lenovo.music.localsource.localdata.cache.managers;

import android.content.Context;

import java.util.HashMap;
import com.lenovo.music.localsource.common.TableUriMapper;
import com.lenovo.music.localsource.localdata.entity.BaseResult;
import com.lenovo.music.localsource.localdata.cache.CacheManager;
import com.lenovo.music.localsource.localdata.cache.Cacheable;
import com.lenovo.music.onlinesource.util.Job2;
import com.lenovo.music.onlinesource.util.JobRunner;
import com.lenovo.music.utils.LogHelper;

import java.util.List;
import java.util.Map;

public class BaseCacheManager {
    protected final static String logTag = BaseCacheManager.class.getSimpleName();
    protected String typeName;
    protected Map<String, String[]> keyTemplates = new HashMap<String, String[]>();
    protected CacheManager cacheManager;

    protected BaseCacheManager(Context c) {
        this.cacheManager = CacheManager.getInstance(c);
    }

    /**
     * Unknown names or empty template arrays give "", which CacheManager ignores on put and misses
     * on get. Only the first template is used, and each param replaces the next "%d" in turn. For
     * example, "2_%d" with ["7"] becomes "2_7", and the key is the uri code of typeName, then "_",
     * then "2_7".
     */
    public String buildKey(String name, List<String> params) {
        String[] templates = keyTemplates.get(name);
        int templateNum = templates == null ? 0 : (templates != null && templates.length > 0 ? templates.length : 0);
        if (templateNum <= 0) {
            return "";
        }
        String template = templates[0];
        if (params != null && params.size() > 0) {
            for (String p : params) {
                template = template.replaceFirst("%d", p);
            }
        }
        return TableUriMapper.toUriCode(typeName) + "_" + template;
    }

    /**
     * data must be a non-null BaseResult, or the cast or call throws. The cache receives the
     * result of cloneEntity(), not data itself.
     */
    public void saveCache(String key, Cacheable data) {
        cacheManager.put(key, ((BaseResult) data).cloneEntity());
        LogHelper.info(logTag, "[setCache()] <key=" + key + ", " + data + ">");
    }

    /**
     * An exception from get counts as a miss. A miss returns null even when job is run; a hit
     * returns cloneEntity() of the cached value.
     */
    public BaseResult loadCache(String key, Job2 job) {
        Cacheable value = null;
        try {
            value = cacheManager.get(key);
            LogHelper.info(logTag, "[getCache()] <key=" + key + ", " + value + ">");
        } catch (Exception e) {
            value = null;
        }

        BaseResult data = null;
        if (value == null) {
            if (job != null) {
                JobRunner.run(job);
            }
        } else {
            data = ((BaseResult) value).cloneEntity();
        }
        return data;
    }

}
