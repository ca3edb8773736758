/*
 * Draws an animated cartoon bird pet whose size, pose, color and eyes follow the state pushed in
 * through setState. onDraw derives a body rectangle from the view size and stage, draws a ground
 * shadow, then hands off to drawBird. While alive each draw schedules the next frame, so the
 * animation runs continuously; a dead bird is drawn once, rotated onto its side, and no more
 * frames are requested. One Paint is shared by every shape, so style changes must be undone after
 * use.
 */
package online.telvaren.radio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.sin

class VoropayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Any stage name other than the three known ones gets the largest scale, 1.14.
     */
    private var stage = "baby"
    private var asleep = false
    private var alive = true
    /**
     * Below 25 the body is filled with a duller color.
     */
    private var mood = 70
    /**
     * Animation clock origin: every sine phase counts seconds since the view was constructed.
     */
    private val startedAt = System.currentTimeMillis()

    fun setState(nextStage: String, isAsleep: Boolean, isAlive: Boolean, nextMood: Int) {
        stage = nextStage
        asleep = isAsleep
        alive = isAlive
        mood = nextMood
        contentDescription = when {
            !isAlive -> "Воропай ушёл"
            isAsleep -> "Воропай спит"
            else -> "Живой питомец Воропай"
        }
        // Required for the dead or idle case, since onDraw stops scheduling frames once the bird
        // is not alive.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val now = (System.currentTimeMillis() - startedAt) / 1000f
        val cx = width / 2f
        val baseY = height * 0.80f
        val scale = when (stage) {
            "baby" -> 0.70f
            "young" -> 0.86f
            "grown" -> 1.0f
            else -> 1.14f
        }
        // Vertical bob of up to 5 px; sin(1.6πt) repeats every 1.25 s, and it is zero when asleep
        // or dead.
        val breathe = if (alive && !asleep) sin(now * PI.toFloat() * 1.6f) * 5f else 0f
        // Half-widths: the body spans cx ± bodyWidth, so at the grown stage it covers 60% of the
        // view width.
        val bodyWidth = width * 0.30f * scale
        val bodyHeight = height * 0.47f * scale
        val body = RectF(cx - bodyWidth, baseY - bodyHeight + breathe, cx + bodyWidth, baseY + breathe)

        paint.color = Color.rgb(108, 69, 24)
        canvas.drawOval(RectF(cx - width * 0.34f, baseY - height * 0.02f, cx + width * 0.34f, baseY + height * 0.13f), paint)

        if (!alive) {
            canvas.save()
            // Rotates 90° about the body's center to lay the bird on its side.
            canvas.rotate(90f, cx, baseY - bodyHeight / 2)
            drawBird(canvas, body, now, fallen = true)
            canvas.restore()
            return
        }

        drawBird(canvas, body, now, fallen = false)
        postInvalidateOnAnimation()
    }

    private fun drawBird(canvas: Canvas, body: RectF, t: Float, fallen: Boolean) {
        val cx = body.centerX()
        // Wing flap of ±16° at 1.5 cycles per second, frozen when asleep or fallen.
        val wing = if (asleep || fallen) 0f else sin(t * PI.toFloat() * 3f) * 16f
        paint.color = Color.rgb(225, 141, 28)
        canvas.save()
        canvas.rotate(-25f - wing, body.left + body.width() * 0.2f, body.top + body.height() * 0.45f)
        canvas.drawOval(RectF(body.left - body.width() * 0.32f, body.top + body.height() * 0.32f, body.left + body.width() * 0.28f, body.bottom - body.height() * 0.06f), paint)
        canvas.restore()
        canvas.save()
        canvas.rotate(25f + wing, body.right - body.width() * 0.2f, body.top + body.height() * 0.45f)
        canvas.drawOval(RectF(body.right - body.width() * 0.28f, body.top + body.height() * 0.32f, body.right + body.width() * 0.32f, body.bottom - body.height() * 0.06f), paint)
        canvas.restore()

        paint.color = if (mood < 25) Color.rgb(206, 149, 58) else Color.rgb(246, 190, 54)
        canvas.drawOval(body, paint)
        // The outline reuses the body oval; style goes back to FILL right after, because later
        // shapes rely on a filled paint.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = body.width() * 0.06f
        paint.color = Color.rgb(159, 94, 13)
        canvas.drawOval(body, paint)
        paint.style = Paint.Style.FILL

        // sin(0.42πt) repeats about every 4.76 s and exceeds 0.94 for roughly 0.53 s of each
        // cycle, giving a short periodic blink.
        val blink = !asleep && sin(t * PI.toFloat() * 0.42f) > 0.94f
        paint.color = Color.rgb(38, 29, 18)
        if (asleep) {
            val eyeY = body.top + body.height() * 0.36f
            // drawLine uses the paint's stroke width, which still holds the outline width set
            // above.
            canvas.drawLine(cx - body.width() * 0.27f, eyeY, cx - body.width() * 0.10f, eyeY, paint)
            canvas.drawLine(cx + body.width() * 0.10f, eyeY, cx + body.width() * 0.27f, eyeY, paint)
        } else {
            // While blinking the eye radius drops to a third of its normal size.
            val eyeR = body.width() * if (blink) 0.025f else 0.075f
            val eyeY = body.top + body.height() * 0.36f
            canvas.drawCircle(cx - body.width() * 0.20f, eyeY, eyeR, paint)
            canvas.drawCircle(cx + body.width() * 0.20f, eyeY, eyeR, paint)
        }

        paint.color = Color.rgb(235, 102, 67)
        canvas.drawOval(RectF(cx - body.width() * 0.12f, body.top + body.height() * 0.53f, cx + body.width() * 0.12f, body.top + body.height() * 0.65f), paint)
        paint.color = Color.rgb(235, 129, 36)
        canvas.drawRoundRect(RectF(cx - body.width() * 0.28f, body.bottom - body.height() * 0.02f, cx - body.width() * 0.05f, body.bottom + body.height() * 0.09f), 8f, 8f, paint)
        canvas.drawRoundRect(RectF(cx + body.width() * 0.05f, body.bottom - body.height() * 0.02f, cx + body.width() * 0.28f, body.bottom + body.height() * 0.09f), 8f, 8f, paint)

        if (asleep) {
            paint.color = Color.rgb(247, 224, 156)
            paint.textSize = body.width() * 0.30f
            paint.typeface = Typeface.DEFAULT_BOLD
            canvas.drawText("", body.right, body.top, paint)
        }
    }
}
