/*
 * Defines a fixed catalogue of survival dilemmas for a raft crossing. Each one is an anonymous
 * SurvivalDecision that carries an id, a title with an emoji, a first-person Spanish description
 * and two option texts. The object holds no mutable state and runs no logic, so callers only read
 * these vals.
 */
package com.sylero.elbasero.model

/**
 * As a Kotlin object, this is created once on first access, and every caller shares the same nine
 * decision instances.
 */
object ResistanceDecisions {

    /**
     * Each id is unique within this object and repeats its val name in snake case, so an id and a
     * constant can be matched by eye.
     */
    val LAST_FOOD: SurvivalDecision = object : SurvivalDecision {
        override val id: String = "last_food"
        override val title: String = "🍎 ÚLTIMA COMIDA"
        override val description: String = "Solo me queda una ración de comida. Tengo hambre, pero puede que la necesite más tarde cuando esté peor."
        // option1 and option2 are plain display strings; nothing here attaches an outcome to
        // either choice.
        override val option1: String = "Comerla ahora"
        override val option2: String = "Guardarla para después"
    }

    val RAIN_WATER: SurvivalDecision = object : SurvivalDecision {
        override val id: String = "rain_water"
        override val title: String = "🌧️ LLUVIA SALVADORA"
        override val description: String = "¡Está lloviendo! Puedo usar mi camisa para recoger más agua, pero me voy a empapar y enfriar."
        override val option1: String = "Usar camisa como recipiente"
        override val option2: String = "Recoger solo con las manos"
    }

    /**
     * COAST_SIGHTING and FINAL_PUSH offer much the same choice, full effort or steady pace, but
     * their ids, titles and texts differ, so they stay separate decisions.
     */
    val COAST_SIGHTING: SurvivalDecision = object : SurvivalDecision {
        override val id: String = "coast_sighting"
        override val title: String = "🏖️ ¡TIERRA A LA VISTA!"
        override val description: String = "¡VEO FLORIDA! Está cerca pero no cerquísima. ¿Uso todas mis fuerzas para llegar rápido o voy despacio?"
        override val option1: String = "Remar con toda mi fuerza"
        override val option2: String = "Ir despacio y conservar energía"
    }

    val BALSA_REPAIR: SurvivalDecision = object : SurvivalDecision {
        override val id: String = "balsa_repair"
        override val title: String = "🔧 BALSA DETERIORADA"
        override val description: String = "Mi balsa está hundiéndose lentamente. Puedo intentar repararla, pero voy a gastar energía preciosa."
        override val option1: String = "Repararla ahora"
        override val option2: String = "Aguantar así nomás"
    }

    /**
     * This is the only dilemma where option1 means keeping still and option2 means acting.
     */
    val SHARKS_APPROACHING: SurvivalDecision = object : SurvivalDecision {
        override val id: String = "sharks_approaching"
        override val title: String = "🦈 TIBURONES SE ACERCAN"
        override val description: String = "Veo varias aletas a unos metros de la balsa. Se están acercando lentamente. ¿Qué hago?"
        override val option1: String = "Quedarme muy quieto"
        override val option2: String = "Hacer ruido y moverme"
    }

    val FINAL_PUSH: SurvivalDecision = object : SurvivalDecision {
        override val id: String = "final_push"
        override val title: String = "🏃 EMPUJÓN FINAL"
        override val description: String = "Veo la costa de Florida claramente. Puedo usar todas mis fuerzas para llegar rápido, pero es arriesgado."
        override val option1: String = "Dar todo lo que tengo"
        override val option2: String = "Mantener el ritmo constante"
    }

    /**
     * Unlike LAST_FOOD, option2 here saves half the ration rather than all of it.
     */
    val LAST_WATER: SurvivalDecision = object : SurvivalDecision {
        override val id: String = "last_water"
        override val title: String = "💧 ÚLTIMA GOTA"
        override val description: String = "Solo me queda un poquito de agua. Tengo mucha sed, pero tal vez la necesite para los últimos metros."
        override val option1: String = "Beberla toda ahora"
        override val option2: String = "Guardar la mitad"
    }

    /**
     * SHORE_SPRINT shares the beach emoji with COAST_SIGHTING, so only the id tells the two apart
     * reliably.
     */
    val SHORE_SPRINT: SurvivalDecision = object : SurvivalDecision {
        override val id: String = "shore_sprint"
        override val title: String = "🏖️ SPRINT A LA PLAYA"
        override val description: String = "¡YA VEO LA ARENA! Puedo saltar al agua y nadar los últimos metros, o seguir en la balsa hasta donde más pueda."
        override val option1: String = "Saltar y nadar"
        override val option2: String = "Seguir en la balsa"
    }

    /**
     * FINAL_METERS is declared last; the object itself enforces no order in which decisions are
     * shown.
     */
    val FINAL_METERS: SurvivalDecision = object : SurvivalDecision {
        override val id: String = "final_meters"
        override val title: String = "🇺🇸 METROS FINALES"
        override val description: String = "¡ESTOY A METROS DE LA LIBERTAD! Veo gente en la playa. ¿Grito para que me ayuden?"
        override val option1: String = "Gritar pidiendo ayuda"
        override val option2: String = "Llegar solo con dignidad"
    }
}
