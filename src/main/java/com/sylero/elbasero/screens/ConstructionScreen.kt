/*
 * Runs level 2, in which pieces are dragged onto a raft zone before a timer runs out.
 * ConstructionScreen collects the view model's state and launch flows and shows a HUD above a
 * fixed 600 x 500 field, scaled to fit. The field has a Canvas backdrop and one draggable
 * composable per piece. Drags are turned from pixels back into field units and sent to the view
 * model, which owns piece positions, placement, progress and time. When isLaunching turns true,
 * the whole screen gives way to LaunchSequenceScreen. When time runs out before the raft is
 * complete, a dialog offers a reset or a way out. Missing sprites fall back to flat colours or are
 * left out.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylero.elbasero.R
import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.model.BalsaPiece
import com.sylero.elbasero.model.BalsaPieceType
import com.sylero.elbasero.model.ConstructionState
import com.sylero.elbasero.viewmodel.ConstructionViewModel
import kotlin.math.min

// The view model places pieces on a field of 600 x 500 units (x and y are a piece's center); the
// screen scales that field to fit the space under the HUD.
private const val FIELD_WIDTH = 600f
/**
 * Every piece size, drawing rectangle and offset below is in these units. Only unit turns them
 * into dp or pixels.
 */
private const val FIELD_HEIGHT = 500f

/**
 * Must be called from composition because it reads LocalContext and uses remember. Only the
 * sprites this screen draws are loaded; the others stay null.
 */
@Composable
fun loadLevel2Sprites(): Level2Sprites {
    // The context is read here because the lambda passed to remember is not composable, so
    // LocalContext.current cannot be read inside it.
    val context = LocalContext.current

    // remember has no keys, so the bitmaps load once each time the caller enters composition and
    // are reused on every recomposition.
    return remember {
        // Every field this screen reads is handled as possibly null later on, either through
        // drawSprite's fallback or through ?.let and null checks.
        Level2Sprites(
            // 🪵 PIEZAS DE LA BALSA
            maderaBaseSprite = loadImageBitmapSafe(context, R.drawable.madera2),
            maderaLadoSprite = loadImageBitmapSafe(context, R.drawable.madera_side),
            cuerdaUnionSprite = loadImageBitmapSafe(context, R.drawable.soga_1),
            barrilAguaSprite = loadImageBitmapSafe(context, R.drawable.agua_bottle),
            mochilaComidaSprite = loadImageBitmapSafe(context, R.drawable.mochila),

            // ✨ ESTADOS DE LAS PIEZAS
            pieceSelectedGlow = loadImageBitmapSafe(context, R.drawable.resource_glow_effect),
            piecePlacedCheck = loadImageBitmapSafe(context, R.drawable.success_checkmark),

            // 🧑 CHACHO CONSTRUYENDO
            chachoHammering = loadImageBitmapSafe(context, R.drawable.chacho_working_hammer),
            chachoTying = loadImageBitmapSafe(context, R.drawable.chacho_working_rope),
            chachoThinking = loadImageBitmapSafe(context, R.drawable.chacho_thinking),
            chachoWiping = loadImageBitmapSafe(context, R.drawable.chacho_wiping_sweat),
            chachoWorking = loadImageBitmapSafe(context, R.drawable.chacho_emocionado),

            // 🔨 HERRAMIENTAS
            hammerSprite = loadImageBitmapSafe(context, R.drawable.hammer_tool),
            sawSprite = loadImageBitmapSafe(context, R.drawable.saw_tool),
            ropeSprite = loadImageBitmapSafe(context, R.drawable.rope_coil),

            // 💥 EFECTOS
            sweatDrops = loadImageBitmapSafe(context, R.drawable.sweat_drops),

            // 🏖️ ENTORNO
            beachSand = loadImageBitmapSafe(context, R.drawable.beach_sand_texture),
            palmTrees = loadImageBitmapSafe(context, R.drawable.palm_trees),
            waves = loadImageBitmapSafe(context, R.drawable.ocean_waves),
            constructionArea = loadImageBitmapSafe(context, R.drawable.construction_platform),
            woodPile = loadImageBitmapSafe(context, R.drawable.wood_pile),
            toolBox = loadImageBitmapSafe(context, R.drawable.tool_box),
            waterBucket = loadImageBitmapSafe(context, R.drawable.water_bucket),
            seagull = loadImageBitmapSafe(context, R.drawable.seagull),

            // 🚣 PROGRESO DE LA BALSA
            raftFrame1 = loadImageBitmapSafe(context, R.drawable.raft_frame_25),
            raftFrame2 = loadImageBitmapSafe(context, R.drawable.raft_frame_50),
            raftFrame3 = loadImageBitmapSafe(context, R.drawable.raft_frame_75),
            raftComplete = loadImageBitmapSafe(context, R.drawable.raft_complete),
            constructionZoneMarker = loadImageBitmapSafe(context, R.drawable.construction_zone_outline),
            successIcon = loadImageBitmapSafe(context, R.drawable.success_star)
        )
    }
}

