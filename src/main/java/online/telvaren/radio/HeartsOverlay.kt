/*
 * Plays short floating-heart animations inside a FrameLayout overlay. burst() prepares the layer
 * and posts spawnBurst. spawnBurst picks a start point near the origin view, then the fallback
 * view, then a fixed spot in the layer, and chooses a color for each heart. spawn adds one tinted
 * ImageView per heart and drives it with a ValueAnimator shaped by keyframe. Each animator is kept
 * both in running and in its view's tag, so eviction, finish and clear can cancel it and detach
 * the view.
 */
package online.telvaren.radio

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

/**
 * colors is called on every burst, so a theme change applies from the next burst; its two values
 * are mixed with five fixed pink and gold tones.
 */
class HeartsOverlay(
    private val layer: FrameLayout,
    private val origin: View,
    private val fallbackOrigin: View? = null,
    private val colors: () -> Pair<Int, Int>
) {
    /**
     * Tracks live animators so clear() can cancel them all; the capacity matches the child cap
     * enforced in spawn.
     */
    private val running = ArrayList<ValueAnimator>(MAX)

    fun burst(count: Int) {
        prepareLayer()
        // A count of 0 still yields 1 heart, and 10 yields 3.
        val n = count.coerceIn(1, 3)
        // Posting runs the spawn after the current message, so the layer, just made visible, can
        // be laid out before its size is read.
        layer.post { spawnBurst(n) }
    }

    private fun prepareLayer() {
        // Clipping is turned off on the layer and its parent so hearts rising past the layer
        // bounds stay drawn.
        layer.clipChildren = false
        layer.clipToPadding = false
        (layer.parent as? ViewGroup)?.apply {
            clipChildren = false
            clipToPadding = false
        }
        layer.visibility = View.VISIBLE
        layer.bringToFront()
        layer.elevation = layer.resources.displayMetrics.density * 48f
    }

    /**
     * A view counts only if it is attached, laid out and non-empty; otherwise its screen location
     * means nothing.
     */
    private fun originReady(v: View?): Boolean {
        if (v == null) return false
        if (!v.isAttachedToWindow) return false
        if (!v.isLaidOut) return false
        return v.width > 0 && v.height > 0
    }

    private fun spawnBurst(count: Int) {
        // With a zero-size layer there is nothing to position against, so the whole burst is
        // dropped.
        if (layer.width <= 0 || layer.height <= 0) return
        val (cx, cy) = originCenter() ?: return
        val density = layer.resources.displayMetrics.density
        val themeColors = colors()
        val palette = intArrayOf(
            themeColors.first,
            themeColors.second,
            Color.parseColor("#E8C15A"),
            Color.parseColor("#F3D78A"),
            Color.parseColor("#FF7AA2"),
            Color.parseColor("#FF4D8D"),
            Color.parseColor("#FFB3C7")
        )
        // Hearts are staggered 45 ms apart, so a burst of 3 starts at 0, 45 and 90 ms.
        repeat(count) { i ->
            spawn(cx, cy, density, palette[Random.nextInt(palette.size)], i * 45L)
        }
    }

    private fun originCenter(): Pair<Float, Float>? {
        val src = when {
            originReady(origin) -> origin
            originReady(fallbackOrigin) -> fallbackOrigin!!
            else -> null
        }
        if (src != null) {
            val srcLoc = IntArray(2)
            val layerLoc = IntArray(2)
            src.getLocationOnScreen(srcLoc)
            layer.getLocationOnScreen(layerLoc)
            val ow = src.width
            val oh = src.height
            if (ow > 0 && oh > 0) {
                // Converts screen coordinates to layer coordinates; an origin at screen x 300 with
                // width 40, over a layer at x 100, gives x = 220.
                val x = (srcLoc[0] - layerLoc[0] + ow / 2).toFloat()
                val y = (srcLoc[1] - layerLoc[1] + oh / 2).toFloat()
                // The point must lie at least 8 px from the layer's top-left and no further past
                // its far edges than the origin's own size; otherwise the layer fallback is used.
                if (x >= 8f && y >= 8f && x <= layer.width + ow && y <= layer.height + oh) {
                    return Pair(x, y)
                }
            }
        }
        if (layer.width > 0 && layer.height > 0) {
            // Falls back to the horizontal centre, 58% down; a 1000 px tall layer gives y = 580.
            return Pair(layer.width / 2f, layer.height * 0.58f)
        }
        return null
    }

    private fun spawn(cx: Float, cy: Float, density: Float, color: Int, delayMs: Long) {
        // At MAX children the oldest child is evicted first, and its listeners are removed before
        // cancel so it does not go through finish.
        while (layer.childCount >= MAX) {
            val old = layer.getChildAt(0) ?: break
            val oldAnim = old.getTag(R.id.heartsLayer) as? ValueAnimator
            old.setTag(R.id.heartsLayer, null)
            oldAnim?.let {
                running.remove(it)
                it.removeAllListeners()
                it.cancel()
            }
            layer.takeIf { old.parent == it }?.removeView(old)
        }
        // Random size is 28 to 42 dp, bounded to 28 to 44 dp after rounding to whole pixels.
        val size = ((28f + Random.nextFloat() * 14f) * density)
            .toInt()
            .coerceIn((28 * density).toInt(), (44 * density).toInt())
        // Start offset is up to ±28 dp, the climb is 190 to 230 dp upward, and sideways sway is up
        // to ±18 dp.
        val driftX = (Random.nextFloat() - 0.5f) * 56f * density
        val rise = -(190f + Random.nextFloat() * 40f) * density
        val popY = -36f * density
        val sway = (Random.nextFloat() - 0.5f) * 36f * density
        // Each heart lasts 1500 to 2000 ms.
        val duration = 1500L + (Random.nextFloat() * 500L).toLong()
        val left = cx - size / 2f + driftX
        val top = cy - size / 2f
        // Skips a heart whose square would lie wholly above and to the left of the layer's origin.
        if (left + size < 1f && top + size < 1f) return

        val iv = ImageView(layer.context).apply {
            setImageResource(R.drawable.ic_heart)
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = false
            imageTintList = ColorStateList.valueOf(color)
            layoutParams = FrameLayout.LayoutParams(size, size).apply {
                gravity = Gravity.TOP or Gravity.START
            }
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            isClickable = false
            isFocusable = false
            elevation = 32f * density
            pivotX = size / 2f
            pivotY = size / 2f
            scaleX = 0.72f
            scaleY = 0.72f
            rotation = 0f
            alpha = 0f
            visibility = View.INVISIBLE
            translationX = left
            translationY = top
        }
        layer.addView(iv)
        // Повторно задаём позицию уже после добавления в слой и показываем сердце.
        iv.translationX = left
        iv.translationY = top
        iv.visibility = View.VISIBLE
        iv.alpha = 1f

        val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            startDelay = delayMs
            interpolator = LinearInterpolator()
            addUpdateListener {
                // Stops updating a view that finish or clear has already detached.
                if (iv.parent == null) return@addUpdateListener
                val t = (it.animatedValue as Float).coerceIn(0f, 1f)
                val (s, dy, a) = keyframe(t, popY, rise)
                // Sway follows sin(πt), so it is zero at start and end and full at the midpoint.
                val dx = sway * sin(PI.toFloat() * t)
                iv.scaleX = s
                iv.scaleY = s
                iv.alpha = a
                iv.translationX = left + dx
                iv.translationY = top + dy
                iv.rotation = 0f
            }
            addListener(object : AnimatorListenerAdapter() {
                // End and cancel both route to finish, so the heart is removed however the
                // animation stops.
                override fun onAnimationEnd(animation: Animator) {
                    finish(iv, animation as ValueAnimator)
                }
                override fun onAnimationCancel(animation: Animator) {
                    finish(iv, animation as ValueAnimator)
                }
            })
        }
        iv.setTag(R.id.heartsLayer, anim)
        running.add(anim)
        anim.start()
        // The fuse fires 80 ms after the expected end and removes a heart still attached, backing
        // up the end listener.
        val fuse = duration + delayMs + 80L
        iv.postDelayed({
            if (iv.parent == layer) finish(iv, anim)
        }, fuse)
    }

    /**
     * The first 16% of the timeline pops the scale from 0.72 to 1.28 and lifts to popY at full
     * alpha; the rest settles to 1.06, climbs to rise and fades out. At t = 0.08, k = easeOut(0.5)
     * = 0.875, so the scale is 1.21.
     */
    private fun keyframe(t: Float, popY: Float, rise: Float): Triple<Float, Float, Float> = when {
        t < POP_AT -> {
            val k = easeOut((t / POP_AT).coerceIn(0f, 1f))
            Triple(lerp(0.72f, 1.28f, k), lerp(0f, popY, k), 1f)
        }
        else -> {
            val k = easeOut(((t - POP_AT) / (1f - POP_AT)).coerceIn(0f, 1f))
            Triple(lerp(1.28f, 1.06f, k), lerp(popY, rise, k), lerp(1f, 0f, k))
        }
    }

    private fun finish(iv: ImageView, animator: ValueAnimator) {
        // Returns early once the view is detached and the animator untracked, so repeat calls from
        // the listeners and the fuse do nothing.
        if (iv.parent == null && !running.contains(animator)) return
        running.remove(animator)
        iv.setTag(R.id.heartsLayer, null)
        try {
            // Listeners are removed first so this cancel does not call finish again.
            animator.removeAllListeners()
            animator.cancel()
        } catch (_: Exception) {
        }
        iv.alpha = 0f
        iv.visibility = View.GONE
        (iv.parent as? ViewGroup)?.removeView(iv)
    }

    fun clear() {
        // Cancelling calls finish, which removes from running, so the loop walks a copy.
        val copy = ArrayList(running)
        running.clear()
        copy.forEach { it.cancel() }
        for (i in 0 until layer.childCount) {
            layer.getChildAt(i).apply {
                animate().cancel()
                alpha = 0f
                visibility = View.GONE
            }
        }
        layer.removeAllViews()
    }

    companion object {
        private const val MAX = 28
        private const val POP_AT = 0.16f
        private fun lerp(a: Float, b: Float, t: Float) = a + (b - a) * t
        /**
         * Cubic ease-out: fast at first, then slowing; easeOut(0.5) = 0.875.
         */
        private fun easeOut(t: Float): Float {
            val u = 1f - t
            return 1f - u * u * u
        }
    }
}
