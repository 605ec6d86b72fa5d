/*
 * Hosts the whole game in one activity. The activity sets up a shared SoundManager, applies a dark
 * Material theme and hands control to ElBalseroApp, which picks the screen to draw from one string
 * state. Normal play goes from splash to menu, then the game, construction, ocean, resistance and
 * final victory screens, with separate defeat branches for ocean and resistance. The four view
 * models live in that composable's memory and are reset together on most returns to the menu.
 * Lifecycle callbacks silence all audio and then end the process, so no play state is kept once
 * the app leaves the foreground.
 */
package com.sylero.elbasero

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylero.elbasero.audio.SoundManager
import com.sylero.elbasero.components.OceanGameOverDialog
import com.sylero.elbasero.screens.ConstructionScreen
import com.sylero.elbasero.screens.ElBalseroSplashScreen
import com.sylero.elbasero.screens.GameScreen
import com.sylero.elbasero.screens.MenuScreen
import com.sylero.elbasero.screens.OceanScreen
import com.sylero.elbasero.screens.ResistanceScreen
import com.sylero.elbasero.viewmodel.ConstructionViewModel
import com.sylero.elbasero.viewmodel.GameViewModel
import com.sylero.elbasero.viewmodel.OceanViewModel
import com.sylero.elbasero.viewmodel.ResistanceViewModel
import kotlinx.coroutines.delay

/**
 * Every lifecycle callback after onCreate first silences audio through two SoundManager calls, and
 * then may end the process.
 */
class MainActivity : ComponentActivity() {
    /**
     * This is assigned in onCreate before setContent, and the later callbacks read it. Reading it
     * before that assignment would throw the lateinit error.
     */
    private lateinit var soundManager: SoundManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inicializar SoundManager
        soundManager = SoundManager.getInstance()
        // The manager is initialized with the activity before composition starts, so ElBalseroApp
        // gets it ready for use. FinalVictoryScreen fetches a manager through getInstance on its
        // own and calls initialize again with its context.
        soundManager.initialize(this)

        // This is the composition root. The theme wraps a full-size Surface, so every screen draws
        // over the theme's background color unless it paints its own.
        setContent {
            ElBalseroTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Pasar el SoundManager a la app
                    ElBalseroApp(soundManager = soundManager)
                }
            }
        }
    }

    /**
     * Leaving the app ends it. Audio is stopped first because killProcess ends this process at
     * once, so no later line runs. A dialog that only covers the activity pauses it without
     * finishing it, and the game goes on; onStop ends the app when it leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        println("DEBUG: onPause() - Parando audio y cerrando")

        // Parar audio INMEDIATAMENTE
        soundManager.stopAllSoundsAggressive()

        // Forzar parada total del audio
        soundManager.forceStopEverything()

        // isFinishing is true only when the activity is being finished, for example after a
        // finish() call. Only then is the process ended here; a plain pause leaves it running.
        if (isFinishing) {
            // Finalizar la actividad INMEDIATAMENTE
            finish()

            // Forzar salida completa del proceso
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    /**
     * Ending the process here drops every remembered value and view model. The next launch runs
     * onCreate again and starts at the splash screen with fresh state.
     */
    override fun onStop() {
        super.onStop()
        // Asegurar que todo se pare completamente
        soundManager.stopAllSoundsAggressive()
        soundManager.forceStopEverything()
        // Forzar cierre completo
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    /**
     * This is reached only if the process is still alive after onStop. release comes before
     * System.exit so the sound resources are freed while code can still run.
     */
    override fun onDestroy() {
        super.onDestroy()
        soundManager.release()
        // Forzar salida completa
        System.exit(0)
    }
}