/**
 * The entry point of the level. onComplete is handed only to LaunchSequenceScreen, and onExit only
 * to the time-out dialog's menu button.
 */
@Composable
fun ConstructionScreen(viewModel: ConstructionViewModel, onComplete: () -> Unit, onExit: () -> Unit) {
    // The view model is created at app start and its timer runs from then on, so each entry into
    // this screen starts the level again with the full time. It runs before the state is
    // collected, so the first frame already shows the fresh level.
    remember(viewModel) { viewModel.resetConstruction() }
    // Remembered, so recompositions keep using the same reference instead of calling getInstance
    // again.
    val soundManager = remember { SoundManager.getInstance() }
    // Through the delegate, each new state the view model emits recomposes this screen.
    val constructionState by viewModel.constructionState.collectAsState()
    // The launch flag is a separate flow, so the switch to the launch sequence does not wait for a
    // construction state change.
    val isLaunching by viewModel.isLaunching.collectAsState()
    val sprites = loadLevel2Sprites()

    // Keyed on Unit, this runs once per entry into composition and not on recompositions. It runs
    // after the first composition, so it comes after the resetConstruction call above.
    LaunchedEffect(Unit) {
        viewModel.setSoundManager(soundManager)
    }

    // Raft complete: the launch takes over and hands on to the ocean level.
    if (isLaunching) {
        // Only onComplete passes on. The launch screen decides when the level is over.
        LaunchSequenceScreen(onComplete = onComplete)
        // This early return also skips the time-out dialog at the bottom, so the dialog cannot
        // appear during the launch.
        return
    }

    // Read here, so that the values the view model derives from the state follow every change.
    val state = constructionState
    // The same percentage is reused in the time-out dialog's text, so the dialog reports exactly
    // what the HUD shows.
    val progressPercentage = viewModel.getProgressPercentage()
    val remainingPieces = viewModel.getRemainingPieces()
    val timeMessage = viewModel.getTimeRemainingMessage()
    val feedbackMessage = viewModel.getAudioFeedbackMessage()
    // This is null when nothing is selected, and that decides between the selected-piece card and
    // the drag hint below.
    val selectedPiece = viewModel.getSelectedPieceInfo()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0277BD), Color(0xFFFFCC80))))
    ) {
        // HUD: progreso y tiempo
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight makes the progress card take whatever width the time card leaves over.
            Card(
                modifier = Modifier.weight(1f),
                colors = CardDefaults.cardColors(containerColor = Color.Black.copy(alpha = 0.6f))
            ) {
                Column(modifier = Modifier.padding(8.dp)) {
                    Text(
                        text = "🔨 Balsa: $progressPercentage%",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The same constructionProgress also picks the raft frame in
                    // drawConstructionYard at 0.25, 0.5 and 0.75, so the bar and the drawn raft
                    // move together.
                    LinearProgressIndicator(
                        progress = { state.constructionProgress },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        color = Color(0xFF4CAF50)
                    )
                    // The total is asked of the view model on every composition, not stored on
                    // this screen.
                    Text(
                        text = "🧩 Quedan $remainingPieces de ${viewModel.getTotalPieces()} piezas",
                        color = Color.White,
                        fontSize = 12.sp
                    )
                }
            }

            // The card turns red on each second the view model flags as a warning.
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = if (state.isTimeWarning) Color(0xFFD32F2F) else Color.Black.copy(alpha = 0.6f)
                )
            ) {
                with(HudTimeRemainingContent(state.timeRemaining)) { Content() }
                // The hint is added only when it is non-empty. Otherwise the card shrinks to the
                // time alone.
                if (timeMessage.isNotEmpty()) {
                    Text(
                        text = timeMessage,
                        color = Color(0xFFFFEB3B),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 6.dp)
                    )
                }
            }
        }

        // Pieza seleccionada, o la ayuda, y el mensaje de ánimo
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weighted, so the message beside it keeps its own width.
            Box(modifier = Modifier.weight(1f)) {
                // The selected piece's details take the place of the hint while a piece is being
                // dragged.
                if (selectedPiece != null) {
                    Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFF8C00).copy(alpha = 0.9f))) {
                        with(PieceSelectedLabelContent(selectedPiece)) { Content() }
                    }
                } else {
                    Text(
                        text = "👆 Arrastra cada pieza a la zona de construcción",
                        color = Color.White,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(8.dp)
                    )
                }
            }
            // When there is no feedback, the Text is left out, so the left-hand box gets the whole
            // row.
            if (feedbackMessage.isNotEmpty()) {
                Text(
                    text = "🎉 $feedbackMessage",
                    color = Color(0xFFFFEB3B),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Playa con la zona de construcción y las piezas
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The smaller of the two ratios is used so the whole field fits. For example, a 360 x
            // 400 dp space gives min(0.6, 0.8) = 0.6 dp per unit, which makes the field 360 x 300
            // dp, centred vertically.
            val unit = min(maxWidth.value / FIELD_WIDTH, maxHeight.value / FIELD_HEIGHT).dp
            // The box is sized exactly to the scaled field, so the Canvas and every piece offset
            // share the same top-left origin.
            Box(modifier = Modifier.size(unit * FIELD_WIDTH, unit * FIELD_HEIGHT)) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // unit is in dp per field unit, and toPx turns it into pixels per field unit
                    // for drawing at the screen's density.
                    drawConstructionYard(state, sprites, unit.toPx())
                }
                // Pieces come after the Canvas, so they are drawn over the yard, and later pieces
                // are drawn over earlier ones. key(piece.id) ties each piece's composition and
                // gesture handler to its id, so a reordered list does not hand a running drag to
                // another piece.
                state.availablePieces.forEach { piece ->
                    key(piece.id) {
                        // Only the piece whose id matches selectedPieceId gets the border and
                        // glow. When no piece is selected, none do.
                        BalsaPieceItem(
                            piece = piece,
                            isSelected = piece.id == state.selectedPieceId,
                            sprites = sprites,
                            unit = unit,
                            viewModel = viewModel
                        )
                    }
                }
            }
        }
    }

    // Tiempo agotado antes de terminar la balsa
    if (state.timeRemaining <= 0 && !state.isConstructionComplete) {
        // Like the other game-over dialogs, it closes only through its buttons.
        AlertDialog(
            onDismissRequest = { },
            title = { Text(text = "⏰ ¡Se acabó el tiempo!", fontWeight = FontWeight.Bold) },
            text = { Text(text = "La balsa quedó al $progressPercentage%. ¡Hay que intentarlo otra vez, Chacho!") },
            confirmButton = {
                Button(
                    onClick = { viewModel.resetConstruction() },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50)),
                    content = ConstructionScreenLambdas.retryLabel
                )
            },
            dismissButton = {
                TextButton(
                    onClick = onExit,
                    content = ConstructionScreenLambdas.backToMenuLabel
                )
            }
        )
    }
}

