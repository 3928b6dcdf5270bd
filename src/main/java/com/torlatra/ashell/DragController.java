package com.torlatra.ashell;

import android.view.View;

/**
 * Interface responsible for initiating and executing a drag within a view tree.
 */
/**
 * Интерфейс для инициации и управления процессом перетаскивания.
 */
public interface DragController {

    /**
     * Indicates the drag is a move.  A move will simply move an object.
     */
    /**
     * Указывает, что перетаскивание является перемещением. Перемещение изменяет позицию объекта.
     */
    int DRAG_ACTION_MOVE = 0;

    /**
     * Indicates the drag is a copy.  A copy will duplicate the original object.
     */
    /**
     * Указывает, что перетаскивание является копированием. При копировании создается копия объекта.
     */
    int DRAG_ACTION_COPY = 1;

    /**
     * Interface to receive notifications when a drag starts or stops
     */
    /**
     * Интерфейс для получения уведомлений, когда перетаскивание стартует или стопорится
     */
    interface DragListener {

        /**
         * A drag has begun
         *
         * @param source An object representing where the drag originated
         * @param info The data associated with the object that is being dragged
         * @param dragAction The drag action: either {@link DragController#DRAG_ACTION_MOVE}
         *        or {@link DragController#DRAG_ACTION_COPY}
         */
        /**
         * Начало перетаскивания
         *
         * @param source Объект, который представляет место, где началось перетаскивание
         * @param info The data associated with the object that is being dragged
         * @param dragAction The drag action: either {@link DragController#DRAG_ACTION_MOVE}
         *        or {@link DragController#DRAG_ACTION_COPY}
         */
        void onDragStart(View view, DragSource source, Object info, int dragAction);

        /**
         * The drag has eneded
         */
        /**
         * Завершение перетаскивания
         */
        void onDragEnd();
    }

    /**
     * Starts a drag.
     *
     * @param v The view that is being dragged
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
     *        {@link #DRAG_ACTION_COPY}
     */
    /**
     * Запускает перетаскивание.
     *
     * @param view Перетаскиваемый view
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragAction The drag action: either {@link #DRAG_ACTION_MOVE} or
     *        {@link #DRAG_ACTION_COPY}
     */
    void startDrag(View view, DragSource source, Object dragInfo, int dragAction);
}
