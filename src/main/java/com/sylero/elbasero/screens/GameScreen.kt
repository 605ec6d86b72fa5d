/*
 * Runs the first level, in which El Chacho gathers materials on the streets. The screen collects
 * the view model's flows for game state, player, patrols, resources and the CDR, so any change
 * recomposes the HUD and redraws the canvas. It loads the sprites once and starts the game once on
 * entry, then sends button and D-pad input back to the view model. drawLevel1Streets maps the 600
 * × 500 model onto the canvas with one uniform scale and a centring origin, and paints its layers
 * from back to front. drawSpriteAt centres each bitmap on a point, and every sprite is nullable: a
 * missing one is drawn as a plain shape or left out.
 */
package com.sylero.elbasero.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylero.elbasero.R
import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.components.GameControls
import com.sylero.elbasero.model.Direction
import com.sylero.elbasero.model.Player
import com.sylero.elbasero.model.Police
import com.sylero.elbasero.model.ResourceItem
import com.sylero.elbasero.model.ResourceType
import com.sylero.elbasero.viewmodel.GameViewModel
import kotlin.math.abs
import kotlin.math.min

/**
 * Must be called from composition because it reads LocalContext and uses remember, like
 * loadLevel4Sprites.
 */
@Composable
fun loadLevel1Sprites(): Level1Sprites {
    // The context is read during composition and captured by the remember block below, so each
    // bitmap is loaded from this context.
    val context = LocalContext.current

    // remember has no keys, so the bitmaps load once, on first composition, and are reused on
    // every recomposition while this call stays in the composition. Leaving the screen and coming
    // back loads them again.
    return remember {
        Level1Sprites(
            // 🧑 CHACHO (no west drawable: the first left-walking frame stands in)
            chachoNorth = loadImageBitmapSafe(context, R.drawable.chacho_north),
            chachoSouth = loadImageBitmapSafe(context, R.drawable.chacho_south),
            chachoEast = loadImageBitmapSafe(context, R.drawable.chacho_east),
            chachoWest = loadImageBitmapSafe(context, R.drawable.walk_left_0),
            chachoIdle = loadImageBitmapSafe(context, R.drawable.chacho_idle),
            chachoDetected = loadImageBitmapSafe(context, R.drawable.chacho_detected),
            chachoCaught = loadImageBitmapSafe(context, R.drawable.chacho_caught),

            // 📦 RECURSOS
            maderaSprite = loadImageBitmapSafe(context, R.drawable.madera2),
            cuerdaSprite = loadImageBitmapSafe(context, R.drawable.rope_coil),
            comidaSprite = loadImageBitmapSafe(context, R.drawable.comida_provision),
            aguaSprite = loadImageBitmapSafe(context, R.drawable.agua_bottle),

            // 🚔 POLICÍA
            policeNorth = loadImageBitmapSafe(context, R.drawable.police_north),
            policeSouth = loadImageBitmapSafe(context, R.drawable.police_south),
            policeEast = loadImageBitmapSafe(context, R.drawable.police_east),
            policeWest = loadImageBitmapSafe(context, R.drawable.police_west),
            policeAlert = loadImageBitmapSafe(context, R.drawable.police_alert),

            // 🏚️ LA HABANA
            habanaBuilding1 = loadImageBitmapSafe(context, R.drawable.habana_building_colonial),
            habanaBuilding2 = loadImageBitmapSafe(context, R.drawable.habana_building_old),
            habanaBuilding3 = loadImageBitmapSafe(context, R.drawable.habana_building_damaged),
            habanaStreet = loadImageBitmapSafe(context, R.drawable.habana_street_texture),
            habanaBackground = loadImageBitmapSafe(context, R.drawable.habana_cityscape),

            // ✨ EFECTOS
            detectionAlert = loadImageBitmapSafe(context, R.drawable.detection_alert_icon),
            resourceGlow = loadImageBitmapSafe(context, R.drawable.resource_glow_effect),
            footsteps = loadImageBitmapSafe(context, R.drawable.footsteps_trail),
            shadow = loadImageBitmapSafe(context, R.drawable.character_shadow),

            // 📞 CDR
            cdrIdle = loadImageBitmapSafe(context, R.drawable.cdr_idle),
            cdrAlert = loadImageBitmapSafe(context, R.drawable.cdr_alert),
            cdrCalling = loadImageBitmapSafe(context, R.drawable.cdr_calling),

            alarmIcon = loadImageBitmapSafe(context, R.drawable.alarm_icon),
            telephoneIcon = loadImageBitmapSafe(context, R.drawable.telephone_icon)
        )
    }
}

