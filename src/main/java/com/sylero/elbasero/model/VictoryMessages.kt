/*
 * Holds fixed VictoryMessage lists for six stages that the comments name: approaching the coast,
 * shallow water, touching sand, collapse, reflection and closing narration. Each list is a
 * read-only listOf, built once when the object is first used. Which entry is shown, and when, is
 * decided by the caller. Only the NARRATIVE_MESSAGES entries set isNarrative to true. Every other
 * entry keeps the false default, and its text is wrapped in escaped quotation marks as spoken
 * dialogue. Each entry sets its own duration and emotion rather than relying on the defaults.
 */
package com.sylero.elbasero.model

/**
 * A Kotlin object, so all callers share one instance, and the public vals cannot be reassigned.
 * The lists hold 3, 2, 3, 3, 3 and 4 entries, 18 in all, so any index must be checked against each
 * list's own size. Durations rise from 3000 in the approach and shallow-water lists to 6000 for
 * the last reflection line. Played in full, the collapse list lasts 5000+4000+5000 = 14000, and
 * the narrative list 4000+5000+4000+5000 = 18000. All four narrative entries use
 * ChachoEmotion.REFLECTIVE.
 */
object VictoryMessages {

    // MENSAJES MIENTRAS SE ACERCA A LA COSTA
    val APPROACH_MESSAGES = listOf(
        VictoryMessage(
            text = "\"¡Tierra! ¡TIERRA! ¡Lo logré!\"",
            duration = 3000,
            emotion = ChachoEmotion.ECSTATIC
        ),
        VictoryMessage(
            text = "\"¡Dios mío! ¡Ya veo la arena!\"",
            duration = 3000,
            emotion = ChachoEmotion.HOPEFUL
        ),
        VictoryMessage(
            text = "\"¡Dale, Chacho! ¡Ya casi llegas!\"",
            duration = 3000,
            emotion = ChachoEmotion.EXHAUSTED
        )
    )

    // AL TOCAR AGUA POCO PROFUNDA
    val SHALLOW_WATER_MESSAGES = listOf(
        VictoryMessage(
            text = "\"¡Siento el fondo! ¡Ya toco!\"",
            duration = 3000,
            emotion = ChachoEmotion.ECSTATIC
        ),
        VictoryMessage(
            text = "\"¡El agua está clarita! ¡Es Florida!\"",
            duration = 3000,
            emotion = ChachoEmotion.OVERWHELMED
        )
    )

    // AL TOCAR LA ARENA
    val TOUCHING_SAND_MESSAGES = listOf(
        VictoryMessage(
            text = "\"¡ARENA! ¡Arena americana!\"",
            duration = 4000,
            emotion = ChachoEmotion.ECSTATIC
        ),
        VictoryMessage(
            text = "\"Lo logré... por fin lo logré...\"",
            duration = 4000,
            emotion = ChachoEmotion.OVERWHELMED
        ),
        VictoryMessage(
            text = "\"¡Libertad! ¡Por fin soy libre!\"",
            duration = 4000,
            emotion = ChachoEmotion.GRATEFUL
        )
    )

    // MENSAJES DE COLAPSO
    val COLLAPSE_MESSAGES = listOf(
        VictoryMessage(
            text = "\"Gracias, Dios mío... gracias...\"",
            duration = 5000,
            emotion = ChachoEmotion.GRATEFUL
        ),
        VictoryMessage(
            text = "\"Nunca pensé que lo lograría...\"",
            duration = 4000,
            emotion = ChachoEmotion.OVERWHELMED
        ),
        VictoryMessage(
            text = "\"Valió la pena... todo valió la pena.\"",
            duration = 5000,
            emotion = ChachoEmotion.REFLECTIVE
        )
    )

    // MENSAJES DE REFLEXIÓN
    val REFLECTION_MESSAGES = listOf(
        VictoryMessage(
            text = "\"Ahora podré vivir libre... soñar libre...\"",
            duration = 5000,
            emotion = ChachoEmotion.REFLECTIVE
        ),
        VictoryMessage(
            text = "\"Mi familia estará orgullosa... lo logré por ellos.\"",
            duration = 5000,
            emotion = ChachoEmotion.GRATEFUL
        ),
        VictoryMessage(
            text = "\"Que otros también lo logren... que todos sean libres.\"",
            duration = 6000,
            emotion = ChachoEmotion.REFLECTIVE
        )
    )

    // MENSAJES NARRATIVOS
    val NARRATIVE_MESSAGES = listOf(
        VictoryMessage(
            text = "El Chacho ha completado una de las travesías más peligrosas del mundo.",
            duration = 4000,
            emotion = ChachoEmotion.REFLECTIVE,
            isNarrative = true
        ),
        VictoryMessage(
            text = "Miles de cubanos han arriesgado sus vidas buscando la libertad.",
            duration = 5000,
            emotion = ChachoEmotion.REFLECTIVE,
            isNarrative = true
        ),
        VictoryMessage(
            text = "Esta es su historia. Esta es nuestra historia.",
            duration = 4000,
            emotion = ChachoEmotion.REFLECTIVE,
            isNarrative = true
        ),
        VictoryMessage(
            text = "Para todos los que lo intentaron... para todos los que lo lograron.",
            duration = 5000,
            emotion = ChachoEmotion.REFLECTIVE,
            isNarrative = true
        )
    )
}