@Composable
fun ElBalseroApp(soundManager: com.sylero.elbasero.audio.SoundManager) {
    // The when below reads this screen key. Only the listed strings draw anything, so an unknown
    // key leaves a blank surface with no error.
    var currentScreen by remember { mutableStateOf("splash") }
    // This flag is kept apart from currentScreen so the instructions dialog can overlay whichever
    // screen is current. The dialog is composed after the when, which puts it on top.
    var showInstructions by remember { mutableStateOf(false) }

    // ViewModels principales
    val gameViewModel = remember { GameViewModel() }
    val constructionViewModel = remember { ConstructionViewModel() }
    val oceanViewModel = remember { OceanViewModel() }
    val resistanceViewModel = remember { ResistanceViewModel() }

    // Estados globales
    val gameState by gameViewModel.gameState.collectAsState()
    val oceanLevelComplete by oceanViewModel.isLevelComplete.collectAsState()
    // This value is read directly on each recomposition instead of being collected, so this line
    // does not subscribe to changes. The defeat dialog shows whatever value is current when its
    // branch composes.
    val oceanGameOverReason = oceanViewModel.gameOverReasonText
    val resistanceLevelComplete by resistanceViewModel.isLevelComplete.collectAsState()
    // This is collected as state, so the resistance defeat dialog redraws if the reason changes
    // while the dialog is shown.
    val resistanceGameOverReason by resistanceViewModel.gameOverReason.collectAsState()

    // Limpiar recursos al salir de la composición
    DisposableEffect(Unit) {
        onDispose {
            soundManager.stopBackgroundMusic()
            oceanViewModel.forceStopAllSounds()
        }
    }

    // Navegación basada en progreso
    LaunchedEffect(gameState.currentLevel) {
        if (gameState.currentLevel == 2 && currentScreen == "game") {
            currentScreen = "construction"
        }
    }

    // Normal progress runs splash, menu, game, construction, ocean, resistance, then
    // final_victory. Ocean and resistance each branch to their own defeat key, and the exits lead
    // back to menu.
    when (currentScreen) {
        "splash" -> {
            ElBalseroSplashScreen {
                currentScreen = "menu"
            }
        }

        "menu" -> {
            // The key change and the reset happen in the same click handler. Both writes are
            // applied before the next frame, so GameScreen first composes with the reset state.
            MenuScreen(
                onStartGame = {
                    currentScreen = "game"
                    gameViewModel.resetGame()
                },
                onShowInstructions = {
                    showInstructions = true
                }
            )
        }

        "game" -> {
            // Leaving the game resets only the game view model; the other three keep whatever
            // state they hold.
            GameScreen(
                viewModel = gameViewModel,
                onExitGame = {
                    currentScreen = "menu"
                    gameViewModel.resetGame()
                }
            )
        }

        "construction" -> {
            // Finishing construction resets the game view model as the player moves to the ocean,
            // and the construction, ocean and resistance view models stay as they are. Quitting
            // instead resets all four.
            ConstructionScreen(
                viewModel = constructionViewModel,
                onComplete = {
                    currentScreen = "ocean"
                    gameViewModel.resetGame()
                },
                onExit = {
                    currentScreen = "menu"
                    resetAllViewModels(gameViewModel, constructionViewModel, oceanViewModel, resistanceViewModel)
                }
            )
        }

        "ocean" -> {
            // The reason and stats given to onGameOver are not used here. The defeat dialog reads
            // the reason and distance back from oceanViewModel, so they must still be held there
            // when that branch composes.
            OceanScreen(
                viewModel = oceanViewModel,
                onLevelComplete = {
                    currentScreen = "resistance"
                },
                onGameOver = { reason, stats ->
                    currentScreen = "ocean_gameover"
                },
                onExit = {
                    currentScreen = "menu"
                    resetAllViewModels(gameViewModel, constructionViewModel, oceanViewModel, resistanceViewModel)
                }
            )
        }

        "ocean_gameover" -> {
            // OceanScreen leaves composition in this branch, so the dialog sits over a plain
            // full-size Box. Restart resets only the ocean level before returning to it.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // distanceSailed reads oceanState.value directly, so it shows the distance the
                // view model held when the ocean screen ended.
                OceanGameOverDialog(
                    reason = oceanGameOverReason,
                    distanceSailed = oceanViewModel.oceanState.value.distance,
                    onRestart = {
                        oceanViewModel.resetOceanLevel()
                        currentScreen = "ocean"
                    },
                    onBackToMenu = {
                        currentScreen = "menu"
                        resetAllViewModels(gameViewModel, constructionViewModel, oceanViewModel, resistanceViewModel)
                    }
                )
            }
        }

        "resistance" -> {
            // No exit callback is passed, so from here the screen key changes only through victory
            // or defeat.
            ResistanceScreen(
                resistanceViewModel = resistanceViewModel,
                onLevelComplete = {
                    currentScreen = "final_victory"
                },
                onGameOver = {
                    currentScreen = "resistance_gameover"
                }
            )
        }

        "resistance_gameover" -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Both statistics are read from resistanceState.value when this dialog composes,
                // not collected. survivalTime is gameTime divided by 1000 and cut to a whole
                // number, so 45800 shows as 45. progressPercent is distance over targetDistance,
                // times 100.
                ResistanceGameOverDialog(
                    reason = resistanceGameOverReason,
                    survivalTime = (resistanceViewModel.resistanceState.value.gameTime / 1000).toInt(),
                    progressPercent = resistanceViewModel.resistanceState.value.let { it.distance / it.targetDistance * 100f },
                    onRestart = {
                        resistanceViewModel.resetResistanceLevel()
                        currentScreen = "resistance"
                    },
                    onBackToMenu = {
                        currentScreen = "menu"
                        resetAllViewModels(gameViewModel, constructionViewModel, oceanViewModel, resistanceViewModel)
                    }
                )
            }
        }

        "final_victory" -> {
            // The score is computed here in ElBalseroApp and passed down. The victory screen's
            // countdown recompositions happen inside that screen, so they do not recompute the
            // score.
            FinalVictoryScreen(
                totalScore = calculateFinalScore(gameState, oceanViewModel, resistanceViewModel),
                onBackToMenu = {
                    currentScreen = "menu"
                    resetAllViewModels(gameViewModel, constructionViewModel, oceanViewModel, resistanceViewModel)
                }
            )
        }
    }

    // Diálogo de instrucciones
    if (showInstructions) {
        // Closing by the button or by a dismiss request clears the flag, which removes the dialog.
        InstructionsDialog {
            showInstructions = false
        }
    }
}


