package online.telvaren.radio

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import online.telvaren.radio.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PetTest {
    private val actions = listOf(R.id.petFeed, R.id.petDrink, R.id.petPlay, R.id.petSleep, R.id.petWake, R.id.petClean, R.id.petWash, R.id.petTreat, R.id.petNewLife)

    @Before
    fun serve() {
        StubServer.start()
        StubServer.reset()
    }

    private fun signIn(token: String = "token-1") {
        StubServer.users["anya@example.org"] = StubServer.User("Аня", "secret")
        StubServer.tokens["token-1"] = "anya@example.org"
        RuntimeEnvironment.getApplication().getSharedPreferences("radio_account", Context.MODE_PRIVATE)
            .edit().putString("token", token).commit()
    }

    private fun open() = Robolectric.buildActivity(PetActivity::class.java).setup().get()
    private fun PetActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PetActivity.enabled() = actions.filter { findViewById<Button>(it).isEnabled }
    private fun PetActivity.loaded() = waitUntil { text(R.id.petAge).isNotEmpty() || text(R.id.petError).isNotEmpty() }

    @Test
    fun signedOutScreenAsksToSignIn() {
        val pet = open()
        assertEquals(pet.getString(R.string.pet_login_needed), pet.text(R.id.petMessage))
        assertTrue(pet.enabled().isEmpty())
        assertEquals(View.VISIBLE, pet.findViewById<View>(R.id.petAccount).visibility)
    }

    @Test
    fun showsThePetTakesCareAndPlaysTheNoteGame() {
        signIn()
        val pet = open()
        pet.loaded()
        assertEquals("ВОРОПАЙ", pet.text(R.id.petName))
        assertEquals("Возраст: 0 лет · маленький", pet.text(R.id.petAge))
        assertEquals("70%", pet.text(R.id.petHungerValue))
        assertEquals("Воропаи слушателей\n1. Аня — 0 лет · растит сейчас", pet.text(R.id.petLeaders))

        pet.findViewById<Button>(R.id.petFeed).performClick()
        waitUntil { pet.text(R.id.petHungerValue) == "95%" }
        assertEquals("Воропай поел", pet.text(R.id.petMessage))

        pet.findViewById<Button>(R.id.petGameStart).performClick()
        repeat(8) { pet.findViewById<Button>(listOf(R.id.petNote, R.id.petNote2, R.id.petNote3)[it % 3]).performClick() }
        assertEquals("Все ноты пойманы! Воропай в восторге.", pet.text(R.id.petGameHint))
        waitUntil { pet.text(R.id.petMoodValue) == "90%" }
        assertEquals(StubServer.pets.getValue("anya@example.org").mood, 90)
    }

    @Test
    fun sleepingPetOnlyWakesAndDeadPetOnlyStartsANewLife() {
        signIn()
        StubServer.pets["anya@example.org"] = StubServer.Pet("anya@example.org").apply { asleep = true }
        val sleeping = open().apply { loaded() }
        assertEquals(listOf(R.id.petWake), sleeping.enabled())
        assertFalse(sleeping.findViewById<Button>(R.id.petGameStart).isEnabled)

        StubServer.pets["anya@example.org"] = StubServer.Pet("anya@example.org").apply { alive = false }
        val dead = open().apply { loaded() }
        assertEquals(listOf(R.id.petNewLife), dead.enabled())
        dead.findViewById<Button>(R.id.petNewLife).performClick()
        waitUntil { dead.findViewById<Button>(R.id.petFeed).isEnabled }
        assertEquals(View.GONE, dead.findViewById<View>(R.id.petNewLife).visibility)
    }

    @Test
    fun errorAnswerShowsInPetError() {
        signIn(token = "unknown")
        val pet = open().apply { loaded() }
        assertEquals("Нужно войти в аккаунт", pet.text(R.id.petError))
    }
}
