package com.torlatra.ashell;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
/**
 * Интерфейс, описывающий класс, который может посылать перетаскивание.
 */
public interface DragSource {
    /**
     * Called when a drag started from this source has been dropped on a target.
     */
    void onDropCompleted(View target, boolean success);
}