// Funciones auxiliares
private fun resetAllViewModels(
    gameViewModel: GameViewModel,
    constructionViewModel: ConstructionViewModel,
    oceanViewModel: OceanViewModel,
    resistanceViewModel: ResistanceViewModel
) {
    // This is called on the returns to the menu from construction, ocean, both defeat dialogs and
    // the victory screen. The game screen's exit resets only the game view model.
    gameViewModel.resetGame()
    constructionViewModel.resetConstruction()
    oceanViewModel.resetOceanLevel()
    resistanceViewModel.resetResistanceLevel()
}

/**
 * The score adds the game score, twice the ocean distance, resistance gameTime divided by 100,
 * three times the resistance distance and a flat 1000. Each term is cut to an Int on its own. For
 * example, 500 + 1200×2 + 90000/100 + 800×3 + 1000 = 500 + 2400 + 900 + 2400 + 1000 = 7200. The
 * view model values are read at call time, so this must run before any reset.
 */
private fun calculateFinalScore(
    gameState: com.sylero.elbasero.model.GameState,
    oceanViewModel: OceanViewModel,
    resistanceViewModel: ResistanceViewModel
): Int {
    return gameState.score +
            (oceanViewModel.oceanState.value.distance * 2).toInt() +
            (resistanceViewModel.resistanceState.value.gameTime / 100).toInt() +
            (resistanceViewModel.resistanceState.value.distance * 3).toInt() +
            1000 // Bonus final por completar el juego
}

