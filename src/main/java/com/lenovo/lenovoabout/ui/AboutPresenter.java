package com.lenovo.lenovoabout.ui;

/**
 * One section of the about page: bind() wires it to the activity's views.
 */
public interface AboutPresenter {
    void bind();

    void release();
}