/**
 * Level 1: El Chacho gathers raft materials in the streets of La Habana without being seen by the
 * patrols or the CDR.
 */
@Composable
fun GameScreen(viewModel: GameViewModel, onExitGame: () -> Unit) {
    // collectAsState subscribes to each flow, so a new value recomposes the screen, and the Canvas
    // lambda, which reads these values, draws again.
    val gameState by viewModel.gameState.collectAsState()
    val player by viewModel.player.collectAsState()
    val policeList by viewModel.policeList.collectAsState()
    val resourceItems by viewModel.resourceItems.collectAsState()
    val cdr by viewModel.cdr.collectAsState()
    val level1Sprites = loadLevel1Sprites()
    // remember keeps the same manager reference across recompositions, so the effect below hands
    // over that one instance.
    val soundManager = remember { SoundManager.getInstance() }

    // The manager is handed over before startGame, which starts the level's music through it.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once when the screen enters composition, not on recomposition,
        // so setup and start happen once per visit.
        viewModel.setSoundManager(soundManager)
        viewModel.startGame()
    }

    // Buckets the detection level into a colour for the HUD text and bar: 0–25 green, 26–50
    // yellow, 51–75 orange, and anything else red. For example, 40 gives yellow and 80 gives red.
    // Any value outside 0..75, negative ones included, falls to else and gives red.
    val dangerColor = when (gameState.detectionLevel) {
        in 0..25 -> Color(0xFF4CAF50)
        in 26..50 -> Color(0xFFFFEB3B)
        in 51..75 -> Color(0xFFFF9800)
        else -> Color.Red
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1C1C1C))
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // HUD del nivel
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF263238))
            ) {
                Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "💰 ${gameState.score}",
                            color = Color(0xFFFFCC00),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The time and the other view-model getters below are plain calls, read
                        // again on each recomposition of this card.
                        Text(
                            text = "⏱️ ${viewModel.getGameTimeInSeconds()}s",
                            color = Color.White,
                            fontSize = 14.sp
                        )
                        // Pausing is only possible while the game is active, so the button is
                        // disabled once the run has ended.
                        Button(
                            onClick = { viewModel.pauseGame() },
                            enabled = gameState.isGameActive,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF37474F))
                        ) {
                            Text(text = "⏸️", fontSize = 14.sp)
                        }
                    }

                    Text(
                        text = "👁️ Detección: ${gameState.detectionLevel}% · ${viewModel.getDangerLevel()}",
                        color = dangerColor,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Maps the 0–100 detection percentage onto the indicator's 0–1 range, so 40
                    // becomes 0.4.
                    LinearProgressIndicator(
                        progress = { gameState.detectionLevel / 100f },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        color = dangerColor,
                        trackColor = Color(0xFF455A64)
                    )
                    Text(
                        text = "🎯 ${viewModel.getCurrentObjective()} (${viewModel.getCompletionPercentage()}%)",
                        color = Color.White,
                        fontSize = 13.sp
                    )

                    val cdrMessage = viewModel.getCDRStatusMessage()
                    // With an empty status message the CDR line is left out, and the card shrinks
                    // by one row.
                    if (cdrMessage.isNotEmpty()) {
                        Text(
                            text = "📞 $cdrMessage",
                            color = Color(0xFFFF5722),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // Las calles
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The whole map is drawn again each time the canvas redraws, from the snapshot
                    // of state read on this composition.
                    drawLevel1Streets(
                        player = player,
                        policeList = policeList,
                        resources = resourceItems,
                        cdr = cdr,
                        detectionLevel = gameState.detectionLevel,
                        sprites = level1Sprites
                    )
                }

                // Only while the CDR alarm is on; hackCDR itself checks that Chacho is close enough.
                val currentCdr = cdr
                // The copy into a local val is needed because cdr is a delegated property, and
                // Kotlin cannot smart-cast a delegated property after the null check. The button
                // sits in the Box over the canvas's bottom-right corner, so it covers that part of
                // the map while it shows.
                if (currentCdr != null && currentCdr.isActivated && !currentCdr.isBeingHacked) {
                    Button(
                        onClick = { viewModel.hackCDR() },
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F)),
                        content = GameScreenLambdas.alarmOffLabel
                    )
                }
            }

            // Movement is driven by the controls: onMove passes the chosen Direction on, and
            // onStop is called to end movement.
            GameControls(
                onMove = { direction -> viewModel.movePlayer(direction) },
                onStop = { viewModel.stopPlayerMovement() }
            )
        }

        // Pausa
        if (gameState.isGamePaused && gameState.isGameActive) {
            // This dialog shows only while the game is both paused and active. onDismissRequest
            // does nothing, so tapping outside or pressing back does not close it; only the button
            // resumes.
            AlertDialog(
                onDismissRequest = { },
                confirmButton = {
                    Button(
                        onClick = { viewModel.resumeGame() },
                        content = GameScreenLambdas.continueLabel
                    )
                },
                title = { Text(text = "⏸️ PAUSA", fontWeight = FontWeight.Bold) },
                text = { Text("🎯 ${viewModel.getCurrentObjective()}") }
            )
        }

        // Game over: the patrols caught El Chacho
        if (gameState.isGameOver) {
            // Retry calls resetGame and then startGame in that order. The start has to come from
            // here, because the LaunchedEffect that starts the game on entry does not run again on
            // recomposition.
            AlertDialog(
                onDismissRequest = { },
                confirmButton = {
                    Button(
                        onClick = {
                            viewModel.resetGame()
                            viewModel.startGame()
                        },
                        content = GameScreenLambdas.retryLabel
                    )
                },
                dismissButton = {
                    OutlinedButton(
                        onClick = onExitGame,
                        content = GameScreenLambdas.mainMenuLabel
                    )
                },
                title = GameScreenLambdas.gameOverTitle,
                text = {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "🚔 ¡El Chacho fue detectado por la policía!",
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = "Puntuación: ${gameState.score}",
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            )
        }

        // Nivel completado: on to building the raft
        if (gameState.isLevelComplete) {
            // The dialog stays up until advanceToNextLevel changes the state it reads, because its
            // dismiss request is ignored.
            AlertDialog(
                onDismissRequest = { },
                confirmButton = {
                    Button(
                        onClick = { viewModel.advanceToNextLevel() },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50)),
                        content = GameScreenLambdas.nextLevelLabel
                    )
                },
                title = GameScreenLambdas.levelCompleteTitle,
                text = {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "📦 ¡Materiales para la balsa listos!",
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = "Puntuación: ${gameState.score}",
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            )
        }
    }
}