@Composable
fun FinalVictoryScreen(
    totalScore: Int,
    onBackToMenu: () -> Unit
) {
    // This holds the seconds left before the screen returns to the menu by itself. The loop below
    // lowers it once a second.
    var countdown by remember { mutableStateOf(60) }
    val context = LocalContext.current
    // remember keeps the manager fetched once for the life of this screen, instead of calling
    // getInstance on every recomposition.
    val soundManager = remember { com.sylero.elbasero.audio.SoundManager.getInstance() }



    // Keyed on Unit, so the music starts once each time this screen enters composition. initialize
    // runs first with the composable's context, then the track R.raw.azucar starts.
    LaunchedEffect(Unit) {
        soundManager.initialize(context)
        soundManager.startBackgroundMusic(context,R.raw.azucar)
    }

    // When the count reaches 0, the screen calls onBackToMenu itself. If the button is pressed
    // first, the screen leaves composition and this coroutine is cancelled, so the callback does
    // not run a second time.
    LaunchedEffect(Unit) {
        while (countdown > 0) {
            delay(1000)
            countdown--
        }
        // Auto-regresar al menú al terminar la cuenta regresiva
        onBackToMenu()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFFFFD700), // Dorado
                        Color(0xFFFF8A00), // Naranja
                        Color(0xFF4CAF50), // Verde
                        Color(0xFF2196F3)  // Azul
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier.padding(24.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Black.copy(alpha = 0.9f)
            )
        ) {
            // The vertical scroll keeps the card usable when its content is taller than the
            // screen.
            Column(
                modifier = Modifier
                    .padding(32.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Título épico
                Text(
                    text = "🏆 ¡EL CHACHO LO LOGRÓ! 🏆",
                    color = Color(0xFFFFD700),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = "\"¡Coño, hermano! ¡Llegué a La Florida! ¡Soy libre!\"",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontStyle = FontStyle.Italic,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Puntuación final
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFF1A237E)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "LEYENDA CREADA",
                            color = Color(0xFFFF8C00),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        Text(
                            text = "PUNTUACIÓN FINAL",
                            color = Color.Gray,
                            fontSize = 14.sp
                        )

                        // %,d adds grouping separators from the default locale, so 7200 shows as
                        // 7,200 in an English locale.
                        Text(
                            text = String.format("%,d", totalScore),
                            color = Color(0xFFFF8C00),
                            fontSize = 32.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Spacer(modifier = Modifier.height(16.dp))

                        // Logros desbloqueados
                        repeat(1) {
                            Text(
                                text = listOf(
                                    "🚤 Navegante Experto",
                                    "🏊‍♂️ Resistente del Mar",
                                    "⚡ Velocista Oceánico",
                                    "🛡️ Maestro de Defensa",
                                    "🦈 Cazador de Aguas",
                                    "🏆 ¡LIBERTAD!"
                                )[it],
                                color = Color.White,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(vertical = 1.dp)
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Mensaje final
                Text(
                    text = "🙏 GRACIAS POR JUGAR",
                    color = Color(0xFF4CAF50),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = "\"El Balsero\" - La historia de El Chacho",
                    color = Color.Gray,
                    fontSize = 14.sp,
                    fontStyle = FontStyle.Italic
                )
                Spacer(modifier = Modifier.height(24.dp))

                // Sección de patrocinadores
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = Color.DarkGray.copy(alpha = 0.8f)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "🎮 Proyecto Independiente Apto para Todo Público 🎮",
                            color = Color(0xFFFFD700),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        Text(
                            text = "Juan Pérez \nPatrocinador Principal",
                            color = Color(0xFF00CED1),
                            fontSize = 12.sp
                        )

                        Text(
                            text = "ana, beto, carla, dani, elena y el grupo\nPatrocinadores",
                            color = Color(0xFF00CED1),
                            fontSize = 12.sp
                        )
                    }
                }


                Spacer(modifier = Modifier.height(24.dp))

                // Botón para regresar inmediatamente
                Button(
                    onClick = onBackToMenu,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF4CAF50)
                    )
                ) {
                    Text(
                        "🔄 VOLVER AL MENÚ",
                        color = Color.White
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // countdown is state, so this text redraws each second as the loop lowers it.
                Text(
                    text = "Auto-regreso en $countdown segundos...",
                    color = Color.Gray,
                    fontSize = 12.sp
                )

                LinearProgressIndicator(
                    progress = { (15 - countdown) / 15f },
                    modifier = Modifier
                        .width(200.dp)
                        .padding(top = 8.dp),
                    color = Color(0xFF4CAF50)
                )
            }
        }
    }
}


