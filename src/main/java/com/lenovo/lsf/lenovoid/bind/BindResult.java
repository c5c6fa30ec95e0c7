package com.lenovo.lsf.lenovoid.bind;

import java.util.List;

/**
 * 绑定结果类
 */
public class BindResult {
	
    /**
     * 绑定状态
     */
	public String status;
	
	/**
	 * 绑定account列表
	 */
	public List<BindItem> bindList;
}
