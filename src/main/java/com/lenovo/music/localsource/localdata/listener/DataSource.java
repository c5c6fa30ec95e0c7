/*
 * Common base of the source interfaces. Listener is an empty marker that observers cast to a
 * concrete subtype.
 */
package com.lenovo.music.localsource.localdata.listener;

import com.lenovo.music.localsource.localdata.entity.BaseResult;

public interface DataSource {

    public interface Callback {
        public void onResult(BaseResult result);
    }

    public interface Listener {

    }
}