@Composable
fun ResistanceGameOverDialog(
    reason: String,
    survivalTime: Int,
    progressPercent: Float,
    onRestart: () -> Unit,
    onBackToMenu: () -> Unit
) {
    // onDismissRequest does nothing, so a tap outside the dialog or the back key leaves it open.
    // Only the two buttons move away from it.
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            Button(
                onClick = onRestart,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF4CAF50)
                )
            ) {
                Text("🔄 INTENTAR DE NUEVO")
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onBackToMenu
            ) {
                Text("🏠 MENÚ")
            }
        },
        title = {
            Text(
                text = "🥵 DERROTADO",
                fontWeight = FontWeight.Bold,
                fontSize = 24.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        },
        text = {
            Column {
                // reason comes from resistanceViewModel.gameOverReason as collected in
                // ElBalseroApp.
                Text(
                    text = reason,
                    modifier = Modifier.padding(bottom = 16.dp),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )

                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFF1A237E)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "ESTADÍSTICAS DE RESISTENCIA",
                            color = Color(0xFFFF8C00),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(8.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("⏱️ Tiempo", color = Color.Gray, fontSize = 10.sp)
                                Text("${survivalTime}s", color = Color.Cyan, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            }

                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("🏁 Progreso", color = Color.Gray, fontSize = 10.sp)
                                // progressPercent is shown with one decimal, e.g. 82.46
                                // shows as "82.5%". The decimal mark follows the default locale.
                                Text("${String.format("%.1f", progressPercent)}%", color = Color.Green, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            }

                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("🏆 Puntos", color = Color.Gray, fontSize = 10.sp)
                                // Display-only points: survivalTime × 100 plus progressPercent × 50,
                                // truncated. For example, 45 s and 82.5 give 4500 + 4125 = 8625.
                                // This is a different formula from the one in calculateFinalScore.
                                Text(String.format("%,d", (survivalTime * 100) + (progressPercent * 50).toInt()), color = Color.Yellow, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            }
                        }

                        // The near-miss line appears from 80 percent upward, so 79.9 shows nothing
                        // extra and 80.0 shows it.
                        if (progressPercent >= 80f) {
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = "🏅 ¡CASI LO LOGRABAS!",
                                color = Color.Yellow,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = "\"La libertad estaba tan cerca... pero El Chacho dio todo lo que tenía.\"",
                    color = Color.Gray,
                    fontSize = 12.sp,
                    fontStyle = FontStyle.Italic,
                    textAlign = TextAlign.Center
                )
            }
        }
    )
}

