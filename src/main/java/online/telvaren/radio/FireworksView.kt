/*
 * Draws a fireworks overlay of rockets and burst particles from fixed-size pools, with a sound
 * clip played alongside. startShow makes the view visible, sets a launch window and a hard cap
 * after it, seeks the sound to the elapsed time, and starts a per-frame tick. Each tick launches
 * rockets while the window is open, advances physics through step, and redraws. The visuals end
 * once nothing is active after the window, or when the cap is reached. The MediaPlayer is created
 * lazily, reused across shows, and released on detach.
 */
package online.telvaren.radio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

class FireworksView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : View(context, attrs) {

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
  /**
   * Pools are preallocated and slots are reused through the active flag, so spawning never
   * allocates. A burst that finds too few free slots simply spawns fewer particles.
   */
  private val particles = Array(MAX_PARTICLES) { Particle() }
  private val rockets = Array(MAX_ROCKETS) { Rocket() }
  private var running = false
  /**
   * launchUntil stops new launches, and hardCapAt, FINALE_MS later, ends the visuals even if
   * particles remain. Both are zero while stopped.
   */
  private var launchUntil = 0L
  private var hardCapAt = 0L
  private var nextBurstAt = 0L
  private var player: MediaPlayer? = null

  init {
    isClickable = false
    isFocusable = false
    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    visibility = INVISIBLE
    setLayerType(LAYER_TYPE_HARDWARE, null)
  }

  fun startShow(remainingMs: Long, elapsedMs: Long) {
    // A non-positive remainingMs falls back to 10 seconds.
    val rem = if (remainingMs > 0L) remainingMs else DEFAULT_DURATION_MS
    // Not laid out yet: retry once the view has a size.
    if (width <= 0 || height <= 0) {
      post {
        // The isShowing check stops a queued retry from restarting a show that began in the
        // meantime.
        if (!isShowing) startShow(rem, elapsedMs)
      }
      return
    }
    // A call during a running show extends the window from now without clearing particles, and
    // re-seeks the sound.
    if (running) {
      launchUntil = SystemClock.uptimeMillis() + rem
      hardCapAt = launchUntil + FINALE_MS
      playSound(elapsedMs.coerceAtLeast(0L))
      return
    }
    running = true
    visibility = VISIBLE
    bringToFront()
    clearParticles()
    val now = SystemClock.uptimeMillis()
    launchUntil = now + rem
    hardCapAt = launchUntil + FINALE_MS
    nextBurstAt = now
    playSound(elapsedMs.coerceAtLeast(0L))
    // Removing first keeps exactly one tick loop scheduled.
    removeCallbacks(tick)
    postOnAnimation(tick)
  }

  /**
   * Only this path silences audio; a natural end through tick leaves the clip playing.
   */
  fun stopShow() = endVisual(true)

  val isShowing: Boolean get() = running

  private fun endVisual(stopAudio: Boolean) {
    running = false
    removeCallbacks(tick)
    clearParticles()
    visibility = INVISIBLE
    launchUntil = 0L
    hardCapAt = 0L
    if (stopAudio) {
      try {
        player?.let {
          if (it.isPlaying) it.pause()
          it.seekTo(0)
          // Resets to the same volume that playSound uses.
          it.setVolume(0.72f, 0.72f)
        }
      } catch (_: Exception) {
      }
    }
    invalidate()
  }

  override fun onDetachedFromWindow() {
    stopShow()
    releasePlayer()
    super.onDetachedFromWindow()
  }

  override fun onDraw(canvas: Canvas) {
    if (!running) return
    for (p in particles) {
      if (!p.active) continue
      // life falls from 1 to 0, so alpha fades linearly; life 0.5 gives 127.
      val alpha = (p.life * 255f).toInt().coerceIn(0, 255)
      paint.color = Color.argb(alpha, Color.red(p.color), Color.green(p.color), Color.blue(p.color))
      canvas.drawCircle(p.x, p.y, p.size, paint)
    }
    for (r in rockets) {
      if (!r.active) continue
      paint.color = r.color
      canvas.drawCircle(r.x, r.y, 5f, paint)
      // Faint trail drawn 12 px below the head, since rockets travel upward.
      paint.color = Color.argb(90, Color.red(r.color), Color.green(r.color), Color.blue(r.color))
      canvas.drawCircle(r.x, r.y + 12f, 3.2f, paint)
    }
  }

  private fun step() {
    val h = height.toFloat()
    for (r in rockets) {
      if (!r.active) continue
      r.x += r.vx
      r.y += r.vy
      // Gravity slows the ascent, and a rocket bursts at explodeY or at its apex when vy turns
      // non-negative. A vy of -11.5 reaches zero after about 209 frames.
      r.vy += 0.055f
      if (r.y <= r.explodeY || r.vy >= 0f) {
        r.active = false
        // Power 0.9–1.3 yields 38–44 particles, and the optional second burst at 0.55 yields 32.
        spawnBurst(r.x, r.y, r.color, 0.9f + Random.nextFloat() * 0.4f)
        if (Random.nextFloat() > 0.5f) {
          spawnBurst(
            r.x + (Random.nextFloat() - 0.5f) * 70f,
            r.y + 10f,
            COLORS[Random.nextInt(COLORS.size)],
            0.55f,
          )
        }
      }
    }
    for (p in particles) {
      if (!p.active) continue
      // Particles get stronger gravity plus 0.8% horizontal drag per frame.
      p.vy += 0.07f
      p.vx *= 0.992f
      p.x += p.vx
      p.y += p.vy
      p.life -= p.decay
      // A decay of 0.014–0.034 gives lifetimes of roughly 29–71 frames. Particles more than 24 px
      // below the bottom are also freed.
      if (p.life <= 0f || p.y > h + 24f) p.active = false
    }
  }

