/*
 * Base class that holds the Context each data source queries through.
 */
package com.lenovo.music.localsource.localdata.source;

import android.content.Context;

public class LocalDataSourceBase {
	/**
	 * 接口数据源上下文信息
	 */
	protected Context context;
}
