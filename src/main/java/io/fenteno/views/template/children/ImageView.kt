/*
 * Displays a template image. After setup, work is posted to the view's message queue. That work
 * applies the component's size caps and a scale mode, then has Coil load the component's URL into
 * the view.
 */
package io.fenteno.views.template.children

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import coil.Coil
import coil.request.ImageRequest
import io.fenteno.common.isTV
import io.fenteno.views.template.models.Image
import java.lang.reflect.Type

internal class ImageView(override val context: Context): ChildView<Image>(context) {

    /**
     * TV devices get a plain platform ImageView; all other devices get the AppCompat subclass.
     */
    override val view: android.widget.ImageView = if(context.isTV()) android.widget.ImageView(context) else AppCompatImageView(context)

    override fun setup(component: Image, parent: Type) {
        super.setup(component, parent)

        view.post {
            // A cap of zero or less leaves the platform maximum alone.
            if (componentMaxHeight > 0) {
                view.maxHeight = componentMaxHeight
            }
            if (componentMaxWidth > 0) {
                view.maxWidth = componentMaxWidth
            }

            view.adjustViewBounds = true

            // The component's own contentMode takes priority over its style's. "fit" gives
            // FIT_CENTER and "center" gives CENTER_INSIDE. Any other value, null included, falls
            // back to CENTER_CROP.
            val type = when(component.contentMode ?: component.style().contentMode){
                "fit" -> android.widget.ImageView.ScaleType.FIT_CENTER
                "center" -> android.widget.ImageView.ScaleType.CENTER_INSIDE
                else -> android.widget.ImageView.ScaleType.CENTER_CROP
            }

            view.scaleType = type

            val imageUrl = component.imageUrl

            val imageLoader = Coil.imageLoader(view.context)
            val request = ImageRequest.Builder(view.context)
                .data(imageUrl)
                .target(view)
                .build()
            imageLoader.enqueue(request)
        }

    }

}
