package app.core

/**
 * Starts the onboarding cards over: each card's flag is cleared, so the cards show again. With
 * [all] false only the cards that need no pro are.
 */
class Onboarding(val services: ScrollbarHost, val all: Boolean) {
    init {
        val manager = services.onboardingManager
        for (pair in manager.flagPairs) {
            val flag = pair.first
            if (all || flag and PRO_FLAGS == 0L) manager.setFlag(flag, false)
        }
    }

    companion object {
        /** The calendar and weather cards, which need pro. */
        private const val PRO_FLAGS = 0b1L or 0b10000000000L
    }
}
