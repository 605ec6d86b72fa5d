package com.sylero.elbasero.viewmodel

import com.sylero.elbasero.model.ResistanceState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ResistanceStateManager(
    initialState: ResistanceState = ResistanceState(),
    private val onStateChange: (ResistanceState) -> Unit
) {
    // Public so the caller can hand on the game's state, e.g. when the game starts or ends.
    var state = initialState
    // The running decrement, so that a new start replaces it instead of adding a second one.
    private var job: Job? = null

    /**
         * Inicia el decremento gradual de la sed (5 cada 5 segundos).
         * Se detiene cuando la sed llega a 0 o el juego termina.
         */
    fun startThirstDecrement() {
        // Main dispatcher, so onStateChange runs on the main thread.
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            while (state.thirst > 0 && state.isGameActive) {
                delay(5000) // 5 segundos
                if (!state.isGameActive) break // The game ended during the wait
                // Floors at 0: thirst 3 becomes 0 and the loop stops.
                updateState(state.copy(thirst = (state.thirst - 5).coerceAtLeast(0f)))
            }
        }
    }

    /**
         * Incrementa la sed cuando el jugador bebe (máximo 100).
         *
         * @param amount Cantidad a sumar a la sed (20 por defecto).
         */
    fun drinkWater(amount: Int = 20) {
        // Caps at 100: 90 plus 20 gives 100.
        updateState(state.copy(thirst = (state.thirst + amount).coerceAtMost(100f)))
    }

    /**
     * Actualiza el estado local y notifica al observador.
     *
     * @param newState Nuevo estado de resistencia.
     */
    private fun updateState(newState: ResistanceState) {
        // Stored first so the decrement loop reads the newest value.
        state = newState
        onStateChange(newState)
    }
}
