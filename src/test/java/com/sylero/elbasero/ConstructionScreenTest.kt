/*
 * Tests ConstructionScreen with a real ConstructionViewModel, hosted in a plain ComponentActivity,
 * through touch drags and the level timer. open() measures how many pixels one field unit spans,
 * so dragBy turns a shift in piece coordinates into a gesture, and dragToPlace moves a piece onto
 * its correct spot. Two clocks run apart: idle runs the main looper, where the view model's timer
 * lives, and then a frame of Compose time, while a bare advanceTimeBy only moves the UI. The tests
 * cover a full build ending in the handover, when pieces snap and count, and the time-out dialog's
 * two ways out.
 */
package com.sylero.elbasero

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.sylero.elbasero.model.BalsaPiece
import com.sylero.elbasero.screens.ConstructionScreen
import com.sylero.elbasero.screens.getPieceDisplayName
import com.sylero.elbasero.viewmodel.ConstructionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConstructionScreenTest {
    // The manifest declares only MainActivity, so the screen is hosted in an activity built here.
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit makes a new instance of the class for each test, so every test starts with fresh
     * pieces and a full timer.
     */
    private val viewModel = ConstructionViewModel()
    private var completed = false
    private var exited = false
    /**
     * Zero until open() sets it, so a drag made before then moves nothing.
     */
    private var pxPerUnit = 0f

    private fun open() {
        compose.mainClock.autoAdvance = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            ConstructionScreen(viewModel = viewModel, onComplete = { completed = true }, onExit = { exited = true })
        }
        // Lets the first frame lay out, so the pieces' bounds exist before they are measured.
        compose.mainClock.advanceTimeBy(100)
        // Pieces 1 and 3 start 300 units apart on the same row.
        pxPerUnit = (centerOf(piece(3)).x - centerOf(piece(1)).x) / (piece(3).x - piece(1).x)
    }

    // The view model's coroutines run on the main looper, Compose on its own clock.
    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.mainClock.advanceTimeBy(100)
    }

    private fun piece(id: Int): BalsaPiece = viewModel.constructionState.value.availablePieces.first { it.id == id }

    private fun nodeOf(piece: BalsaPiece): SemanticsNodeInteraction {
        val sameType = viewModel.constructionState.value.availablePieces.filter { it.type == piece.type }
        // Pieces of one type share a content description, so the node is chosen by the piece's
        // index among same-type pieces in availablePieces order; this holds only while the screen
        // draws them in that order.
        return compose.onAllNodesWithContentDescription(getPieceDisplayName(piece.type))[sameType.indexOfFirst { it.id == piece.id }]
    }

    private fun centerOf(piece: BalsaPiece): Offset = nodeOf(piece).fetchSemanticsNode().boundsInRoot.center

    // Drags a piece by the given field units and lets it go.
    private fun dragBy(id: Int, dx: Float, dy: Float) {
        nodeOf(piece(id)).performTouchInput {
            down(center)
            moveTo(center + Offset(dx * pxPerUnit, dy * pxPerUnit))
            up()
        }
        compose.mainClock.advanceTimeBy(100)
    }

    /**
     * For piece 2, at (100, 200) with its place at (300, 280), this drags by (200, 80) units.
     */
    private fun dragToPlace(id: Int) = piece(id).let { dragBy(id, it.correctX - it.x, it.correctY - it.y) }

    private fun assertText(text: String) = compose.onNodeWithText(text).assertExists()

    @Test
    fun draggingEveryPieceHomeLaunchesTheRaftAndHandsOn() {
        // Created at app start, with its timer running before the level opens.
        idle(30_000)
        // Though thirty seconds of looper time pass first, the level still opens showing the full
        // 120 s.
        open()
        assertText("⏰ 120s")
        idle(1_000)
        assertText("⏰ 119s")

        (1..9).forEach { dragToPlace(it) }
        assertText("🔨 Balsa: 100%")
        assertText("🧩 Quedan 0 de 9 piezas")
        assertTrue(viewModel.constructionState.value.isConstructionComplete)

        idle(1_600)
        compose.onNodeWithText("¡Bueno, ya está la balsa!", substring = true).assertExists()
        compose.onNodeWithText("🔨 Balsa", substring = true).assertDoesNotExist()
        // onComplete fires between 7.5 s and 8.5 s of Compose time after the dialogue appears, not
        // before.
        compose.mainClock.advanceTimeBy(7_500)
        assertFalse(completed)
        compose.mainClock.advanceTimeBy(1_000)
        assertTrue(completed)
    }

    @Test
    fun aPieceSnapsOnlyNearItsPlaceAndCountsOnce() {
        open()
        // Piece 2 (100, 200) belongs at (300, 280): picked and named while dragged, dropped far off.
        nodeOf(piece(2)).performTouchInput { down(center); moveBy(Offset(-60f * pxPerUnit, 0f)) }
        compose.mainClock.advanceTimeBy(100)
        assertText("📍 Madera Base seleccionada")
        nodeOf(piece(2)).performTouchInput { up() }
        compose.mainClock.advanceTimeBy(100)
        assertFalse(piece(2).isPlaced)
        // Left of its start at x 100, so the dropped piece stays where the finger left it rather
        // than going back.
        assertTrue(piece(2).x < 100f)
        compose.onNodeWithText("seleccionada", substring = true).assertDoesNotExist()
        assertText("🧩 Quedan 9 de 9 piezas")

        // A piece of the bottom row follows the finger instead of jumping up when the drag starts.
        dragBy(8, 0f, -40f)
        assertTrue(piece(8).y in 350f..399f)

        dragToPlace(4)
        assertTrue(piece(4).isPlaced)
        // One of nine pieces: 1/9 is 11.1%, shown as 11%.
        assertText("🔨 Balsa: 11%")
        // Dropping a placed piece on its place again does not count it twice.
        dragBy(4, 5f, 5f)
        assertEquals(1, viewModel.constructionState.value.placedPieces.size)
        // Placing straight through the view model, without a gesture, must not add piece 4 again
        // either.
        viewModel.placePiece(4, 330f, 250f)
        assertEquals(1, viewModel.constructionState.value.placedPieces.size)
        assertText("🧩 Quedan 8 de 9 piezas")
    }

    @Test
    fun timeOutOffersRetryWithTheFullTimeAndTheWayBackToTheMenu() {
        open()
        // One piece is placed first, so the retry's reset to 9 of 9 can be seen.
        dragToPlace(4)
        idle(90_000)
        assertText("⏰ 30s")
        assertText("¡Date prisa!")
        compose.onNode(isDialog()).assertDoesNotExist()

        // 35 s more overruns the limit, yet the display stops at 0 s and the time-out dialog
        // opens.
        idle(35_000)
        assertText("⏰ 0s")
        compose.onNode(isDialog()).assertExists()
        compose.onNodeWithText("🔄 Reintentar").performClick()
        compose.mainClock.advanceTimeBy(500)
        compose.onNode(isDialog()).assertDoesNotExist()
        assertText("⏰ 120s")
        assertText("🧩 Quedan 9 de 9 piezas")
        idle(1_000)
        assertText("⏰ 119s")

        // Once the retry's full 120 s runs out again, the dialog's other button leaves through
        // onExit, never onComplete.
        idle(119_000)
        compose.onNodeWithText("🏠 Volver al Menú").performClick()
        compose.mainClock.advanceTimeBy(500)
        assertTrue(exited)
        assertFalse(completed)
    }
}