  private fun spawnRocket() {
    val w = width.toFloat()
    val h = height.toFloat()
    // Skips launching when the view is too small to place a rocket.
    if (w < 8f || h < 8f) return
    val r = rockets.firstOrNull { !it.active } ?: return
    r.active = true
    // Rockets start 10 px below the bottom edge, within the middle 84% of the width, and explode
    // in the top 10–52% of the height.
    r.x = w * (0.08f + Random.nextFloat() * 0.84f)
    r.y = h + 10f
    r.vx = (Random.nextFloat() - 0.5f) * 2.2f
    r.vy = -(11.5f + Random.nextFloat() * 6.5f)
    r.explodeY = h * (0.10f + Random.nextFloat() * 0.42f)
    r.color = COLORS[Random.nextInt(COLORS.size)]
  }

  private fun spawnBurst(cx: Float, cy: Float, color: Int, power: Float) {
    val count = (24 + 16f * power).toInt()
    var spawned = 0
    for (p in particles) {
      if (spawned >= count) break
      if (p.active) continue
      val angle = Random.nextFloat() * (Math.PI * 2).toFloat()
      val speed = (2.4f + Random.nextFloat() * 6.8f) * (0.7f + power)
      p.active = true
      p.x = cx
      p.y = cy
      p.vx = cos(angle) * speed
      // The -0.6 adds an upward lift to every particle.
      p.vy = sin(angle) * speed - 0.6f
      p.life = 1f
      p.decay = 0.014f + Random.nextFloat() * 0.020f
      p.size = 2.2f + Random.nextFloat() * 3.6f * power
      // About 18% of particles are white.
      p.color = if (Random.nextFloat() > 0.82f) Color.WHITE else color
      spawned++
    }
  }

  private fun clearParticles() {
    for (p in particles) p.active = false
    for (r in rockets) r.active = false
  }

  private fun hasActive(): Boolean {
    if (particles.any { it.active }) return true
    return rockets.any { it.active }
  }

  private val tick: Runnable = object : Runnable {
    override fun run() {
      if (!running) return
      val now = SystemClock.uptimeMillis()
      val stillLaunching = now < launchUntil
      // Each volley launches one rocket and a second with 68% probability. The next volley follows
      // 160–389 ms later.
      if (stillLaunching && now >= nextBurstAt) {
        spawnRocket()
        if (Random.nextFloat() > 0.32f) spawnRocket()
        nextBurstAt = now + 160L + Random.nextLong(0L, 230L)
      }
      step()
      invalidate()
      val active = hasActive()
      when {
        // Ending here keeps the sound playing to its end.
        !stillLaunching && !active -> endVisual(false)
        // The > 0 check ignores the zeroed cap of a stopped show.
        hardCapAt > 0L && now >= hardCapAt -> endVisual(false)
        else -> postOnAnimation(this)
      }
    }
  }

  private fun playSound(elapsedMs: Long) {
    try {
      val mp = ensurePlayer() ?: return
      if (mp.isPlaying) mp.pause()
      val dur = mp.duration
      // The offset lines the sound up with the elapsed time but leaves at least 350 ms of clip;
      // with a 5000 ms clip and 6000 ms elapsed it seeks to 4650. Clips of 400 ms or less always
      // start at 0.
      val offset = if (dur > 400) {
        minOf(elapsedMs.toInt(), dur - 350).coerceAtLeast(0)
      } else {
        0
      }
      mp.seekTo(offset)
      mp.setVolume(0.72f, 0.72f)
      mp.start()
    } catch (_: Exception) {
    }
  }

  /**
   * Returns the cached player; a failed creation returns null and is retried on the next call.
   */
  private fun ensurePlayer(): MediaPlayer? {
    player?.let { return it }
    return try {
      MediaPlayer.create(
        context,
        R.raw.fireworks,
        AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build(),
        context.getSystemService(AudioManager::class.java).generateAudioSessionId(),
      )?.apply {
        setVolume(0.72f, 0.72f)
        isLooping = false
        // Rewinds on completion so the next play starts from the beginning.
        setOnCompletionListener { try { it.seekTo(0) } catch (_: Exception) {} }
        player = this
      }
    } catch (_: Exception) {
      null
    }
  }

  private fun releasePlayer() {
    try {
      player?.release()
    } catch (_: Exception) {
    }
    // Cleared so that ensurePlayer can build a new player if the view is reattached.
    player = null
  }

  private class Particle {
    var x = 0f
    var y = 0f
    var vx = 0f
    var vy = 0f
    var life = 0f
    var decay = 0.02f
    var size = 3f
    var color = Color.WHITE
    var active = false
  }

  private class Rocket {
    var x = 0f
    var y = 0f
    var vx = 0f
    var vy = 0f
    var explodeY = 0f
    var color = Color.WHITE
    var active = false
  }

  companion object {
    private val COLORS = intArrayOf(
      Color.parseColor("#FFD246"),
      Color.parseColor("#FF3730"),
      Color.parseColor("#FF5AAA"),
      Color.parseColor("#46A0FF"),
      Color.parseColor("#46E66E"),
      Color.parseColor("#FF9628"),
      Color.parseColor("#FFF5C8"),
    )
    private const val MAX_PARTICLES = 240
    private const val MAX_ROCKETS = 10
    private const val FINALE_MS = 4000L
    private const val DEFAULT_DURATION_MS = 10_000L
  }
}
