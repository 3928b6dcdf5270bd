package com.torlatra.ashell;

/**
 * Interface for views that will be automatically dragged inward by DragController
 * when dragging near the edges of the window.
 */
/**
 * Интерфейс для Views, которые будут автоматически перетаскивать внутрь контролли
 * перетагивания личных границ экрана 
 */
public interface DragScroller {

    /**
     * Scroll the associated view left 
     */
    /**
     * Скроллит view лево
     */
    public void scrollLeft();

    /**
     * Scroll the assoicated view right
     */
    /**
     * Скроллит view право
     */
    public void scrollRight();
}