// Pantalla temporal para niveles futuros
@Composable
fun Level4PreviewScreen(
    score: Int,
    onBackToMenu: () -> Unit
) {
    // This counts down from 10 once a second and then calls onBackToMenu.
    var countdown by remember { mutableStateOf(10) }

    // Keyed on Unit, so leaving the screen cancels the countdown, and onBackToMenu is never called
    // after the screen is gone.
    LaunchedEffect(Unit) {
        while (countdown > 0) {
            delay(1000)
            countdown--
        }
        onBackToMenu()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFFFFB74D),
                        Color(0xFF0277BD),
                        Color(0xFF1A237E)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier.padding(32.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Black.copy(alpha = 0.9f)
            )
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Text(
                    text = "🌟 ¡EL CHACHO CRUZÓ EL OCÉANO! 🌟",
                    color = Color(0xFF4CAF50),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = "\"¡Coño, qué travesía! Pero ya estoy cerca. Ahora viene lo más duro... resistir hasta llegar a la costa.\"",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontStyle = FontStyle.Italic,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(24.dp))

                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFF1A237E)
                    )
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "PROGRESO ACTUAL",
                            color = Color(0xFFFF8C00),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // score is formatted with the default locale's grouping separators, as on
                        // the victory screen.
                        Text(
                            text = "Puntuación Total: ${String.format("%,d", score)}",
                            color = Color.White,
                            fontSize = 16.sp
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = "PRÓXIMAMENTE:",
                    color = Color.Gray,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "🥵 Nivel 4: La Resistencia",
                        color = Color.White,
                        fontSize = 16.sp,
                        modifier = Modifier.padding(vertical = 2.dp)
                    )
                    Text(
                        text = "🏖️ Nivel 5: ¡La Florida!",
                        color = Color.White,
                        fontSize = 16.sp,
                        modifier = Modifier.padding(vertical = 2.dp)
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                Text(
                    text = "Volviendo al menú en $countdown...",
                    color = Color.Gray,
                    fontSize = 12.sp
                )

                // The bar fills as the count falls; for example, 4 seconds left gives (10 - 4) /
                // 10 = 0.6.
                LinearProgressIndicator(
                    progress = { (10 - countdown) / 10f },
                    modifier = Modifier
                        .width(150.dp)
                        .padding(top = 8.dp),
                    color = Color(0xFF4CAF50)
                )
            }
        }
    }
}

@Composable
fun InstructionsDialog(onDismiss: () -> Unit) {
    // A dismiss request and the confirm button both call onDismiss, so the caller decides what
    // closing means; ElBalseroApp clears showInstructions there.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onDismiss,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF4CAF50)
                )
            ) {
                Text("¡ENTENDIDO!")
            }
        },
        title = {
            Text(
                text = "📋 CÓMO JUGAR",
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each row shows an emoji, a bold heading and grey text through InstructionText,
                // in level order.
                InstructionText("✨", "Nivel 1:", "Tap las burbujas para recolectarlas")
                InstructionText("🏗️", "Nivel 2:", "Construye tu balsa con materiales")
                InstructionText("🌊", "Nivel 3:", "Navega por el océano esquivando obstáculos")
                InstructionText("💪", "Nivel 4:", "Resiste hasta llegar a la costa")
                InstructionText("🏖️", "Nivel 5:", "¡Celebra tu libertad en La Florida!")
                InstructionText("🏆", "Objetivo:", "Ser el héroe que llega a la libertad")
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "💡 Tip: Cada nivel tiene sus propias mecánicas especiales",
                    color = Color.Gray,
                    fontSize = 12.sp,
                    fontStyle = FontStyle.Italic
                )
            }
        }
    )
}

@Composable
fun InstructionText(emoji: String, title: String, description: String) {
    // Top alignment keeps the emoji level with the heading when the description wraps onto more
    // lines.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(text = emoji, fontSize = 16.sp)
        Column {
            Text(
                text = title,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = description,
                color = Color.Gray,
                fontSize = 12.sp
            )
        }
    }
}

// Tema de la aplicación
@Composable
fun ElBalseroTheme(content: @Composable () -> Unit) {
    // Only these colors and their on-colors are overridden; every other role keeps its
    // darkColorScheme default.
    val primaryColor = Color(0xFF1976D2)
    val secondaryColor = Color(0xFF4CAF50)
    val backgroundColor = Color(0xFF0D47A1)
    val surfaceColor = Color(0xFF1A237E)

    // The Surface in MainActivity reads background from this scheme, so screens without their own
    // background show this deep blue.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = primaryColor,
            onPrimary = Color.White,
            secondary = secondaryColor,
            onSecondary = Color.White,
            background = backgroundColor,
            onBackground = Color.White,
            surface = surfaceColor,
            onSurface = Color.White
        ),
        content = content
    )
}
