/*
 * Stateless singleton listener that passes each touch event, with the current AppState screen
 * size, to ViewDragTouchHelper.onDragTouch and returns its result.
 */
package app.overlay

import android.view.MotionEvent
import android.view.View
import app.gameconfig.AppState
import com.pelriren.ralrevan.utils.ViewDragTouchHelper

object TouchDragListenerU : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent):Boolean{
        return   ViewDragTouchHelper.onDragTouch(view, event, AppState.screenWidth, AppState.screenHeight)
    }
}
