/*
 * Plays a short hello animation on top of the screen inside a FrameLayout: a circle holding a
 * waving hand glyph near the bottom centre, and optionally a caption pill just below it. burst
 * raises and unclips the layer, then posts spawnHello, which waits until the layer is attached and
 * measured before building the views. The hand and the banner each get a 3.2 s ValueAnimator. The
 * hand and banner fields track the live views, so a repeat burst cancels and removes the previous
 * ones first. The finish callbacks detach a view when its animator ends or is cancelled, and clear
 * tears everything down at once.
 */
package online.telvaren.radio

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import kotlin.math.sin

/**
 * Поверх экрана на ~3,2с появляется большая ладошка 👋 с эффектом
 * «проявления» + («плескания») и ниже — плашка с подписью.
 * Цвет плашки берётся из colors() в момент показа.
 */
class WavesOverlay(
    private val layer: FrameLayout,
    private val origin: View,
    private val fallbackOrigin: View? = null,
    private val colors: () -> Pair<Int, Int>,
    // () -> (accent, okColor), берётся в момент showBanner (актуальная тема)
) {
    companion object {
        /**
         * At 3200 ms the hand grows in over the first 320 ms (up to IN_AT), waves until 2560 ms
         * (HOLD_AT), then shrinks and fades over the last 640 ms.
         */
        private const val HELLO_MS = 3200L   // ~3,2 секунды
        private const val IN_AT = 0.10f      // проявление
        private const val HOLD_AT = 0.80f    // держим видимой 70% анимации

        /**
         * Cubic ease-out, fast at first and slow at the end: easeOut(0.5) = 1 − 0.5³ = 0.875.
         */
        private fun easeOut(t: Float): Float { val u = 1f - t; return 1f - u * u * u }

        private fun lerp(a: Float, b: Float, t: Float): Float = a + (b - a) * t
    }

    // активные вью (для отмены/зачистки при рестарте)
    private var hand: View? = null
    /**
     * Animators are kept so that a later burst or clear can cancel them, which fires the finish
     * callbacks that detach their views.
     */
    private var handAnim: ValueAnimator? = null
    private var banner: TextView? = null
    private var bannerAnim: ValueAnimator? = null

    /**
     * Идемпотентно: повторный вызов сначала
     * сносит предыдущую анимацию — можно спамить.
     */
    fun burst(showCaption: Boolean = true) {
        // Layer setup runs right away, but view creation is posted because it reads the layer's
        // width and height to size and place everything.
        prepareLayer()
        // Раскладка могла ещё не случиться
        layer.post { spawnHello(showCaption) }
    }

    private fun prepareLayer() {
        // Clipping is turned off on the layer and its parent so the scaled, rotated hand and its
        // shadow can reach past the layer's bounds.
        layer.clipChildren = false
        layer.clipToPadding = false
        (layer.parent as? ViewGroup)?.let { p ->
            p.clipChildren = false
            p.clipToPadding = false
        }
        layer.visibility = View.VISIBLE
        layer.bringToFront()
        // bringToFront plus an 80 dp elevation, converted to pixels through density, keep the
        // layer drawn above siblings that have their own elevation.
        layer.elevation = 80f * layer.resources.displayMetrics.density
        // A non-clickable, non-focusable layer does not consume touches or focus meant for the UI
        // beneath it.
        layer.isClickable = false
        layer.isFocusable = false
    }

    private fun spawnHello(showCaption: Boolean) {
        // If the layer is detached the burst is dropped; if it is attached but not measured yet,
        // spawnHello re-posts itself until it has a nonzero size.
        if (!layer.isAttachedToWindow) return
        if (layer.width <= 0 || layer.height <= 0) {
            layer.post { spawnHello(showCaption) }
            return
        }
        showHand()
        // Without a caption, a banner left over from an earlier burst is cancelled and removed so
        // it does not linger under the new hand.
        if (showCaption) showBanner() else {
            bannerAnim?.cancel()
            banner?.let { if (it.parent === layer) layer.removeView(it) }
            banner = null
        }
    }

    // ---------- Ладошка ----------

    private fun showHand() {
        // On a repeat call, cancelling the running animator makes its callback remove the old
        // wrap. The removeView here also covers a wrap whose animator had not started yet.
        handAnim?.cancel()
        hand?.let { if (it.parent === layer) layer.removeView(it) }

        val density = layer.resources.displayMetrics.density
        val short = minOf(layer.width, layer.height)
        // The hand takes 56% of the shorter side, but never less than 160 dp. Example: a 1080×2400
        // layer at density 2.625 gives 604 px, above the 420 px floor.
        val handSize = (short * 0.56f).toInt().coerceAtLeast((160 * density).toInt())
        // Появляется у нижнего-центрального края.
        val bottomMargin = (layer.height * 0.08f).toInt()

        val wrap = FrameLayout(layer.context).apply {
            val lp = FrameLayout.LayoutParams(handSize, handSize)
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            lp.bottomMargin = bottomMargin
            layoutParams = lp
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            isClickable = false
            isFocusable = false
            elevation = 120f * density
            translationZ = 120f * density
            alpha = 0f
            visibility = View.INVISIBLE
            scaleX = 0.55f
            scaleY = 0.55f
            rotation = -26f
        }

        // Подложка — кремовый круг с обводкой
        val baseRing = View(layer.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0xFFF6E7C4.toInt())   // тёплый кремовый
                setStroke((3 * density).toInt().coerceAtLeast(2), 0xFFE0C070.toInt())
            }
        }

        val handTv = TextView(layer.context).apply {
            text = "\uD83D\uDC4B"
            // handSize/density turns pixels into density-independent units, and textSize takes
            // scaled pixels, so at default font scale the glyph spans about 72% of the circle.
            textSize = (handSize / density) * 0.72f
            includeFontPadding = false
            gravity = Gravity.CENTER
            setShadowLayer(18f * density, 0f, 6f * density, 0xFF000000.toInt())
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            isClickable = false
            isFocusable = false
        }

        wrap.addView(baseRing)
        wrap.addView(handTv)
        // The pivot sits right of centre and near the bottom edge, so rotation swings the circle
        // around a point low on its right side.
        wrap.pivotX = handSize * 0.62f
        wrap.pivotY = handSize * 0.88f

        layer.bringToFront()
        // The layer is raised again to 160 dp on each show, above the 80 dp set in prepareLayer.
        layer.elevation = 160f * density
        layer.translationZ = 160f * density
        layer.addView(wrap)
        hand = wrap

        // The animation starts after the wrap's first layout. The pivot is recomputed from the
        // measured size in case it differs from handSize. The post does nothing if a newer burst
        // has already removed this wrap.
        wrap.post {
            if (wrap.parent == null) return@post
            wrap.pivotX = wrap.width * 0.62f
            wrap.pivotY = wrap.height * 0.88f
            wrap.visibility = View.VISIBLE

            val anim = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = HELLO_MS
                interpolator = LinearInterpolator()
                addUpdateListener { va ->
                    if (wrap.parent == null) return@addUpdateListener
                    val t = (va.animatedValue as Float).coerceIn(0f, 1f)
                    applyHand(wrap, t)
                }
                addListener(object : AnimatorListenerAdapter() {
                    // End and cancel both route to finishHand, so the wrap is detached whether the
                    // animation ran out or was cut short.
                    override fun onAnimationEnd(animation: Animator) { finishHand(wrap) }
                    override fun onAnimationCancel(animation: Animator) { finishHand(wrap) }
                })
            }
            handAnim = anim
            anim.start()
        }
    }

    private fun applyHand(view: View, t: Float) {
        val scale: Float
        val alpha: Float
        val rot: Float

        // Example in the intro phase: t = 0.05 gives f = easeOut(0.5) = 0.875, scale ≈ 0.94, alpha
        // 0.875 and rotation −10.25°.
        when {
            t < IN_AT -> {
                val f = easeOut((t / IN_AT).coerceIn(0f, 1f))
                scale = lerp(0.55f, 1.0f, f)
                alpha = lerp(0f, 1f, f)
                rot = lerp(-26f, -8f, f)
            }
            t < HOLD_AT -> {
                // «Плескание»: покачивание по синусоиде
                val wave = sin((t - IN_AT) / (HOLD_AT - IN_AT) * Math.PI.toFloat() * 4.2f)
                scale = 1.0f
                alpha = 1f
                rot = wave * 24f
            }
            else -> {
                // The outro remaps 0.80..1.0 to 0..1. At t = 0.9, f = 0.875, giving scale ≈ 0.81
                // and alpha 0.125.
                val f = easeOut(((t - HOLD_AT) / (1f - HOLD_AT)).coerceIn(0f, 1f))
                scale = lerp(1.0f, 0.78f, f)
                alpha = lerp(1f, 0f, f)
                rot = lerp(4f, 8f, f)
            }
        }
        view.scaleX = scale
        view.scaleY = scale
        view.alpha = alpha
        view.rotation = rot
    }

    // ---------- Плашка ----------

    private fun showBanner() {
        // colors() is read on every show so the pill follows the current theme; only the accent is
        // used.
        val (accent, _) = colors()

        bannerAnim?.cancel()
        banner?.let { if (it.parent === layer) layer.removeView(it) }

        val density = layer.resources.displayMetrics.density
        val padH = (14 * density).toInt()
        val padV = (8 * density).toInt()

        val tv = TextView(layer.context).apply {
            text = context.getString(R.string.wave_banner)
            setTextColor(accent)
            textSize = 15f
            includeFontPadding = false
            gravity = Gravity.CENTER
            setPadding(padH, padV, padH, padV)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // A corner radius far above the pill's height makes both ends fully round whatever
                // the text length.
                cornerRadius = 999f * density
                // The fill uses the accent at alpha 28 of 255 and the outline at 120, so the pill
                // stays translucent over any background.
                setColor(ColorUtils.setAlphaComponent(accent, 28))
                setStroke((1 * density).toInt().coerceAtLeast(1), ColorUtils.setAlphaComponent(accent, 120))
            }
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // The 4% bottom margin puts the pill lower than the hand, whose bottom edge sits at 8%
            // of the height.
            lp.bottomMargin = (layer.height * 0.04f).toInt()
            layoutParams = lp
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            isClickable = false
            isFocusable = false
            elevation = 92f * density
            alpha = 0f
            scaleX = 0.86f
            scaleY = 0.86f
            visibility = View.INVISIBLE
        }
        layer.addView(tv)
        banner = tv

        tv.post {
            if (tv.parent == null) return@post
            // If the text measured to zero size, no animation starts and the invisible TextView
            // stays attached until the next showBanner or clear removes it.
            if (tv.width <= 0 || tv.height <= 0) return@post
            tv.visibility = View.VISIBLE

            val anim = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = HELLO_MS
                interpolator = LinearInterpolator()
                addUpdateListener { va ->
                    if (tv.parent == null) return@addUpdateListener
                    val t = (va.animatedValue as Float).coerceIn(0f, 1f)
                    val (scale, alpha) = when {
                        // The pill fades in linearly over the first 12% (384 ms) while growing to
                        // 1.05. It snaps back to 1.0 for the hold, then fades from t = 0.80.
                        t < 0.12f -> {
                            val f = t / 0.12f
                            lerp(0.86f, 1.05f, f) to lerp(0f, 1f, f)
                        }
                        t < 0.80f -> 1.0f to 1.0f
                        else -> {
                            val f = (t - 0.8f) / 0.2f
                            lerp(1.0f, 0.97f, f) to lerp(1f, 0f, f)
                        }
                    }
                    tv.scaleX = scale
                    tv.scaleY = scale
                    tv.alpha = alpha
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) { finishBanner(tv) }
                    override fun onAnimationCancel(animation: Animator) { finishBanner(tv) }
                })
            }
            bannerAnim = anim
            anim.start()
        }
    }

    // ---------- Зачистка ----------

    private fun finishHand(view: View) {
        // The identity check keeps a late callback from an old animation from clearing the field
        // that already points at a newer hand.
        if (hand === view) hand = null
        handAnim = null
        view.alpha = 0f
        view.visibility = View.GONE
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private fun finishBanner(tv: TextView) {
        // Same identity rule as finishHand, so only the current banner resets the field.
        if (banner === tv) banner = null
        bannerAnim = null
        tv.alpha = 0f
        tv.visibility = View.GONE
        (tv.parent as? ViewGroup)?.removeView(tv)
    }

    /** Полностью убрать все активные вью. */
    fun clear() {
        // Cancelling the animators fires the finish callbacks, which remove their views. The loop
        // then hides whatever children remain before all are removed.
        handAnim?.cancel(); handAnim = null
        bannerAnim?.cancel(); bannerAnim = null
        for (i in 0 until layer.childCount) {
            val c = layer.getChildAt(i)
            c.animate().cancel()
            c.alpha = 0f
            c.visibility = View.GONE
        }
        // This removes every child of layer, including views this class did not add.
        layer.removeAllViews()
        hand = null
        banner = null
    }
}