/**
 * One piece, centered on its position. It is picked when a drag starts, follows the finger and is
 * dropped where the drag ends; the view model decides whether it snaps into place.
 */
@Composable
private fun BalsaPieceItem(
    piece: BalsaPiece,
    isSelected: Boolean,
    sprites: Level2Sprites,
    unit: Dp,
    viewModel: ConstructionViewModel
) {
    // Width and height are in field units, and the centering offset below uses them.
    val (width, height) = pieceSize(piece.type)
    // This when covers every type with no else branch, so a new piece type needs a sprite here
    // before the code compiles.
    val sprite = when (piece.type) {
        BalsaPieceType.MADERA_BASE -> sprites.maderaBaseSprite
        BalsaPieceType.MADERA_LADO -> sprites.maderaLadoSprite
        BalsaPieceType.CUERDA_UNION -> sprites.cuerdaUnionSprite
        BalsaPieceType.BARRIL_AGUA -> sprites.barrilAguaSprite
        BalsaPieceType.MOCHILA_COMIDA -> sprites.mochilaComidaSprite
    }

    // x and y are the piece's center, so half the size is subtracted. A MADERA_BASE at (300, 200)
    // gets its top-left corner at (250, 186) and a size of 100 x 28 units, which at 0.6 dp per
    // unit puts it at (150 dp, 111.6 dp).
    Box(
        modifier = Modifier
            .offset(x = unit * (piece.x - width / 2), y = unit * (piece.y - height / 2))
            .size(unit * width, unit * height)
            .semantics { contentDescription = getPieceDisplayName(piece.type) }
            .then(
                // A placed piece stays put: dropping it again would count it twice.
                if (piece.isPlaced) Modifier else Modifier.pointerInput(piece.id, unit) {
                    // pointerInput is keyed on piece.id and unit, so the detector restarts when
                    // the field is rescaled and always divides by the current unit. onDragEnd asks
                    // the view model for the piece's latest position rather than using the piece
                    // captured when the gesture started. A cancelled drag only clears the
                    // selection. dragAmount is in pixels: 30 px at 1.5 px per unit moves the piece
                    // 20 units. consume keeps the same movement from reaching other handlers.
                    detectDragGestures(
                        onDragStart = { viewModel.selectPiece(piece.id) },
                        onDragEnd = {
                            viewModel.getSelectedPieceInfo()?.let { viewModel.placePiece(it.id, it.x, it.y) }
                        },
                        onDragCancel = { viewModel.selectPiece(null) },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            viewModel.updatePiecePosition(piece.id, dragAmount.x / unit.toPx(), dragAmount.y / unit.toPx())
                        }
                    )
                }
            )
            .then(if (isSelected) Modifier.border(2.dp, Color.Yellow) else Modifier)
    ) {
        // The glow is drawn first and at half alpha, so the piece's own sprite shows over it.
        if (isSelected) {
            sprites.pieceSelectedGlow?.let { Image(bitmap = it, contentDescription = null, modifier = Modifier.fillMaxSize(), alpha = 0.5f) }
        }
        // FillBounds stretches the sprite to the piece's box whatever its aspect ratio, so the box
        // size alone sets its shape.
        if (sprite != null) {
            Image(
                bitmap = sprite,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        } else {
            // Without a sprite the piece is still drawn as a flat box that can be dragged, so the
            // level can be played without that image.
            Box(modifier = Modifier.fillMaxSize().background(Color(0xFF8D6E63)))
        }
        // The check mark is 14 units wide, so it scales with the field, and it sits in the top-end
        // corner of the placed piece.
        if (piece.isPlaced) {
            sprites.piecePlacedCheck?.let {
                Image(bitmap = it, contentDescription = null, modifier = Modifier.size(unit * 14f).align(Alignment.TopEnd))
            }
        }
    }
}

