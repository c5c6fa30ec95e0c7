package com.lenovo.lenovoabout.ui.panel;

/**
 * 该接口定义了左侧list面板的初始化以及切换item的方法
 * 实现该接口的类: { @link com.lenovo.lenovoabout.ui.panel.ListPanel }
 * { @link com.lenovo.lenovoabout.ui.panel.ActivityPanel }
 *
 */
public interface PanelController {
    /** 初始化 */
    void init();
    /**
     * 切换
     * @param pos - 0: 关于, 1: 联系我们, 2: 检查更新
     */
    void select(int pos);

    /** @return true 表示已经处理，false表示应该继续向上传播 */
    boolean goBack();
}
