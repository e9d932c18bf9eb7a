/*
 * Banner page that shows a still image. bind loads the bean's url asset into blendImage through
 * Glide, passes bgUrl to the same view as its blend source, and puts the tag and title into the
 * two text views.
 */
package app.banner

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import app.util6.AssetLoader
import com.welnolix.perfectme.bean.ProVideoBean
import com.welnolix.perfectme.databinding.LayoutProBannerImgBinding
import com.welnolix.perfectme.ktutil.toPx
import com.bumptech.glide.Glide

class ProBannerImageHolder(rootView: View) : ViewProvider {

    override val view: View = rootView

    private val binding = LayoutProBannerImgBinding.bind(view)

    init {
        // -1 is MATCH_PARENT for both width and height, so the page fills whatever container holds
        // it.
        view.layoutParams = ViewGroup.LayoutParams(-1, -1)
    }

    fun bind(bean: ProVideoBean) = binding.run {
        Glide.with(view)
            .load(AssetLoader.getInstance().assetUri(bean.url))
            .into(blendImage)

        blendImage.setBlendSrc(bean.bgUrl)
        blendImage.lbPos = PointF(0f, 100.toPx())

        title.text = bean.tag
        subtitle.text = bean.title
    }

}