// =======================
// RENDERIZADO DEL NIVEL 1
// =======================

/**
 * The level lives on a 600 × 500 map (the player moves within 50..550 × 50..450); it is scaled to
 * fit the canvas and centred. Draw order sets stacking: each layer paints over the earlier ones.
 */
private fun DrawScope.drawLevel1Streets(
    player: Player,
    policeList: List<Police>,
    resources: List<ResourceItem>,
    cdr: GameViewModel.CDR?,
    detectionLevel: Int,
    sprites: Level1Sprites
) {
    // The scale is the smaller of the two ratios, so the whole map fits. A 1080 × 900 canvas gives
    // min(1.8, 1.8) = 1.8. A 1200 × 500 canvas gives min(2.0, 1.0) = 1.0, leaving 600 px of spare
    // width.
    val scale = min(size.width / 600f, size.height / 500f)
    // The spare space is split evenly on both sides. In the 1200 × 500 case the origin is ((1200 −
    // 600) / 2, 0) = (300, 0).
    val origin = Offset((size.width - 600f * scale) / 2f, (size.height - 500f * scale) / 2f)
    // Turns a model point into a canvas point. With scale 1.8 and origin (0, 0), the model point
    // (300, 250) lands at (540, 450).
    fun at(x: Float, y: Float) = Offset(origin.x + x * scale, origin.y + y * scale)

    // 1. Calle y edificios de La Habana
    drawRect(Color(0xFF6D5D4B), topLeft = origin, size = Size(600f * scale, 500f * scale))
    // The street texture is centred on the map's middle and stretched over the whole map at alpha
    // 0.6, so the brown rectangle beneath tints it.
    sprites.habanaStreet?.let { drawSpriteAt(it, at(300f, 250f), 600f * scale, 500f * scale, 0.6f) }
    // listOfNotNull drops any facade bitmap that is missing; if all three are missing, no facades
    // are drawn.
    val buildings = listOfNotNull(sprites.habanaBuilding1, sprites.habanaBuilding2, sprites.habanaBuilding3)
    if (buildings.isNotEmpty()) {
        // Facades line the top and bottom margins, outside the area El Chacho can walk.
        for (i in 0 until 6) {
            // Six facades per row are centred at x 50, 150 … 550 and are 96 wide, leaving 4-unit
            // gaps. The top row covers y 0..50 and the bottom row y 450..500. The bottom row
            // starts one image later than the top: with three images the top runs 0,1,2,0,1,2 and
            // the bottom 1,2,0,1,2,0.
            drawSpriteAt(buildings[i % buildings.size], at(50f + i * 100f, 25f), 96f * scale, 50f * scale)
            drawSpriteAt(buildings[(i + 1) % buildings.size], at(50f + i * 100f, 475f), 96f * scale, 50f * scale)
        }
    }

    // 2. Recursos aún sin recoger
    resources.filter { !it.isCollected }.forEach { resource ->
        val center = at(resource.x, resource.y)
        // The glow is 1.6 times the resource's size at half opacity and is drawn first, so it
        // shows as a halo behind the item.
        sprites.resourceGlow?.let { drawSpriteAt(it, center, resource.width * 1.6f * scale, resource.height * 1.6f * scale, 0.5f) }
        // This when has no else branch, so a new ResourceType value will not compile here until it
        // is given a sprite.
        val sprite = when (resource.type) {
            ResourceType.MADERA -> sprites.maderaSprite
            ResourceType.CUERDA -> sprites.cuerdaSprite
            ResourceType.COMIDA -> sprites.comidaSprite
            ResourceType.AGUA -> sprites.aguaSprite
        }
        if (sprite != null) {
            drawSpriteAt(sprite, center, resource.width * scale, resource.height * scale)
        } else {
            // Without a sprite, an amber circle as wide as the resource stands in.
            drawCircle(Color(0xFFFFC107), radius = resource.width / 2f * scale, center = center)
        }
    }

    // 3. El CDR del barrio y su radio de vigilancia
    cdr?.let { delator ->
        val center = at(delator.x, delator.y)
        // Cooldown is checked first, so a CDR that is both activated and on cooldown is drawn
        // grey, not red.
        val zoneColor = when {
            delator.isOnCooldown -> Color.Gray
            delator.isActivated -> Color.Red
            else -> Color(0xFFFF9800)
        }
        // The zone is a faint fill under a stronger outline. Both use the scaled radius, but the 2
        // px stroke width is not scaled.
        drawCircle(zoneColor.copy(alpha = 0.15f), radius = delator.detectionRadius * scale, center = center)
        drawCircle(zoneColor.copy(alpha = 0.6f), radius = delator.detectionRadius * scale, center = center, style = Stroke(width = 2f))
        // Having called the police takes priority over merely being activated in choosing the
        // sprite.
        val sprite = when {
            delator.hasCalledPolice -> sprites.cdrCalling
            delator.isActivated -> sprites.cdrAlert
            else -> sprites.cdrIdle
        }
        // The same alpha fades either the sprite or its fallback circle to half while on cooldown.
        val alpha = if (delator.isOnCooldown) 0.5f else 1f
        if (sprite != null) {
            drawSpriteAt(sprite, center, 50f * scale, 50f * scale, alpha)
        } else {
            drawCircle(zoneColor, radius = 25f * scale, center = center, alpha = alpha)
        }
        // Alarm over the building while it is on, a telephone once it has called the police
        val icon = if (delator.hasCalledPolice) sprites.telephoneIcon else sprites.alarmIcon
        // The icon floats 40 model units above the CDR and appears only while it is activated.
        // hasCalledPolice picks the telephone instead of the alarm.
        if (delator.isActivated && icon != null) {
            drawSpriteAt(icon, at(delator.x, delator.y - 40f), 24f * scale, 24f * scale)
        }
    }

    // 4. Patrullas con su radio de detección
    policeList.forEach { police ->
        val center = at(police.x, police.y)
        // Whether a patrol sees the player is worked out here, only for colouring and sprite
        // choice.
        val dx = player.x - police.x
        val dy = player.y - police.y
        // Squared distances are compared, so no square root is needed, and the edge counts as
        // seen. For example, dx 30 and dy 40 give 2500, which against radius 50 (2500) counts as
        // seen.
        val seesPlayer = dx * dx + dy * dy <= police.detectionRadius * police.detectionRadius
        val zoneColor = if (seesPlayer) Color.Red else Color(0xFFFFEB3B)
        drawCircle(zoneColor.copy(alpha = if (seesPlayer) 0.25f else 0.12f), radius = police.detectionRadius * scale, center = center)
        drawCircle(zoneColor.copy(alpha = 0.5f), radius = police.detectionRadius * scale, center = center, style = Stroke(width = 2f))

        // Faces the point of the route it is walking to
        val target = police.patrolRoute[police.currentRouteIndex]
        val tx = target.first - police.x
        val ty = target.second - police.y
        val sprite = when {
            seesPlayer -> sprites.policeAlert
            // Ties go to the horizontal sprite, and a zero offset counts as positive. So tx −10
            // with ty 10 picks west, and a patrol standing on its target (0, 0) faces east.
            abs(tx) >= abs(ty) -> if (tx >= 0f) sprites.policeEast else sprites.policeWest
            else -> if (ty >= 0f) sprites.policeSouth else sprites.policeNorth
        }
        if (sprite != null) {
            drawSpriteAt(sprite, center, police.width * scale, police.height * scale)
        } else {
            // Without a sprite, a blue circle half the patrol's width wide stands in.
            drawCircle(Color(0xFF1565C0), radius = police.width / 2f * scale, center = center)
        }
    }

    // 5. El Chacho
    val chachoCenter = at(player.x, player.y)
    // The shadow is a flat 36 × 12 ellipse 18 units below the player's centre at half opacity,
    // drawn before him so he covers its top.
    sprites.shadow?.let { drawSpriteAt(it, at(player.x, player.y + 18f), 36f * scale, 12f * scale, 0.5f) }
    if (player.isMoving) {
        // Footprints stay behind him, opposite to the way he walks
        val behind = when (player.direction) {
            Direction.NORTH -> at(player.x, player.y + 30f)
            Direction.SOUTH -> at(player.x, player.y - 30f)
            Direction.EAST -> at(player.x - 30f, player.y)
            Direction.WEST -> at(player.x + 30f, player.y)
        }
        // The footprints sit 30 model units behind his centre and are drawn before his sprite, so
        // he is painted over them.
        sprites.footsteps?.let { drawSpriteAt(it, behind, 24f * scale, 24f * scale, 0.5f) }
    }
    // The first matching branch wins. With detection at 100 or more he is shown caught, above 50
    // detected, and only below that does movement matter. So at 60 while walking east he shows the
    // detected sprite, not the east one.
    val chachoSprite = when {
        detectionLevel >= 100 -> sprites.chachoCaught
        detectionLevel > 50 -> sprites.chachoDetected
        !player.isMoving -> sprites.chachoIdle
        else -> when (player.direction) {
            Direction.NORTH -> sprites.chachoNorth
            Direction.SOUTH -> sprites.chachoSouth
            Direction.EAST -> sprites.chachoEast
            Direction.WEST -> sprites.chachoWest
        }
    }
    if (chachoSprite != null) {
        drawSpriteAt(chachoSprite, chachoCenter, 40f * scale, 40f * scale)
    } else {
        // The fallback circle's radius of 20 matches the 40 × 40 box the sprite would fill.
        drawCircle(Color.White, radius = 20f * scale, center = chachoCenter)
    }
    // Alert over his head once he is no longer safe
    if (detectionLevel > 25) {
        sprites.detectionAlert?.let { drawSpriteAt(it, at(player.x, player.y - 36f), 20f * scale, 20f * scale) }
    }
}

/**
 * Draws a bitmap stretched to width × height with its centre on the given point. toInt truncates
 * toward zero, so fractional pixels are dropped. For example, the centre (100.7, 100) with a 40 ×
 * 40 size gives the top-left (80, 80) and size 40 × 40.
 */
private fun DrawScope.drawSpriteAt(
    sprite: ImageBitmap,
    center: Offset,
    width: Float,
    height: Float,
    alpha: Float = 1f
) {
    drawImage(
        sprite,
        dstOffset = IntOffset((center.x - width / 2f).toInt(), (center.y - height / 2f).toInt()),
        dstSize = IntSize(width.toInt(), height.toInt()),
        alpha = alpha
    )
}
