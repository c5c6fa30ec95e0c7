package com.lenovo.lenovoabout;

/**
 * The update row(s) of the about page: bound once, refreshed by onDebugUnlock() (also by the
 * activity's refresh timer) and told when the activity resumes.
 */
public interface AboutSection {
    void bind();

    void onDebugUnlock();

    void onResume();
}