// Width and height of each piece in field units.
private fun pieceSize(type: BalsaPieceType): Pair<Float, Float> = when (type) {
    // Base planks are wide and flat, while side planks are narrow and tall. The barrel and the
    // backpack share one size.
    BalsaPieceType.MADERA_BASE -> 100f to 28f
    BalsaPieceType.MADERA_LADO -> 22f to 90f
    BalsaPieceType.CUERDA_UNION -> 28f to 28f
    BalsaPieceType.BARRIL_AGUA -> 24f to 34f
    BalsaPieceType.MOCHILA_COMIDA -> 24f to 34f
}

// Beach, props, the construction zone with the raft built so far, and Chacho. Pieces are drawn
// over this as their own composables.
private fun DrawScope.drawConstructionYard(state: ConstructionState, sprites: Level2Sprites, unit: Float) {
    // Mar al fondo y arena
    drawSprite(sprites.waves, 0f, 0f, FIELD_WIDTH, 50f, unit, Color(0xFF0288D1))
    // The sand starts where the waves end, at y 50, and fills the remaining 450 units down to the
    // bottom of the field.
    drawSprite(sprites.beachSand, 0f, 50f, FIELD_WIDTH, FIELD_HEIGHT - 50f, unit, Color(0xFFE6C88A))
    // Decorations have no fallback, so a missing sprite simply leaves them out.
    drawSprite(sprites.seagull, 500f, 8f, 40f, 22f, unit, null)
    drawSprite(sprites.palmTrees, 480f, 60f, 110f, 150f, unit, null)

    // Materiales y herramientas
    drawSprite(sprites.woodPile, 10f, 445f, 90f, 45f, unit, null)
    // The tool props sit to the right of the zone, at x 470 and beyond, so they do not overlap the
    // 230 to 370 band where the raft is built.
    drawSprite(sprites.toolBox, 470f, 250f, 80f, 45f, unit, null)
    drawSprite(sprites.hammerSprite, 470f, 225f, 30f, 22f, unit, null)
    drawSprite(sprites.sawSprite, 505f, 225f, 40f, 22f, unit, null)
    drawSprite(sprites.ropeSprite, 555f, 255f, 35f, 35f, unit, null)
    drawSprite(sprites.waterBucket, 555f, 310f, 35f, 40f, unit, null)

    // Zona de construcción: where every piece's place lies
    drawSprite(sprites.constructionArea, 230f, 170f, 140f, 170f, unit, Color(0x66795548))
    // The marker is drawn over the area, in the same rectangle.
    drawSprite(sprites.constructionZoneMarker, 230f, 170f, 140f, 170f, unit, null)
    // The outline is always drawn, even when both zone sprites are missing. Its stroke is 2 px and
    // does not scale with unit.
    drawRect(
        color = Color.White,
        topLeft = Offset(230f * unit, 170f * unit),
        size = Size(140f * unit, 170f * unit),
        style = Stroke(width = 2f)
    )

    // Balsa según el progreso
    val raftFrame = when {
        // Completion is checked first, so a finished raft always shows raftComplete. Otherwise a
        // progress of 0.6 picks raftFrame2, and anything below 0.25 draws no raft.
        state.isConstructionComplete -> sprites.raftComplete
        state.constructionProgress >= 0.75f -> sprites.raftFrame3
        state.constructionProgress >= 0.5f -> sprites.raftFrame2
        state.constructionProgress >= 0.25f -> sprites.raftFrame1
        else -> null
    }
    // The raft is drawn just under the zone, whose bottom edge is at 170 + 170 = 340.
    drawSprite(raftFrame, 245f, 345f, 110f, 40f, unit, null)
    if (state.isConstructionComplete) {
        // The icon sits at x 285 and is 30 units wide, so its center is at 300, the center of the
        // zone (230 + 70).
        drawSprite(sprites.successIcon, 285f, 130f, 30f, 30f, unit, null)
    }

    // El Chacho trabajando
    val selectedType = state.availablePieces.find { it.id == state.selectedPieceId }?.type
    // Chacho's pose follows the type of the selected piece. The type is null when nothing is
    // selected or when the selected id is not in the list.
    val chacho = when (selectedType) {
        BalsaPieceType.MADERA_BASE, BalsaPieceType.MADERA_LADO -> sprites.chachoHammering
        BalsaPieceType.CUERDA_UNION -> sprites.chachoTying
        BalsaPieceType.BARRIL_AGUA, BalsaPieceType.MOCHILA_COMIDA -> sprites.chachoWorking
        // The sweat-wiping pose shows only while idle. With a piece selected, the working pose
        // wins even during the time warning.
        null -> if (state.isTimeWarning) sprites.chachoWiping else sprites.chachoThinking
    }
    drawSprite(chacho, 470f, 370f, 60f, 90f, unit, null)
    // The sweat drops follow only the time warning, so they also appear over the working poses.
    if (state.isTimeWarning) {
        drawSprite(sprites.sweatDrops, 485f, 350f, 30f, 20f, unit, null)
    }
}

