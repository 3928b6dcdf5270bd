package com.torlatra.ashell;

/**
 * Interface defining an object that can receive a drag.
 */
/**
 * Интерфейс, описывающий класс, который может принимать перетаскивание.
 */
public interface DropTarget {

    /**
     * Handle an object being dropped on the DropTarget
     *
     * @param source DragSource where the drag started
     * @param x X coordinate of the drop location
     * @param y Y coordinate of the drop location
     * @param xOffset Horizontal offset with the object being dragged where the original
     *          touch happened
     * @param yOffset Vertical offset with the object being dragged where the original
     *          touch happened
     * @param dragInfo Data associated with the object being dragged
     *
     */
    /**
     * Обрабатывает объект, который будет отброшен на DropTarget
     *
     * @param source DragSource откуда начал движение
     * @param x X координата расположения
     * @param y Y координата расположения
     * @param xOffset Горизонтальное смещение с нулевой точки отсчета перетаскиваемого объекта
     * @param yOffset Вертикальное смещение с нулевой точки отсчета перетаскиваемого объекта
     * @param dragInfo данные, связанные с перетаскиваемым объектом
     *
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Notifies that a drag has moved onto this target. Takes the same arguments as onDrop: x and y
     * give the location, and xOffset and yOffset give where the original touch sits within the
     * dragged object.
     */
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Notifies that the drag is still moving over this target. The arguments mean the same as in
     * onDrop.
     */
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Notifies that the drag has left this target, with arguments matching onDrop.
     */
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Check if a drop action can occur at, or near, the requested location.
     * This will be called just before onDrop.
     * 
     * @param source DragSource where the drag started
     * @param x X coordinate of the drop location
     * @param y Y coordinate of the drop location
     * @param xOffset Horizontal offset with the object being dragged where the original
     *          touch happened
     * @param yOffset Vertical offset with the object being dragged where the original
     *          touch happened
     * @param dragInfo Data associated with the object being dragged
     * @return True if the drop will be accepted, false otherwise.
     */
    /**
     * Проверяет, возможно ли событие drop в этом или рядом
     * Вызывается непосредственно перед onDrop
     * 
     * @param source DragSource откуда начал движение
     * @param x X координата расположения
     * @param y Y координата расположения
     * @param xOffset Горизонтальное смещение с нулевой точки отсчета перетаскиваемого объекта
     * @param yOffset Вертикальное смещение с нулевой точки отсчета перетаскиваемого объекта
     * @param dragInfo данные, связанные с перетаскиваемым объектом
     * @return True если Drop возможен, иначе False
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
}