// Draws a sprite into a rectangle given in field units, or the fallback color where the sprite
// is missing (nothing when there is no fallback either).
private fun DrawScope.drawSprite(
    sprite: ImageBitmap?,
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    unit: Float,
    fallback: Color?
) {
    // drawImage takes whole pixels, so the position and size are cut to integers. At 1.5 px per
    // unit, a width of 35 units becomes 52 px, while the fallback rectangle keeps 52.5.
    if (sprite != null) {
        drawImage(
            sprite,
            dstOffset = IntOffset((x * unit).toInt(), (y * unit).toInt()),
            dstSize = IntSize((width * unit).toInt(), (height * unit).toInt())
        )
    } else if (fallback != null) {
        drawRect(color = fallback, topLeft = Offset(x * unit, y * unit), size = Size(width * unit, height * unit))
    }
}

/**
 * Besides any other callers, BalsaPieceItem uses this as each piece's accessibility description.
 */
fun getPieceDisplayName(type: BalsaPieceType): String = when (type) {
    BalsaPieceType.MADERA_BASE -> "Madera Base"
    BalsaPieceType.MADERA_LADO -> "Madera Lateral"
    BalsaPieceType.CUERDA_UNION -> "Cuerda de Unión"
    BalsaPieceType.BARRIL_AGUA -> "Barril de Agua"
    BalsaPieceType.MOCHILA_COMIDA -> "Mochila de Comida"
}
